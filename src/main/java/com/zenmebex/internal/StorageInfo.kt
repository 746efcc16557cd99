/*
 * Holds total RAM and total storage for Gson under fixed snake_case keys, and builds its text form
 * from two decrypted pieces placed around the values. decrypt maps each char through a reflected
 * method that takes the char code and a shared DecodeState, masks the result with a constant, then
 * narrows it to a char. A second reflected method, called through advance, moves the state's
 * index. Both are resolved through MethodCache on first use, with decodeName building a name from
 * nameData.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View

import com.google.gson.annotations.SerializedName

import java.lang.reflect.Method

/**
 * SerializedName fixes the JSON keys, so renaming the properties leaves the serialised form
 * unchanged.
 */
internal data class StorageInfo(
    @SerializedName("total_ram") val totalRam: Long,
    @SerializedName("total_storage") val totalStorage: Long,
) {
    override fun toString(): String {
        // intern makes equal decrypted strings share one instance.
        val prefix = decrypt("", TextUtils.getOffsetBefore("", 0) + 33413).intern()
        val separator = decrypt("", Color.alpha(0) + 51769).intern()
        // Both Longs are appended in decimal form.
        return prefix + totalRam + separator + totalStorage + ""
    }

    private companion object {
        /**
         * Used at the mask step only after being xored with a second constant, so the two values
         * act together.
         */
        private const val XOR_KEY = 4823601865498659893L
        private val nameData = byteArrayOf()

        // Decodes each char through a cached transform and masks the result with the xor key.
        fun decrypt(encrypted: String, key: Int): String {
            val chars = encrypted.toCharArray()
            val state = DecodeState()
            // The key reaches the reflected per-char method through the state object.
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            // The first pass computes every Long and the second narrows each to a char; the index
            // is reset between passes.
            while (state.index < chars.size) {
                val index = state.index
                val value = invokeCached(-494588736, arrayOf(chars[index].code, state, state)) {
                    MethodCache.resolve(
                        Drawable.resolveOpacity(0, 0) + 59,
                        (56300 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                        Color.rgb(0, 0, 0) + 16777260,
                        -91029865,
                        false,
                        "",
                        arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Any::class.java, Any::class.java)
                    )
                } as Long
                values[index] = value xor (XOR_KEY xor 0xed6b163c1ba8eb6L)
                advance(state)
            }
            val result = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                // toInt().toChar() keeps only the low 16 bits of each value.
                result[index] = values[index].toInt().toChar()
                advance(state)
            }
            return String(result)
        }

        /**
         * The loops never change state.index themselves; this reflected call must move it or
         * decrypt never finishes.
         */
        private fun advance(state: DecodeState) {
            invokeCached(-314945608, arrayOf(state, state)) {
                MethodCache.resolve(
                    View.MeasureSpec.getSize(0) + 2511,
                    Gravity.getAbsoluteGravity(0, 0).toChar(),
                    40 - TextUtils.indexOf("", '0', 0),
                    -181559825,
                    false,
                    decodeName(0, 0, 0),
                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                )
            }
        }

        // Invokes a cached static method, resolving it on first use; reflection errors are unwrapped.
        private fun invokeCached(key: Int, args: Array<Any?>, lookup: () -> Any): Any? =
            try {
                val method = MethodCache.lookup(key) ?: lookup()
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // An InvocationTargetException is replaced by its cause.
                throw e.cause ?: e
            }

        /**
         * Differs from the ResourceHelper version: it starts at 118 - offset*4, reads from index 4
         * - start*3, subtracts each byte and produces count*2+1 bytes.
         */
        private fun decodeName(start: Int, offset: Int, count: Int): String {
            var value = 118 - offset * 4
            var position = 4 - start * 3
            val last = count * 2
            val bytes = ByteArray(last + 1)
            var n = 0
            while (true) {
                bytes[n] = value.toByte()
                if (n == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                n++
                value -= nameData[position]
                position++
            }
        }
    }
}
