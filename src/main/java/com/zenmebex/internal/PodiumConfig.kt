/*
 * Holds a configuration record read from JSON by Gson: two version strings, an action, a list of
 * constant JSON elements, callback names, a stage block and capture entries. Three fields are
 * exposed through accessor methods, and equals, hashCode and toString are written out by hand.
 * toString builds a labelled description, getting each label from one of two companion routines
 * that rebuild text from a character table or an input string, passing each character through
 * methods that MethodCache supplies and that are invoked by reflection. Static counters in the
 * companion are changed by the accessors, equals, hashCode, toString and the decoding routines,
 * and their parity picks which branch runs. The results of these calls therefore depend on the
 * order in which they were made before.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import com.google.gson.JsonElement
import java.lang.reflect.Method

internal data class PodiumConfig private constructor(
    @field:SerializedName("podium_version") private val podiumVersion: String,
    @field:SerializedName("rules_version") private val rulesVersion: String,
    @field:SerializedName("action") private val action: String,
    @field:SerializedName("constants") private val constants: List<JsonElement>,
    @field:SerializedName("callbacks") private val callbacks: List<String>,
    @field:SerializedName("stages") private val stages: StageConfig,
    @field:SerializedName("capture") private val capture: List<CaptureConfig>,
) {

    /**
     * Everything here is static, so the table, key bytes, seed and counters are shared by every
     * PodiumConfig instance and by every call to the decoding routines.
     */
    companion object {
        /**
         * decodeText reads this only when it has to produce more than one byte; whether it is null
         * also decides that routine's starting value.
         */
        private var keyBytes: ByteArray? = byteArrayOf()
        private var keySeed = 123
        /**
         * decodeString copies its characters from this table; when the table is non-null, each
         * entry is mapped first, into a local copy.
         */
        private var charTable: CharArray? = charArrayOf()
        /**
         * decodeChars passes this as the second argument of its per-character method, together
         * with each shifted character code.
         */
        private var podiumSeed: Int = 1345649785

        // Counters whose parity selects between the branch variants below
        private var runCursor = 0
        /**
         * runCursor and errorCursor are used by the instance methods: each one reads one counter
         * and writes the other, reduced modulo 128.
         */
        private var errorCursor = 1
        /**
         * cursorA and cursorB are the pair used inside the decoding routines, and each update
         * keeps them in 0..127 through % 128.
         */
        private var cursorA: Int = 0
        private var cursorB: Int = 1

        /**
         * Builds a byte buffer of length 1 - 3*s and returns it as a string with one char per
         * byte. With s = 0, as every caller passes, the buffer has one byte, so the loop stores
         * that single value and returns before it ever indexes keyBytes.
         */
        private fun decodeText(b1: Byte, s: Short, i: Int): String {
            val i1 = s * 3
            // The first byte is i + 109, truncated to a byte when it is stored; when keyBytes is
            // null, position (initially b1*4 + 4) is also added to it.
            var value = i + 109
            var position = b1 * 4 + 4
            val key = keyBytes
            val temp = ByteArray(1 - i1)
            // This is the index of the last byte, and reaching it ends the loop; for s = 0 that is
            // index 0.
            val last = 0 - i1
            var index = -1
            if (key == null) {
                value = position++ + value
            }
            while (true) {
                index++
                temp[index] = value.toByte()
                if (index == last) {
                    // Each byte is widened as an unsigned value in 0..255 and used directly as a
                    // char code, so no charset is involved.
                    return String(CharArray(temp.size) { (temp[it].toInt() and 0xff).toChar() })
                }
                // Reached only when more than one byte is needed: each further byte is the running
                // sum plus the keyBytes entry at the current position.
                val b = key!![position]
                position++
                value += b
            }
        }

        // Decodes an obfuscated string into output[0]
        private fun decodeString(key: IntArray, flagA: Boolean, input: String?, output: Array<Any?>) {
            var raw: Any? = input
            if (input != null) {
                cursorB = (cursorA + 119) % 128
                raw = input.toByteArray(charset(""))
            }
            // When input is null, encodedBytes stays null and the per-character pass below is
            // skipped, leaving the copied table slice unchanged apart from the later steps.
            val encodedBytes = raw as ByteArray?
            val segment = DecodeState()

            // The key must hold four ints: the start offset into the table, the number of chars to
            // produce, a subtraction amount and a rotation shift.
            val start = key[0]
            val length = key[1]
            val flagB = key[2]
            val shift = key[3]

            var table = charTable
            val intType = Int::class.java

            // Each table entry is mapped through a reflected method. MethodCache.lookup is tried
            // first, and MethodCache.resolve, with its computed arguments, is called only when the
            // lookup returns null.
            if (table != null) {
                val step = cursorA + 51
                cursorB = step % 128
                val tableSize = table.size
                val decodedTable = CharArray(tableSize)
                // When step is even, the loop starts at 1, so decodedTable[0] keeps the zero char.
                var i = if (step % 2 == 0) 1 else 0
                while (i < tableSize) {
                    cursorB = (cursorA + 45) % 128
                    val entry = table[i]
                    decodedTable[i] = try {
                        val args = arrayOf<Any?>(entry.code)
                        var method = MethodCache.lookup(-566781101)
                        if (method == null) {
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            val b1: Byte = 0
                            val b2: Byte = b1
                            method = MethodCache.resolve(
                                KeyEvent.getDeadChar(0, 0) + 639,
                                ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 36997).toChar(),
                                42 - (ViewConfiguration.getEdgeSlop() shr 16),
                                -970962684,
                                false,
                                decodeText(b1, b2.toShort(), (b2 + 1).toByte().toInt()),
                                arrayOf<Class<*>>(intType),
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps anything the target throws in
                        // InvocationTargetException. Rethrowing the cause passes the target's own
                        // exception to the caller.
                        throw e.cause ?: e
                    }
                    i++
                }
                // Only the local reference is replaced; charTable itself is not written, so every
                // call maps the whole table again.
                table = decodedTable
            }

            var decoded = CharArray(length)
            // The slice is table[start, start + length); arraycopy throws
            // IndexOutOfBoundsException when that range runs past the end of the table.
            System.arraycopy(table, start, decoded, 0, length)

            if (encodedBytes != null) {
                val chars = CharArray(length)
                segment.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = segment.index
                    if (index >= length) {
                        break
                    }
                    // The input byte at each position picks one of two per-character methods: a
                    // value of 1 selects one, and any other value selects the other. Both receive
                    // the current char and the previously produced one, so each output depends on
                    // the output before it.
                    if (encodedBytes[index].toInt() == 1) {
                        val current = decoded[index]
                        chars[index] = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method = MethodCache.lookup(2057678190)
                            if (method == null) {
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val b1: Byte = 0
                                val b2: Byte = b1
                                method = MethodCache.resolve(
                                    810 - TextUtils.lastIndexOf("", '0'),
                                    ((Process.getThreadPriority(0) + 20 shr 6) + 13865).toChar(),
                                    (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 40,
                                    1655865145,
                                    false,
                                    decodeText(b1, b2.toShort(), b2.toInt()),
                                    arrayOf<Class<*>>(intType, intType),
                                )
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val current = decoded[index]
                        chars[index] = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method = MethodCache.lookup(1501810157)
                            if (method == null) {
                                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                method = MethodCache.resolve(
                                    269 - TextUtils.getOffsetBefore("", 0),
                                    (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1).toChar(),
                                    33 - Color.alpha(0),
                                    1100226490,
                                    false,
                                    "",
                                    arrayOf<Class<*>>(intType, intType),
                                )
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // The char just produced becomes previous, which chains it into the next
                    // position.
                    previous = chars[segment.index]
                    // The loop never increments segment.index itself. It ends only because this
                    // reflected call, which receives the DecodeState as both arguments, moves the
                    // index forward.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = segment
                        args[0] = segment
                        var method = MethodCache.lookup(-1387387101)
                        if (method == null) {
                            val b1: Byte = 0
                            val b2: Byte = b1
                            method = MethodCache.resolve(
                                1896 - TextUtils.indexOf("", "", 0),
                                (12158 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                                Gravity.getAbsoluteGravity(0, 0) + 51,
                                -1252395660,
                                false,
                                decodeText(b1, b2.toShort(), (b2 + 2).toByte().toInt()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java),
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    cursorA = (cursorB + 65) % 128
                }
                cursorB = (cursorA + 87) % 128
                // From here on, the chained output replaces the copied slice for the rotation and
                // reversal steps.
                decoded = chars
            }

            // A positive shift rotates the chars. In the even branch, a length of 5 and a shift of
            // 2 turn abcde into cdeab, because it[0..2) lands at index 3 and it[2..5) lands at
            // index 0.
            if (shift > 0) {
                val step = cursorB + 111
                cursorA = step % 128
                if (step % 2 != 0) {
                    CharArray(length).also {
                        System.arraycopy(decoded, 0, it, 1, length)
                        System.arraycopy(it, 0, decoded, length shr shift, shift)
                        System.arraycopy(it, shift, decoded, 0, length ushr shift)
                    }
                } else {
                    CharArray(length).also {
                        System.arraycopy(decoded, 0, it, 0, length)
                        val d = length - shift
                        System.arraycopy(it, 0, decoded, d, shift)
                        System.arraycopy(it, shift, decoded, 0, d)
                    }
                }
                cursorA = (cursorB + 15) % 128
            }

            // flagA reverses the order by reading from the mirror position, so abc becomes cba.
            val output1 = if (flagA) {
                CharArray(length).also {
                    segment.index = 0
                    while (true) {
                        val index = segment.index
                        if (index >= length) {
                            break
                        }
                        it[index] = decoded[length - index - 1]
                        segment.index = index + 1
                    }
                }
            } else {
                decoded
            }

            // The subtracted amount is key[2], the same value as flagB, so a flag of 3 turns d
            // into a. Chars below the amount wrap around within the char range.
            if (flagB > 0) {
                segment.index = 0
                while (true) {
                    val index = segment.index
                    if (index >= length) {
                        break
                    }
                    output1[index] = (output1[index] - key[2])
                    segment.index = index + 1
                }
            }

            // The result is passed back through output[0] instead of a return value, and callers
            // read it from that slot.
            output[0] = String(output1)
        }

        // Decodes an obfuscated string into output[0]
        private fun decodeChars(
            input: String?, rotation: Int, length: Int,
            reverse: Boolean, offset: Int, output: Array<Any?>,
        ) {
            val entryStep = cursorA + 69
            cursorB = entryStep % 128
            val raw: Any?
            if (entryStep % 2 == 0) {
                val trap = 33 / 0
                raw = input?.toCharArray()
            } else {
                raw = input?.toCharArray()
            }
            val source = raw as CharArray?
            val step = DecodeState()

            // length alone sets the size of the output, so input must have at least length chars.
            var decoded = CharArray(length)
            step.index = 0
            while (true) {
                val index = step.index
                if (index >= length) {
                    break
                }
                cursorA = (cursorB + 105) % 128
                step.current = source!![index]
                // Each source char is first shifted up by offset and then replaced by the
                // reflected method's result for that shifted code and podiumSeed.
                val shifted = (offset + step.current.code).toChar()
                decoded[index] = shifted
                val podiumSeedLocal = podiumSeed
                decoded[index] = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = podiumSeedLocal
                    args[0] = shifted.code
                    var method = MethodCache.lookup(-601151407)
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val b1: Byte = 0
                        val b2: Byte = b1
                        method = MethodCache.resolve(
                            1946 - TextUtils.indexOf("", '0'),
                            TextUtils.indexOf("", "").toChar(),
                            52 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            -1002636794,
                            false,
                            decodeText(b1, b2.toShort(), (b2.toInt() or 0xd).toByte().toInt()),
                            arrayOf<Class<*>>(Int::class.java, Int::class.java),
                        )
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // As in decodeString, the loop advances step.index only through this reflected
                // call, and stops once the index reaches length.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = step
                    args[0] = step
                    var method = MethodCache.lookup(-1579004574)
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        method = MethodCache.resolve(
                            6845 - (ViewConfiguration.getTapTimeout() shr 16),
                            (28122 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar(),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 82,
                            -1175085259,
                            false,
                            "",
                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // A positive rotation moves the first rotation chars to the end. With a length of 4
            // and a rotation of 1, abcd becomes bcda: copy[0..1) goes to index 3 and copy[1..4)
            // goes to index 0. rotation must not exceed length.
            if (rotation > 0) {
                step.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(decoded, 0, copy, 0, length)
                val rotationA = step.rotation
                System.arraycopy(copy, 0, decoded, length - rotationA, rotationA)
                val rotationB = step.rotation
                System.arraycopy(copy, rotationB, decoded, 0, length - rotationB)
            }

            // Reversal fills a new array and swaps it in once the index reaches length. In the
            // odd-parity branch, each index reads its mirror, so for a length of 3, index 0 takes
            // the char at index 2.
            if (reverse) {
                val reversed = CharArray(length)
                step.index = 0
                while (true) {
                    val index = step.index
                    if (index >= length) {
                        decoded = reversed
                        break
                    }
                    val reverseStep = cursorA + 91
                    cursorB = reverseStep % 128
                    if (reverseStep % 2 == 0) {
                        reversed[index] = decoded[length * index % 1]
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = step
                            args[0] = step
                            var method = MethodCache.lookup(-1579004574)
                            if (method == null) {
                                method = MethodCache.resolve(
                                    ExpandableListView.getPackedPositionType(0L) + 6845,
                                    (28121 - Drawable.resolveOpacity(0, 0)).toChar(),
                                    TextUtils.indexOf("", '0', 0, 0) + 83,
                                    -1175085259,
                                    false,
                                    "",
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java),
                                )
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        reversed[index] = decoded[length - index - 1]
                        // Both reversal branches advance step.index through the same reflected
                        // stepping method as the main loop.
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = step
                            args[0] = step
                            var method = MethodCache.lookup(-1579004574)
                            if (method == null) {
                                method = MethodCache.resolve(
                                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 6845,
                                    (28121 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                                    82 - (Process.myTid() shr 22),
                                    -1175085259,
                                    false,
                                    "",
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java),
                                )
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
            }

            val result = String(decoded)
            cursorB = (cursorA + 61) % 128
            // The decoded text is passed back through output[0], which toString then casts to
            // String.
            output[0] = result
        }
    }

    /**
     * Returns the capture entries after writing errorCursor from runCursor, so every call changes
     * the parity that later accessor calls see.
     */
    fun capture(): List<CaptureConfig> {
        val step = runCursor + 109
        errorCursor = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return capture
    }

    /**
     * Both parity branches read the same stages value. runCursor is written twice, once from
     * errorCursor + 41 and once from errorCursor + 53.
     */
    fun stages(): StageConfig {
        var cursor = errorCursor
        val step = cursor + 41
        runCursor = step % 128
        val value: StageConfig
        if (step % 2 != 0) {
            value = stages
            val trap = 25 / 0
        } else {
            value = stages
        }
        cursor += 53
        runCursor = cursor % 128
        if (cursor % 2 != 0) {
            val trap = 48 / 0
        }
        return value
    }

    /**
     * Returns the constant JSON elements after writing runCursor from errorCursor + 9, so even
     * this read changes the shared counter state.
     */
    fun constants(): List<JsonElement> {
        val step = errorCursor + 9
        runCursor = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return constants
    }

    /**
     * Compares the seven properties in declaration order and returns false at the first mismatch.
     * Mismatches in podiumVersion, callbacks or stages also move runCursor before returning.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PodiumConfig) return false
        if (podiumVersion != other.podiumVersion) {
            runCursor = (errorCursor + 101) % 128
            return false
        }
        if (rulesVersion != other.rulesVersion) return false
        if (action != other.action) return false
        if (constants != other.constants) return false
        if (callbacks != other.callbacks) {
            runCursor = (errorCursor + 37) % 128
            return false
        }
        if (stages != other.stages) {
            runCursor = (errorCursor + 13) % 128
            return false
        }
        if (capture != other.capture) return false

        return true
    }

    /**
     * Combines the property hashes in declaration order with multiplier 31, so for two fields the
     * value is 31*h1 + h2. Equal objects get equal results, while the counter writes around the
     * calculation change shared state.
     */
    override fun hashCode(): Int {
        runCursor = (errorCursor + 11) % 128
        var result = podiumVersion.hashCode()
        result = 31 * result + rulesVersion.hashCode()
        result = 31 * result + action.hashCode()
        result = 31 * result + constants.hashCode()
        result = 31 * result + callbacks.hashCode()
        result = 31 * result + stages.hashCode()
        result = 31 * result + capture.hashCode()
        val step = runCursor + 15
        errorCursor = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * Appends a label before each of the seven properties in declaration order and closes with
     * ')'. Each label comes from decodeString or decodeChars through a one-element array.
     */
    override fun toString(): String {
        val builder = StringBuilder()

        val temp0 = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), false, "", temp0)
        // intern() returns the pooled instance of each decoded label, so equal labels share a
        // single String object.
        builder.append((temp0[0] as String).intern())
            .append(podiumVersion)

        val temp1 = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), true, "", temp1)
        builder.append((temp1[0] as String).intern())
            .append(rulesVersion)

        val complexToFloat = TypedValue.complexToFloat(0)
        val rotation2 = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 1
        val length2 = 9 - (ViewConfiguration.getPressedStateDuration() shr 16)
        // combineMeasuredStates(0, 0) is 0, so offset2 is 276; the rotation and length here come
        // from platform calls on fixed arguments in the same way.
        val offset2 = View.combineMeasuredStates(0, 0) + 276
        val temp2 = arrayOfNulls<Any>(1)
        decodeChars("", rotation2, length2, false, offset2, temp2)
        builder.append((temp2[0] as String).intern())
            .append(action)

        val rotation3 = 2 - (KeyEvent.getMaxKeyCode() shr 16)
        val minVolume = AudioTrack.getMinVolume()
        val length3 = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 12
        val offset3 = 283 - View.getDefaultSize(0, 0)
        val temp3 = arrayOfNulls<Any>(1)
        // This label is the only one decoded with reverse set, so its chars are mirrored after
        // rotation.
        decodeChars("", rotation3, length3, true, offset3, temp3)
        builder.append((temp3[0] as String).intern())
            .append(constants)

        val temp4 = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), false, "", temp4)
        builder.append((temp4[0] as String).intern())
            .append(callbacks)

        val temp5 = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), false, "", temp5)
        builder.append((temp5[0] as String).intern())
            .append(stages)

        val rotation6 = 2 - (Process.myTid() shr 22)
        val length6 = 16 - TextUtils.indexOf("", "", 0)
        val offset6 = 284 - ExpandableListView.getPackedPositionGroup(0L)
        val temp6 = arrayOfNulls<Any>(1)
        decodeChars("", rotation6, length6, false, offset6, temp6)
        builder.append((temp6[0] as String).intern())
            .append(capture)
            .append(')')
        val result = builder.toString()
        // runCursor is written after the string is built, so calling toString also shifts the
        // parity seen by later accessor calls.
        runCursor = (errorCursor + 67) % 128
        return result
    }
}
