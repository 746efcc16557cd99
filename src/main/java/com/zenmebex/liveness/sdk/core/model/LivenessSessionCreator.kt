package com.zenmebex.liveness.sdk.core.model

import android.os.Parcel
import android.os.Parcelable

import com.zenmebex.internal.ModelConfig

public class LivenessSessionCreator : Parcelable.Creator<LivenessSession> {
    public override fun createFromParcel(
        parcel: Parcel,
    ): LivenessSession {
        return readRecord(parcel)
    }

    public override fun newArray(
        size: Int,
    ): Array<LivenessSession?> {
        return newRecordArray(size)
    }

    public fun readRecord(parcel: Parcel): LivenessSession {
        parcel.run {
            val resultRecordTemp = readString()!!
            val resultRecord = resultRecordTemp.let { ActionType.valueOf(it) }
            val mediaSet = readString()
            val mediaSet2: ArrayList<String>? = createStringArrayList()
            val mediaSet3 = readString()
            val mediaSet4 = readString()
            val mediaSet1Temp = if (readInt() == 0) null else readLong()
            val mediaSet5 = mediaSet1Temp
            val mediaSet6Int = readInt()
            val mediaSet6 = LinkedHashMap<String?, String?>(mediaSet6Int).apply {
                var mediaSet6KeyStr: String?
                var mediaSet6ValueStr: String?
                for (i in 0 until mediaSet6Int) {
                    mediaSet6KeyStr = readString();
                    mediaSet6ValueStr = readString()
                    put(mediaSet6KeyStr, mediaSet6ValueStr);
                }
            }
            val mediaSet7: Map<String?, String?> = mediaSet6
            val mediaSet8 = readString()
            val mediaSet9 = readString()
            val runString = readString()
            val failedStatusType = ModelConfig.CREATOR.createFromParcel(this)

            return LivenessSession(
                resultRecord,
                mediaSet!!,
                mediaSet2!!,
                mediaSet3,
                mediaSet4,
                mediaSet5,
                mediaSet7 as Map<String, String>,
                mediaSet8,
                mediaSet9,
                runString,
                failedStatusType
            )
        }
    }

    public fun newRecordArray(size: Int): Array<LivenessSession?> {
        return arrayOfNulls(size)
    }
}
