/*
 * Reads a SessionConfig from a Parcel in a fixed order: an optional action type, the id, a string
 * list, counted attribute pairs and six nullable strings. Parcel reads are positional, so this
 * order must match the writer exactly.
 */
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
            // A leading int of 0 marks a missing type; otherwise the type's name follows, and
            // valueOf maps it to an ActionType, throwing on an unknown name.
            val typeName = if (readInt() == 0) null else readString()!!
            val type = typeName?.let { ActionType.valueOf(it) }
            val sessionId = readString()
            val items: ArrayList<String>? = createStringArrayList()
            val attributesSize = readInt()
            // Reads attributesSize key/value pairs in turn; with a size of 0 the map is empty and
            // no strings are consumed.
            val attributes = LinkedHashMap<String?, String?>(attributesSize).apply {
                var key: String?
                var value: String?
                for (i in 0 until attributesSize) {
                    key = readString();
                    value = readString()
                    put(key, value);
                }
            }
            val url = readString()
            val subtitle = readString()
            val hint = readString()
            val label = readString()
            val description = readString()
            val tag = readString()

            return SessionConfig(
                type,
                sessionId!!,
                items!!,
                attributes as Map<String, String>,
                url,
                subtitle,
                hint,
                label,
                description,
                tag
            )
        }
    }

    public fun newRecordArray(size: Int): Array<SessionConfig?> {
        return arrayOfNulls(size)
    }
}
