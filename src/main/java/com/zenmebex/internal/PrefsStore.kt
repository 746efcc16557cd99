package com.zenmebex.internal

import android.content.SharedPreferences
import com.google.gson.Gson
import com.zenmebex.liveness.sdk.customization.ABFlags

/** The SDK's key/value store on the host's shared preferences. */
class PrefsStore(private val prefs: SharedPreferences) {
    fun get(key: String, default: String?): String? = prefs.getString(key, default)

    fun putAll(vararg entries: Pair<String, String>) {
        val editor = prefs.edit()
        for ((key, value) in entries) editor.putString(key, value)
        editor.apply()
    }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    // The remote A/B flags last fetched; none fetched clears them.
    fun saveFlags(flags: ABFlags?) {
        if (flags == null) remove(FLAGS_KEY) else putAll(FLAGS_KEY to Gson().toJson(flags))
    }

    private companion object {
        const val FLAGS_KEY = "ab_flags"
    }
}
