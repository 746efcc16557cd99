package com.zenmebex.liveness.sdk.core.model

import android.os.Parcel
import android.os.Parcelable

import com.zenmebex.internal.ModelConfig

public class AnalysisRequestCreator : Parcelable.Creator<AnalysisRequest> {
    public override fun createFromParcel(
        parcel: Parcel,
    ): AnalysisRequest {
        return readRecord(parcel)
    }

    public override fun newArray(
        size: Int,
    ): Array<AnalysisRequest?> {
        return newRecordArray(size)
    }

    public fun readRecord(parcel: Parcel): AnalysisRequest {
        parcel.run {
            val reportRecordTemp = readString()!!
            val reportRecord = reportRecordTemp.let { ActionType.valueOf(it) }
            val mediaSet1 = readString()
            val mediaSet4 = readString()
            val mediaSet5 = readString()
            val mediaSet3 = readString()
            val mediaSet2: ArrayList<String>? = createStringArrayList()
            val mediaSet6 = readString()
            val mediaSet7 = readString()
            val mediaSet8Temp = if (readInt() == 0) null else readLong()
            val mediaSet8 = mediaSet8Temp
            val mediaSet9Int = readInt()
            val mediaSet9 = LinkedHashMap<String?, String?>(mediaSet9Int).apply {
                var mediaSet9KeyStr: String?
                var mediaSet9ValueStr: String?
                for (i in 0 until mediaSet9Int) {
                    mediaSet9KeyStr = readString();
                    mediaSet9ValueStr = readString()
                    put(mediaSet9KeyStr, mediaSet9ValueStr);
                }
            }
            val mediaSet10: Map<String?, String?> = mediaSet9
            val failedStatusType = ModelConfig.CREATOR.createFromParcel(this)
            val fee = readString()
            val discount = readString()
            val percent = readString()
            val status = readString()

            return AnalysisRequest(
                reportRecord,
                mediaSet1!!,
                mediaSet4,
                mediaSet5,
                mediaSet3,
                mediaSet2!!,
                mediaSet6,
                mediaSet7,
                mediaSet8,
                mediaSet10 as Map<String, String>,
                failedStatusType,
                fee,
                discount,
                percent,
                status
            )
        }
    }

    public fun newRecordArray(size: Int): Array<AnalysisRequest?> {
        return arrayOfNulls(size)
    }
}
