/*
 * Holds the three rule sets read under the JSON keys start, reset and gesture, and exposes them
 * through getters that also step two counters, stateA and stateB, shared by every instance through
 * the companion. The getters, equals, hashCode and toString all read and write those counters, so
 * one call's result, or whether it throws, depends on the calls made before it on any instance.
 * toString builds its labels through decode, which resolves its helpers through MethodCache by
 * reflection.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * The fields are private, so other code reads them only through the getters below, and each read
 * steps the shared counters.
 */
internal data class StageRuleSets private constructor(
    @field:SerializedName("start")
    private val startFlagsField: RuleSet,
    @field:SerializedName("reset")
    private val resetFlagsField: RuleSet,
    @field:SerializedName("gesture")
    private val gestureFlagsField: RuleSet
) {

    @Suppress("unused")
    val startFlags: RuleSet
        get() {
            val result = startFlagsField
            // Throws ArithmeticException when stateB + 125 is odd, that is, when stateB is even.
            // From the start value stateB = 1 the sum is 126, which is even, so stateA becomes 126
            // and the rule set is returned.
            val flag = stateB + 125
            stateA = flag % 128
            if (flag % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return result
        }

    @Suppress("unused")
    val resetFlags: RuleSet
        get() {
            val result = resetFlagsField
            // Same rule as startFlags with 77: stateB = 1 gives 78, so stateA becomes 78 and the
            // rule set is returned.
            val flag = stateB + 77
            stateA = flag % 128
            if (flag % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return result
        }

    @Suppress("unused")
    val gestureFlags: RuleSet
        get() {
            // The first check throws NullPointerException unless stateA + 57 is odd. The counters
            // are never negative, so next is then odd and next + 109 is even, which means the
            // second check cannot throw. For example, stateA = 0 gives 57, stateB becomes 57, next
            // becomes 166 and stateA becomes 38.
            val flag = stateA + 57
            var next = flag % 128
            stateB = next
            if (flag % 2 == 0) {
                throw NullPointerException()
            }
            val result = gestureFlagsField
            next += 109
            stateA = next % 128
            if (next % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return result
        }


    /**
     * Compares start, then reset, then gesture, and updates the counters on the way. For an object
     * of another type, the result is the parity of flag + 65. With stateA = 0, flag is 89 and the
     * sum is 154, so the result is false.
     */
    override fun equals(other: Any?): Boolean {
        var counter = stateA
        var flag = (counter + 89) % 128
        stateB = flag
        val isSameInstance = (this === other)
        if (isSameInstance) {
            counter += 13
            stateB = counter % 128
            return true
        } else if (other !is StageRuleSets) {
            flag += 65
            stateA = flag % 128
            return flag % 2 != 0
        }
        val that = other

        if (startFlagsField != that.startFlagsField) {
            return false
        }
        if (resetFlagsField != that.resetFlagsField) {
            stateB = (stateA + 111) % 128
            return false
        }
        val same =
            gestureFlagsField == that.gestureFlagsField
        if (!same) {
            // For a different gesture set, this throws NullPointerException when stateB + 65 is
            // odd, and returns false otherwise.
            val current = stateB
            stateA = (current + 47) % 128
            val check = current + 65
            stateA = check % 128
            if (check % 2 != 0) {
                throw NullPointerException()
            }
            return false
        }
        return true
    }

    /**
     * Combines the three hashes with multiplier 31, so equal fields give equal hashes. The call
     * still throws ArithmeticException when stateB + 53 is odd. With stateB = 1 the sum is 54, so
     * stateA becomes 54 and the hash is returned.
     */
    override fun hashCode(): Int {
        stateA = (stateB + 91) % 128
        var result = startFlagsField.hashCode()
        val PRIME = 31
        result = result * PRIME + resetFlagsField.hashCode()
        result = result * PRIME + gestureFlagsField.hashCode()
        val flag = stateB + 53
        stateA = flag % 128
        if (flag % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    override fun toString(): String {
        // The key char and offset for each label come from platform calls with fixed arguments.
        val firstKey = (ExpandableListView.getPackedPositionChild(0L) + 1).toChar()
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val firstOffset = -223877162 - zoomControlsTimeout.sign
        val firstOut = arrayOfNulls<Any>(1)
        decode("",
            "", firstKey, "", firstOffset, firstOut)
        // The label is taken from out[0], where decode stores its result.
        val startLabel = (firstOut[0] as String).intern()
        val start = startFlagsField.toString()
        val secondKey = (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
        val secondOffset = ViewConfiguration.getScrollBarSize() shr 8
        val secondOut = arrayOfNulls<Any>(1)
        decode("", "", secondKey,
            "", secondOffset, secondOut)
        val resetLabel = (secondOut[0] as String).intern()
        val reset = resetFlagsField.toString()
        val thirdKey = (-1 - TextUtils.indexOf("", '0')).toChar()
        val thirdOffset = Color.alpha(0)
        val thirdOut = arrayOfNulls<Any>(1)
        decode("", "", thirdKey,
            "", thirdOffset, thirdOut)
        // The labels alternate with the rule sets' own strings: start, reset, then gesture.
        val result = startLabel + start + resetLabel + reset + (thirdOut[0] as String).intern() + gestureFlagsField + ""
        stateB = (stateA + 125) % 128
        return result
    }

    companion object {
        // Counters of the obfuscated control flow.
        private var stateA = 0
        private var stateB = 1
        private var decodeCounterA = 0
        private var decodeCounterB = 1
        /**
         * In decode, each of these three values is XORed with the same 64-bit constant and folded
         * into every output char.
         */
        private var decodeSeed = 1143650251742605570L
        private var decodeMask = -81301995
        private var decodeChar = '\u6e15'
        /**
         * buildName reads these bytes, and the char helper's name marker is their length.
         */
        private var keyBytes: ByteArray? = null
        private var keyMarker = 0

        /**
         * Sets keyBytes before decode or buildName can read it.
         */
        init { initKeys() }

        // Decodes an encoded string with reflectively resolved helpers and stores the result in out[0].
        private fun decode(
            input: String?,
            key: String?,
            keyMask: Char,
            table: String?,
            tableOffset: Int,
            out: Array<Any?>
        ) {
            // Input, key and table must all be non-null, because the !! below throws otherwise.
            // The table needs at least three chars, since its third char is shifted by
            // tableOffset, and the key's first char is XORed with keyMask.
            val tableChars: CharArray?
            if (table != null) {
                decodeCounterA = (decodeCounterB + 49) % 128
                tableChars = table.toCharArray()
            } else {
                tableChars = null
            }
            val keyChars = key?.toCharArray()
            val inputChars: CharArray?
            if (input != null) {
                val flag = decodeCounterA + 107
                decodeCounterB = flag % 128
                inputChars = input.toCharArray()
                if (flag % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
            } else {
                inputChars = null
            }
            // The state carries index and value between the reflective helpers during each step.
            val state = DecodeState()
            val keyCopy = keyChars!!.copyOf()
            val tableCopy = tableChars!!.copyOf()
            keyCopy[0] = (keyCopy[0].code xor keyMask.code).toChar()
            tableCopy[2] = (tableCopy[2].code + tableOffset).toChar()
            val inputLength = inputChars!!.size
            val output = CharArray(inputLength)
            state.index = 0
            // For each input char, the loop gets a table index and a key index from helpers, runs
            // a step helper on key and table chars, and rewrites both copies before it emits the
            // char.
            while (state.index < inputLength) {
                try {
                    // The cache is checked first, and a method is resolved only on a miss. The
                    // miss path uses platform-call arguments, a fixed id and a name from
                    // buildName.
                    var tableIndexMethod = MethodCache.lookup(557946287)
                    if (tableIndexMethod == null) {
                        val first = 3773 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                        val second = KeyEvent.normalizeMetaState(0).toChar()
                        val third = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 57
                        val marker: Byte = -1
                        tableIndexMethod = MethodCache.resolve(first, second, third, 961955832, false,
                            buildName(6, marker.toInt(), (marker + 1).toByte().toInt()), arrayOf<Class<*>>(Any::class.java))
                    }
                    val tableIndex = (tableIndexMethod as Method).invoke(null, state) as Int
                    var keyIndexMethod = MethodCache.lookup(-491044003)
                    if (keyIndexMethod == null) {
                        val first = (android.os.Process.myPid() shr 22) + 1154
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val second = (uptimeMillis.sign - 1).toChar()
                        val third = 38 - TextUtils.getOffsetAfter("", 0)
                        val marker: Byte = -1
                        keyIndexMethod = MethodCache.resolve(first, second, third, -89353974, false,
                            buildName(5, marker.toInt(), (marker + 1).toByte().toInt()), arrayOf<Class<*>>(Any::class.java))
                    }
                    val keyIndex = (keyIndexMethod as Method).invoke(null, state) as Int
                    // The key index cycles through index % 4, so the key needs four chars once the
                    // input reaches four chars.
                    val mixed = keyCopy[state.index % 4].code * 32718
                    val tableChar = tableCopy[tableIndex]
                    var stepMethod = MethodCache.lookup(1798227334)
                    if (stepMethod == null) {
                        val first = ExpandableListView.getPackedPositionChild(0L) + 961
                        val second = (31111 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                        val third = 42 - KeyEvent.getDeadChar(0, 0)
                        val marker: Byte = 0
                        val shifted = (marker - 1).toByte()
                        stepMethod = MethodCache.resolve(first, second, third, 1933121489, false,
                            buildName(marker.toInt(), shifted.toInt(), (shifted + 1).toByte().toInt()),
                            arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java))
                    }
                    (stepMethod as Method).invoke(null, state, mixed, tableChar.code)
                    val mixedSecond = keyCopy[keyIndex].code * 32718
                    val tableCharSecond = tableCopy[tableIndex]
                    var charMethod = MethodCache.lookup(140119719)
                    if (charMethod == null) {
                        val first = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 811
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val second = ((if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
                                + 13865).toChar()
                        val minVolume = AudioTrack.getMinVolume()
                        val third = 41 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                        val marker = keyBytes!!.size.toByte()
                        val shifted = (marker - 5).toByte()
                        charMethod = MethodCache.resolve(first, second, third, 273538288, false,
                            buildName(marker.toInt(), shifted.toInt(), (shifted + 1).toByte().toInt()),
                            arrayOf<Class<*>>(Int::class.java, Int::class.java))
                    }
                    // The char helper's result replaces the table char at keyIndex, and
                    // state.value replaces the key char there, so later chars see the changed
                    // copies.
                    val replaced = (charMethod as Method).invoke(null, mixedSecond, tableCharSecond.code) as Char
                    tableCopy[keyIndex] = replaced
                    val current = state.value
                    keyCopy[keyIndex] = current
                    val index = state.index
                    // Each output char is state.value XORed with the input char and the three
                    // companion seed terms.
                    output[index] = (current.code.toLong() xor inputChars[index].code.toLong()
                            xor (decodeSeed xor 0x451176e3fb276e15L)
                            xor (decodeMask.toLong() xor 0x451176e3fb276e15L).toInt().toLong()
                            xor (decodeChar.code.toLong() xor 0x451176e3fb276e15L).toInt().toChar().code.toLong())
                        .toInt().toChar()
                    state.index = index + 1
                    decodeCounterB = (decodeCounterA + 7) % 128
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception, so its cause is rethrown to give
                    // callers the helper's own exception.
                    throw e.cause ?: e
                }
            }
            out[0] = String(output)
        }

        /**
         * Builds a name of 1 - 3 * third bytes. The first byte is 106 - first, and each later byte
         * adds keyBytes at positions starting from second + 5. For example, buildName(6, -1, 0)
         * has length 1 and value 100, so it returns one char with code 100 without reading
         * keyBytes.
         */
        private fun buildName(first: Int, second: Int, third: Int): String {
            val length = 1 - third * 3
            var position = second + 4
            val source = keyBytes
            var value = 106 - first
            val result = ByteArray(length)
            var count = 0
            if (source == null) {
                value = length + position
            }
            while (true) {
                position++
                val next = count + 1
                result[count] = value.toByte()
                if (next == length) {
                    return String(CharArray(length) { (result[it].toInt() and 0xff).toChar() })
                }
                value += source!![position]
                count = next
            }
        }

        /**
         * Called from the companion's init, this replaces keyBytes and keyMarker.
         */
        @JvmStatic
        fun initKeys() {
            keyBytes = byteArrayOf()
            keyMarker = 180
        }
    }
}
