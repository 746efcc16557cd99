/*
 * Reads a LivenessSession back from a Parcel field by field in a fixed order: kind name, id, tags,
 * two texts, an optional timestamp, counted attribute pairs, three more texts, then a ModelConfig
 * read through its own creator. Parcel reads are positional, so any change to the writing side
 * needs the same change, in the same place, here.
 */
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
            val kindName = readString()!!
            val kind = kindName.let { ActionType.valueOf(it) }
            val sessionId = readString()
            val tags: ArrayList<String>? = createStringArrayList()
            val subtitle = readString()
            val description = readString()
            // The timestamp is preceded by a flag int: 0 means null and no long follows; any other
            // value means a long is read next.
            val timestamp = if (readInt() == 0) null else readLong()
            val attributesSize = readInt()
            // The map is sized from the count read just before and keeps insertion order; a
            // repeated key keeps the later value.
            val attributes = LinkedHashMap<String?, String?>(attributesSize).apply {
                var key: String?
                var value: String?
                for (i in 0 until attributesSize) {
                    key = readString();
                    value = readString()
                    put(key, value);
                }
            }
            val hint = readString()
            val url = readString()
            val tag = readString()
            // The config is read from the same parcel, after the strings, so it must also be the
            // last thing written.
            val config = ModelConfig.CREATOR.createFromParcel(this)

            // A null id or tag list fails the !! checks with NullPointerException.
            return LivenessSession(
                kind,
                sessionId!!,
                tags!!,
                subtitle,
                description,
                timestamp,
                attributes as Map<String, String>,
                hint,
                url,
                tag,
                config
            )
        }
    }

    public fun newRecordArray(size: Int): Array<LivenessSession?> {
        return arrayOfNulls(size)
    }
}
