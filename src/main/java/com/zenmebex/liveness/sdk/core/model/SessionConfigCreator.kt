package com.zenmebex.liveness.sdk.core.model

import android.os.Parcel
import android.os.Parcelable

public class SessionConfigCreator : Parcelable.Creator<SessionConfig> {
    public override fun createFromParcel(
        parcel: Parcel,
    ): SessionConfig {
        return readRecord(parcel)
    }

    public override fun newArray(
        size: Int,
    ): Array<SessionConfig?> {
        return newRecordArray(size)
    }

    public fun readRecord(parcel: Parcel): SessionConfig {
        parcel.run {
            val typeTemp = if (readInt() == 0) null else readString()!!
            val type = typeTemp?.let { ActionType.valueOf(it) }
            val imageActiveUrl = readString()
            val actionHints2: ArrayList<String>? = createStringArrayList()
            val actionHintsRes2Int = readInt()
            val actionHintsRes2 = LinkedHashMap<String?, String?>(actionHintsRes2Int).apply {
                var actionHintsRes2KeyStr: String?
                var actionHintsRes2ValueStr: String?
                for (i in 0 until actionHintsRes2Int) {
                    actionHintsRes2KeyStr = readString();
                    actionHintsRes2ValueStr = readString()
                    put(actionHintsRes2KeyStr, actionHintsRes2ValueStr);
                }
            }
            val actionHintsRes3 = readString()
            val actionFailedTextRes1 = readString()
            val actionHintsRes1 = readString()
            val actionFailedImageUrl = readString()
            val actionFailedTextRes2 = readString()
            val runString = readString()

            return SessionConfig(
                type,
                imageActiveUrl!!,
                actionHints2!!,
                actionHintsRes2 as Map<String, String>,
                actionHintsRes3,
                actionFailedTextRes1,
                actionHintsRes1,
                actionFailedImageUrl,
                actionFailedTextRes2,
                runString
            )
        }
    }

    public fun newRecordArray(size: Int): Array<SessionConfig?> {
        return arrayOfNulls(size)
    }
}
