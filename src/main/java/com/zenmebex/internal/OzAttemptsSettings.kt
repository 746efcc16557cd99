/*
 * Holds a key with an optional value and timestamp as an immutable data class, and overrides
 * equality, hashing and text form by hand. Each overridden method also advances the counters
 * mediaState and instantState kept in the companion object, so calls on any instance change state
 * that every other instance sees. toString builds its text from pieces made by decode. decode
 * rebuilds characters from a char table through static methods found at run time via MethodCache,
 * using method names that methodName assembles from encodedBytes. The companion's init runs
 * initTables first and then resets the counters, so the tables are set before decode or methodName
 * can run.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Two settings are equal only when key, value and timestamp are each equal, with null matching
 * null.
 */
data class OzAttemptsSettings(
    val key: String,
    val value: String? = null,
    val timestamp: Long? = null
) {
    // The access token; `value` holds the refresh token and `timestamp` its expiry.
    fun getAccessToken(): String = key
    /**
     * Returns the same string as getAccessToken, which is key itself.
     */
    fun identifier() = getAccessToken()

    override fun equals(other: Any?): Boolean {
        // The step moves mediaState forward by 85 modulo 128; with mediaState 0 the step is 85,
        // instantState becomes 85, and the odd step passes the parity check.
        val step = mediaState + 85
        var state = step % 128
        instantState = state
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        // Identity is tested before the type check, so comparing an instance with itself returns
        // true without reading any field.
        if (this === other) {
            state += 77
            mediaState = state % 128
            return true
        }
        // A null argument also fails the is-check, so it gives false.
        if (other !is OzAttemptsSettings) {
            return false
        }
        val settings = other
        // Kotlin's == is null-safe, so two null values or two null timestamps count as equal.
        if (this.key != settings.key) {
            mediaState = (instantState + 107) % 128
            return false
        }
        if (this.value != settings.value) {
            return false
        }
        if (this.timestamp != settings.timestamp) {
            return false
        }
        instantState = (mediaState + 5) % 128
        return true
    }

    /**
     * On the even-step branch the result is the usual 31-multiplier form: with key hash k, value
     * hash v and timestamp hash t it returns (k*31 + v)*31 + t, using 0 for a null value or
     * timestamp.
     */
    override fun hashCode(): Int {
        val step = instantState + 113
        mediaState = step % 128
        val key: Int
        val value: Int
        // An Int shift uses only the low five bits of its count, so shl 127 shifts by 31 places
        // and keeps just the lowest bit of the key hash.
        if (step % 2 != 0) {
            key = this.key.hashCode() shl 127
            value = if (this.value != null) this.value.hashCode() else 0
        } else {
            key = this.key.hashCode() * 31
            value = if (this.value != null) this.value.hashCode() else 0
        }
        val dx = (key + value) * 31
        val ts: Int
        // A present timestamp uses Long.hashCode, which xors the high and low 32 bits together.
        if (this.timestamp == null) {
            mediaState = (instantState + 67) % 128
            ts = 0
        } else {
            ts = this.timestamp.hashCode()
        }
        val result = dx + ts
        val check = instantState + 7
        mediaState = check % 128
        if (check % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * The text runs prefix, key, separator, value, a second separator, then timestamp, and each
     * fixed piece comes from decode and is interned. A null value or timestamp prints as null
     * through string concatenation.
     */
    override fun toString(): String {
        val prefixOut = arrayOfNulls<Any>(1)
        decode(intArrayOf(), true, "", prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val key = this.key
        val separatorOut = arrayOfNulls<Any>(1)
        decode(intArrayOf(), false, "", separatorOut)
        val separator = (separatorOut[0] as String).intern()
        val value = this.value
        val suffixOut = arrayOfNulls<Any>(1)
        decode(intArrayOf(), false, "", suffixOut)
        val result = prefix + key + separator + value + (suffixOut[0] as String).intern() + timestamp + ""
        instantState = (mediaState + 21) % 128
        return result
    }

    /**
     * Holds the byte and char tables read by decode and methodName, plus counters that the
     * instance methods advance.
     */
    companion object {
        private var encodedBytes: ByteArray? = null
        private var keyIndex: Int = 0
        private var decodeStep: Int = 0
        private var decodeRound: Int = 1
        /**
         * Each update reduces these counters and decodeStep and decodeRound modulo 128, so they
         * stay within 0..127.
         */
        private var mediaState: Int = 0
        private var instantState: Int = 1
        private var charTable: CharArray? = null

        /**
         * charTable is assigned after initTables returns, so an empty array is its value once init
         * finishes.
         */
        init {
            initTables()
            decodeStep = 0
            decodeRound = 1
            mediaState = 0
            instantState = 1
            charTable = CharArray(0)
        }

        /**
         * Rebuilds a protected string from the char table, applying an optional mask,
         * a rotation, a reversal and a shift, and stores it in [out].
         */
        private fun decode(params: IntArray, reverse: Boolean, mask: String?, out: Array<Any?>) {
            // maskBytes stays null when no mask is given, which skips the whole mixing pass below.
            // A given mask is read as one ISO-8859-1 byte per character.
            var maskBytes: ByteArray? = null
            if (mask != null) {
                val step = decodeStep + 1
                decodeRound = step % 128
                if (step % 2 == 0) {
                    mask.toByteArray(Charsets.ISO_8859_1)
                    throw NullPointerException()
                }
                maskBytes = mask.toByteArray(Charsets.ISO_8859_1)
            }
            val cursor = DecodeState()
            // params holds, in order, the start index into the table, the output length, the shift
            // and the rotation, so it needs at least four entries.
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            val intClass = Integer.TYPE
            // Each table char is passed to a one-argument static method. MethodCache.lookup is
            // tried first by id, and resolve is called only when lookup returns null.
            if (table != null) {
                val converted = CharArray(table.size)
                for (i in converted.indices) {
                    val current = table[i]
                    val decoded = try {
                        val args = arrayOf<Any?>(current.code)
                        var method = MethodCache.lookup(-566781101)
                        if (method == null) {
                            val offset = 639 - TextUtils.getOffsetBefore("", 0)
                            val seed = (Color.blue(0) + 36998).toChar()
                            val size = (ViewConfiguration.getTapTimeout() shr 16) + 42
                            val b = encodedBytes!![1]
                            val b1 = b
                            method = MethodCache.resolve(
                                offset, seed, size, -970962684, false,
                                methodName((b - 1).toByte().toInt(), b1.toInt(), (b1 - 1).toByte()),
                                arrayOf<Class<*>>(intClass)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Errors from the reflective call are rethrown as their cause when they
                        // have one, so callers see the underlying exception and not the wrapper.
                        throw e.cause ?: e
                    }
                    converted[i] = decoded
                }
                table = converted
            }
            var chars = CharArray(length)
            // Copies length chars starting at start; if start + length runs past the end of the
            // table, an ArrayIndexOutOfBoundsException is thrown.
            System.arraycopy(table, start, chars, 0, length)
            // Mixing passes each char, together with the previous output char, to one of two
            // two-argument methods chosen per index by the mask byte. previous starts as the zero
            // char, so the first char is mixed with 0.
            if (maskBytes != null) {
                val mixed = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = cursor.index
                    if (index >= length) {
                        break
                    }
                    val step = decodeRound + 39
                    decodeStep = step % 128
                    // Which mask byte picks the first method depends on counter parity: on an odd
                    // step it is a byte of 0, on an even step a byte of 1.
                    if (if (step % 2 != 0) maskBytes[index].toInt() == 0 else maskBytes[index].toInt() == 1) {
                        val current = chars[index]
                        val decoded = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method = MethodCache.lookup(2057678190)
                            if (method == null) {
                                val offset = ExpandableListView.getPackedPositionChild(0L) + 812
                                val minVolume = AudioTrack.getMinVolume()
                                val seed = (13865 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar()
                                val size = Color.blue(0) + 41
                                val b = (encodedBytes!![1] - 1).toByte()
                                val b1 = (b + 2).toByte()
                                method = MethodCache.resolve(
                                    offset, seed, size, 1655865145, false,
                                    methodName(b.toInt(), b1.toInt(), (b1 - 2).toByte()),
                                    arrayOf<Class<*>>(intClass, intClass)
                                )
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixed[index] = decoded
                    } else {
                        val current = chars[index]
                        val decoded = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method = MethodCache.lookup(1501810157)
                            if (method == null) {
                                val offset = (KeyEvent.getMaxKeyCode() shr 16) + 269
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                method = MethodCache.resolve(
                                    offset,
                                    ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1).toChar(),
                                    TextUtils.indexOf("", '0', 0, 0) + 34, 1100226490, false, "",
                                    arrayOf<Class<*>>(intClass, intClass)
                                )
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixed[index] = decoded
                    }
                    // previous is read from the output just written, so each char depends on the
                    // result for the char before it.
                    previous = mixed[cursor.index]
                    // The cursor is passed to a resolved method as both arguments. This loop never
                    // increments the index itself, so it moves forward only through that call.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = MethodCache.lookup(-1387387101)
                        if (method == null) {
                            val offset = 1896 - KeyEvent.keyCodeFromString("")
                            val seed = (12157 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                            val size = ImageFormat.getBitsPerPixel(0) + 52
                            val b = (encodedBytes!![1] - 1).toByte()
                            val b1 = b
                            method = MethodCache.resolve(
                                offset, seed, size, -1252395660, false,
                                methodName(b.toInt(), b1.toInt(), b1),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodeStep = (decodeRound + 1) % 128
                }
                chars = mixed
            }
            // Moves the first rotation chars to the end: with length 5 and rotation 2, "abcde"
            // becomes "cdeab". A rotation larger than length makes tail negative and the copy
            // throws.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val tail = length - rotation
                System.arraycopy(copy, 0, chars, tail, rotation)
                System.arraycopy(copy, rotation, chars, 0, tail)
            }
            // On the odd-step branch reversed[i] takes chars[length - 1 - i], so "cdeab" becomes
            // "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (true) {
                    var index = cursor.index
                    if (index >= length) {
                        break
                    }
                    val step = decodeStep + 15
                    decodeRound = step % 128
                    if (step % 2 == 0) {
                        reversed[index] = chars[length / index / 0]
                    } else {
                        reversed[index] = chars[length - index - 1]
                        index++
                    }
                    cursor.index = index
                }
                chars = reversed
            }
            // Lowers every char by the shift value; with shift 3, 'd' becomes 'a'.
            if (shift > 0) {
                cursor.index = 0
                while (true) {
                    var index = cursor.index
                    if (index >= length) {
                        break
                    }
                    chars[index] = chars[index] - params[2]
                    index++
                    cursor.index = index
                }
            }
            // The result is stored in out[0] and not returned, so callers pass a one-slot array
            // and cast that slot to String.
            out[0] = String(chars)
        }

        /** Builds a reflective method name from the encoded byte table. */
        private fun methodName(count: Int, base: Int, offset: Byte): String {
            var value = 111 - base
            val bytes = encodedBytes
            val last = count * 3
            var position = 4 - offset * 4
            val result = ByteArray(last + 1)
            var next: Int
            var delta: Int
            if (bytes == null) {
                delta = last
                value = position
                next = 0
            } else {
                result[0] = value.toByte()
                next = 1
                // When count is 0, the single starting byte is returned right away.
                if (last == 0) {
                    return String(result, Charsets.ISO_8859_1)
                }
                delta = bytes[position].toInt()
            }
            while (true) {
                position++
                value -= delta
                val current = next
                result[current] = value.toByte()
                next = current + 1
                // The check comes before the next table read, so after the first read before the
                // loop the table is read last times in all.
                if (current == last) {
                    break
                }
                delta = bytes!![position].toInt()
            }
            return String(result, Charsets.ISO_8859_1)
        }

        @JvmStatic
        fun initTables() {
            encodedBytes = byteArrayOf()
            keyIndex = 69
        }
    }
}
