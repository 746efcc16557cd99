/*
 * Holds an activation record whose four fields carry Gson serialized names, with a toString that
 * interleaves the field values with labels built at run time by decode. decode walks the
 * characters twice over one shared DecodeState. The first pass turns each char into a Long through
 * a reflectively obtained static method, xors it with a companion constant, and calls a second
 * method to advance the position. The second pass narrows each Long back to a Char.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields by their serialized names but does not apply Kotlin default arguments,
 * so the default increment of 1 reaches only instances built through this private constructor.
 */
data class ActivationKey private constructor(
    @SerializedName("activationId") val activationId: String,
    @SerializedName("productId") val productId: String,
    @SerializedName("accountId") val accountId: String,
    @SerializedName("increment") val increment: Int = 1,
) {
    companion object {
        /**
         * Combined with a literal and xored into every first-pass value in decode, so changing it
         * changes every decoded character.
         */
        private var FAULT_PROXY_BLOB_SIZE = 7591529525340513380L
        private var secretKey: ByteArray? = byteArrayOf()
        private var codeObfuscationSeed: Int = 249

        // Decodes an obfuscated label; every character is mixed and the state advanced through cached reflective calls.
        private fun decode(encoded: String, key: Int): String {
            val chars = encoded.toCharArray()
            val state = DecodeState()
            state.key = key
            val length = chars.size
            val mixed = LongArray(length)
            state.position = 0
            // The loop never increments state.position itself; only the advance call, which
            // receives the state, can move it, so the loop ends only if that call does.
            while (state.position < chars.size) {
                val index = state.position
                val value = try {
                    // MethodCache.lookup is tried first, and resolve is called only when it
                    // returns null; the parameter types (int, Object, Object) must match the
                    // arguments passed to invoke, which is called with a null receiver as a static
                    // method.
                    var method: Any? = MethodCache.lookup(-494588736)
                    if (method == null) {
                        method = MethodCache.resolve(
                            59 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            (56300 - Color.blue(0)).toChar(),
                            Color.alpha(0) + 44,
                            -91029865,
                            false,
                            "",
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Any::class.java, Any::class.java),
                        )
                    }
                    (method as Method).invoke(null, chars[index].code, state, state) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps whatever the target throws in InvocationTargetException;
                    // rethrowing the cause surfaces the original exception, or the wrapper itself
                    // when there is no cause.
                    throw e.cause ?: e
                }
                // Only the low 16 bits of this result survive the Char conversion in the second
                // pass.
                mixed[index] = value xor (FAULT_PROXY_BLOB_SIZE xor 0xed6b163c1ba8eb6L)
                try {
                    var method: Any? = MethodCache.lookup(-314945608)
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        method = MethodCache.resolve(
                            2510 - TextUtils.lastIndexOf("", '0', 0),
                            Color.blue(0).toChar(),
                            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 41,
                            -181559825,
                            false,
                            buildName(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val decoded = CharArray(length)
            // The first pass leaves the position at or past the end, so without this reset the
            // second loop would not run at all.
            state.position = 0
            while (state.position < chars.size) {
                val index = state.position
                // toInt().toChar() keeps the low 16 bits, so a mixed value of 0x10041 becomes
                // 65601 and then the Char with code 0x41.
                decoded[index] = mixed[index].toInt().toChar()
                try {
                    var method: Any? = MethodCache.lookup(-314945608)
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        method = MethodCache.resolve(
                            2511 - (ViewConfiguration.getTapTimeout() shr 16),
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                            View.MeasureSpec.getSize(0) + 41,
                            -181559825,
                            false,
                            buildName(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(decoded)
        }

        /**
         * Produces 1 - 2 * count characters, so count must be zero or below, because a positive
         * count makes the array size negative and the allocation throws. Table reading starts at
         * index 4 - 4 * offset. With buildName(0, 0, 0) the size is 1, so the single byte is
         * written and returned before the table is read.
         */
        private fun buildName(base: Int, offset: Int, count: Short): String {
            val size = 1 - count * 2
            var index = 4 - offset * 4
            var value = base * 3 + 118
            val table = secretKey
            val bytes = ByteArray(size)
            var position = 0
            if (table == null) {
                value += index
                index++
            }
            while (true) {
                val next = position + 1
                // toByte keeps the low 8 bits, so a value of 300 is stored as 44.
                bytes[position] = value.toByte()
                if (next == size) {
                    // Masking with 0xFF maps negative bytes to chars 128 to 255, which gives one
                    // Latin-1 character per byte.
                    return String(CharArray(size) { (bytes[it].toInt() and 0xFF).toChar() })
                }
                // Reached only while characters remain; table bytes are signed, so adding one can
                // raise or lower the next character's value.
                val b = table!![index]
                index++
                value += b
                position = next
            }
        }
    }

    /**
     * Replaces the generated data-class toString. Four interned decoded labels alternate with
     * activationId, productId, accountId and increment, and a closing parenthesis ends the result.
     * Each decode key is a literal shifted by the result of an Android call.
     */
    override fun toString(): String = StringBuilder()
        .append(decode("", 50956 - ExpandableListView.getPackedPositionChild(0L)).intern()).append(activationId)
        .append(decode("", 46399 - TextUtils.getTrimmedLength("")).intern()).append(productId)
        .append(decode("", 48800 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).intern()).append(accountId)
        .append(
            decode(
                "",
                8053 - TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    .let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 },
            ).intern(),
        )
        .append(increment).append(')')
        .toString()
}
