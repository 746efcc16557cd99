/*
 * Wraps a non-null key string and passes 0 to the LicenseSource constructor, with equality and
 * hashing based on the string alone. toString builds a leading label in two passes that share one
 * DecodeState cursor. The first pass turns each character into a Long through a reflectively
 * resolved static method and XORs it with a fixed mask. The second pass narrows each Long to a
 * char. The cursor must be reset to 0 between the passes. The companion's keyBytes table, filled
 * at class load, is read by decodeString, whose result names a method for MethodCache.resolve.
 */
package com.zenmebex.liveness.sdk.security

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.ViewConfiguration
import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.MethodCache
import java.lang.reflect.Method

/**
 * Wraps a license key string.
 */
data class LicenseKey(@JvmField val value: String) : LicenseSource(0) {

    /**
     * Shared by all instances; keyBytes is set by the init block before any other member runs.
     */
    companion object {
        @JvmField
        var keyBytes: ByteArray? = null

        const val DECODE_KEY = 9043658776228648215L

        init {
            initKeyBytes()
        }

        @JvmStatic
        fun initKeyBytes() {
            keyBytes = byteArrayOf()
        }

        /** Rebuilds an obfuscated string by walking [keyBytes] backwards from a seed value. */
        @JvmStatic
        fun decodeString(first: Short, second: Byte, offset: Int): String {
            // Output length is 1 - first * 2, so first -3 gives 7 bytes. For first 0 the length is
            // 1, and the loop returns the single seed byte 118 - second * 3 before the table is
            // read.
            val length = 1 - first * 2
            // The table is read from offset * 4 + 4 onward, one byte per output byte after the
            // first.
            var position = offset * 4 + 4
            var value = 118 - second * 3
            val bytes = ByteArray(length)
            val table = keyBytes
            var index: Int
            if (table == null) {
                position++
                value = -value + length
                index = 0
            } else {
                index = 0
            }
            while (true) {
                val next = index + 1
                bytes[index] = value.toByte()
                // Stops as soon as the written count reaches length, so the table is read length -
                // 1 times.
                if (next == length) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                val step = table!![position]
                position++
                value = -step + value
                index = next
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LicenseKey) return false

        // Only value is compared, consistent with hashCode.
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
         val hashCode = value.hashCode()
         return hashCode
    }

    override fun toString(): String {
        val builder = StringBuilder()
        // getThreadPriority returns -20 to 19, so adding 20 gives 0 to 39. Shifting right by 6
        // then gives 0, which makes seed 60689 for any valid priority.
        val seed = ((Process.getThreadPriority(0) + 20) shr 6) + 60689
        val encoded = "".toCharArray()
        val cursor = DecodeState()
        cursor.seed = seed
        val length = encoded.size
        // One Long per input character, filled in the first pass and read in the second.
        val codes = LongArray(length)
        cursor.position = 0
        // First pass: turn every encoded character into a code through reflection.
        while (cursor.position < encoded.size) {
            val position = cursor.position
            val current = encoded[position]
            val code: Long
            try {
                // The character code goes in as an Int, along with the cursor twice, matching the
                // Int, Any, Any parameter types.
                val args = arrayOf<Any?>(current.code, cursor, cursor)
                var decodeMethod = MethodCache.lookup(-494588736)
                if (decodeMethod == null) {
                    decodeMethod = MethodCache.resolve(
                        58 - TextUtils.indexOf("", '0', 0, 0),
                        (56300 - Color.red(0)).toChar(),
                        AudioTrack.getMaxVolume().let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } + 43,
                        -91029865,
                        false,
                        "",
                        arrayOf<Class<*>>(Int::class.java, Any::class.java, Any::class.java),
                    )
                }
                code = (decodeMethod as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // DECODE_KEY XOR the constant is one fixed mask, so every code is XORed with the same
            // value.
            codes[position] = code xor (DECODE_KEY xor 0xed6b163c1ba8eb6L)
            try {
                var advanceMethod = MethodCache.lookup(-314945608)
                if (advanceMethod == null) {
                    // decodeString(0, 0, 0) takes the one-byte path, so its result does not depend
                    // on keyBytes.
                    advanceMethod = MethodCache.resolve(
                        2511 - Color.argb(0, 0, 0, 0),
                        Color.alpha(0).toChar(),
                        (Process.myPid() shr 22) + 41,
                        -181559825,
                        false,
                        decodeString(0, 0, 0),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java),
                    )
                }
                (advanceMethod as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Second pass: the codes become the characters of the prefix.
        val chars = CharArray(length)
        // Reset so the second pass starts at the first code. It looks up the same cache id as the
        // first pass, so a Method resolved earlier is found again.
        cursor.position = 0
        while (cursor.position < encoded.size) {
            val position = cursor.position
            // Narrowing to Int and then Char keeps only the low 16 bits of each code.
            chars[position] = codes[position].toInt().toChar()
            try {
                var advanceMethod = MethodCache.lookup(-314945608)
                if (advanceMethod == null) {
                    advanceMethod = MethodCache.resolve(
                        TextUtils.lastIndexOf("", '0', 0) + 2512,
                        (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 41,
                        -181559825,
                        false,
                        decodeString(0, 0, 0),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java),
                    )
                }
                (advanceMethod as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val prefix = String(chars)
        // The result is the label, then the key string, then ')'.
        return builder.append(prefix.intern()).append(value).append(')').toString()
    }


}
