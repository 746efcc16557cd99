/*
 * Holds one immutable set of appearance values (label, size, three BaseValue colors, corner
 * radius, padding, stroke width and elevation), with equals, hashCode and toString written out by
 * hand. Each of these overrides, and getBackground, also steps the companion counters cursorC and
 * cursorD modulo 128, so all instances share and change that static state. toString gets each
 * field-name piece of its text from one of two companion decoders, decryptPairs or decryptBlocks.
 * Both decoders call helper methods that MethodCache looks up by number or resolves with a name
 * built by decodeBytes, which reads from the buffer that initBuffer fills when the companion
 * loads.
 */
package com.zenmebex.liveness.sdk.customization

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.MathUtils
import com.zenmebex.internal.MethodCache
import java.lang.reflect.Method
import com.zenmebex.internal.R

data class StyleConfig constructor(
    @JvmField val label: String?,
    @JvmField val width: Int?,
    @JvmField val height: Int?,
    @JvmField val background: BaseValue,
    @JvmField val radius: Int?,
    @JvmField val padding: Int?,
    @JvmField val border: BaseValue,
    @JvmField val strokeWidth: Int,
    @JvmField val elevation: Int,
    @JvmField val shadow: BaseValue
) {

    /**
     * With no arguments, label, width, height and padding stay null. The three BaseValue fields
     * wrap color resources in ResultCode, and radius, strokeWidth and elevation are set to 100,
     * 100 and 20.
     */
    constructor() : this(
        label = null,
        width = null,
        height = null,
        background = ResultCode(R.color.liveness_button_background),
        radius = 100,
        padding = null,
        border = ResultCode(R.color.liveness_button_border),
        strokeWidth = 100,
        elevation = 20,
        shadow = ResultCode(R.color.liveness_button_shadow)
    )

    /**
     * Returns the background field after stepping both counters. For example, with cursorC at 0,
     * cursorD becomes 37, step is 50 and cursorC becomes 50.
     */
    fun getBackground(): BaseValue {
        cursorD = (cursorC + 37) % 128
        val step = cursorD + 13
        cursorC = step % 128
        val parity = step % 2
        val value = background
        if (parity != 0) {
            val unused = 54 / 0
        }
        return value
    }

    /**
     * Compares the fields in declaration order and returns false at the first one that differs.
     * The counter writes on some branches do not change the result.
     */
    override fun equals(other: Any?): Boolean {
        var current = cursorC
        cursorD = (current + 17) % 128
        if (this === other) {
            current += 53
            cursorD = current % 128
            return true
        }
        // The is-check also returns false when other is null.
        if (other !is StyleConfig) return false
        if (label != other.label) {
            cursorC = (cursorD + 35) % 128
            return false
        }
        if (width != other.width) {
            cursorD = (cursorC + 119) % 128
            return false
        }
        if (height != other.height) {
            cursorC = (cursorD + 123) % 128
            return false
        }
        // The BaseValue fields, border and shadow, are compared with their own equals, so their
        // classes decide what counts as the same color.
        if (background != other.background) {
            return false
        }
        if (radius != other.radius) {
            cursorC = (cursorD + 21) % 128
            return false
        }
        if (padding != other.padding) {
            return false
        }
        if (border != other.border) {
            cursorD = (cursorC + 11) % 128
            return false
        }
        if (strokeWidth != other.strokeWidth) {
            return false
        }
        if (elevation != other.elevation) {
            return false
        }
        if (shadow != other.shadow) {
            return false
        }
        cursorD = (cursorC + 43) % 128
        return true
    }

    /**
     * Folds the fields in declaration order with the usual multiplier 31, as result = (result +
     * fieldHash) * 31. shadow is added last and is not multiplied. For example, label null and
     * width 5 give 0 * 31 = 0, then (0 + 5) * 31 = 155 before height is added.
     */
    override fun hashCode(): Int {
        val step = cursorC + 21
        val current = step % 128
        cursorD = current
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        var paddingHash = 0
        val labelHash: Int
        if (label == null) {
            cursorC = (current + 31) % 128
            labelHash = 0
        } else {
            labelHash = label.hashCode()
        }
        // A null label contributes 0. A non-null label contributes String.hashCode, so equal
        // labels hash alike, which is what equals needs.
        var result = labelHash * 31
        result = (result + (width?.hashCode() ?: 0)) * 31
        val heightHash: Int
        if (height == null) {
            cursorD = (cursorC + 61) % 128
            heightHash = 0
        } else {
            heightHash = height.hashCode()
        }
        result = (result + heightHash) * 31
        result = (background.hashCode() + result) * 31
        val radiusHash: Int
        if (radius == null) {
            val next = cursorD + 1
            cursorC = next % 128
            radiusHash = if (next % 2 == 0) 0 else 1
        } else {
            radiusHash = radius.hashCode()
        }
        result = (result + radiusHash) * 31
        if (padding != null) {
            paddingHash = padding.hashCode()
            cursorD = (cursorC + 7) % 128
        }
        result = (result + paddingHash) * 31
        result = (border.hashCode() + result) * 31
        // strokeWidth and then elevation are folded through MathUtils.hashStep. Each call gets the
        // running result and the same multiplier 31 that the steps above use.
        result = MathUtils.hashStep(strokeWidth, result, 31)
        result = MathUtils.hashStep(elevation, result, 31)
        return shadow.hashCode() + result
    }

    /**
     * Builds the text by joining a prefix and each field's value with a name piece placed in
     * front. Each piece comes from a decoder called with an empty source and a length worked out
     * from a platform call, and the decoder keeps that many characters of its output. The value
     * parts use String.valueOf semantics, so a null nullable field appears as the text null.
     */
    override fun toString(): String {
        // getMinimumFlingVelocity is a small positive value, so shifting it right by 16 gives 0
        // and the length is 34.
        val prefixLength = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 34
        val prefixOut = arrayOfNulls<Any>(1)
        decryptPairs("", prefixLength, prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val labelText = label

        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // complexToFraction with data 0 yields 0, so the sign term is 0 and widthLength is 11.
        val widthLength = 11 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
        val widthOut = arrayOfNulls<Any>(1)
        decryptBlocks(intArrayOf(), widthLength, widthOut)
        val widthName = (widthOut[0] as String).intern()
        val widthText = width.toString()

        val minVolume = AudioTrack.getMinVolume()
        val heightLength = 11 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val heightOut = arrayOfNulls<Any>(1)
        decryptPairs("", heightLength, heightOut)
        val heightName = (heightOut[0] as String).intern()
        val heightText = height.toString()

        val nanos = SystemClock.elapsedRealtimeNanos()
        // elapsedRealtimeNanos is positive on a running device, so the sign term is 1 and the
        // length is 12.
        val backgroundLength = (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 11
        val backgroundOut = arrayOfNulls<Any>(1)
        decryptPairs("", backgroundLength, backgroundOut)
        val backgroundName = (backgroundOut[0] as String).intern()
        val backgroundText = background.toString()

        // getPackedPositionGroup of 0 is 0, so radiusLength is 12.
        val radiusLength = ExpandableListView.getPackedPositionGroup(0L) + 12
        val radiusOut = arrayOfNulls<Any>(1)
        decryptBlocks(intArrayOf(), radiusLength, radiusOut)
        val radiusName = (radiusOut[0] as String).intern()
        val radiusText = radius.toString()

        // Searching an empty range returns -1, so paddingLength is 11 - (-1) = 12.
        val paddingLength = 11 - TextUtils.indexOf("", '0', 0, 0)
        val paddingOut = arrayOfNulls<Any>(1)
        decryptPairs("", paddingLength, paddingOut)
        val paddingName = (paddingOut[0] as String).intern()
        val paddingText = padding.toString()

        val borderLength = View.combineMeasuredStates(0, 0) + 18
        val borderOut = arrayOfNulls<Any>(1)
        decryptBlocks(intArrayOf(), borderLength, borderOut)
        val borderName = (borderOut[0] as String).intern()
        val borderText = border.toString()

        // makeMeasureSpec(0, 0) is 0, so strokeLength is 20.
        val strokeLength = View.MeasureSpec.makeMeasureSpec(0, 0) + 20
        val strokeOut = arrayOfNulls<Any>(1)
        decryptBlocks(intArrayOf(), strokeLength, strokeOut)
        val strokeName = (strokeOut[0] as String).intern()
        val strokeValue = strokeWidth

        val uptime = SystemClock.uptimeMillis()
        // uptimeMillis is positive once the device is up, so the length is 16 - 1 = 15.
        val elevationLength = 16 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
        val elevationOut = arrayOfNulls<Any>(1)
        decryptBlocks(intArrayOf(), elevationLength, elevationOut)
        val elevationName = (elevationOut[0] as String).intern()
        val elevationValue = elevation

        val shadowLength = 13 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
        val shadowOut = arrayOfNulls<Any>(1)
        decryptPairs("", shadowLength, shadowOut)
        val text = prefix + labelText + widthName + widthText + heightName + heightText + backgroundName +
                backgroundText + radiusName + radiusText + paddingName + paddingText + borderName + borderText +
                strokeName + strokeValue + elevationName + elevationValue +
                (shadowOut[0] as String).intern() + shadow + ""
        // The counter step comes after the text is fully built, so a decoder that throws leaves
        // cursorD unchanged here.
        cursorD = (cursorC + 45) % 128
        return text
    }

    companion object {
        /**
         * Starts as null and is then replaced by initBuffer in the init block below. decodeBytes
         * reads its deltas from this array.
         */
        @JvmField
        var buffer: ByteArray? = null

        /**
         * Companion initializers run in declaration order, so this block runs after buffer is set
         * to null. If it were placed above the buffer declaration, that null initializer would
         * overwrite the array.
         */
        init {
            initBuffer()
        }

        /**
         * These four counters are static and shared by all instances. Each update wraps them with
         * % 128, so after their first write they stay in 0..127.
         */
        @JvmField
        var cursorA = 0

        @JvmField
        var cursorB = 1

        @JvmField
        var cursorC = 0

        @JvmField
        var cursorD = 1

        /**
         * decryptPairs uses these four char constants. keyThird and keyFirst are XORed with a long
         * constant and cut to 16 bits to form the term added to the shifted half. keyFourth and
         * keySecond are passed as the last argument to the round method.
         */
        const val keyFirst = '\u40e1'
        const val keySecond = '\uf4d5'
        const val keyThird = '\u20bd'
        const val keyFourth = '\u97e6'

        /**
         * decryptBlocks passes each entry through a looked-up method to build its key array. A
         * block uses keys[0] to keys[17], so a non-empty source needs at least 18 entries here.
         */
        @JvmField
        val table: IntArray = intArrayOf()

        @JvmStatic
        fun initBuffer() {
            buffer = byteArrayOf()
        }

        // Builds a string by accumulating deltas read from the buffer.
        @JvmStatic
        fun decodeBytes(first: Byte, second: Byte, third: Byte): String {
            // The result has third * 2 + 1 characters. value starts at 116 - second and position
            // at first * 4 + 4. When third is 0, last is 0, so the loop stores only the start
            // value and returns without reading buffer.
            val last = third * 2
            var value = 116 - second
            var position = first * 4 + 4
            val out = ByteArray(last + 1)
            val source = buffer
            var index = 0
            // With no buffer, the start value and position are shifted once. Any call with third
            // above 0 then reaches source!! and throws NullPointerException.
            if (source == null) {
                val next = position + 1
                value = position + value
                position = next
            }
            while (true) {
                out[index] = value.toByte()
                val nextIndex = index + 1
                if (index == last) {
                    // Same as the String(byte[], hibyte = 0) constructor.
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                // Each later character is the previous value plus the next signed buffer byte.
                // Storing it with toByte keeps only the low 8 bits, and the return maps each byte
                // to a char in 0..255.
                val delta = source!![position]
                position++
                value += delta
                index = nextIndex
            }
        }

        // Decodes characters in pairs over 16 rounds; the round function is resolved reflectively.
        @JvmStatic
        fun decryptPairs(source: String, length: Int, result: Array<Any?>) {
            // Processes input two characters at a time, starting at state.index. Only the method
            // looked up under 425828588, which receives state, can move state.index forward;
            // nothing else in this loop changes it.
            val input = source.toCharArray()
            val state = DecodeState()
            val output = CharArray(input.size)
            state.index = 0
            val pair = CharArray(2)
            val intType = Int::class.javaPrimitiveType
            while (state.index < input.size) {
                var index = state.index
                val step = cursorA + 43
                cursorB = step % 128
                var sum = 58224
                // The parity of the counter step picks the case. On an even step both halves take
                // the same character. On an odd step they take two neighbouring characters, which
                // needs index + 1 to be inside input.
                if (step % 2 == 0) {
                    pair[0] = input[index]
                    pair[1] = input[index]
                } else {
                    pair[0] = input[index]
                    index++
                    pair[1] = input[index]
                }
                // sum starts at 58224 and drops by 40503 each round in Int arithmetic: 58224, then
                // 17721, then -22782. The low and high halves are each replaced once per round.
                for (round in 0 until 16) {
                    cursorA = (cursorB + 101) % 128
                    val high = pair[1]
                    val low = pair[0]
                    // mixed combines low plus sum with low shifted left by 4 plus the narrowed
                    // key. mixed, low ushr 5, high and keyFourth are passed to the round method,
                    // and its Char result becomes the new pair[1].
                    val mixed = (low.code + sum) xor
                            ((low.code shl 4) + (keyThird.code.toLong() xor 0x76b1e987dd1e8951L).toInt().toChar().code)
                    val shifted = low.code ushr 5
                    val decoded: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = keyFourth.code
                        args[2] = shifted
                        args[1] = mixed
                        args[0] = high.code
                        // On a cache miss, resolve gets three numbers from platform calls, the id,
                        // false, a name from decodeBytes and four int parameter types. The invoke
                        // below uses a null receiver, so the resolved method must be static.
                        var method = MethodCache.lookup(-1476571571)
                        if (method == null) {
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val first = 810 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
                            val second = (13865 - Drawable.resolveOpacity(0, 0)).toChar()
                            val complex = TypedValue.complexToFloat(0)
                            val third = (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 41
                            val zero: Byte = 0
                            method = MethodCache.resolve(
                                first, second, third, -1075143654, false,
                                decodeBytes(zero, (zero.toInt() or 8).toByte(), zero),
                                arrayOf<Class<*>?>(intType, intType, intType, intType)
                            )
                        }
                        decoded = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Unwraps InvocationTargetException, so callers see the exception the
                        // invoked method threw, or the wrapper itself when it has no cause.
                        throw e.cause ?: e
                    }
                    pair[1] = decoded
                    val other = pair[0]
                    // Second half of the round: the new pair[1] is mixed with sum and keyFirst.
                    // The result is passed with the old pair[0] and keySecond, and the returned
                    // Char replaces pair[0].
                    val mixedSecond = (decoded.code + sum) xor
                            ((decoded.code shl 4) + (keyFirst.code.toLong() xor 0x76b1e987dd1e8951L).toInt().toChar().code)
                    val shiftedSecond = decoded.code ushr 5
                    val decodedSecond: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = keySecond.code
                        args[2] = shiftedSecond
                        args[1] = mixedSecond
                        args[0] = other.code
                        var method = MethodCache.lookup(-1476571571)
                        if (method == null) {
                            val first = ExpandableListView.getPackedPositionType(0L) + 811
                            val second = ((Process.myTid() shr 22) + 13865).toChar()
                            val third = 41 - View.resolveSizeAndState(0, 0, 0)
                            val zero: Byte = 0
                            method = MethodCache.resolve(
                                first, second, third, -1075143654, false,
                                decodeBytes(zero, (zero.toInt() or 8).toByte(), zero),
                                arrayOf<Class<*>?>(intType, intType, intType, intType)
                            )
                        }
                        decodedSecond = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = decodedSecond
                    sum -= 40503
                }
                val position = state.index
                // Writes both halves at state.index, so output must have room at position + 1. An
                // odd-length input fails on its last pair.
                output[position] = pair[0]
                output[position + 1] = pair[1]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = MethodCache.lookup(425828588)
                    if (method == null) {
                        val first = ((Process.getThreadPriority(0) + 20) shr 6) + 3880
                        val second = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                        val third = TextUtils.getOffsetBefore("", 0) + 42
                        val zero: Byte = 0
                        method = MethodCache.resolve(
                            first, second, third, 24539835, false,
                            decodeBytes(zero, zero, zero),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // length picks how many of the decoded characters become the result. It must not
            // exceed output.size.
            result[0] = String(output, 0, length)
        }

        // Decodes 32-bit word pairs over 16 rounds with a key schedule derived from the table.
        @JvmStatic
        fun decryptBlocks(source: IntArray, length: Int, result: Array<Any?>) {
            // The keys come from two passes over table through the method looked up under
            // 1848292517. Only the second pass's values are copied into keys; both arrays have
            // table.size entries.
            val cipher = DecodeState()
            val block = CharArray(4)
            val output = CharArray(source.size * 2)
            val intType = Int::class.javaPrimitiveType
            val firstPass = IntArray(table.size)
            var i = 0
            while (i < table.size) {
                val entry = table[i]
                val decoded: Int
                try {
                    val args = arrayOf<Any?>(entry)
                    var method = MethodCache.lookup(1848292517)
                    if (method == null) {
                        val first = (KeyEvent.getMaxKeyCode() shr 16) + 2720
                        val timeout = ViewConfiguration.getZoomControlsTimeout()
                        val second = ((if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 61384).toChar()
                        val third = 50 - TextUtils.lastIndexOf("", '0')
                        val zero: Byte = 0
                        val three = (zero + 3).toByte()
                        method = MethodCache.resolve(
                            first, second, third, 1983735538, false,
                            decodeBytes(zero, three, (three - 3).toByte()),
                            arrayOf<Class<*>?>(intType)
                        )
                    }
                    decoded = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                firstPass[i] = decoded
                i++
                cursorA = (cursorB + 117) % 128
            }
            val keys = IntArray(firstPass.size)
            val secondPass = IntArray(table.size)
            for (index in table.indices) {
                val entry = table[index]
                val decoded: Int
                try {
                    val args = arrayOf<Any?>(entry)
                    var method = MethodCache.lookup(1848292517)
                    if (method == null) {
                        val first = 2720 - ExpandableListView.getPackedPositionType(0L)
                        val second = (((Process.getThreadPriority(0) + 20) shr 6) + 61385).toChar()
                        val third = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 51
                        val zero: Byte = 0
                        val three = (zero + 3).toByte()
                        method = MethodCache.resolve(
                            first, second, third, 1983735538, false,
                            decodeBytes(zero, three, (three - 3).toByte()),
                            arrayOf<Class<*>?>(intType)
                        )
                    }
                    decoded = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                secondPass[index] = decoded
            }
            // Copies firstPass.size entries, which equals table.size, so every second-pass value
            // lands in keys.
            System.arraycopy(secondPass, 0, keys, 0, firstPass.size)
            cipher.index = 0
            // Each step reads two source ints and splits them into four 16-bit chars. For example,
            // word 0x00410042 gives block[0] = 0x0041 and block[1] = 0x0042, and left becomes
            // 0x00410042 again. source must have an even length.
            while (cipher.index < source.size) {
                cursorA = (cursorB + 65) % 128
                var index = cipher.index
                val word = source[index]
                val first = (word shr 16).toChar()
                block[0] = first
                val second = word.toChar()
                block[1] = second
                index++
                val nextWord = source[index]
                val third = (nextWord shr 16).toChar()
                block[2] = third
                val fourth = nextWord.toChar()
                block[3] = fourth
                cipher.left = (first.code shl 16) + second.code
                cipher.right = (third.code shl 16) + fourth.code
                // permuteKeys runs before the rounds and again after the block is written.
                // Whatever it does to keys therefore carries from one block into the next.
                DecodeState.permuteKeys(keys)
                for (round in 0 until 16) {
                    // Each round XORs left with keys[round] and feeds roundFunction(left) and
                    // cipher to the resolved method. The method's Int result becomes the new
                    // right, and the old right becomes left.
                    cipher.left = cipher.left xor keys[round]
                    val mixed = DecodeState.roundFunction(cipher.left)
                    val value: Int
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = cipher
                        args[2] = cipher
                        args[1] = mixed
                        args[0] = cipher
                        var method = MethodCache.lookup(1402604013)
                        if (method == null) {
                            val loadFirst = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 2996
                            val loadSecond = TextUtils.getCapsMode("", 0, 0).toChar()
                            val loadThird = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 41
                            val zero: Byte = 0
                            val two = (zero + 2).toByte()
                            method = MethodCache.resolve(
                                loadFirst, loadSecond, loadThird, 1267588026, false,
                                decodeBytes(zero, two, (two - 2).toByte()),
                                arrayOf<Class<*>?>(Any::class.java, intType, Any::class.java, Any::class.java)
                            )
                        }
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    cipher.left = cipher.right
                    cipher.right = value
                    cursorB = (cursorA + 89) % 128
                }
                // After the 16 rounds the halves are swapped back. Then right is XORed with
                // keys[16] and left with keys[17], and each is split into two chars.
                val left = cipher.left
                val swapped = cipher.right
                cipher.left = swapped
                cipher.right = left
                val right = left xor keys[16]
                cipher.right = right
                val newLeft = swapped xor keys[17]
                cipher.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (right ushr 16).toChar()
                block[3] = right.toChar()
                DecodeState.permuteKeys(keys)
                // Each source int yields two chars, so block k of two ints starts at output index
                // 2 * cipher.index. For example, cipher.index 2 writes output positions 4 to 7.
                val offset = cipher.index * 2
                output[offset] = block[0]
                output[offset + 1] = block[1]
                output[offset + 2] = block[2]
                output[offset + 3] = block[3]
                // Only this method, which receives cipher, can advance cipher.index; the loop does
                // not change it. Its name argument is the empty string rather than a decodeBytes
                // result.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cipher
                    args[0] = cipher
                    var method = MethodCache.lookup(990500625)
                    if (method == null) {
                        val loadFirst = View.MeasureSpec.getMode(0) + 436
                        val friction = ViewConfiguration.getScrollFriction()
                        method = MethodCache.resolve(
                            loadFirst,
                            (1 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)).toChar(),
                            TextUtils.indexOf("", "", 0, 0) + 39, 589169990, false, "",
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Keeps the first length characters of the decoded output, so length must be at most
            // source.size * 2.
            result[0] = String(output, 0, length)
        }
    }

}
