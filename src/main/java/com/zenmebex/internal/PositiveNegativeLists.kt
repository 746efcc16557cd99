/*
 * Pairs two lists of SampleEntry, which Gson serializes under the keys positive and negative, each
 * converted through SampleListAdapter, and exposes them through positives and negatives with
 * list-based equality and hashing. toString frames the lists with two strings produced by decode.
 * decode adds a base to each input character, maps it through a method found by reflection
 * together with seed, then may rotate and reverse the result. copy$default rebuilds an instance
 * through create according to a bit mask, and most methods also update counters shared in the
 * companion.
 */
package com.zenmebex.internal

import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import com.google.gson.annotations.SerializedName
import com.google.gson.annotations.JsonAdapter

/**
 * The constructor is private, so outside Gson deserialization the code here builds instances only
 * through create.
 */
class PositiveNegativeLists private constructor(
    @field:JsonAdapter(SampleListAdapter::class)
    @field:SerializedName("positive")
    private val positive: List<SampleEntry>,
    @field:JsonAdapter(SampleListAdapter::class)
    @field:SerializedName("negative")
    private val negative: List<SampleEntry>
) {

    /**
     * This returns the list reference the instance holds, so callers see the same list object.
     */
    fun negatives(): List<SampleEntry> {
        val i = parity + 5
        counter = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        return negative
    }

    /**
     * The lists compare with List.equals, so equality needs the same elements in the same order in
     * both positive and negative. A mismatch in positive returns before negative is compared.
     */
    override fun equals(other: Any?): Boolean {
        var counterValue = counter
        val i = counterValue + 117
        parity = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
        if (this === other) {
            return true
        }
        if (other !is PositiveNegativeLists) {
            counterValue += 41
            parity = counterValue % 128
            return false
        }
        if (positive != other.positive) {
            counter = (parity + 59) % 128
            return false
        }
        if (negative != other.negative) {
            return false
        }
        return true
    }

    /**
     * The hash is 31 * positive.hashCode() + negative.hashCode(), so list hashes 2 and 5 give 67,
     * while swapping them gives 160.
     */
    override fun hashCode(): Int {
        parity = (counter + 107) % 128
        val i = positive.hashCode() * 31
        val i1 = negative.hashCode() + i
        val i2 = parity + 109
        counter = i2 % 128
        if (i2 % 2 != 0) {
            val i3 = 10 / 0
        }
        return i1
    }

    /**
     * Like negatives, this returns the held positive list itself.
     */
    fun positives(): List<SampleEntry> {
        val i = counter + 117
        parity = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
        return positive
    }

    /**
     * The text is a decoded prefix, the positive list, a decoded separator, the negative list and
     * a closing parenthesis. Each decode call gets a base, an output length and a shift derived
     * from device values, and only the second call reverses its result.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        // makeMeasureSpec(0, 0) packs size 0 with mode 0 and yields 0, so the base here is 202.
        val i = 202 - View.MeasureSpec.makeMeasureSpec(0, 0)
        // Shifting right by 16 drops the low 16 bits, so any fling velocity below 65536 adds
        // nothing and the length is 22.
        val i1 = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 22
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // The sign of the elapsed time adds -1, 0 or 1, so a positive reading gives a shift of 8.
        val i2 = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 7
        val os = arrayOfNulls<Any>(1)
        decode("", i, i1, false, i2, os)
        val builder1 = builder.append((os[0] as String).intern()).append(positive)
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val i3 = (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 190
        val i4 = (ViewConfiguration.getScrollBarSize() shr 8) + 11
        val i5 = 4 - TextUtils.getCapsMode("", 0, 0)
        val os1 = arrayOfNulls<Any>(1)
        decode("", i3, i4, true, i5, os1)
        val s = builder1.append((os1[0] as String).intern()).append(negative).append(')').toString()
        parity = (counter + 85) % 128
        return s
    }

    companion object {
        private var nameData: ByteArray? = null
        private var nameSeed = 0

        // Opaque control-flow counters
        private var decodeCounter = 0
        private var decodeParity = 0
        private var counter = 0
        private var parity = 0

        /**
         * decode passes this value, with each offset character, to a reflective method whose Char
         * result becomes the decoded character.
         */
        private var seed = 0

        init {
            initNameData()
            decodeCounter = 0
            decodeParity = 1
            counter = 0
            parity = 1
            seed = 1345649825
        }

        private fun create(positive: List<SampleEntry>, negative: List<SampleEntry>): PositiveNegativeLists {
            val lists = PositiveNegativeLists(positive, negative)
            val i = parity + 55
            counter = i % 128
            if (i % 2 != 0) {
                throw NullPointerException()
            }
            return lists
        }

        // Decodes a protected string into out[0]
        private fun decode(text: String?, base: Int, length: Int, reverse: Boolean, shift: Int, out: Array<Any?>) {
            // Each character of text at cursor.index gets base added to its code. It is then
            // replaced by the result of the reflective method for (that code, seed). Only the
            // reflective call, which receives the cursor in both slots, moves cursor.index.
            try {
                decodeParity = (decodeCounter + 81) % 128
                val raw: Any?
                if (text != null) {
                    raw = text.toCharArray()
                    decodeParity = (decodeCounter + 87) % 128
                } else {
                    raw = text
                }
                val chars = raw as CharArray?
                val cursor = DecodeState()
                // result has the requested length, not the length of text, so length decides how
                // many characters are read.
                var result = CharArray(length)
                cursor.index = 0
                var error: Throwable? = null
                outer@ while (true) {
                    val index = cursor.index
                    if (index >= length) {
                        // A positive shift rotates the result left by shift places: with length 5
                        // and shift 2, abcde becomes cdeab, because the first two characters move
                        // to the end and the rest move to the front.
                        if (shift > 0) {
                            cursor.shift = shift
                            val copy = CharArray(length)
                            System.arraycopy(result, 0, copy, 0, length)
                            val shift1 = cursor.shift
                            System.arraycopy(copy, 0, result, length - shift1, shift1)
                            val shift2 = cursor.shift
                            System.arraycopy(copy, shift2, result, 0, length - shift2)
                        }
                        // Reversal runs after rotation, so cdeab from the example above becomes
                        // baedc.
                        if (reverse) {
                            decodeParity = (decodeCounter + 11) % 128
                            val reversed = CharArray(length)
                            cursor.index = 0
                            // As in the main loop, only the reflective call advances cursor.index
                            // here.
                            while (true) {
                                val reverseIndex = cursor.index
                                if (reverseIndex >= length) {
                                    result = reversed
                                    break
                                }
                                reversed[reverseIndex] = result[length - reverseIndex - 1]
                                try {
                                    val args = arrayOfNulls<Any>(2)
                                    args[1] = cursor
                                    args[0] = cursor
                                    var method: Any? = MethodCache.lookup(-1579004574)
                                    if (method == null) {
                                        val scrollFriction = ViewConfiguration.getScrollFriction()
                                        method = MethodCache.resolve((if (scrollFriction > 0.0f) 1
                                        else if (scrollFriction == 0.0f) 0 else -1) + 6844,
                                            (28120 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                                            View.MeasureSpec.getMode(0) + 82, -1175085259, false, "",
                                            arrayOf<Class<*>?>(Any::class.java, Any::class.java))
                                    }
                                    (method as Method).invoke(null, *args)
                                } catch (e: Throwable) {
                                    error = e
                                    break@outer
                                }
                            }
                        }
                        out[0] = String(result)
                        return
                    }
                    cursor.current = chars!![index]
                    val current = (base + cursor.current.code).toChar()
                    result[index] = current
                    val seedValue = seed
                    val charValue: Char = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = seedValue
                        args[0] = current.code
                        var method: Any? = MethodCache.lookup(-601151407)
                        if (method == null) {
                            val i2 = 1947 - TextUtils.indexOf("", "", 0)
                            val c1 = (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar()
                            val i3 = 51 - TextUtils.indexOf("", "")
                            val b1: Byte = 0
                            val b2: Byte = b1
                            val name = decodeName(b1, b2.toInt(), b2)
                            val paramTypes = arrayOfNulls<Class<*>>(2)
                            paramTypes[0] = Int::class.javaPrimitiveType
                            paramTypes[1] = paramTypes[0]
                            method = MethodCache.resolve(i2, c1, i3, -1002636794, false, name, paramTypes)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        error = e
                        break@outer
                    }
                    result[index] = charValue
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method: Any? = MethodCache.lookup(-1579004574)
                        if (method == null) {
                            method = MethodCache.resolve(6845 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                (View.MeasureSpec.getMode(0) + 28121).toChar(),
                                82 - (ViewConfiguration.getJumpTapTimeout() shr 16), -1175085259, false, "",
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        error = e
                        break@outer
                    }
                }
                // error is assigned on every path that leaves the outer loop by break, so the !!
                // holds here. A failure is replaced by its cause when it has one and is then
                // thrown.
                val cause = error!!.cause
                if (cause != null) {
                    throw cause
                }
                throw error
            } catch (undeclared: Throwable) {
                throw rethrow<RuntimeException>(undeclared)
            }
        }

        /**
         * Bit 1 of mask takes positive from lists and bit 2 takes negative from lists. A list that
         * is not taken from lists must be passed non-null, or the !! throws NullPointerException.
         * With mask 3 both lists come from the source, giving an equal copy.
         */
        @JvmStatic
        fun `copy$default`(
            lists: PositiveNegativeLists,
            positive: List<SampleEntry>?,
            negative: List<SampleEntry>?,
            mask: Int,
            marker: Any?
        ): PositiveNegativeLists {
            var positiveValue = positive
            if ((mask and 1) != 0) {
                val i1 = counter + 115
                parity = i1 % 128
                if (i1 % 2 == 0) {
                    val currentPositive = lists.positive
                    throw NullPointerException()
                }
                positiveValue = lists.positive
            }
            val copy = create(positiveValue!!, (if ((mask and 2) != 0) lists.negative else negative)!!)
            counter = (parity + 11) % 128
            return copy
        }

        // Builds a reflective method name from nameData
        private fun decodeName(b1: Byte, i: Int, b2: Byte): String {
            // The output holds b1 * 3 + 1 bytes. The first is b2 * 4 + 122, and each later byte
            // adds the next nameData byte, read from index 4 - i * 2 onward. The only call passes
            // zeros, so a single byte comes out and nameData is not read.
            val bs = nameData
            var i1 = b2 * 4 + 122
            var i2 = 4 - i * 2
            val i3 = b1 * 3
            val bs1 = ByteArray(i3 + 1)
            var i4: Int
            if (bs == null) {
                i1 = i3 + i1
                i2++
                i4 = 0
            } else {
                i4 = 0
            }
            while (true) {
                bs1[i4] = i1.toByte()
                val i5 = i4 + 1
                if (i4 == i3) {
                    @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                    return java.lang.String(bs1, 0).toString()
                }
                i1 += bs!![i2]
                i2++
                i4 = i5
            }
        }

        /**
         * The companion initializer calls this before decodeName can run; each call replaces
         * nameData and nameSeed.
         */
        @JvmStatic
        fun initNameData() {
            nameData = byteArrayOf()
            nameSeed = 228
        }

        /**
         * Because of erasure the cast never fails, so the original Throwable propagates unchanged.
         */
        @Suppress("UNCHECKED_CAST")
        private fun <T : Throwable> rethrow(thrown: Throwable): RuntimeException {
            throw thrown as T
        }
    }
}
