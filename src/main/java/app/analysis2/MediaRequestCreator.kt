/*
 * Rebuilds a MediaRequest from a Parcel, reading in the same order that MediaRequest.writeToParcel
 * writes. Reading a parcel from any other writer misaligns every field after the first mismatch.
 */
package app.analysis2

import android.os.Parcel
import android.os.Parcelable
import com.zenmebex.liveness.sdk.core.model.BaseModel

class MediaRequestCreator : Parcelable.Creator<MediaRequest> {

    override fun createFromParcel(source: Parcel): MediaRequest = with(source) {
        // valueOf throws on a name that no constant has. The !! throws when the parcel holds a
        // null string.
        val analysisType = AnalysisType.valueOf(readString()!!)
        val analysisMode = AnalysisMode.valueOf(readString()!!)
        val itemCount = readInt()
        val items = ArrayList<BaseModel>(itemCount)
        for (i in 0 until itemCount) {
            items.add(readParcelable<BaseModel>(MediaRequest::class.java.classLoader)!!)
        }
        val customKeysSize = readInt()
        // A LinkedHashMap keeps the params in the order they were written.
        val customKeys = LinkedHashMap<String, Any?>(customKeysSize)
        for (i in 0 until customKeysSize) {
            customKeys[readString()!!] = readValue(MediaRequest::class.java.classLoader)
        }
        val analysisMode2 = AnalysisMode2.valueOf(readString()!!)

        MediaRequest(
            analysisType,
            analysisMode,
            items,
            customKeys,
            analysisMode2
        )
    }

    override fun newArray(size: Int): Array<MediaRequest?> = arrayOfNulls(size)

}
