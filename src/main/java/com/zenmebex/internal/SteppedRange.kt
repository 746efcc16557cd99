/*
 * Holds an optional integer min, max and float step read by Gson under the SerializedName keys,
 * and gives value equality, hashing and a text form over those three fields in the order min, max,
 * step. Along the way equals, hashCode and toString update the modulo-128 counters kept in the
 * companion object. toString builds three labels with decodeText, each written into a one-slot
 * array, then joins them with the field values. decodeText turns each char through helper methods
 * found by MethodCache and invoked by reflection, and it uses decodeString to build a name
 * argument for one of those lookups.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Every field is nullable with a null default, so a key missing from the JSON leaves that field
 * null, and Kotlin also generates a no-argument constructor because all parameters have defaults.
 */
internal data class SteppedRange(
    @field:SerializedName("min")
    private val min: Int? = null,
    @field:SerializedName("max")
    private val max: Int? = null,
    @field:SerializedName("step")
    private val step: Float? = null
) {

    /**
     * Returns true for the same reference and false for anything that is not a SteppedRange;
     * otherwise returns true only if min, max and step all match, with two nulls counting as
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else {
            if (other !is SteppedRange) {
                false
            } else {
                val that = other
                // Fields are checked in order min, max, step, and the first mismatch ends the
                // comparison with false.
                if (min == that.min) {
                    if (max != that.max) {
                        // Only the counter stateC changes here, and the value returned does not
                        // depend on it.
                        stateC = (stateD + 39) % 128
                        return false
                    }
                    if (step != that.step) {
                        return false
                    }
                    stateC = (stateD + 81) % 128
                    true
                } else {
                    false
                }
            }
        }
    }

    /**
     * Combines the fields with the usual multiplier of 31 and counts a null field as 0; for min =
     * 1, max = 2, step = null the result is (1 * 31 + 2) * 31 + 0 = 1023.
     */
    override fun hashCode(): Int {
        val minHash = if (min == null) {
            stateC = (stateD + 35) % 128
            0
        } else {
            val hash = min.hashCode()
            stateC = (stateD + 107) % 128
            hash
        }
        // The outer multiply by 31 makes room for stepHash, which is added at the end; Int
        // arithmetic wraps silently on overflow.
        val partial = (minHash * 31 + (max?.hashCode() ?: 0)) * 31
        val stepHash = if (step == null) {
            stateC = (stateD + 67) % 128
            0
        } else {
            step.hashCode()
        }
        return partial + stepHash
    }

    /**
     * Each label comes from decodeText with an empty source string and a key, length and shift
     * derived from platform calls, is interned, and is then joined with the field values; a null
     * min, max or step prints as "null".
     */
    override fun toString(): String {
        // Color.red(0) is 0, so prefixKey is 182, and Color.blue(0) is 0 on the next line, so
        // prefixLength is 24.
        val prefixKey = 182 - Color.red(0)
        val prefixLength = Color.blue(0) + 24
        // Any thread id below 2^22 shifts down to 0, which gives a shift of 4.
        val prefixShift = (Process.myTid() shr 22) + 4
        val prefixOut = arrayOfNulls<Any>(1)
        decodeText("", prefixKey, prefixLength, true, prefixShift, prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val minText = min.toString()
        // A thread priority lies in -20..19, so adding 20 gives 0..39, and shifting right by 6
        // gives 0, which makes maxKey 160.
        val maxKey = ((Process.getThreadPriority(0) + 20) shr 6) + 160
        // Any touch slop below 256 shifts down to 0, which gives a length of 6.
        val maxLength = (ViewConfiguration.getWindowTouchSlop() shr 8) + 6
        // The char is not found in an empty string, so lastIndexOf returns -1 and maxShift is 6.
        val maxShift = TextUtils.lastIndexOf("", '0', 0) + 7
        val maxOut = arrayOfNulls<Any>(1)
        decodeText("", maxKey, maxLength, false, maxShift, maxOut)
        val maxLabel = (maxOut[0] as String).intern()
        val maxText = max.toString()
        val stepKey = 166 - Color.alpha(0)
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        // Adds the sign of the timeout to 6, so a positive timeout gives a length of 7; stepKey
        // above is 166 because Color.alpha(0) is 0.
        val stepLength = (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 6
        // resolveOpacity returns its first argument when both arguments are equal, so 0 here and a
        // shift of 6.
        val stepShift = 6 - Drawable.resolveOpacity(0, 0)
        val stepOut = arrayOfNulls<Any>(1)
        decodeText("", stepKey, stepLength, false, stepShift, stepOut)
        // Result order is prefix label, min, max label, max, step label, step.
        val result = prefix + minText + maxLabel + maxText + (stepOut[0] as String).intern() + step + ""
        // With stateD at its starting value of 1, counter is 38, which is even, so the string is
        // returned instead of the exception being thrown.
        val counter = stateD + 37
        stateC = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    private companion object {

        /**
         * dataBytes supplies the bytes that decodeString reads, and decodeText also takes its name
         * byte from index 3.
         */
        private var dataBytes: ByteArray? = byteArrayOf()
        private var dataSeed = 50
        /**
         * stateA through stateD hold modulo-128 values; in some branches their parity decides
         * whether an exception is thrown or where a loop starts.
         */
        private var stateA: Int = 0
        private var stateB: Int = 1
        private var stateC: Int = 0
        private var stateD: Int = 1
        /**
         * Passed as the second int argument to the per-char helper in decodeText.
         */
        private var seedInt = 1345649812

        // Shifts each char of src by keyF, maps it through a reflectively resolved helper,
        // then rotates the result by shift and optionally reverses it.
        @JvmStatic
        private fun decodeText(src: String?, keyF: Int, keyB: Int, reverse: Boolean, shift: Int, out: Array<Any?>) {
            // A null src leaves keyChars null, and the loop below then dereferences it with !!.
            val keyChars: CharArray?
            if (src != null) {
                val counter = stateB + 83
                stateA = counter % 128
                // An odd stateB + 83 throws here; with stateB at 1 the sum is 84, which is even,
                // so the chars are taken.
                if (counter % 2 != 0) {
                    src.toCharArray()
                    throw NullPointerException()
                }
                keyChars = src.toCharArray()
            } else {
                keyChars = null
            }
            // The DecodeState object carries the loop position and current char, and it is passed
            // to the reflected helpers, so they can read and change it.
            val state = DecodeState()
            var work = CharArray(keyB)
            state.position = 0
            while (state.position < keyB) {
                val index = state.position
                // The loop reads one source char per position, up to keyB, so src must hold at
                // least keyB chars.
                state.current = keyChars!![index]
                // The char code plus keyF is truncated to a 16-bit Char before it is handed to the
                // helper.
                work[index] = (keyF + state.current.code).toChar()
                val shifted = work[index]
                val key = seedInt
                val decoded = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = key
                    args[0] = shifted.code
                    // MethodCache is asked for the helper by key first, and only a null answer
                    // leads to MethodCache.resolve with arguments computed here.
                    var method = MethodCache.lookup(-601151407)
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val nameByte = dataBytes!![3]
                        val intType = Int::class.javaPrimitiveType
                        // The first argument adds the sign of the uptime to 1946, so it is 1947
                        // once the device has been running for any time.
                        method = MethodCache.resolve(
                            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 1946,
                            (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                            51 - KeyEvent.normalizeMetaState(0),
                            -1002636794,
                            false,
                            decodeString((nameByte + 1).toByte().toShort(), nameByte, (nameByte + 1).toByte()),
                            arrayOf<Class<*>?>(intType, intType)
                        )
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Rethrows the cause of a reflective call failure, such as the helper's own
                    // exception wrapped by Method.invoke, or the caught throwable itself if it has
                    // no cause.
                    throw e.cause ?: e
                }
                work[index] = decoded
                // The loop condition reads state.position, and nothing else in the loop body
                // changes it, so the loop relies on this call to move it forward.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = MethodCache.lookup(-1579004574)
                    if (method == null) {
                        method = MethodCache.resolve(
                            6845 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            (28121 - KeyEvent.normalizeMetaState(0)).toChar(),
                            TextUtils.lastIndexOf("", '0') + 83,
                            -1175085259,
                            false,
                            "",
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Rotates work left by shift: with keyB = 6, shift = 2 and "abcdef", the last copy
            // puts "cdef" at the front and the one before puts "ab" at the end, which gives
            // "cdefab"; shift must not exceed keyB.
            if (shift > 0) {
                state.shift = shift
                val tmp = CharArray(keyB)
                System.arraycopy(work, 0, tmp, 0, keyB)
                System.arraycopy(tmp, 0, work, keyB - state.shift, state.shift)
                System.arraycopy(tmp, state.shift, work, 0, keyB - state.shift)
                stateA = (stateB + 87) % 128
            }

            // Fills tmp with work in reverse order, so that tmp[i] = work[keyB - 1 - i], and then
            // swaps tmp in for work.
            if (reverse) {
                val step = stateB
                val counter = step + 25
                stateA = counter % 128
                val tmp = CharArray(keyB)
                // Starts at 1 when stateB + 25 is odd and at 0 when it is even; with stateB at 1
                // the sum is 26, so it starts at 0.
                state.position = if (counter % 2 != 0) 1 else 0
                stateA = (step + 115) % 128
                // As in the first loop, only the reflected call moves state.position, so it alone
                // decides when the loop ends.
                while (state.position < keyB) {
                    val index = state.position
                    tmp[index] = work[keyB - index - 1]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method = MethodCache.lookup(-1579004574)
                        if (method == null) {
                            method = MethodCache.resolve(
                                TextUtils.lastIndexOf("", '0', 0, 0) + 6846,
                                (View.getDefaultSize(0, 0) + 28121).toChar(),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 82,
                                -1175085259,
                                false,
                                "",
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                work = tmp
            }

            // The caller reads slot 0 and casts it to String.
            out[0] = String(work)
        }

        /**
         * Builds a string of 2 * length + 1 bytes: the first is 122 - 3 * base, and each later
         * byte subtracts the next dataBytes entry after offset + 4; for length 1 the bytes are the
         * start value, then minus dataBytes[offset + 5], then minus dataBytes[offset + 6].
         */
        @JvmStatic
        private fun decodeString(base: Short, offset: Byte, length: Byte): String {
            var value = 122 - base * 3
            var index = offset + 4
            val last = length * 2
            val data = dataBytes
            val buffer = ByteArray(last + 1)
            var position = -1
            // When dataBytes is null the start value is negated and offset by last, and the loop
            // can return only if last is 0, because reading further bytes dereferences data with
            // !!.
            if (data == null) {
                value = -value + last
                position = -1
            }
            while (true) {
                position++
                buffer[position] = value.toByte()
                // The loop stops once position reaches last, after storing that byte, which is why
                // the buffer is sized last + 1.
                if (position == last) {
                    // Each byte becomes the char with the same low eight bits.
                    return String(CharArray(buffer.size) { (buffer[it].toInt() and 0xff).toChar() })
                }
                index++
                value = -data!![index] + value
            }
        }
    }
}
