package com.zenmebex.internal

import android.content.SharedPreferences
import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException

/** The online check's store: the licence key it last checked, and what it saved with it. */
class LicenseStorage(private val prefs: SharedPreferences) {

    fun savedKey(): String? = prefs.getString(KEY, null)

    fun put(vararg values: Pair<String, Any?>) = SdkStore(prefs).put(*values)

    companion object {
        private const val KEY = "license_key"

        /** The dispatch hub of the store (the LOCAL limit lookup); its case bodies are not in this build. */
        @JvmStatic
        fun dispatch(a: Int, key: Int, keyComplement: Int, b: Int, c: Int, d: Int, args: Array<Any?>): Any =
            throw ReflectiveCallException("LicenseStorage dispatch case $key/$keyComplement is not in this build")
    }
}
