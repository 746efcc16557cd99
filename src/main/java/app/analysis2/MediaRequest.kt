/*
 * MediaRequest holds one analysis to run and writes it into a Parcel field by field: type and mode
 * by name, the media count and then each media, the params count and then each key with its value,
 * and last the status by name. MediaRequestCreator reads them back in exactly this order.
 */
package app.analysis2

import android.os.Parcel
import android.os.Parcelable
import com.zenmebex.liveness.sdk.core.model.BaseModel

/** One analysis to run: its type and mode, the media it checks, its parameters and what follows for the media. */
data class MediaRequest(
    val type: AnalysisType,
    val mode: AnalysisMode,
    val media: List<BaseModel>,
    val params: Map<String, Any?> = emptyMap(),
    val status: AnalysisMode2 = AnalysisMode2.KEEP
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type.name)
        dest.writeString(mode.name)
        dest.writeInt(media.size)
        for (item in media) {
            dest.writeParcelable(item, flags)
        }
        dest.writeInt(params.size)
        for ((key, value) in params) {
            dest.writeString(key)
            // writeValue accepts only the value types that Parcel supports. Params holding any
            // other type make writeToParcel throw.
            dest.writeValue(value)
        }
        dest.writeString(status.name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaRequest> = MediaRequestCreator()

        @JvmField
        var predicateCounter: Int = 0

        @JvmField
        var predicateSeed: Int = 0
    }
}
