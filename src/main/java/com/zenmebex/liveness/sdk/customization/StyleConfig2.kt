/*
 * A data class holds four style values: a source, a nullable threshold, a level and an enabled
 * flag. It has hand-written equals, hashCode, getLevel and toString. Those methods read and
 * advance the companion's branchTick and branchStep counters, which all instances share, and
 * several of them branch on the parity of the new count. toString gets its field labels from
 * decryptString, which decodes text one character at a time through four methods found in
 * MethodCache or resolved by name. decodeName builds those names from decodeTable, which the
 * companion's init fills before any lookup runs.
 */
package com.zenmebex.liveness.sdk.customization

import android.graphics.Color
import android.text.AndroidCharacter
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.MathUtils
import com.zenmebex.internal.MethodCache
import java.lang.reflect.Method
import com.zenmebex.internal.R

data class StyleConfig2(
    @JvmField val source: BaseValue,
    @JvmField val threshold: Int?,
    @JvmField val level: Int,
    @JvmField val enabled: Boolean,
) {
    /**
     * The flags argument is ignored, so every instance built this way has a ResultCode on
     * R.color.liveness_frame_end as source, threshold 100, level 80 and enabled false.
     */
    constructor(flags: Int) : this(ResultCode(R.color.liveness_frame_end), 100, 80, false)

    /**
     * Delegates with flags 0, so it yields the same defaults as the flags constructor.
     */
    constructor() : this(0)

    companion object {
        // Byte table used to rebuild the names of reflectively loaded methods
        @JvmField
        var decodeTable: ByteArray? = null

        // Counters driving the branch parity checks
        @JvmField
        var cipherTick: Int = 0

        // decryptString rewrites cipherTick and cipherStep modulo 128, so starting from
        // non-negative values both stay within 0..127.
        @JvmField
        var cipherStep: Int = 1

        // branchTick and branchStep are static, so calls on any instance, including concurrent
        // ones, move the same pair of counters.
        @JvmField
        var branchTick: Int = 0

        @JvmField
        var branchStep: Int = 1

        // Each of these three constants is XORed with the same 64-bit mask inside decryptString
        // before it is applied to an output character.
        @JvmField
        val xorKeyLong: Long = 4976889784764427797L

        @JvmField
        val xorKeyInt: Int = -81301995

        @JvmField
        val xorKeyChar: Char = '\u6056'

        init {
            // This runs when the companion class is first loaded, so decodeTable is assigned
            // before decodeName can index into it.
            initDecodeTable()
        }

        @JvmStatic
        fun decodeName(seed: Short, offset: Byte, count: Int): String {
            var value = offset + 100
            val length = count * 3 + 1
            var position = seed * 2 + 4
            val bytes = ByteArray(length)
            val table = decodeTable
            var written: Int
            // Without a table, the starting value becomes seed*2+4 plus the length instead of
            // offset+100.
            if (table == null) {
                val start = position
                position++
                value = start + length
                written = 0
            } else {
                written = 0
            }
            while (true) {
                val next = written + 1
                bytes[written] = value.toByte()
                if (next == length) {
                    // Masking with 0xff maps negative bytes to character codes 128..255 rather
                    // than sign-extending them.
                    return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                }
                val delta = table!![position]
                position++
                value += delta
                written = next
            }
        }

        // Decrypts data with key and stores the result in out[0]
        @JvmStatic
        fun decryptString(keyChar: Char, shift: Int, data: String, key: String, out: Array<Any?>) {
            // Advances the cipher counters once per call, and the parity of the sum picks a
            // branch.
            cipherTick = (cipherStep + 43) % 128
            val tick = cipherTick + 107
            cipherStep = tick % 128
            val seedChars: CharArray
            if (tick % 2 == 0) {
                seedChars = "".toCharArray()
                @Suppress("DIVISION_BY_ZERO")
                val unused = 53 / 0
            } else {
                seedChars = "".toCharArray()
            }
            // The working key and seed arrays change on every character. XORing keyChar into the
            // first key char and adding shift to the third seed char lets the same key produce
            // different output.
            val keyChars = key.toCharArray()
            val dataChars = data.toCharArray()
            val cursor = DecodeState()
            val keyLength = keyChars.size
            val keyCopy = CharArray(keyLength)
            val seedLength = seedChars.size
            val seedCopy = CharArray(seedLength)
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
            System.arraycopy(seedChars, 0, seedCopy, 0, seedLength)
            keyCopy[0] = (keyCopy[0].code xor keyChar.code).toChar()
            seedCopy[2] = (seedCopy[2].code + shift).toChar()
            val dataLength = dataChars.size
            val result = CharArray(dataLength)
            cursor.position = 0
            // Each data character takes four reflective steps. Two methods derive indices from the
            // cursor, a third updates the cursor from a key product and a seed char, and a fourth
            // yields the next seed char.
            while (cursor.position < dataLength) {
                val firstIndex = try {
                    val firstArgs = arrayOf<Any?>(cursor)
                    // A cached Method is reused when present; only on a miss is it resolved with a
                    // numeric id and a name built by decodeName.
                    var firstMethod = MethodCache.lookup(557946287)
                    if (firstMethod == null) {
                        firstMethod = MethodCache.resolve(
                            3773 - View.combineMeasuredStates(0, 0),
                            (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                            View.resolveSizeAndState(0, 0, 0) + 57,
                            961955832,
                            false,
                            decodeName(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    (firstMethod as Method).invoke(null, *firstArgs) as Int
                } catch (failure: Throwable) {
                    // Method.invoke wraps the callee's exception in InvocationTargetException, so
                    // rethrowing the cause surfaces the original exception.
                    throw failure.cause ?: failure
                }
                val secondIndex = try {
                    val secondArgs = arrayOf<Any?>(cursor)
                    var secondMethod = MethodCache.lookup(-491044003)
                    if (secondMethod == null) {
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        secondMethod = MethodCache.resolve(
                            KeyEvent.normalizeMetaState(0) + 1154,
                            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1).toChar(),
                            38 - (ViewConfiguration.getTapTimeout() shr 16),
                            -89353974,
                            false,
                            decodeName(0, 1, 0),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    (secondMethod as Method).invoke(null, *secondArgs) as Int
                } catch (failure: Throwable) {
                    throw failure.cause ?: failure
                }
                // position % 4 cycles through the first four key chars; at position 6, for
                // example, index 2 is used and its code is multiplied by 32718.
                val keyProduct = keyCopy[cursor.position % 4].code * 32718
                val seedChar = seedCopy[firstIndex]
                val intType: Class<Int> = Int::class.javaPrimitiveType!!
                try {
                    val thirdArgs = arrayOf<Any?>(cursor, keyProduct, seedChar.code)
                    var thirdMethod = MethodCache.lookup(1798227334)
                    if (thirdMethod == null) {
                        thirdMethod = MethodCache.resolve(
                            960 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            (View.combineMeasuredStates(0, 0) + 31112).toChar(),
                            41 - MotionEvent.axisFromString(""),
                            1933121489,
                            false,
                            decodeName(0, 6, 0),
                            arrayOf<Class<*>>(Any::class.java, intType, intType)
                        )
                    }
                    (thirdMethod as Method).invoke(null, *thirdArgs)
                } catch (failure: Throwable) {
                    throw failure.cause ?: failure
                }
                val mixedKey = keyCopy[secondIndex].code * 32718
                val seedNext = seedCopy[firstIndex]
                val nextSeed = try {
                    val fourthArgs = arrayOf<Any?>(mixedKey, seedNext.code)
                    var fourthMethod = MethodCache.lookup(140119719)
                    if (fourthMethod == null) {
                        val friction = ViewConfiguration.getScrollFriction()
                        fourthMethod = MethodCache.resolve(
                            859 - AndroidCharacter.getMirror('0').code,
                            ((if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 13864).toChar(),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 41,
                            273538288,
                            false,
                            decodeName(0, 2, 0),
                            arrayOf<Class<*>>(intType, intType)
                        )
                    }
                    (fourthMethod as Method).invoke(null, *fourthArgs) as Char
                } catch (failure: Throwable) {
                    throw failure.cause ?: failure
                }
                // Both working arrays are updated at secondIndex, so the key character used for
                // the next output depends on every earlier step.
                seedCopy[secondIndex] = nextSeed
                keyCopy[secondIndex] = cursor.output
                val outputChar = keyCopy[secondIndex]
                val index = cursor.position
                // The int and char constants are narrowed after masking, so only their low bits
                // survive. The final toInt().toChar() keeps the low 16 bits of the combined value.
                result[index] = ((outputChar.code xor dataChars[index].code).toLong()
                        xor (xorKeyLong xor 0x451176e3fb276e15L)
                        xor (xorKeyInt.toLong() xor 0x451176e3fb276e15L).toInt().toLong()
                        xor (xorKeyChar.code.toLong() xor 0x451176e3fb276e15L).toInt().toChar().code.toLong())
                    .toInt().toChar()
                cursor.position = index + 1
                // cipherStep moves once per decoded character, not just once per call.
                cipherStep = (cipherTick + 117) % 128
            }
            // The result is returned through out[0] because the method itself returns nothing.
            out[0] = String(result)
        }

        @JvmStatic
        fun initDecodeTable() {
            // decodeName indexes this array from seed*2+4 onward, so any call with count above
            // zero needs that many bytes present.
            decodeTable = byteArrayOf()
        }
    }

    /**
     * Returns level, but it first moves branchTick. Example: branchStep 1 gives tick 60, which is
     * even. step then becomes 82, branchTick becomes 82, parity is 0, and level is returned. When
     * branchStep+59 is odd, the method throws NullPointerException instead.
     */
    fun getLevel(): Int {
        var step = branchStep
        val tick = step + 59
        branchTick = tick % 128
        if (tick % 2 != 0) {
            throw NullPointerException()
        }
        step += 81
        branchTick = step % 128
        val parity = step % 2
        val result = level
        if (parity != 0) {
            @Suppress("DIVISION_BY_ZERO")
            val unused = 49 / 0
        }
        return result
    }

    /**
     * Fields are compared in declaration order: source, then threshold, then level, then enabled.
     * Several exits also advance the shared counters.
     */
    override fun equals(other: Any?): Boolean {
        val same = true
        if (this === other) {
            // An identical reference returns true before any field is read.
            branchStep = (branchTick + 29) % 128
            return true
        }
        if (other !is StyleConfig2) {
            val tick = branchTick + 7
            branchStep = tick % 128
            if (tick % 2 == 0) {
                @Suppress("DIVISION_BY_ZERO")
                val unused = 38 / 0
            }
            return false
        }
        val otherSource = other.source
        if (source != otherSource) {
            val tick = branchTick + 113
            var step = tick % 128
            branchStep = step
            val mismatch = if (tick % 2 != 0) false else same
            step += 3
            branchTick = step % 128
            return mismatch
        }
        // Comparing Int? with != is null-aware, so two null thresholds count as equal and a null
        // never equals a number.
        if (threshold != other.threshold) {
            branchTick = (branchStep + 67) % 128
            return false
        }
        if (level != other.level) {
            return false
        }
        if (enabled != other.enabled) {
            return false
        }
        // Reached only when all four fields match; the parity of branchTick+31 then decides
        // between returning true and throwing NullPointerException.
        val tick = branchTick + 31
        branchStep = tick % 128
        if (tick % 2 == 0) {
            throw NullPointerException()
        }
        return true
    }

    /**
     * Follows the usual 31-multiplier pattern: source, then threshold, then level through
     * MathUtils.hashStep, then the enabled flag.
     */
    override fun hashCode(): Int {
        val base = source.hashCode() * 31
        var flag = 1
        val value = threshold
        val thresholdHash: Int
        // A null threshold contributes 1 or 0 depending on the parity of branchStep+81, rather
        // than a fixed value.
        if (value == null) {
            val tick = branchStep + 81
            branchTick = tick % 128
            thresholdHash = if (tick % 2 != 0) 1 else 0
        } else {
            thresholdHash = value.hashCode()
        }
        val mixed = MathUtils.hashStep(level, (base + thresholdHash) * 31, 31)
        // flag stays 1 when enabled and is set to 0 otherwise, so the last term is just the
        // enabled bit.
        val enabledBit = if (enabled) 1 else 0
        if (enabledBit != 0) {
            branchTick = (branchStep + 105) % 128
        } else {
            flag = enabledBit
        }
        val hash = mixed + flag
        val tick = branchStep + 37
        branchTick = tick % 128
        if (tick % 2 != 0) {
            @Suppress("DIVISION_BY_ZERO")
            val unused = 53 / 0
        }
        return hash
    }

    /**
     * Joins four decrypted, interned labels with the text of source, threshold, level and enabled,
     * in that order. Each decryptString call takes a key char and shift computed from platform
     * calls.
     */
    override fun toString(): String {
        val firstKey = ((ViewConfiguration.getEdgeSlop() shr 16) + 33225).toChar()
        val firstShift = Color.green(0)
        val first = arrayOfNulls<Any>(1)
        decryptString(firstKey, firstShift,
            "",
            "", first)
        val sourceLabel = (first[0] as String).intern()
        val sourceText = source.toString()
        val complex = TypedValue.complexToFloat(0)
        val secondKey = (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1).toChar()
        val secondShift = ViewConfiguration.getFadingEdgeLength() shr 16
        val second = arrayOfNulls<Any>(1)
        decryptString(secondKey, secondShift, "",
            "", second)
        val thresholdLabel = (second[0] as String).intern()
        // A null threshold prints as the text null, because toString is called on the nullable
        // value.
        val thresholdText = threshold.toString()
        val thirdKey = Color.green(0).toChar()
        val thirdShift = ViewConfiguration.getMaximumFlingVelocity() shr 16
        val third = arrayOfNulls<Any>(1)
        decryptString(thirdKey, thirdShift,
            "",
            "", third)
        val levelLabel = (third[0] as String).intern()
        val levelValue = level
        val fourthKey = (50797 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
        val fourthShift = Color.alpha(0)
        val fourth = arrayOfNulls<Any>(1)
        decryptString(fourthKey, fourthShift, "",
            "", fourth)
        val text = sourceLabel + sourceText + thresholdLabel + thresholdText + levelLabel + levelValue +
                (fourth[0] as String).intern() + enabled + ""
        // Only this final counter update runs on every call; the label decoding itself moves only
        // the cipher counters.
        branchTick = (branchStep + 17) % 128
        return text
    }
}
