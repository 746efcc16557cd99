/*
 * Holds an optional min and max of any type T, read by Gson under the SerializedName keys, and
 * gives equality, hashing and a text form over them. equals, hashCode and toString also step the
 * file-level counters stateRun and stateIndex, and equals and toString throw NullPointerException
 * depending on those counters' parity, so what a call does depends on the calls made before it.
 * toString gets two labels from decodeChars, which takes a run of encodedChars and turns each char
 * through three helpers found by MethodCache and invoked by reflection. It then joins the labels
 * with min, max and a closing parenthesis.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * As top-level properties these counters are shared by every ValueRange instance, whatever T is.
 */
private var stateRun = 1
private var stateIndex: Int = 0

/**
 * Both fields default to null, so a JSON key that is absent leaves the matching field null.
 */
internal data class ValueRange<T>(
    @field:SerializedName("min")
    private val min: T? = null,
    @field:SerializedName("max")
    private val max: T? = null
) {

    /**
     * From the starting stateRun of 1, step is 58, which is even, so no exception is thrown and
     * stateIndex becomes 58.
     */
    override fun equals(other: Any?): Boolean {
        val step = stateRun + 57
        var counter = step % 128
        stateIndex = counter
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        // For a same-reference call after that start, stateRun becomes (58 + 73) % 128 = 3.
        if (this === other) {
            counter += 73
            stateRun = counter % 128
            return true
        }
        if (other !is ValueRange<*>) {
            return false
        }
        val that = other
        // The == comparison calls equals on a non-null min and treats two nulls as equal; max is
        // compared the same way.
        if (min == that.min) {
            return max == that.max
        }
        // With stateRun at 1, stateIndex becomes 32 and next becomes 121, which is odd, so the
        // mismatch returns false rather than throwing.
        stateIndex = (stateRun + 31) % 128
        val next = stateIndex + 89
        stateRun = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return false
    }

    /**
     * Combines as min * 31 + max, with a null field counting as 0; for Int values min = 1 and max
     * = 2 the result is 33.
     */
    override fun hashCode(): Int {
        var counter = (stateIndex + 5) % 128
        stateRun = counter
        val minHash = if (min == null) {
            counter += 75
            stateIndex = counter % 128
            0
        } else {
            min.hashCode()
        }
        return minHash * 31 + (max?.hashCode() ?: 0)
    }

    /**
     * The prefix label covers encodedChars from 0 for 10 chars and the separator covers them from
     * 10 for 6 chars, given the platform values traced below.
     */
    override fun toString(): String {
        // A thread priority plus 20 lies in 0..39, so shifting right by 6 gives an offset of 0.
        val prefixOffset = (Process.getThreadPriority(0) + 20) shr 6
        // Any default scroll delay below 65536 shifts down to 0, which leaves a length of 10.
        val prefixLength = 10 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        // indexOf returns -1 for an empty string, so the key is the char with code 0.
        val prefixKey = (TextUtils.indexOf("", '0', 0) + 1).toChar()
        val prefixOut = arrayOfNulls<Any>(1)
        decodeChars(prefixOffset, prefixLength, prefixKey, prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val minText = min.toString()
        val complexToFloat = TypedValue.complexToFloat(0)
        // complexToFloat(0) is 0.0, so the sign term is 0 and the offset is 10; a key-repeat delay
        // below 65536 then gives a length of 6.
        val separatorOffset = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 10
        val separatorLength = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 6
        // A minimum fling velocity below 65536 shifts to 0, which leaves the key char at code
        // 52623.
        val separatorKey = (52623 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
        val separatorOut = arrayOfNulls<Any>(1)
        decodeChars(separatorOffset, separatorLength, separatorKey, separatorOut)
        // A null min or max is printed as "null".
        val result = prefix + minText + (separatorOut[0] as String).intern() + max + ")"
        // The string is returned only when stateIndex + 27 is odd.
        val counter = stateIndex + 27
        stateRun = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    companion object {

        private var dataBytes: ByteArray? = byteArrayOf()
        private var dataSeed = 119
        private var decodeCounter = 0
        private var decodeStep = 1
        /**
         * Read by decodeChars at offset + index, so the offsets and lengths passed in must stay
         * inside this array.
         */
        private var encodedChars = charArrayOf()
        /**
         * Passed as the third argument to the second per-char helper, next to the char index.
         */
        private var seedLong = 5877441448138850022L

        // Decodes [length] chars of [encodedChars] starting at [offset], using reflectively resolved helpers.
        @JvmStatic
        private fun decodeChars(offset: Int, length: Int, xorKey: Char, out: Array<Any?>) {
            // The cursor position drives both loops and is handed to the third helper, which is
            // the only thing that moves it forward.
            val cursor = DecodeState()
            // Holds one Long per output char between the two passes.
            val block = LongArray(length)
            cursor.position = 0
            decodeCounter = (decodeStep + 3) % 128
            while (cursor.position < length) {
                val index = cursor.position
                val encoded = encodedChars[offset + index]
                // The first helper takes the char code as an int and returns a Long.
                val widened = try {
                    val args = arrayOf<Any?>(encoded.code)
                    var method = MethodCache.lookup(-642075941)
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val nameByte = dataBytes!![1]
                        val nameLength = (nameByte - 1).toByte()
                        method = MethodCache.resolve(
                            TextUtils.indexOf("", "", 0, 0) + 1398,
                            (1 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar(),
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 75,
                            -1045602164,
                            false,
                            decodeString(nameLength.toShort(), nameLength, nameByte.toShort()),
                            arrayOf<Class<*>?>(Int::class.javaPrimitiveType)
                        )
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The second helper takes the widened value, the char index as a long, seedLong
                // and the key's char code, and returns the Long stored for this position.
                val value = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = xorKey.code
                    args[2] = seedLong
                    args[1] = index.toLong()
                    args[0] = widened
                    var method = MethodCache.lookup(-1880922990)
                    if (method == null) {
                        val nameByte = (dataBytes!![1] - 1).toByte()
                        val longType = Long::class.javaPrimitiveType
                        method = MethodCache.resolve(
                            3486 - Color.argb(0, 0, 0, 0),
                            (14996 - (Process.myPid() shr 22)).toChar(),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 50,
                            -1745570107,
                            false,
                            decodeString(nameByte.toShort(), nameByte, nameByte.toShort()),
                            arrayOf<Class<*>?>(longType, longType, longType, Int::class.javaPrimitiveType)
                        )
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[index] = value
                // Nothing else in this loop changes cursor.position, so the loop ends only because
                // this call advances it.
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    var method = MethodCache.lookup(-425826183)
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val nameByte = (dataBytes!![1] - 1).toByte()
                        method = MethodCache.resolve(
                            2674 - Color.argb(0, 0, 0, 0),
                            (45171 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                            46 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            -24528338,
                            false,
                            decodeString(nameByte.toShort(), nameByte, (nameByte + 2).toByte().toShort()),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decodeStep = (decodeCounter + 17) % 128
            }
            // The second pass narrows each stored Long to Int and then to Char, keeping its low 16
            // bits.
            val chars = CharArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                val index = cursor.position
                decodeCounter = (decodeStep + 43) % 128
                // decodeCounter here only feeds the modulo-128 bookkeeping and does not affect the
                // chars.
                chars[index] = block[index].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    var method = MethodCache.lookup(-425826183)
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val uptime = SystemClock.uptimeMillis()
                        val nameByte = (dataBytes!![1] - 1).toByte()
                        method = MethodCache.resolve(
                            2673 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                            ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 45169).toChar(),
                            45 - TextUtils.lastIndexOf("", '0', 0, 0),
                            -24528338,
                            false,
                            decodeString(nameByte.toShort(), nameByte, (nameByte + 2).toByte().toShort()),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The caller reads this slot and casts it to String.
            out[0] = String(chars)
        }

        /**
         * Writes 1 - 4 * length bytes, so only a length of zero or less gives a usable size:
         * length 0 gives the single byte 99 - base, and length -1 gives five bytes, each after the
         * first adding the next dataBytes entry from offset * 4 + 4.
         */
        @JvmStatic
        private fun decodeString(length: Short, offset: Byte, base: Short): String {
            var value = 99 - base
            val data = dataBytes
            var index = offset * 4 + 4
            val scaled = length * 4
            // The buffer's last index equals last, so the loop fills it exactly before returning.
            val buffer = ByteArray(1 - scaled)
            val last = 0 - scaled
            var position = 0
            // With no data the start value becomes index + last, and the loop can finish only if
            // last is 0, since any further step dereferences data with !!.
            if (data == null) {
                val next = index + 1
                value = index + last
                index = next
            }
            while (true) {
                buffer[position] = value.toByte()
                if (position == last) {
                    // Each byte becomes the char with the same low eight bits.
                    return String(CharArray(buffer.size) { (buffer[it].toInt() and 0xff).toChar() })
                }
                // Adds the next signed dataBytes entry to the running value, and each stored byte
                // keeps only its low eight bits.
                val delta = data!![index]
                position++
                index++
                value += delta
            }
        }
    }
}
