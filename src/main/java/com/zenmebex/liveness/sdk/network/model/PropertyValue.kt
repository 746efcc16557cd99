/*
 * Holds one nullable text value that Gson reads from or writes to the JSON key "property", with
 * equality and hashing based on that value alone. toString builds a leading label one character at
 * a time, then appends the value and a closing parenthesis. It calls static methods looked up
 * through MethodCache and resolved by reflection. The companion's keyBytes table is filled when
 * the class loads and is read both by decodeString and by toString, which passes decodeString's
 * output to MethodCache.resolve.
 */
package com.zenmebex.liveness.sdk.network.model

import android.os.Process
import android.text.TextUtils
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.MethodCache
import java.lang.reflect.Method

data class PropertyValue(
     @field:SerializedName("property")
     val property: String?,
) {
    /**
     * Companion state is shared by every instance, so keyBytes is one table for the whole class.
     */
    companion object {
        @JvmField
        var keyBytes: ByteArray? = null

        const val DECODE_KEY = -661263849783919125L

        /**
         * Runs when the class is loaded, so keyBytes is set before decodeString or toString can
         * read it.
         */
        init {
            initKeyBytes()
        }

        @JvmStatic
        fun initKeyBytes() {
            keyBytes = byteArrayOf()
        }

        /** Rebuilds an obfuscated string by walking [keyBytes] backwards from a seed value. */
        @JvmStatic
        fun decodeString(first: Byte, count: Int, second: Byte): String {
            // Output holds count * 4 + 1 bytes, so count 2 gives 9 bytes. The start value is
            // second * 9 + 112, which is 121 for second 1, and the table is read from index 4 -
            // first * 4, which is 4 for first 0.
            val last = count * 4
            var value = second * 9 + 112
            var position = 4 - first * 4
            val bytes = ByteArray(last + 1)
            val table = keyBytes
            var index: Int
            // With no table, the seed becomes position - last and reading starts one index later.
            if (table == null) {
                val next = position + 1
                index = 0
                value = position - last
                position = next
            } else {
                index = 0
            }
            while (true) {
                // Only the low 8 bits are kept, and ISO_8859_1 maps each byte to exactly one char,
                // so the string length equals the byte count.
                bytes[index] = value.toByte()
                if (index == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                index++
                val step = table!![position]
                position++
                value -= step
            }
        }
    }

    /**
     * Only property is compared, so two instances whose property is null are equal, matching
     * hashCode's 0 for null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PropertyValue) return false

        other as PropertyValue

        if (property != other.property) return false

        return true
    }

    override fun hashCode(): Int {
        return property?.hashCode() ?: 0
    }

    override fun toString(): String {
        val builder = StringBuilder()
        val offset = TextUtils.indexOf("", '0') + 1
        val encoded = "".toCharArray()
        val cursor = DecodeState()
        val key = DECODE_KEY
        val chars = DecodeState.prepare(0x6fea9bdc00b8c71fL xor key, encoded, offset)
        cursor.position = 4
        // The first four characters are the mask; each following one is decoded through reflection.
        while (cursor.position < chars.size) {
            val position = cursor.position
            val outputIndex = position - 4
            cursor.outputIndex = outputIndex
            val current = chars[position]
            val mask = chars[position % 4]
            try {
                // Each character is XORed with the mask entry at position % 4, so position 6 uses
                // chars[2]. The output index and key are also passed, all as Longs to match the
                // three Long parameter types.
                val args = arrayOf<Any?>((current.code xor mask.code).toLong(), outputIndex.toLong(), key)
                var decodeMethod = MethodCache.lookup(14162608)
                val table = keyBytes
                // resolve is only reached when the cache lookup returns null.
                if (decodeMethod == null) {
                    decodeMethod = MethodCache.resolve(
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2829,
                        ((ViewConfiguration.getTouchSlop() shr 8) + 1746).toChar(),
                        (Process.myPid() shr 22) + 42,
                        416270567,
                        false,
                        (table!![3] - 1).toByte().let { decodeString(it, it.toInt(), it) },
                        arrayOf<Class<*>>(Long::class.java, Long::class.java, Long::class.java),
                    )
                }
                // The result overwrites the character in place, so chars ends up holding the
                // finished label.
                chars[position] = (decodeMethod as Method).invoke(null, *args) as Char
                var advanceMethod = MethodCache.lookup(-1271129833)
                if (advanceMethod == null) {
                    advanceMethod = MethodCache.resolve(
                        2323 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                        (ViewConfiguration.getScrollBarSize() shr 8) + 60,
                        -1406416064,
                        false,
                        table!![3].let {
                            val first = (it - 1).toByte()
                            decodeString(first, first.toInt(), it)
                        },
                        arrayOf<Class<*>>(Any::class.java, Any::class.java),
                    )
                }
                (advanceMethod as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                // Method.invoke wraps thrown exceptions in InvocationTargetException, and
                // rethrowing the cause lets callers see the original one.
                throw e.cause ?: e
            }
        }
        // Skips the four mask characters.
        val prefix = String(chars, 4, chars.size - 4)
        // StringBuilder appends a null property as the text "null".
        return builder.append(prefix.intern()).append(property).append(')').toString()
    }

}
