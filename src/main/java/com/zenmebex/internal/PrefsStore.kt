package com.zenmebex.internal

import android.content.SharedPreferences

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
}
