package com.zenmebex.internal

import android.util.Base64

/** Base64 helpers of the JNI bridge's key and licence checks. */
internal object EncodingUtils {
    /** The Base64 body of a PEM key: its armour lines and white space left out. */
    @JvmStatic
    fun normalizeKey(key: String): String =
        key.lines().filterNot { it.startsWith("-----") }.joinToString("").filterNot { it.isWhitespace() }

    @JvmStatic
    fun decodeBase64(text: String): ByteArray = Base64.decode(text, Base64.DEFAULT)
}
