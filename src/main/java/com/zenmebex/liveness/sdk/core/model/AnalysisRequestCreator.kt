/*
 * Rebuilds an AnalysisRequest from a Parcel for Android's Parcelable machinery. It reads the
 * fields in one fixed order that must match the order of the writing side, and newArray only
 * allocates a null-filled array.
 */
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
            val typeName = readString()!!
            // valueOf throws IllegalArgumentException for a name that is not an ActionType, and
            // the !! above throws when the name is null.
            val type = typeName.let { ActionType.valueOf(it) }
            val sessionId = readString()
            val mediaId = readString()
            val uploadId = readString()
            val deviceId = readString()
            val mediaFiles: ArrayList<String>? = createStringArrayList()
            val videoUrl = readString()
            val audioUrl = readString()
            // A leading int marks the nullable timestamp: 0 means null and no long follows, while
            // any other value means a long comes next.
            val timestamp = if (readInt() == 0) null else readLong()
            // Metadata is a count followed by that many key/value string pairs. A repeated key
            // keeps its last value at the position where it first appeared.
            val metadataSize = readInt()
            val metadata = LinkedHashMap<String?, String?>(metadataSize).apply {
                var key: String?
                var value: String?
                for (i in 0 until metadataSize) {
                    key = readString();
                    value = readString()
                    put(key, value);
                }
            }
            // ModelConfig reads its own part of the parcel in place, so the strings after it must
            // follow its data.
            val settings = ModelConfig.CREATOR.createFromParcel(this)
            val resultUrl = readString()
            val requestUrl = readString()
            val token = readString()
            val extra = readString()

            // sessionId and the media file list must not be null here; a null one makes the !!
            // throw NullPointerException.
            return AnalysisRequest(
                type,
                sessionId!!,
                mediaId,
                uploadId,
                deviceId,
                mediaFiles!!,
                videoUrl,
                audioUrl,
                timestamp,
                metadata as Map<String, String>,
                settings,
                resultUrl,
                requestUrl,
                token,
                extra
            )
        }
    }

    public fun newRecordArray(size: Int): Array<AnalysisRequest?> {
        return arrayOfNulls(size)
    }
}
