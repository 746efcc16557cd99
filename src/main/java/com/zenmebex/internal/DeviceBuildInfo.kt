/*
 * Holds device build identifiers, the device uptime and whether NFC is present, with the JSON
 * names Gson uses set on the backing fields. hashCode folds all twelve fields, and toString pairs
 * each field with a label that one of two companion decoders returns through a one-element array.
 * decryptString cuts a slice from charPool and transforms it, while decryptChars mixes a run of
 * keyedChars with its index, charKey and a per-label key. Both call methods that MethodCache finds
 * by number, resolving names that decodeName builds from nameBytes and nameSeed, which the
 * companion init sets.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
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
import java.lang.reflect.Method
import com.google.gson.annotations.SerializedName

/**
 * As a data class it gets a generated equals over all twelve properties; the hashCode below is
 * written by hand and must keep covering the same fields.
 */
internal data class DeviceBuildInfo(
    @field:SerializedName("id") private val id: String,
    @field:SerializedName("model") private val model: String,
    @field:SerializedName("manufacturer") private val manufacturer: String,
    @field:SerializedName("name") private val name: String,
    @field:SerializedName("brand") private val brand: String,
    @field:SerializedName("product") private val product: String,
    @field:SerializedName("hardware") private val hardware: String,
    @field:SerializedName("board") private val board: String,
    @field:SerializedName("bootloader") private val bootloader: String,
    @field:SerializedName("fingerprint") private val fingerprint: String,
    @field:SerializedName("device_uptime") private val deviceUptime: Long,
    @field:SerializedName("has_nfc") private val hasNfc: Boolean,
) {

    /**
     * deviceUptime contributes Long.hashCode, its high half XOR its low half, and hasNfc
     * contributes 1 or 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = result * 31 + model.hashCode()
        result = result * 31 + manufacturer.hashCode()
        result = result * 31 + name.hashCode()
        result = result * 31 + brand.hashCode()
        result = result * 31 + product.hashCode()
        result = result * 31 + hardware.hashCode()
        result = result * 31 + board.hashCode()
        result = result * 31 + bootloader.hashCode()
        result = result * 31 + fingerprint.hashCode()
        result = result * 31 + deviceUptime.hashCode()
        result = result * 31 + if (hasNfc) 1 else 0
        return result
    }

    override fun toString(): String {
        // Each decoder hands back its text in slot 0 of a one-element array instead of returning
        // it.
        val idResult = arrayOfNulls<Any>(1)
        decryptString(intArrayOf(), false, "", idResult)
        val idLabel = (idResult[0] as String).intern()

        val modelResult = arrayOfNulls<Any>(1)
        // argb of all zeros is 0, and the pressed-state duration and thread priority both shift to
        // 0, so this reads keyedChars 0 to 7 with key 0.
        decryptChars(
            Color.argb(0, 0, 0, 0).toChar(),
            8 - (ViewConfiguration.getPressedStateDuration() shr 16),
            (Process.getThreadPriority(0) + 20) shr 6,
            modelResult
        )
        val modelLabel = (modelResult[0] as String).intern()

        val manufacturerResult = arrayOfNulls<Any>(1)
        decryptString(intArrayOf(), false, "", manufacturerResult)
        val manufacturerLabel = (manufacturerResult[0] as String).intern()

        val nameResult = arrayOfNulls<Any>(1)
        // The long-press timeout is far below 65536 and the zero vector's length has sign 0, so
        // this reads 7 chars from offset 8, the run right after the model label.
        decryptChars(
            TextUtils.indexOf("", "", 0).toChar(),
            7 - (ViewConfiguration.getLongPressTimeout() shr 16),
            8 - signOf(PointF.length(0.0f, 0.0f)),
            nameResult
        )
        val nameLabel = (nameResult[0] as String).intern()

        val brandResult = arrayOfNulls<Any>(1)
        // With the priority term 0 the key is 50575; the scroll bar size shifts to 0 while under
        // 256 and the fading edge length shifts to 0, giving 8 chars from offset 15.
        decryptChars(
            (((Process.getThreadPriority(0) + 20) shr 6) + 50575).toChar(),
            8 - (ViewConfiguration.getScrollBarSize() shr 8),
            15 - (ViewConfiguration.getFadingEdgeLength() shr 16),
            brandResult
        )
        val brandLabel = (brandResult[0] as String).intern()

        val productResult = arrayOfNulls<Any>(1)
        decryptString(intArrayOf(), false, "", productResult)
        val productLabel = (productResult[0] as String).intern()

        val hardwareResult = arrayOfNulls<Any>(1)
        // Format 0 has -1 bits per pixel, so the key is 0; resolveOpacity of two zeros is 0 and
        // red of 0 is 0, giving 11 chars from offset 23.
        decryptChars(
            (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
            Drawable.resolveOpacity(0, 0) + 11,
            23 - Color.red(0),
            hardwareResult
        )
        val hardwareLabel = (hardwareResult[0] as String).intern()

        val boardResult = arrayOfNulls<Any>(1)
        // Thread ids below 2^22 shift to 0 and a zero complex fraction has sign 0; a positive CPU
        // time makes the offset 34, so this reads 8 chars from there.
        decryptChars(
            (Process.myTid() shr 22).toChar(),
            signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f)) + 8,
            signOf(Process.getElapsedCpuTime()) + 33,
            boardResult
        )
        val boardLabel = (boardResult[0] as String).intern()

        val bootloaderResult = arrayOfNulls<Any>(1)
        // combineMeasuredStates of zeros is 0 and the zoom controls timeout is positive, so 13
        // chars are read from offset 42 with key 58900.
        decryptChars(
            (58900 - View.combineMeasuredStates(0, 0)).toChar(),
            signOf(ViewConfiguration.getZoomControlsTimeout()) + 12,
            42 - Color.red(0),
            bootloaderResult
        )
        val bootloaderLabel = (bootloaderResult[0] as String).intern()

        val fingerprintResult = arrayOfNulls<Any>(1)
        decryptString(intArrayOf(), true, "", fingerprintResult)
        val fingerprintLabel = (fingerprintResult[0] as String).intern()

        val deviceUptimeResult = arrayOfNulls<Any>(1)
        val threadTime = SystemClock.currentThreadTimeMillis()
        // Any thread time above -1 makes the sign term 1, giving 15 chars from offset 55.
        decryptChars(
            ExpandableListView.getPackedPositionType(0L).toChar(),
            15 - View.resolveSize(0, 0),
            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 54,
            deviceUptimeResult
        )
        val deviceUptimeLabel = (deviceUptimeResult[0] as String).intern()

        val hasNfcResult = arrayOfNulls<Any>(1)
        // 9 chars from offset 70 complete the chain, so the decryptChars labels cover keyedChars 0
        // to 78 in back-to-back runs: 0-7, 8-14, 15-22, 23-33, 34-41, 42-54, 55-69, 70-78.
        decryptChars(
            ((ViewConfiguration.getFadingEdgeLength() shr 16) + 45207).toChar(),
            (ViewConfiguration.getJumpTapTimeout() shr 16) + 9,
            70 - TextUtils.indexOf("", "", 0, 0),
            hasNfcResult
        )
        val hasNfcLabel = (hasNfcResult[0] as String).intern()

        // Joins label and value pairs in constructor order; the Long and Boolean values print with
        // their standard toString.
        return idLabel + id + modelLabel + model + manufacturerLabel + manufacturer + nameLabel + name +
            brandLabel + brand + productLabel + product + hardwareLabel + hardware + boardLabel + board +
            bootloaderLabel + bootloader + fingerprintLabel + fingerprint + deviceUptimeLabel + deviceUptime +
            hasNfcLabel + hasNfc + ""
    }

    private companion object {

        var nameBytes: ByteArray? = null
        var nameSeed: Int = 0

        /**
         * Initializers and init blocks run in declaration order, so nameBytes and nameSeed get
         * their initial values first, initNameTable then overwrites them, and only after that are
         * charPool and the later fields set.
         */
        init {
            initNameTable()
        }

        var charPool: CharArray? = charArrayOf()
        var keyedChars: CharArray = charArrayOf()
        /**
         * Passed as the third argument of the per-char mixing method in decryptChars.
         */
        var charKey: Long = 7218912884788531122L

        fun initNameTable() {
            nameBytes = byteArrayOf()
            // With nameSeed 1, every decoder computes seed 0 from nameSeed - 1, so decodeName
            // receives start 0 and half 0.
            nameSeed = 1
        }

        private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        /**
         * Gives the same -1, 0 or 1 results as the Float version.
         */
        private fun signOf(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1

        // Reflective failures are rethrown as their cause when there is one.
        private inline fun <T> unwrapping(block: () -> T): T {
            try {
                return block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Decodes a label from a slice of the char pool: per-char transforms, rotation, optional reversal and shift.
        fun decryptString(indices: IntArray, decryptFlag: Boolean, str: String?, arg: Array<Any?>) {
            val bytes = str?.toByteArray(charset(""))
            val cursor = DecodeState()
            // indices holds offset, length, shift and rotation in that order, so it needs at least
            // four entries.
            val offset = indices[0]
            val length = indices[1]
            val shift = indices[2]
            val rotation = indices[3]
            // The primitive int class makes the reflective lookup match int parameters rather than
            // Integer ones.
            val intType = Int::class.javaPrimitiveType!!
            var pool = charPool
            // When the pool exists, each of its chars is first passed through the resolved one-int
            // method, and the slice is then taken from that transformed copy; charPool itself is
            // left unchanged.
            if (pool != null) {
                val source: CharArray = pool
                val decoded = CharArray(source.size)
                for (i in source.indices) {
                    val current = source[i]
                    decoded[i] = unwrapping {
                        var method = MethodCache.lookup(-566781101)
                        if (method == null) {
                            val seed = (nameSeed - 1).toByte()
                            method = MethodCache.resolve(
                                TextUtils.getTrimmedLength("") + 639,
                                (36998 - TextUtils.getOffsetBefore("", 0)).toChar(),
                                42 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                -970962684,
                                false,
                                decodeName(seed, seed.toInt(), nameSeed.toByte()),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        (method as Method).invoke(null, current.code) as Char
                    }
                }
                pool = decoded
            }

            var chars = CharArray(length)
            // offset + length must not exceed the pool size.
            System.arraycopy(pool, offset, chars, 0, length)
            // Each position picks one of two two-int methods: the one with id 2057678190 where the
            // byte is 1, the other otherwise; both also get the previously decoded char, which
            // starts as U+0000.
            if (bytes != null) {
                val decoded = CharArray(length)
                cursor.position = 0
                var previous = '\u0000'
                while (cursor.position < length) {
                    val index = cursor.position
                    val current = chars[index]
                    if (bytes[index].toInt() == 1) {
                        decoded[index] = unwrapping {
                            var method = MethodCache.lookup(2057678190)
                            if (method == null) {
                                val seed = (nameSeed - 1).toByte()
                                method = MethodCache.resolve(
                                    811 - signOf(AudioTrack.getMinVolume()),
                                    (13866 - signOf(ViewConfiguration.getZoomControlsTimeout())).toChar(),
                                    signOf(PointF.length(0.0f, 0.0f)) + 41,
                                    1655865145,
                                    false,
                                    decodeName(seed, seed.toInt(), (seed + 2).toByte()),
                                    arrayOf<Class<*>>(intType, intType)
                                )
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        }
                    } else {
                        decoded[index] = unwrapping {
                            var method = MethodCache.lookup(1501810157)
                            if (method == null) {
                                method = MethodCache.resolve(
                                    TextUtils.indexOf("", '0', 0, 0) + 270,
                                    (1 - signOf(SystemClock.elapsedRealtimeNanos())).toChar(),
                                    TextUtils.indexOf("", "") + 33,
                                    1100226490,
                                    false,
                                    "",
                                    arrayOf<Class<*>>(intType, intType)
                                )
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        }
                    }
                    // Read before the cursor call below moves position, so previous is the char
                    // just decoded.
                    previous = decoded[cursor.position]
                    // This loop never increments cursor.position; this call, given the cursor as
                    // both arguments, has to advance it.
                    unwrapping {
                        var method = MethodCache.lookup(-1387387101)
                        if (method == null) {
                            val seed = (nameSeed - 1).toByte()
                            method = MethodCache.resolve(
                                1895 - KeyEvent.getModifierMetaStateMask().toByte(),
                                (12158 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                                TextUtils.getTrimmedLength("") + 51,
                                -1252395660,
                                false,
                                decodeName(seed, seed.toInt(), seed),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    }
                }
                chars = decoded
            }

            // Rotates left by rotation: with length 5 and rotation 2, abcde becomes cdeab, because
            // the first two chars move to the end.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }

            // Reversal runs after the rotation, so swapping these two steps would change the
            // result.
            if (decryptFlag) {
                val reversed = CharArray(length)
                cursor.position = 0
                while (cursor.position < length) {
                    reversed[cursor.position] = chars[length - cursor.position - 1]
                    cursor.position++
                }
                chars = reversed
            }

            // Subtracts shift from each char code; shift 3 turns d into a.
            if (shift > 0) {
                cursor.position = 0
                while (cursor.position < length) {
                    chars[cursor.position] = (chars[cursor.position].code - shift).toChar()
                    cursor.position++
                }
            }

            arg[0] = String(chars)
        }

        // Decodes a label from the keyed char table, mixing each char with its index and the key.
        fun decryptChars(key: Char, length: Int, offset: Int, arg: Array<Any?>) {
            // Two passes share this cursor: the first computes a Long for each position and the
            // second turns each into a char, and both advance only through the resolved cursor
            // method.
            val cursor = DecodeState()
            val values = LongArray(length)
            val intType = Int::class.javaPrimitiveType!!
            val longType = Long::class.javaPrimitiveType!!
            cursor.position = 0
            while (cursor.position < length) {
                val index = cursor.position
                // offset + length must stay within keyedChars.
                val current = keyedChars[offset + index]
                val mixed = unwrapping {
                    var method = MethodCache.lookup(-642075941)
                    if (method == null) {
                        val seed = (nameSeed - 1).toByte()
                        method = MethodCache.resolve(
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 1398,
                            ExpandableListView.getPackedPositionGroup(0L).toChar(),
                            TextUtils.getCapsMode("", 0, 0) + 76,
                            -1045602164,
                            false,
                            decodeName(seed, seed.toInt(), (seed.toInt() or 0xd).toByte()),
                            arrayOf<Class<*>>(intType)
                        )
                    }
                    (method as Method).invoke(null, current.code) as Long
                }
                // Mixes the first method's Long with the index, charKey and the char code of the
                // label key.
                values[index] = unwrapping {
                    var method = MethodCache.lookup(-1880922990)
                    if (method == null) {
                        val seed = (nameSeed - 1).toByte()
                        method = MethodCache.resolve(
                            3487 - signOf(AudioTrack.getMaxVolume()),
                            (TextUtils.indexOf("", "") + 14996).toChar(),
                            49 - TextUtils.lastIndexOf("", '0', 0),
                            -1745570107,
                            false,
                            decodeName(seed, seed.toInt(), (seed.toInt() or 0xc).toByte()),
                            arrayOf<Class<*>>(longType, longType, longType, intType)
                        )
                    }
                    (method as Method).invoke(null, mixed, index.toLong(), charKey, key.code) as Long
                }
                unwrapping {
                    var method = MethodCache.lookup(-425826183)
                    if (method == null) {
                        val seed = (nameSeed - 1).toByte()
                        method = MethodCache.resolve(
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 2674,
                            (signOf(ExpandableListView.getPackedPositionForGroup(0)) + 45170).toChar(),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 46,
                            -24528338,
                            false,
                            decodeName(seed, seed.toInt(), (seed.toInt() or 0xe).toByte()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, cursor, cursor)
                }
            }

            val chars = CharArray(length)
            // The second pass resets position to 0 and uses the same cursor method id, -425826183,
            // as the first pass.
            cursor.position = 0
            while (cursor.position < length) {
                val index = cursor.position
                // Keeps only the low 16 bits, so a value of 0x10041 becomes U+0041.
                chars[index] = values[index].toInt().toChar()
                unwrapping {
                    var method = MethodCache.lookup(-425826183)
                    if (method == null) {
                        val seed = (nameSeed - 1).toByte()
                        method = MethodCache.resolve(
                            2673 - TextUtils.lastIndexOf("", '0', 0, 0),
                            (45171 - signOf(AudioTrack.getMaxVolume())).toChar(),
                            KeyEvent.getDeadChar(0, 0) + 46,
                            -24528338,
                            false,
                            decodeName(seed, seed.toInt(), (seed.toInt() or 0xe).toByte()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, cursor, cursor)
                }
            }
            arg[0] = String(chars)
        }

        // Builds a reflective member name by running differences over the name table.
        private fun decodeName(start: Byte, half: Int, seed: Byte): String {
            // Makes half*2+1 bytes, starting from 111 - seed, with table steps read from index
            // start*4+4; for half 0 only the first byte is made.
            val length = half * 2 + 1
            val source = nameBytes
            var value = 111 - seed
            var index = start * 4 + 4
            val result = ByteArray(length)
            var position = 0
            var step: Int
            // With no table, the first step is the name length, and it is subtracted before the
            // first byte is written; with a table, the start value is written as it is and each
            // later byte subtracts the next entry.
            if (source == null) {
                step = length
            } else {
                result[position++] = value.toByte()
                if (position == length) {
                    return asciiString(result)
                }
                step = source[index].toInt()
            }
            while (true) {
                value -= step
                index++
                result[position++] = value.toByte()
                if (position == length) {
                    break
                }
                step = source!![index].toInt()
            }
            return asciiString(result)
        }

        private fun asciiString(bytes: ByteArray): String {
            // Maps each byte as unsigned, 0 to 255, so a byte of -1 becomes U+00FF.
            return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
        }
    }
}
