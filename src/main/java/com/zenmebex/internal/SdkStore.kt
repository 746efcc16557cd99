package com.zenmebex.internal

import android.content.SharedPreferences
import com.google.gson.Gson
import com.zenmebex.liveness.sdk.customization.ABFlags
import java.util.UUID

/** The SDK's key/value store; it also keeps the id of this installation of the SDK. */
class SdkStore(private val prefs: SharedPreferences) {

    fun currentId(): String =
        prefs.getString(ID_KEY, null) ?: UUID.randomUUID().toString().also { put(ID_KEY to it) }

    fun put(vararg values: Pair<String, Any?>) {
        val editor = prefs.edit()
        for ((key, value) in values) {
            when (value) {
                null -> editor.remove(key)
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                else -> editor.putString(key, value.toString())
            }
        }
        editor.apply()
    }

    fun getString(key: String): String? = prefs.getString(key, null)

    fun setFlag(key: String, value: Boolean) = put(key to value)

    // The remote A/B flags last fetched; none fetched clears them.
    fun saveFlags(flags: ABFlags?) = put(FLAGS_KEY to flags?.let { Gson().toJson(it) })

    private companion object {
        const val ID_KEY = "sdk_id"
        const val FLAGS_KEY = "ab_flags"
    }
}
