/*
 * Holds four optional timing values in milliseconds, which Gson reads and writes through the
 * serialized names on their backing fields, and gives them data-class style copy, equality,
 * hashing and text. Each of those members also moves two shared companion counters, flowState and
 * flowStep, kept in 0..127, so a call's result can depend on what ran before it, including whether
 * copy and equals throw. toString builds its labels with decode, which pushes character pairs
 * through rounds whose step functions are fetched by numeric id from MethodCache and invoked by
 * reflection, with method names assembled by buildName.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * The constructor values are nullable, so any timing may be absent, and equals and hashCode treat
 * null as a value of its own.
 */
internal class CheckTimings(
    @field:SerializedName("float_dot_check_time_ms")
    private val floatDotCheckTimeMs: Long?,
    @field:SerializedName("recursion_check_time_ms")
    private val recursionCheckTimeMs: Long?,
    @field:SerializedName("cache_check_time_ms")
    private val cacheCheckTimeMs: Long?,
    @field:SerializedName("rng_check_time_ms")
    private val rngCheckTimeMs: Long?
) {
    companion object {
        /**
         * nameTable must be declared above the init block: companion initializers run in text
         * order, so a later null initializer would overwrite what initTables stored.
         */
        private var nameTable: ByteArray? = null
        private var tableSeed: Int = 0

        /**
         * Runs once when the companion is first loaded, before any decode or buildName call can
         * read nameTable.
         */
        init {
            initTables()
        }

        /**
         * decodeState and decodeStep are counters updated inside decode, always reduced modulo
         * 128.
         */
        private var decodeState: Int = 0
        private var decodeStep: Int = 1
        private var flowState: Int = 0
        private var flowStep: Int = 1
        /**
         * The two mask keys are XORed with a 64-bit constant, and the result is cut to a Char
         * before it enters the round mixing; the two round keys are passed unchanged as the fourth
         * argument of each step call.
         */
        private var secondMaskKey: Char = '\ue14b'
        private var secondRoundKey: Char = '\ueab8'
        private var firstMaskKey: Char = '\uf106'
        private var firstRoundKey: Char = '\u220c'

        @JvmStatic
        fun initTables() {
            nameTable = byteArrayOf()
            tableSeed = 55
        }

        // Builds a short method name from the name table, starting at a fixed base character.
        private fun buildName(count: Short, shift: Int, start: Byte): String {
            // The first output byte is 116 - 8 * shift. With count 0, last is 0, so the loop
            // writes that single byte and returns before it reads the table.
            var value = 116 - shift * 8
            val table = nameTable
            val last = count * 4
            var position = start * 3 + 4
            val result = ByteArray(last + 1)
            var index = -1
            // With no table, the start value and position are pushed forward once, and index is
            // reset so the first write still lands at slot 0.
            if (table == null) {
                value += position
                position++
                index = -1
            }
            while (true) {
                index++
                result[index] = value.toByte()
                if (index == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                // Each later byte is the previous value plus the next table entry, so the table
                // must hold at least last entries from position onward.
                value += table!![position]
                position++
            }
        }

        // Decrypts pairs of characters with 16 Feistel-like rounds whose steps are loaded by reflection.
        private fun decode(encoded: String, length: Int, out: Array<Any?>) {
            decodeState = (decodeStep + 105) % 128
            val input = encoded.toCharArray()
            val state = DecodeState()
            val output = CharArray(input.size)
            state.index = 0
            val block = CharArray(2)
            val intType = Int::class.java
            // state.index changes only in the reflective call at the end of each pass, so the loop
            // ends only if that method moves the index forward. Reading position + 1 also needs an
            // even input length.
            while (state.index < input.size) {
                var position = state.index
                block[0] = input[position]
                position++
                block[1] = input[position]
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, so every
                // round mixes in a different offset.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    // The left half is shifted left by 4 and its code is added to sum, and the two
                    // are XORed together; that, the half shifted right by 5 and the round key make
                    // the step method's four int arguments.
                    val mixedLeft = (left.code + sum) xor
                            ((left.code shl 4) + (firstMaskKey.code.toLong() xor 0x76b1e987dd1e8951L).toInt().toChar().code)
                    val shiftedLeft = left.code ushr 5
                    val newRight: Char = try {
                        val args = arrayOf<Any?>(right.code, mixedLeft, shiftedLeft, firstRoundKey.code)
                        // A null lookup means id -1476571571 has no cached method yet, so it is
                        // resolved from the name, marker, offset and four int parameter types
                        // below.
                        var method: Any? = MethodCache.lookup(-1476571571)
                        if (method == null) {
                            // Scroll friction is positive, so nameLength is 811. complexToFraction
                            // of 0 gives 0, so marker is char 13865, and the empty-range indexOf
                            // gives 0, so offset is 41.
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val nameLength = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 810
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val marker = (13865 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar()
                            val offset = 41 - TextUtils.indexOf("", "", 0, 0)
                            method = MethodCache.resolve(
                                nameLength, marker, offset, -1075143654, false, buildName(0, 1, 0),
                                arrayOf<Class<*>>(intType, intType, intType, intType)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the invoked method's exception in an
                        // InvocationTargetException; rethrowing the cause surfaces the original
                        // error, and e itself is thrown when there is no cause.
                        throw e.cause ?: e
                    }
                    block[1] = newRight
                    val currentLeft = block[0]
                    val mixedRight = (newRight.code + sum) xor
                            ((newRight.code shl 4) + (secondMaskKey.code.toLong() xor 0x76b1e987dd1e8951L).toInt().toChar().code)
                    val shiftedRight = newRight.code ushr 5
                    val newLeft: Char = try {
                        val args = arrayOf<Any?>(currentLeft.code, mixedRight, shiftedRight, secondRoundKey.code)
                        var method: Any? = MethodCache.lookup(-1476571571)
                        if (method == null) {
                            // These produce the same nameLength 811 and offset 41 as the first
                            // half-round through different platform calls, because
                            // resolveSizeAndState(0, 0, 0) and Color.red(0) both return 0.
                            val nameLength = View.resolveSizeAndState(0, 0, 0) + 811
                            val marker = ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 13865).toChar()
                            val offset = Color.red(0) + 41
                            method = MethodCache.resolve(
                                nameLength, marker, offset, -1075143654, false, buildName(0, 1, 0),
                                arrayOf<Class<*>>(intType, intType, intType, intType)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    sum -= 40503
                    decodeStep = (decodeState + 41) % 128
                }
                val index = state.index
                output[index] = block[0]
                output[index + 1] = block[1]
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method: Any? = MethodCache.lookup(425828588)
                    if (method == null) {
                        // The per-pair advance is a separate method, id 425828588, that takes the
                        // DecodeState as both of its Object arguments. A nonnegative thread time
                        // makes marker 0, and packed position 0 is the group type 0, so offset is
                        // 42.
                        val nameLength = Process.getGidForName("") + 3881
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val marker = (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()
                        val offset = 42 - ExpandableListView.getPackedPositionType(0L)
                        method = MethodCache.resolve(
                            nameLength, marker, offset, 24539835, false, buildName(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length characters are kept, so length must not exceed the decoded
            // size.
            out[0] = String(output, 0, length)
        }

        private fun create(
            floatDotCheckTimeMs: Long?,
            recursionCheckTimeMs: Long?,
            cacheCheckTimeMs: Long?,
            rndCheckTimeMs: Long?
        ): CheckTimings {
            val r1 = CheckTimings(
                floatDotCheckTimeMs,
                recursionCheckTimeMs,
                cacheCheckTimeMs,
                rndCheckTimeMs
            )
            // Construction goes through here so that create, like the other members, advances
            // flowState.
            flowState = (flowStep + 61) % 128
            return r1
        }
    }

    fun copy(
        floatDotCheckTimeMs: Long? = run {
            // Starting from the initial flowStep of 1, next is 124, which is even, so flowState
            // becomes 124 and the current value is used; an odd sum throws NullPointerException
            // instead.
            val next = flowStep + 123
            flowState = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            this.floatDotCheckTimeMs
        },
        recursionCheckTimeMs: Long? = run {
            // Continuing that trace, next is 124 + 79 = 203, which is odd, so flowStep becomes 75
            // and the value is returned; an even sum throws.
            val next = flowState + 79
            flowStep = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            this.recursionCheckTimeMs
        },
        cacheCheckTimeMs: Long? = run {
            // Both counter updates are based on the same flowState read, so only the second one,
            // current + 61, remains in flowStep.
            val current = flowState
            flowStep = (current + 15) % 128
            val value = this.cacheCheckTimeMs
            flowStep = (current + 61) % 128
            value
        },
        rngCheckTimeMs: Long? = this.rngCheckTimeMs
    ): CheckTimings {
        val copied = create(floatDotCheckTimeMs, recursionCheckTimeMs, cacheCheckTimeMs, rngCheckTimeMs)
        flowStep = (flowState + 9) % 128
        return copied
    }

    override fun equals(other: Any?): Boolean {
        // From the initial flowState of 0, next is 63, which is odd, so the comparison goes ahead;
        // an even sum throws ArithmeticException before any field is checked.
        val next = flowState + 63
        var step = next % 128
        flowStep = step
        if (next % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        if (this === other) {
            step += 63
            flowState = step % 128
            return true
        }
        if (other !is CheckTimings) {
            return false
        }
        // Fields are compared in declaration order with Kotlin's null-aware !=, so two nulls count
        // as equal.
        if (floatDotCheckTimeMs != other.floatDotCheckTimeMs) {
            return false
        }
        if (recursionCheckTimeMs != other.recursionCheckTimeMs) {
            flowState = (flowStep + 101) % 128
            return false
        }
        if (cacheCheckTimeMs != other.cacheCheckTimeMs) {
            return false
        }
        if (rngCheckTimeMs != other.rngCheckTimeMs) {
            val last = flowState + 101
            flowStep = last % 128
            return last % 2 == 0
        }
        flowStep = (flowState + 59) % 128
        return true
    }

    /**
     * Uses the data-class pattern: running total times 31 plus each field's hash, with Long hashes
     * folding the high and low 32 bits. With all four fields null and flowStep 1, the counters
     * move through 92, 10, 23 and 20, thirdHash is 0 because 148 is even, and the result is 0 with
     * flowStep left at 95.
     */
    override fun hashCode(): Int {
        var step = flowStep
        flowState = (step + 91) % 128
        val first = floatDotCheckTimeMs
        val firstHash: Int
        if (first == null) {
            step += 9
            flowState = step % 128
            firstHash = 0
        } else {
            firstHash = first.hashCode()
        }
        val afterFirst = firstHash * 31
        val second = recursionCheckTimeMs
        val secondHash: Int
        if (second == null) {
            flowStep = (flowState + 13) % 128
            secondHash = 0
        } else {
            secondHash = second.hashCode()
            flowStep = (flowState + 29) % 128
        }
        val afterSecond = (afterFirst + secondHash) * 31
        val third = cacheCheckTimeMs
        val thirdHash: Int
        if (third == null) {
            val next = flowStep + 125
            flowState = next % 128
            // A null cacheCheckTimeMs adds 1 rather than 0 when the counter sum is odd, so the
            // hash of such an instance depends on the counter state.
            thirdHash = if (next % 2 != 0) 1 else 0
        } else {
            thirdHash = third.hashCode()
        }
        val afterThird = (afterSecond + thirdHash) * 31
        val fourth = rngCheckTimeMs
        // The last field is added without another multiplication by 31, matching the usual
        // data-class layout.
        val result = afterThird + (fourth?.hashCode() ?: 0)
        flowStep = (flowState + 75) % 128
        return result
    }

    override fun toString(): String {
        // Color.argb(0, 0, 0, 0) is 0, so the first label is decoded to 37 characters.
        val firstLength = Color.argb(0, 0, 0, 0) + 37
        val firstOut = arrayOfNulls<Any>(1)
        decode("", firstLength, firstOut)
        val firstLabel = (firstOut[0] as String).intern()
        val floatText = floatDotCheckTimeMs.toString()
        // Key codes fit within 16 bits, so the shift gives 0 and the second label length is 23.
        val secondLength = 23 - (KeyEvent.getMaxKeyCode() shr 16)
        val secondOut = arrayOfNulls<Any>(1)
        decode("", secondLength, secondOut)
        val secondLabel = (secondOut[0] as String).intern()
        val recursionText = recursionCheckTimeMs.toString()
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        // A child packed position has its top bit set, which makes it negative, so the third label
        // length is 19; Color.blue(0) makes the fourth length 17.
        val thirdLength = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 20
        val thirdOut = arrayOfNulls<Any>(1)
        decode("", thirdLength, thirdOut)
        val thirdLabel = (thirdOut[0] as String).intern()
        val cacheText = cacheCheckTimeMs.toString()
        val fourthLength = Color.blue(0) + 17
        val fourthOut = arrayOfNulls<Any>(1)
        decode("", fourthLength, fourthOut)
        // Each label comes before its value, and null timings print as "null" because Kotlin's
        // toString on a nullable value returns that text.
        val text = firstLabel + floatText + secondLabel + recursionText + thirdLabel + cacheText +
                (fourthOut[0] as String).intern() + rngCheckTimeMs + ""
        flowState = (flowStep + 25) % 128
        return text
    }
}
