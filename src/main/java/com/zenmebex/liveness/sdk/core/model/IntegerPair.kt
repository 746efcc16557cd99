/*
 * Holds a nullable pair of integers with value equality and a readable text form, while every
 * accessor and override also steps shared counters in the companion object. The text form uses
 * labels that invokeHidden rebuilds at run time. Each character passes through one reflected
 * method and is masked with a fixed long. A second reflected method, sharing the same DecodeState,
 * moves to the next character. decodeString supplies a name argument for that lookup from the key
 * array, which the companion initializer sets through initKey.
 */
package com.zenmebex.liveness.sdk.core.model

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.MethodCache

import java.lang.reflect.Method

/**
 * Both values may be null; first and second return them unchanged when their getter completes.
 */
public data class IntegerPair(private val firstValue: Int?, private val secondValue: Int?) {

    public val first: Int?
        get() {
            val i = position + 103
            var i1 = i % 128
            lastPosition = i1
            if (i % 2 == 0) {
                throw NullPointerException()
            }
            i1 += 89
            position = i1 % 128
            if (i1 % 2 != 0) {
                throw NullPointerException()
            }
            return firstValue
        }

    public val second: Int?
        get() {
            val i = position + 77
            lastPosition = i % 128
            if (i % 2 == 0) {
                val i1 = 56 / 0
            }
            lastPosition = (position + 123) % 128
            return secondValue
        }

    /**
     * Compares by reference first, then requires another IntegerPair and checks both values with
     * Kotlin's null-aware !=, so IntegerPair(1, null) equals IntegerPair(1, null) but not
     * IntegerPair(1, 0).
     */
    public override fun equals(other: Any?): Boolean {
        val i = position + 109
        lastPosition = i % 128
        if (i % 2 == 0) {
            val i1 = 2 / 0
            if (this === other) {
                lastPosition = (position + 29) % 128
                return true
            }
        } else if (this === other) {
            lastPosition = (position + 29) % 128
            return true
        }
        if (other !is IntegerPair) {
            return false
        } else if (firstValue != other.firstValue) {
            return false
        } else if (secondValue != other.secondValue) {
            return false
        } else {
            return true
        }
    }

    /**
     * Combines the two hashes in the usual 31-multiplier form, and a null firstValue counts as 0.
     * For IntegerPair(2, 3) the result is 2 * 31 + 3 = 65, since an Int hashes to its own value.
     */
    public override fun hashCode(): Int {
        var i = (position + 55) % 128
        lastPosition = i
        val hashCode: Int = if (firstValue == null) {
            i += 93
            position = i % 128
            0
        } else {
            firstValue.hashCode()
        }
        val result: Int = hashCode * 31
        val i2: Int = if (secondValue == null) {
            i = lastPosition + 5
            position = i % 128
            if (i % 2 != 0) {
                1
            } else {
                0
            }
        } else {
            val secondHash = secondValue.hashCode()
            lastPosition = (position + 65) % 128
            secondHash
        }
        return result + i2
    }

    /**
     * Builds a decoded label, firstValue, a second decoded label, then secondValue; a null value
     * prints as the text null because Kotlin's toString and string concatenation both accept null.
     */
    public override fun toString(): String {
        val localString = ExpandableListView.getPackedPositionChild(0L) + 41810
        val ot = arrayOfNulls<Any>(1)
        invokeHidden("", localString, ot)
        // intern returns the pooled instance, so equal labels from separate calls share one String
        // object.
        val firstStr = (ot[0] as String).intern()
        val firstValueStr = firstValue.toString()
        val secondStr = Color.red(0) + 17789
        val ot2 = arrayOfNulls<Any>(1)
        invokeHidden("", secondStr, ot2)
        val finalStr = firstStr + firstValueStr + (ot2[0] as String).intern() + secondValue + ""
        val i = position + 9
        lastPosition = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        } else {
            return finalStr
        }
    }

    /**
     * State here is static and shared by every IntegerPair instance; position, lastPosition,
     * counter and nextCounter are rewritten modulo 128 on most calls.
     */
    public companion object {
        public var counter: Int = 0

        public var key: ByteArray? = null

        public var lastPosition: Int = 0

        public var nextCounter: Int = 0

        public var position: Int = 0

        public val xorKey: Long = 4731634352732122006L

        /**
         * initKey runs first so key is non-null when decodeString reads it; the four counters then
         * start at 0, 1, 0 and 1.
         */
        init {
            initKey()
            counter = 0
            nextCounter = 1
            position = 0
            lastPosition = 1
        }

        // Decodes stringRaw char by char through reflectively resolved helpers; the result is stored in out[0].
        @JvmStatic
        public fun invokeHidden(stringRaw: String, location: Int, out: Array<Any?>) {
            val i = counter + 91
            nextCounter = i % 128
            if (i % 2 == 0) {
                val n = 43 / 0
            }
            // Each input character yields one output character, so the result has the same length
            // as stringRaw.
            val string: CharArray = stringRaw.toCharArray()
            // One DecodeState carries the seed and the current index and is passed as both object
            // arguments to the reflected calls, so they read and update the same state.
            val charRun = DecodeState()
            charRun.seed = location
            val stringSize = string.size
            val stringAsLong = LongArray(stringSize)
            charRun.index = 0
            // The body never changes charRun.index itself; the second reflected call, which
            // receives charRun, is what moves the loop forward.
            while (charRun.index < string.size) {
                val current = charRun.index
                counter = (nextCounter + 71) % 128
                val c = string[current]
                val longValue: Long = try {
                    // The method is first looked up by a numeric id; only on a miss is it obtained
                    // through MethodCache.resolve with the parameter types in the last argument.
                    var m = MethodCache.lookup(-494588736)
                    if (m == null) {
                        m = MethodCache.resolve(
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 59,
                            ((ViewConfiguration.getPressedStateDuration() shr 16) + 56300).toChar(),
                            44 - KeyEvent.normalizeMetaState(0),
                            -91029865,
                            false,
                            "",
                            arrayOf(Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        )
                    }
                    (m as Method).invoke(null, c.code, charRun, charRun) as Long
                } catch (thr: Throwable) {
                    // Method.invoke wraps exceptions in InvocationTargetException, so rethrowing
                    // the cause surfaces the exception from the invoked method; a throwable
                    // without a cause is rethrown unchanged.
                    throw thr.cause ?: thr
                }
                // Both constants fold into one mask, applied with xor to the long the first
                // reflected method returned for this character.
                stringAsLong[current] = longValue xor (xorKey xor 0xed6b163c1ba8eb6L)
                try {
                    var m = MethodCache.lookup(-314945608)
                    if (m == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        m = MethodCache.resolve(
                            View.MeasureSpec.getMode(0) + 2511,
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar(),
                            41 - View.resolveSizeAndState(0, 0, 0),
                            -181559825,
                            false,
                            decodeString(0, 0, 0),
                            arrayOf(Any::class.java, Any::class.java)
                        )
                    }
                    (m as Method).invoke(null, charRun, charRun)
                } catch (thr: Throwable) {
                    throw thr.cause ?: thr
                }
            }
            // A second pass converts the masked longs, resetting the index so the same reflected
            // step walks the array again.
            val intStringAsLong = CharArray(stringSize)
            charRun.index = 0
            while (charRun.index < string.size) {
                val current = charRun.index
                // toInt keeps the low 32 bits and toChar the low 16, so only the lowest 16 bits of
                // each masked long become the character.
                intStringAsLong[current] = stringAsLong[current].toInt().toChar()
                try {
                    var m2 = MethodCache.lookup(-314945608)
                    if (m2 == null) {
                        m2 = MethodCache.resolve(
                            2511 - Gravity.getAbsoluteGravity(0, 0),
                            (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                            41 - (ViewConfiguration.getTapTimeout() shr 16),
                            -181559825,
                            false,
                            decodeString(0, 0, 0),
                            arrayOf(Any::class.java, Any::class.java)
                        )
                    }
                    (m2 as Method).invoke(null, charRun, charRun)
                } catch (thr: Throwable) {
                    throw thr.cause ?: thr
                }
            }
            // The result is returned through out[0], and callers cast it to String.
            out[0] = String(intStringAsLong)
        }

        @JvmStatic
        public fun initKey() {
            key = byteArrayOf()
        }

        /**
         * Fills i + 1 bytes, where i is mediaSet1 * 3, so mediaSet1 = 2 writes seven bytes. The
         * hibyte String constructor with high byte 0 turns each byte into one char.
         */
        @JvmStatic
        public fun decodeString(mediaSet: Byte, mediaSet1: Byte, mediaSet2: Int): String {
            val i = mediaSet1 * 3
            var mediaSet5 = 118 - (mediaSet2 * 2)
            var mediaSet6 = 3 - (mediaSet * 4)
            val bytes = ByteArray(i + 1)
            if (key == null) {
                // With no key the start value becomes i minus the original start; for i = 3 and
                // mediaSet2 = 0 that is 3 - 118 = -115.
                mediaSet5 = i + (-mediaSet5)
            }
            var i2 = 0
            while (true) {
                bytes[i2] = mediaSet5.toByte()
                mediaSet6++
                if (i2 == i) {
                    return java.lang.String(bytes, 0).toString()
                }
                i2++
                mediaSet5 = -key!![mediaSet6] + mediaSet5
            }
        }
    }
}
