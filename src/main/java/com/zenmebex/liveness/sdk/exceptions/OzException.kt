/*
 * OzException carries an optional message, cause and integer error code, and formats them through
 * describe, which toString always calls. The fixed separators around the code and message come
 * from decodeString. decodeString and decodePairs rebuild text from encoded input, one step at a
 * time, through methods that MethodCache supplies by integer id. The names for those methods are
 * rebuilt from byte tables by lookupName and pairMethodName. installHook merges two longs into one
 * value and hands it, after a reflective conversion, to StateRegistry methods found by rebuilt or
 * decoded names.
 */
package com.zenmebex.liveness.sdk.exceptions

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.StateRegistry
import com.zenmebex.internal.MathUtils
import com.zenmebex.internal.MethodCache

import java.lang.reflect.Method

import kotlin.math.sign

/**
 * All three properties default to null, so any subset can be given; message and cause are final
 * overrides, so a subclass cannot change what Exception reports for them.
 */
open class OzException(
    /*
     * Error message, if exists.
     */
    final override val message: String? = null,

    /*
     * Throwable object, if exists.
     */
    final override val cause: Throwable? = null,

    /*
     * Error code, if exists.
     */
    val code: Int? = null
) : Exception(message, cause) {

    /**
     * Puts the code first and leaves the cause null, for callers that only have a code and text.
     */
    constructor(code: Int?, message: String?) : this(message, null, code)

    /**
     * The code part is skipped when code is null; the text part uses message, or the cause's
     * message when message is null, and is skipped when both are null. For example, code 7 and
     * message "x" give the decoded prefix, then 7, then the separator, then "x", then the trailing
     * text.
     */
    fun describe(isLegacyVersion: Boolean): String {
        val stringBuilder = StringBuilder()
        code?.run {
            // The key is a ViewConfiguration value shifted right by 16 bits; intern returns the
            // pooled instance of the decoded text.
            stringBuilder.append(decodeString("", ViewConfiguration.getPressedStateDuration() shr 16).intern() + this)
            // TypedValue.complexToFloat(0) is passed through signOf, so this key is -1, 0 or 1.
            stringBuilder.append(decodeString("", signOf(TypedValue.complexToFloat(0))).intern())
        }
        (message ?: cause?.message)?.run {
            stringBuilder.append(this)
            stringBuilder.append(decodeString("", ViewConfiguration.getTouchSlop() shr 8).intern())
        }
        return stringBuilder.toString()
    }

    /**
     * Being final, toString always gives the describe output, not Throwable's default class-name
     * prefix.
     */
    final override fun toString(): String = describe(false)

    companion object ErrorCodes {
        // Byte table used to rebuild reflective method names for decodeString.
        private val lookupBytes: ByteArray = byteArrayOf()
        private const val CIPHER_SEED = -4261166141649393217L

        // Byte table used to rebuild reflective method names for decodePairs.
        private val nameBytes: ByteArray = byteArrayOf()

        // Byte table used to rebuild the method name called in installHook.
        private val hookNameBytes: ByteArray = byteArrayOf()
        private val pairAlphabet: CharArray = charArrayOf()
        private const val PAIR_KEY = '\u2376'

        // Returns 1, 0 or -1; NaN fails both comparisons and yields -1.
        private fun signOf(value: Float): Int = if (value > 0f) 1 else if (value == 0f) 0 else -1

        // Same rule as the Float overload, so NaN also yields -1 here.
        private fun signOf(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

        // Runs a reflective call and rethrows the underlying cause if there is one.
        private inline fun <R> unwrapping(block: () -> R): R =
            try {
                block()
            } catch (e: Throwable) {
                // Method.invoke wraps a thrown exception, so rethrowing the cause lets callers see
                // the original error; a throwable with no cause is rethrown unchanged.
                throw e.cause ?: e
            }

        // Builds 1 - 3 * count bytes: the first is start * 9 + 112, and each later byte subtracts
        // the next lookupBytes entry, reading from offset + 5 onward. For example, count -1 gives
        // a four-byte array, filled at positions 0 to 3.
        private fun lookupName(offset: Byte, start: Short, count: Short): String {
            var index = offset + 4
            var value = start * 9 + 112
            val scaled = count * 3
            val bytes = ByteArray(1 - scaled)
            val last = 0 - scaled
            var position = 0
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                // index is raised before the table read, so the first entry used is offset + 5,
                // not offset + 4.
                index++
                position++
                value += -lookupBytes[index]
            }
        }

        // Decodes an encrypted string; each character is resolved through reflectively loaded methods.
        private fun decodeString(encoded: String, key: Int): String {
            // The same cursor object is passed to the second reflective call on every turn, and
            // nothing in the loop body raises cursor.position, so the loop ends only through what
            // that call does to it.
            val cursor = DecodeState()
            // The first four chars of the prepared array act as a key, used below via position %
            // 4; the payload starts at index 4.
            val chars = DecodeState.prepare(CIPHER_SEED xor 0x6fea9bdc00b8c71fL, encoded.toCharArray(), key)
            cursor.position = 4
            while (cursor.position < chars.size) {
                val position = cursor.position
                // offset counts payload characters from zero, so it lags position by the four key
                // chars.
                cursor.offset = position - 4
                // Each payload char is XORed with one of the four key chars, in turn, and sent
                // with its payload offset and the seed.
                val arguments = arrayOf<Any?>(
                    (chars[position].code xor chars[position % 4].code).toLong(),
                    cursor.offset.toLong(),
                    CIPHER_SEED
                )
                chars[position] = unwrapping {
                    // When the id has no Method yet, resolve builds one from a name rebuilt by
                    // lookupName and three primitive long parameter types.
                    var method = MethodCache.lookup(14162608)
                    if (method == null) {
                        val table = lookupBytes
                        val seed = table[3]
                        val start = (seed - 1).toByte()
                        val longType = Long::class.javaPrimitiveType
                        method = MethodCache.resolve(
                            2829 - View.resolveSize(0, 0),
                            ((ViewConfiguration.getScrollBarSize() shr 8) + 1746).toChar(),
                            View.MeasureSpec.getSize(0) + 42,
                            416270567,
                            false,
                            lookupName((-seed).toByte(), start.toShort(), start.toShort()),
                            arrayOf<Class<*>?>(longType, longType, longType)
                        )
                    }
                    (method as Method).invoke(null, *arguments) as Char
                }
                // Receives the cursor as both arguments and returns nothing used; its effect on
                // the cursor drives the next turn.
                unwrapping {
                    var method = MethodCache.lookup(-1271129833)
                    if (method == null) {
                        val table = lookupBytes
                        val seed = table[3]
                        val start = seed
                        method = MethodCache.resolve(
                            Color.rgb(0, 0, 0) + 16779539,
                            (SystemClock.uptimeMillis().sign - 1).toChar(),
                            60 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            -1406416064,
                            false,
                            lookupName((-seed).toByte(), start.toShort(), (start - 1).toByte().toShort()),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, cursor, cursor)
                }
            }
            // Drops the four key chars and returns only the decoded payload.
            return String(chars, 4, chars.size - 4)
        }

        // Builds count * 2 + 1 bytes: the first is 105 - start, and each later byte adds the next
        // nameBytes entry from offset + 5 onward. With count 0, as in every call here, the name is
        // a single byte; for example, start 1 gives code 104.
        private fun pairMethodName(count: Byte, offset: Byte, start: Byte): String {
            var index = offset + 4
            var value = 105 - start
            val last = count * 2
            val bytes = ByteArray(last + 1)
            var position = 0
            while (true) {
                bytes[position] = value.toByte()
                // index is raised before the exit check, so the table is read only while more
                // bytes remain.
                index++
                if (position == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                val step = nameBytes[index]
                position++
                value += step
            }
        }

        // Decodes an encrypted string with a digraph substitution over a reflectively decoded alphabet.
        private fun decodePairs(encoded: String, shift: Byte, length: Int): String {
            val chars = encoded.toCharArray()
            val state = DecodeState()
            val intType = Int::class.javaPrimitiveType
            val objectType = Any::class.java
            var alphabet = pairAlphabet
            val decodedAlphabet = CharArray(alphabet.size)
            // Each alphabet char goes through a one-int reflective method, and the results form
            // the grid that the rest of the decoding reads from.
            for (i in alphabet.indices) {
                val arguments = arrayOf<Any?>(alphabet[i].code)
                decodedAlphabet[i] = unwrapping {
                    var method = MethodCache.lookup(1378506639)
                    if (method == null) {
                        method = MethodCache.resolve(
                            signOf(AudioTrack.getMaxVolume()) + 1074,
                            (signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 57598).toChar(),
                            38 - TextUtils.lastIndexOf("", '0', 0, 0),
                            1245545944,
                            false,
                            pairMethodName(0, -1, 1),
                            arrayOf<Class<*>?>(intType)
                        )
                    }
                    (method as Method).invoke(null, *arguments) as Char
                }
            }
            alphabet = decodedAlphabet

            // The same method applied to PAIR_KEY gives the grid width; a grid cell at row r and
            // column c is alphabet[r * width + c].
            val width = unwrapping {
                var method = MethodCache.lookup(1378506639)
                if (method == null) {
                    method = MethodCache.resolve(
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1075,
                        (57599 - signOf(ViewConfiguration.getScrollFriction())).toChar(),
                        TextUtils.getTrimmedLength("") + 39,
                        1245545944,
                        false,
                        pairMethodName(0, -1, 1),
                        arrayOf<Class<*>?>(intType)
                    )
                }
                (method as Method).invoke(null, PAIR_KEY.code) as Char
            }.code

            val result = CharArray(length)
            val pairedLength: Int
            // With an odd length, the last char has no partner and is only shifted back. For
            // example, length 7 gives pairedLength 6, and chars[6] - shift goes to result[6].
            if (length % 2 != 0) {
                pairedLength = length - 1
                result[pairedLength] = (chars[pairedLength].code - shift).toChar()
            } else {
                pairedLength = length
            }
            // Pairs are walked two chars at a time; state keeps the current index and both chars
            // so the reflective helpers can read and fill it.
            if (pairedLength > 1) {
                state.index = 0
                while (state.index < pairedLength) {
                    val index = state.index
                    val first = chars[index]
                    state.firstChar = first
                    val second = chars[index + 1]
                    state.secondChar = second
                    // Two equal chars skip the grid and are each shifted back by shift.
                    if (first == second) {
                        result[index] = (first.code - shift).toChar()
                        result[index + 1] = (second.code - shift).toChar()
                    } else {
                        val columnArguments = arrayOf<Any?>(
                            state, state, width, state, state, width,
                            state, state, width, state, state, width, state
                        )
                        // Returns the first char's column; row and column fields that are read
                        // from state afterwards (secondColumn, firstRow, secondRow) are expected
                        // to be filled by this call.
                        val firstColumn = unwrapping {
                            var method = MethodCache.lookup(368793849)
                            if (method == null) {
                                method = MethodCache.resolve(
                                    View.MeasureSpec.getSize(0) + 2511,
                                    (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                                    41 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                    233605806,
                                    false,
                                    pairMethodName(0, -1, 2),
                                    arrayOf<Class<*>?>(
                                        objectType, objectType, intType, objectType, objectType, intType,
                                        objectType, objectType, intType, objectType, objectType, intType, objectType
                                    )
                                )
                            }
                            (method as Method).invoke(null, *columnArguments) as Int
                        }
                        val secondColumn = state.secondColumn
                        // When both chars share a column, the first index comes from a reflective
                        // helper and the second is computed directly from state.
                        if (firstColumn == secondColumn) {
                            val indexArguments = arrayOf<Any?>(
                                state, state, width, width, state, state,
                                width, width, state, width, state
                            )
                            val firstIndex = unwrapping {
                                var method = MethodCache.lookup(-1224004659)
                                if (method == null) {
                                    method = MethodCache.resolve(
                                        signOf(AudioTrack.getMinVolume()) + 2911,
                                        (signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 56841).toChar(),
                                        40 - MotionEvent.axisFromString(""),
                                        -1357055590,
                                        false,
                                        pairMethodName(0, -1, 0),
                                        arrayOf<Class<*>?>(
                                            objectType, objectType, intType, intType, objectType, objectType,
                                            intType, intType, objectType, intType, objectType
                                        )
                                    )
                                }
                                (method as Method).invoke(null, *indexArguments) as Int
                            }
                            // Uses the second char's own row and column from state, after the
                            // helper call.
                            val secondIndex = state.secondRow * width + state.secondColumn
                            val target = state.index
                            result[target] = alphabet[firstIndex]
                            result[target + 1] = alphabet[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // When both chars share a row, both columns go through MathUtils.wrap
                            // with the width and 1, are written back to state, and are looked up
                            // in that same row.
                            if (firstRow == secondRow) {
                                val firstColumnShifted = MathUtils.wrap(state.firstColumn, width, 1, width)
                                state.firstColumn = firstColumnShifted
                                val secondColumnShifted = MathUtils.wrap(secondColumn, width, 1, width)
                                state.secondColumn = secondColumnShifted
                                val target = state.index
                                result[target] = alphabet[firstRow * width + firstColumnShifted]
                                result[target + 1] = alphabet[secondRow * width + secondColumnShifted]
                            } else {
                                val secondIndex = secondRow * width + state.firstColumn
                                val target = state.index
                                result[target] = alphabet[firstRow * width + secondColumn]
                                result[target + 1] = alphabet[secondIndex]
                            }
                        }
                    }
                    state.index += 2
                }
            }
            // Every output char, including the unpaired last char and doubled pairs, is XORed with
            // 0x359a at the end.
            for (i in 0 until length) {
                result[i] = (result[i].code xor 0x359a).toChar()
            }
            return String(result)
        }

        private fun installHook(high: Long, low: Long) {
            // high's upper half is XORed with low's lower half. For example, high 1 and low 2 give
            // 0x200000001.
            val combined = high xor (low shl 32)
            // This static StateRegistry field is the receiver for the first reflective call below.
            val instance = StateRegistry::class.java.getField("").get(null)
            unwrapping {
                // Builds a 15-byte method name: the first byte is 65, and each later byte adds the
                // next hookNameBytes entry plus 6, starting at entry 4. This name is then called
                // on the receiver with 903.
                var tableIndex = 4
                var value = 65
                val bytes = ByteArray(15)
                val table = hookNameBytes
                var position = 0
                while (true) {
                    bytes[position] = value.toByte()
                    if (position == 14) {
                        break
                    }
                    position++
                    value = value + table[tableIndex] + 6
                    tableIndex++
                }
                val name = String(bytes, Charsets.ISO_8859_1)
                val method = StateRegistry::class.java.getMethod(name, Int::class.javaPrimitiveType)
                method.isAccessible = true
                method.invoke(instance, 903)
            }
            val target = StateRegistry::class.java.getField("").get(null)
            unwrapping {
                // The conversion is a static method on java.lang.Long taking a primitive long; its
                // name is decoded by decodePairs with a length of 7 plus the group of packed
                // position 0.
                val conversionKey = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 107).toByte()
                val conversionLength = ExpandableListView.getPackedPositionGroup(0L) + 7
                val conversionName = decodePairs("", conversionKey, conversionLength).intern()
                val conversion = Long::class.javaObjectType.getMethod(conversionName, Long::class.javaPrimitiveType)
                conversion.isAccessible = true
                // The converted value is passed on as the boxed Long argument of the hook.
                val converted = conversion.invoke(null, combined)
                // The key and length for the hook's name come from platform values: 3 minus the
                // sign of the global-action timeout, and 25 plus the axis for an empty label.
                val hookKey = (3 - ViewConfiguration.getGlobalActionKeyTimeout().sign).toByte()
                val hookLength = MotionEvent.axisFromString("") + 25
                val hookName = decodePairs("", hookKey, hookLength).intern()
                val intType = Int::class.javaPrimitiveType
                // Static target, since invoke gets a null receiver, with parameters StateRegistry,
                // int, Long, boolean, int and Object, which match the argument order used below.
                val hook = StateRegistry::class.java.getMethod(
                    hookName,
                    StateRegistry::class.java,
                    intType,
                    Long::class.javaObjectType,
                    Boolean::class.javaPrimitiveType,
                    intType,
                    Any::class.java
                )
                hook.isAccessible = true
                hook.invoke(null, target, 203, converted, false, 4, null)
            }
        }
    }
}
