/*
 * Wraps log.nativeEncrypt as a two-argument Kotlin function, so that log.encryptChunked can hand
 * each chunk and its mode to the native encryptor. invoke casts the arguments and calls
 * callNativeEncrypt, which passes them with the bound receiver to log.nativeEncrypt and from there
 * to log.setAnalyses. When the companion object initialises, it builds the reference's name and
 * signature with decodeString. decodeString maps a char table through reflective Methods,
 * transforms flagged characters, then rotates, reverses and shifts. Its fields are static, shared
 * by all instances, and the counters are used only by parity checks.
 */
package com.zenmebex.internal

import android.graphics.PointF
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 2 and the log class as owner describe the reference to Kotlin's reflection. target is the
 * receiver that callNativeEncrypt casts back to log.
 */
internal class NativeEncryptFunction(target: Any?) : FunctionReferenceImpl(
    2,
    target,
    log::class.java,
    decodeInterned(intArrayOf(), true, ""),
    decodeInterned(intArrayOf(), true, ""),
    0
), Function2<Any?, Any?, Any?> {

    /**
     * counter starts odd, and it is only ever set to keyOffset plus an odd constant, while
     * keyOffset is only ever set to counter plus an odd constant. So counter stays odd and
     * keyOffset stays even. On the first call, keyOffset becomes 56, callNativeEncrypt leaves
     * counter at 39, and keyOffset ends at 80.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        keyOffset = (counter + 55) % 128
        val result = callNativeEncrypt(p1 as ByteArray, (p2 as Number).toInt())
        keyOffset = (counter + 41) % 128
        return result
    }

    /**
     * keyOffset is even, so counterValue is odd and the single nativeEncrypt call further down
     * supplies the result.
     */
    private fun callNativeEncrypt(data: ByteArray, key: Int): ByteArray {
        val counterValue = keyOffset + 63
        counter = counterValue % 128
        if (counterValue % 2 == 0) {
            log.nativeEncrypt(receiver as log, data, key)
            throw NullPointerException()
        }
        val result = log.nativeEncrypt(receiver as log, data, key)
        counter = (keyOffset + 111) % 128
        return result
    }

    companion object {
        private var stringBytesA: ByteArray? = null
        private var stringOffsetB = 0
        /**
         * Only init assigns stateA, so it stays 0. Each parity check in decodeString adds an odd
         * constant to it and therefore always takes the odd branch.
         */
        private var stateA = 0
        private var stateB = 0
        private var keyOffset = 0
        private var counter = 0
        private var charTable: CharArray? = null

        init {
            initStringBytes()
            stateA = 0
            stateB = 1
            keyOffset = 0
            counter = 1
            charTable = charArrayOf()
        }

        private fun decodeInterned(layout: IntArray, reverse: Boolean, flagText: String?): String {
            val out = arrayOfNulls<Any>(1)
            decodeString(layout, reverse, flagText, out)
            return (out[0] as String).intern()
        }

        // Decodes a string from the char table; layout holds start, length, shift and rotation.
        private fun decodeString(layout: IntArray, reverse: Boolean, flagText: String?, out: Array<Any?>) {
            // stateA is 0, so counterValue is 113 and the else-if branch runs. ISO-8859-1 maps
            // each char to one byte, so flags[i] lines up with character i of flagText. A flag
            // text shorter than length throws when it is indexed.
            var flagSource: Any? = flagText
            val counterValue = stateA + 113
            stateB = counterValue % 128
            if (counterValue % 2 == 0) {
                val unused = 50 / 0
                if (flagText != null) {
                    flagSource = (flagText as java.lang.String).getBytes("ISO-8859-1")
                }
            } else if (flagText != null) {
                flagSource = (flagText as java.lang.String).getBytes("ISO-8859-1")
            }
            val flags = flagSource as ByteArray?
            val cursor = DecodeState()
            val start = layout[0]
            val length = layout[1]
            val shift = layout[2]
            val rotation = layout[3]
            var table = charTable
            val intType = Int::class.java
            // Every table character is mapped before slicing, which costs one reflective call per
            // table entry on each decode.
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                for (position in 0 until size) {
                    val value = table[position]
                    val decodedChar: Char
                    try {
                        val args = arrayOf<Any?>(value.code)
                        var method = MethodCache.lookup(-566781101)
                        // On a miss, the resolve arguments come from touch slop, maximum fling
                        // velocity and an empty-text search, together with id -970962684.
                        // NativeDecryptFunction uses the same id for this step.
                        if (method == null) {
                            val slopOffset = 639 - (ViewConfiguration.getTouchSlop() shr 8)
                            val flingChar = (36998 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
                            val indexOffset = 41 - TextUtils.indexOf("", '0', 0)
                            val zero: Byte = 0
                            val alsoZero = zero
                            method = MethodCache.resolve(slopOffset, flingChar, indexOffset, -970962684, false,
                                decodeName(zero, alsoZero, (alsoZero + 1).toByte()), arrayOf<Class<*>>(intType))
                        }
                        decodedChar = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Rethrowing the cause reports the callee's own exception instead of the
                        // reflective wrapper.
                        throw e.cause ?: e
                    }
                    decoded[position] = decodedChar
                }
                table = decoded
            }
            var chars = CharArray(length)
            System.arraycopy(table, start, chars, 0, length)
            // There is no parity check here. Decoding always starts at index 0, with the zero
            // character as previous.
            if (flags != null) {
                val result = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                while (true) {
                    val position = cursor.index
                    if (position >= length) {
                        chars = result
                        break
                    }
                    // A flag byte of 1 selects Method 2057678190; any other value selects Method
                    // 1501810157. Both receive the current and previous characters.
                    if (flags[position].toInt() == 1) {
                        val current = chars[position]
                        val decodedChar: Char
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method = MethodCache.lookup(2057678190)
                            if (method == null) {
                                val cacheOffset = 811 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                                val cacheChar = (13865 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar()
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val fractionOffset = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 41
                                val zero: Byte = 0
                                val alsoZero = zero
                                method = MethodCache.resolve(cacheOffset, cacheChar, fractionOffset, 1655865145, false,
                                    decodeName(zero, alsoZero, alsoZero), arrayOf<Class<*>>(intType, intType))
                            }
                            decodedChar = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result[position] = decodedChar
                    } else {
                        val current = chars[position]
                        val decodedChar: Char
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method = MethodCache.lookup(1501810157)
                            if (method == null) {
                                val pointLength = PointF.length(0.0f, 0.0f)
                                method = MethodCache.resolve(
                                    269 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                                    (Process.myTid() shr 22).toChar(),
                                    33 - View.combineMeasuredStates(0, 0), 1100226490, false, "",
                                    arrayOf<Class<*>>(intType, intType))
                            }
                            decodedChar = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result[position] = decodedChar
                    }
                    // The next step is chained to the transformed character, not to the original.
                    previous = result[cursor.index]
                    // cursor.index is not changed elsewhere in this loop, so the loop advances
                    // only through this Method, which receives the cursor twice.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = MethodCache.lookup(-1387387101)
                        if (method == null) {
                            val fadingOffset = 1896 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                            val jumpChar = ((ViewConfiguration.getJumpTapTimeout() shr 16) + 12158).toChar()
                            val sizeOffset = View.MeasureSpec.getSize(0) + 51
                            val zero: Byte = 0
                            val alsoZero = zero
                            method = MethodCache.resolve(fadingOffset, jumpChar, sizeOffset, -1252395660, false,
                                decodeName(zero, alsoZero, (alsoZero + 2).toByte()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Always rotates left by rotation. With length 4 and rotation 1, "wxyz" becomes
            // "xyzw". A rotation above length makes split negative, and arraycopy then throws.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (true) {
                    var position = cursor.index
                    if (position >= length) {
                        break
                    }
                    // loopCounter is always 121, which is odd, so each pass copies the mirrored
                    // character and advances by one.
                    val loopCounter = stateA + 121
                    stateB = loopCounter % 128
                    if (loopCounter % 2 == 0) {
                        reversed[position] = chars[(length * position) ushr 1]
                        position %= 0
                    } else {
                        reversed[position] = chars[length - position - 1]
                        position++
                    }
                    cursor.index = position
                }
                chars = reversed
            }
            if (shift > 0) {
                cursor.index = 0
                while (true) {
                    var position = cursor.index
                    if (position >= length) {
                        break
                    }
                    // loopCounter is always 33, which is odd, so each pass subtracts layout[2] and
                    // advances. With shift 2, the code 67 becomes 65.
                    val loopCounter = stateA + 33
                    stateB = loopCounter % 128
                    if (loopCounter % 2 == 0) {
                        chars[position] = (chars[position].code ushr layout[5]).toChar()
                    } else {
                        chars[position] = (chars[position].code - layout[2]).toChar()
                        position++
                    }
                    cursor.index = position
                }
            }
            out[0] = String(chars)
        }

        /**
         * The parameter order differs from the helper of the same name in NativeDecryptFunction:
         * the value seed comes last here. The result has lengthSeed*3+1 bytes. The first is
         * valueSeed+109, and each later byte subtracts the next stringBytesA entry, read from
         * index 4 - 2*offsetSeed on. All three calls pass 0 for offsetSeed and lengthSeed, so each
         * name is one byte and the table is never read.
         */
        private fun decodeName(offsetSeed: Byte, lengthSeed: Byte, valueSeed: Byte): String {
            var value = valueSeed + 109
            val bytes = stringBytesA
            var position = 3 - offsetSeed * 2
            val last = lengthSeed * 3
            val result = ByteArray(last + 1)
            var index: Int
            if (bytes == null) {
                value = -value + last
                index = 0
            } else {
                index = 0
            }
            while (true) {
                position++
                result[index] = value.toByte()
                if (index == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                val next = bytes!![position]
                index++
                value = -next + value
            }
        }

        /**
         * Called from the companion init to fill the table that decodeName reads.
         */
        @JvmStatic
        fun initStringBytes() {
            stringBytesA = byteArrayOf()
            stringOffsetB = 67
        }
    }
}
