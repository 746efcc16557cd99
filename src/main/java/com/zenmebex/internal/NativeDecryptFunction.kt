/*
 * Adapts the native byte-array decryption in log to a two-argument Kotlin function, so that log's
 * chunking helpers can call it once per chunk. invoke casts the arguments and passes them to
 * dispatchDecrypt. dispatchDecrypt packs them with the bound receiver and sends them through
 * log.dispatchReflective, which ends in log.decryptByteArray. When the companion object
 * initialises, it builds the reference's name and signature with decodeString, which sends each
 * character through Method objects fetched from MethodCache. All companion fields are static and
 * shared by every instance, and the counter fields are used only by parity checks.
 */
package com.zenmebex.internal

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 2 and the log class as owner describe this reference to Kotlin's reflection. target
 * becomes the bound receiver, which dispatchDecrypt later casts back to log.
 */
internal class NativeDecryptFunction(target: Any?) : FunctionReferenceImpl(
    2,
    target,
    log::class.java,
    decodeInterned(intArrayOf(), false, ""),
    decodeInterned(intArrayOf(), true, ""),
    0
), Function2<Any?, Any?, Any?> {

    /**
     * Both casts throw ClassCastException on other types, so callers must pass a ByteArray and a
     * Number. log.splitAndProcess and log.processInChunks pass the chunk and its Int mode.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // keyOffset is assigned only in the companion init, so counter is set to the fixed values
        // 79 here and 27 after the call. Neither value affects the decrypted bytes.
        counter = (keyOffset + 79) % 128
        val result = dispatchDecrypt(p1 as ByteArray, (p2 as Number).toInt())
        counter = (keyOffset + 27) % 128
        return result
    }

    /**
     * Packs receiver, data and key into the [log, ByteArray, Number] shape that log.invokeDecrypt
     * unpacks. It passes the same key pair, -664580428 and 664580428, that
     * log.accessDecryptByteArray uses, together with the thread id, thread priority, uptime and a
     * RuntimeNoise sample.
     */
    private fun dispatchDecrypt(data: ByteArray, key: Int): ByteArray {
        counter = (keyOffset + 109) % 128
        val args = arrayOf<Any?>(receiver as log, data, key)
        val clock = SystemClock.uptimeMillis().toInt()
        val result = log.dispatchReflective(-664580428, RuntimeNoise.sample(), Thread.currentThread().id.toInt(),
            Thread.currentThread().priority, 664580428, args, clock) as ByteArray
        // keyOffset stays 0, so counterValue is always 71. That is odd, so the decrypted result is
        // returned.
        val counterValue = keyOffset + 71
        counter = counterValue % 128
        if (counterValue % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    companion object {
        /**
         * decodeName reads stringBytesA only when the requested name is longer than one byte.
         */
        private var stringBytesA: ByteArray? = null
        private var stringOffsetB = 0
        /**
         * stateA and stateB are only ever assigned by adding an odd constant to the other one.
         * Since stateA starts at 0, stateA stays even and stateB stays odd, so decodeString's
         * parity checks always take the same branch.
         */
        private var stateA = 0
        private var stateB = 0
        private var keyOffset = 0
        private var counter = 0
        /**
         * When charTable is non-null, each decoded string is sliced out of it after every table
         * character has been passed through a resolved Method.
         */
        private var charTable: CharArray? = null

        /**
         * Runs in the class initialiser, before any constructor evaluates decodeInterned, so the
         * table and counters are ready for the first decode.
         */
        init {
            initStringBytes()
            stateA = 0
            stateB = 1
            keyOffset = 0
            counter = 1
            charTable = charArrayOf()
        }

        /**
         * decodeString writes into a one-slot array. intern returns the canonical instance, so
         * equal decoded texts share one String.
         */
        private fun decodeInterned(layout: IntArray, reverse: Boolean, flagText: String?): String {
            val out = arrayOfNulls<Any>(1)
            decodeString(layout, reverse, flagText, out)
            return (out[0] as String).intern()
        }

        // Decodes a string from the char table; layout holds start, length, shift and rotation.
        private fun decodeString(layout: IntArray, reverse: Boolean, flagText: String?, out: Array<Any?>) {
            val flags: ByteArray? = if (flagText != null) (flagText as java.lang.String).getBytes("") else null
            val cursor = DecodeState()
            val start = layout[0]
            val length = layout[1]
            val shift = layout[2]
            val rotation = layout[3]
            // The whole table is mapped before slicing. A table of n characters therefore costs n
            // reflective calls for every decoded string, even when length is small.
            var table = charTable
            val intType = Int::class.java
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                for (position in 0 until size) {
                    val value = table[position]
                    val decodedChar: Char
                    try {
                        val args = arrayOf<Any?>(value.code)
                        // lookup is tried first. Only when it returns null are the resolve
                        // arguments computed, from uptime, minimum audio volume and key-repeat
                        // timeout, together with the id -970962684 and a one-byte name from
                        // decodeName.
                        var method = MethodCache.lookup(-566781101)
                        if (method == null) {
                            val uptime = SystemClock.uptimeMillis()
                            val uptimeOffset = 640 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
                            val minVolume = AudioTrack.getMinVolume()
                            val volumeChar = ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 36998).toChar()
                            val repeatOffset = 42 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                            val one: Byte = 1
                            val zero = (one - 1).toByte()
                            method = MethodCache.resolve(uptimeOffset, volumeChar, repeatOffset, -970962684, false,
                                decodeName(one, zero, zero.toShort()), arrayOf<Class<*>>(intType))
                        }
                        decodedChar = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[position] = decodedChar
                }
                table = decoded
            }
            var chars = CharArray(length)
            // Copies length characters starting at start. If start + length exceeds the table
            // size, arraycopy throws IndexOutOfBoundsException.
            System.arraycopy(table, start, chars, 0, length)
            // Each position is transformed by one of two two-argument Methods. The second argument
            // is the previously produced character, so every output character depends on all
            // earlier ones.
            if (flags != null) {
                val branchCounter = stateA + 53
                stateB = branchCounter % 128
                val result: CharArray
                var previous: Char
                // stateA is even, so branchCounter is odd and the else branch runs. Decoding
                // starts at index 0, with the zero character as previous.
                if (branchCounter % 2 == 0) {
                    result = CharArray(length)
                    cursor.index = 1
                    previous = '\u0001'
                } else {
                    result = CharArray(length)
                    cursor.index = 0
                    previous = '\u0000'
                }
                while (true) {
                    val position = cursor.index
                    if (position >= length) {
                        stateA = (stateB + 77) % 128
                        chars = result
                        break
                    }
                    stateB = (stateA + 85) % 128
                    // A flag byte equal to 1 selects Method 2057678190; any other value selects
                    // Method 1501810157.
                    if (flags[position].toInt() == 1) {
                        val current = chars[position]
                        val decodedChar: Char
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method = MethodCache.lookup(2057678190)
                            if (method == null) {
                                val tapOffset = 811 - (ViewConfiguration.getTapTimeout() shr 16)
                                val offsetChar = (TextUtils.getOffsetBefore("", 0) + 13865).toChar()
                                val pidOffset = 41 - (Process.myPid() shr 22)
                                val zero: Byte = 0
                                val alsoZero = zero
                                method = MethodCache.resolve(tapOffset, offsetChar, pidOffset, 1655865145, false,
                                    decodeName(zero, alsoZero, alsoZero.toShort()), arrayOf<Class<*>>(intType, intType))
                            }
                            decodedChar = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result[position] = decodedChar
                        stateB = (stateA + 1) % 128
                    } else {
                        val current = chars[position]
                        val decodedChar: Char
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method = MethodCache.lookup(1501810157)
                            if (method == null) {
                                val complexValue = TypedValue.complexToFloat(0)
                                method = MethodCache.resolve(
                                    269 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1),
                                    (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                                    33 - Drawable.resolveOpacity(0, 0), 1100226490, false, "",
                                    arrayOf<Class<*>>(intType, intType))
                            }
                            decodedChar = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result[position] = decodedChar
                    }
                    // previous is taken from result, the transformed output, not from the input
                    // chars.
                    previous = result[cursor.index]
                    // Nothing else in this loop changes cursor.index. The loop can therefore end
                    // only through this Method, which receives the same DecodeState in both
                    // argument slots.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = MethodCache.lookup(-1387387101)
                        if (method == null) {
                            val offsetBefore = TextUtils.getOffsetBefore("", 0) + 1896
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val degreesChar = ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 12158).toChar()
                            val sizeOffset = View.MeasureSpec.getSize(0) + 51
                            val two: Byte = 2
                            val zero = (two - 2).toByte()
                            method = MethodCache.resolve(offsetBefore, degreesChar, sizeOffset, -1252395660, false,
                                decodeName(two, zero, zero.toShort()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // stateA is even, so branchCounter is odd and the else branch rotates left by
            // rotation. For length 5 and rotation 2, "abcde" becomes "cdeab". A rotation larger
            // than length makes split negative, and arraycopy then throws.
            if (rotation > 0) {
                val branchCounter = stateA + 57
                stateB = branchCounter % 128
                if (branchCounter % 2 == 0) {
                    val copy = CharArray(length)
                    System.arraycopy(chars, 1, copy, 0, length)
                    System.arraycopy(copy, 1, chars, length * rotation, rotation)
                    System.arraycopy(copy, rotation, chars, 1, length + rotation)
                } else {
                    val copy = CharArray(length)
                    System.arraycopy(chars, 0, copy, 0, length)
                    val split = length - rotation
                    System.arraycopy(copy, 0, chars, split, rotation)
                    System.arraycopy(copy, rotation, chars, 0, split)
                }
            }
            // Mirrors the array around its middle, so "cdeab" becomes "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (true) {
                    var position = cursor.index
                    if (position >= length) {
                        break
                    }
                    reversed[position] = chars[length - position - 1]
                    position++
                    cursor.index = position
                }
                chars = reversed
            }
            // Subtracts layout[2] from each char code, so with shift 3 the code 100 becomes 97.
            // toChar keeps only the low 16 bits, so a negative difference wraps to a high code.
            if (shift > 0) {
                cursor.index = 0
                while (true) {
                    var position = cursor.index
                    if (position >= length) {
                        break
                    }
                    stateB = (stateA + 83) % 128
                    chars[position] = (chars[position].code - layout[2]).toChar()
                    position++
                    cursor.index = position
                }
            }
            // The steps always run in this order: table mapping, slice, flag transform, rotation,
            // reversal, shift. Reordering them changes the decoded text.
            val decodedText = String(chars)
            stateA = (stateB + 65) % 128
            out[0] = decodedText
        }

        /**
         * Builds an ISO-8859-1 string of lengthSeed*4+1 bytes. The first byte is valueSeed+109,
         * and each later byte adds the next stringBytesA entry, starting at index 4 -
         * 2*offsetSeed. Every call in this class passes lengthSeed 0, so the loop returns a single
         * byte before it reads the table.
         */
        private fun decodeName(valueSeed: Byte, offsetSeed: Byte, lengthSeed: Short): String {
            var value = valueSeed + 109
            val bytes = stringBytesA
            val length = lengthSeed * 4 + 1
            var position = 3 - offsetSeed * 2
            val result = ByteArray(length)
            var index: Int
            if (bytes == null) {
                value += length
                index = 0
            } else {
                index = 0
            }
            while (true) {
                position++
                val nextIndex = index + 1
                result[index] = value.toByte()
                if (nextIndex == length) {
                    return String(result, Charsets.ISO_8859_1)
                }
                value += bytes!![position]
                index = nextIndex
            }
        }

        /**
         * Fills the table that decodeName reads. The companion init calls it before the counters
         * are set.
         */
        @JvmStatic
        fun initStringBytes() {
            stringBytesA = byteArrayOf()
            stringOffsetB = 96
        }
    }
}
