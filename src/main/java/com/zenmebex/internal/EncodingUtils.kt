package com.zenmebex.internal

import android.util.Base64

/** Base64 and PEM helpers of the licence and token checks. */
object EncodingUtils {
    @JvmStatic
    fun decodeBase64(text: String): ByteArray = Base64.decode(text, Base64.DEFAULT)

    /** The Base64 body of a PEM public key: its BEGIN/END lines and white space left out. */
    @JvmStatic
    fun normalizeKey(key: String): String =
        key.lineSequence().filterNot { it.startsWith("-----") }.joinToString("").filterNot { it.isWhitespace() }
}
