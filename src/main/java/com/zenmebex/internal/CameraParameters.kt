/*
 * Holds one camera's capabilities as a Gson-mapped data class and overrides toString, hashCode and
 * equals by hand. toString builds its text from each field's value and a label that it rebuilds on
 * every call through two private decoders in the companion, decryptInts and decryptString. Both
 * decoders first pass their key tables, one element at a time, through static methods that
 * MethodCache finds and that are called by reflection. decryptInts then runs 16-step Feistel
 * rounds over pairs of ints, while decryptString maps character pairs through a grid tableWidth
 * wide and XORs the result. The companion counters flagA, flagB, stateIndexA and stateIndexB are
 * shared by all instances, updated throughout, and kept below 128 by % 128.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import com.google.gson.annotations.SerializedName

/**
 * Each property binds through its field annotation to the JSON key named in SerializedName. Every
 * property except focalLengths is declared nullable.
 */
internal data class CameraParameters(
    @field:SerializedName("lens_facing") val lensFacing: String?,
    @field:SerializedName("resolutions") val resolutions: List<String>?,
    @field:SerializedName("view_angles") val viewAngles: List<SizeValue>?,
    @field:SerializedName("focal_lengths") val focalLengths: List<Float>,
    @field:SerializedName("sensor_size") val sensorSize: SizeValue?,
    @field:SerializedName("missing_camera_characteristics") val missingCameraCharacteristics: List<String>?,
    @field:SerializedName("focus_modes") val focusModes: List<Int>?,
    @field:SerializedName("frame_rate_range") val frameRateRange: RangeValue<Int>?,
    @field:SerializedName("exposure_compensation_range_offset") val exposureCompensationRangeOffset: CompensationRange?,
    @field:SerializedName("exposure_time_range") val exposureTimeRange: RangeValue<Long>?,
    @field:SerializedName("white_balance_modes") val whiteBalanceModes: List<Int>?
) {
    /**
     * Returns, in declaration order, each property's label followed by its value, and ends with
     * ')'. Each label is decoded again on every call and then interned, so repeated calls share
     * one String instance per label text.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        // The decoders return their result through a one-element array, and the cast to String
        // relies on the decoder having filled slot 0.
        val lensFacingLabel = arrayOfNulls<Any>(1)
        // The second argument is the number of characters kept from the decoded output, formed
        // from a constant and a platform call.
        decryptInts(intArrayOf(), 22 - ExpandableListView.getPackedPositionType(0L), lensFacingLabel)
        builder.append((lensFacingLabel[0] as String).intern()).append(lensFacing)
        val resolutionsLabel = arrayOfNulls<Any>(1)
        // decryptString takes a length, a per-character shift and the encoded text. Doubled
        // characters and an unpaired last character only have the shift subtracted, and other
        // pairs are looked up in the grid.
        decryptString(
            14 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
            (47 - KeyEvent.getDeadChar(0, 0)).toByte(),
            "",
            resolutionsLabel
        )
        builder.append((resolutionsLabel[0] as String).intern()).append(resolutions)
        val viewAnglesLabel = arrayOfNulls<Any>(1)
        decryptInts(intArrayOf(), (ViewConfiguration.getWindowTouchSlop() shr 8) + 13, viewAnglesLabel)
        builder.append((viewAnglesLabel[0] as String).intern()).append(viewAngles)
        val focalLengthsLabel = arrayOfNulls<Any>(1)
        decryptString(
            15 - TextUtils.indexOf("", ""),
            (TextUtils.indexOf("", '0') + 37).toByte(),
            "",
            focalLengthsLabel
        )
        builder.append((focalLengthsLabel[0] as String).intern()).append(focalLengths)
        val sensorSizeLabel = arrayOfNulls<Any>(1)
        decryptInts(intArrayOf(), ExpandableListView.getPackedPositionChild(0L) + 14, sensorSizeLabel)
        builder.append((sensorSizeLabel[0] as String).intern()).append(sensorSize)
        val missingLabel = arrayOfNulls<Any>(1)
        decryptInts(intArrayOf(), 31 - Gravity.getAbsoluteGravity(0, 0), missingLabel)
        builder.append((missingLabel[0] as String).intern()).append(missingCameraCharacteristics)
        // The length and the shift are computed into locals here and then passed to decryptString
        // the same way as the inline arguments above.
        val focusModesLength = 13 - (ViewConfiguration.getFadingEdgeLength() shr 16)
        val maxVolume = AudioTrack.getMaxVolume()
        // The sign of AudioTrack.getMaxVolume(), as 1, 0 or -1, is subtracted from 67 before the
        // value is converted to a byte.
        val focusModesShift = (67 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toByte()
        val focusModesLabel = arrayOfNulls<Any>(1)
        decryptString(focusModesLength, focusModesShift, "", focusModesLabel)
        builder.append((focusModesLabel[0] as String).intern()).append(focusModes)
        val frameRateLabel = arrayOfNulls<Any>(1)
        decryptInts(
            intArrayOf(),
            ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 17,
            frameRateLabel
        )
        builder.append((frameRateLabel[0] as String).intern()).append(frameRateRange)
        val compensationLabel = arrayOfNulls<Any>(1)
        decryptInts(intArrayOf(), View.getDefaultSize(0, 0) + 34, compensationLabel)
        builder.append((compensationLabel[0] as String).intern()).append(exposureCompensationRangeOffset)
        val exposureTimeLabel = arrayOfNulls<Any>(1)
        decryptInts(intArrayOf(), Color.blue(0) + 20, exposureTimeLabel)
        builder.append((exposureTimeLabel[0] as String).intern()).append(exposureTimeRange)
        val whiteBalanceLabel = arrayOfNulls<Any>(1)
        decryptInts(intArrayOf(), (KeyEvent.getMaxKeyCode() shr 16) + 20, whiteBalanceLabel)
        // whiteBalanceModes is the last value, so the closing parenthesis follows it directly with
        // no separator.
        val text = builder.append((whiteBalanceLabel[0] as String).intern())
            .append(whiteBalanceModes)
            .append(')')
            .toString()
        // flagA is advanced from flagB on each call, which keeps both shared counters in the range
        // 0 to 127.
        val parity = flagB + 37
        flagA = parity % 128
        if (parity % 2 != 0) {
            throw NullPointerException()
        }
        return text
    }

    /**
     * Combines the properties in declaration order with the usual 31 * result + h scheme. Nullable
     * properties without an explicit null check use Kotlin's Any?.hashCode(), which returns 0 for
     * null, so no null field is ever dereferenced.
     */
    override fun hashCode(): Int {
        val parity = flagA + 115
        flagB = parity % 128
        if (parity % 2 == 0) {
            throw NullPointerException()
        }
        // The chain starts from lensFacing's string hash, or from 0 when it is null.
        var result = if (lensFacing == null) {
            flagA = (flagB + 37) % 128
            0
        } else {
            lensFacing.hashCode()
        }
        // For example, if lensFacing hashes to 2 and resolutions is null, result becomes 31 * 2 +
        // 0 = 62.
        result = 31 * result + resolutions.hashCode()
        result = 31 * result + if (viewAngles == null) {
            flagA = (flagB + 125) % 128
            0
        } else {
            viewAngles.hashCode()
        }
        result = 31 * result + focalLengths.hashCode()
        result = 31 * result + sensorSize.hashCode()
        result = 31 * result + missingCameraCharacteristics.hashCode()
        result = 31 * result + if (focusModes == null) {
            val next = flagA + 21
            flagB = next % 128
            if (next % 2 == 0) 1 else 0
        } else {
            focusModes.hashCode()
        }
        // In the non-null branch the counter update runs after the hash is taken, so it cannot
        // change the value that gets added.
        result = 31 * result + if (frameRateRange == null) {
            0
        } else {
            val hash = frameRateRange.hashCode()
            flagA = (flagB + 55) % 128
            hash
        }
        result = 31 * result + if (exposureCompensationRangeOffset == null) {
            flagB = (flagA + 5) % 128
            0
        } else {
            exposureCompensationRangeOffset.hashCode()
        }
        result = 31 * result + exposureTimeRange.hashCode()
        result = 31 * result + if (whiteBalanceModes == null) {
            flagA = (flagB + 71) % 128
            0
        } else {
            whiteBalanceModes.hashCode()
        }
        return result
    }

    /**
     * Compares the properties one by one in declaration order and stops at the first difference.
     * Lists and ranges use their own equals, and != on nullables treats two nulls as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Any other type, null included, compares unequal.
        if (other !is CameraParameters) return false

        if (lensFacing != other.lensFacing) {
            flagB = (flagA + 115) % 128
            return false
        }
        if (resolutions != other.resolutions) return false
        if (viewAngles != other.viewAngles) return false
        if (focalLengths != other.focalLengths) return false
        if (sensorSize != other.sensorSize) return false
        if (missingCameraCharacteristics != other.missingCameraCharacteristics) return false
        if (focusModes != other.focusModes) {
            val next = flagB + 21
            flagA = next % 128
            return next % 2 != 0
        }
        if (frameRateRange != other.frameRateRange) {
            flagA = (flagB + 93) % 128
            return false
        }
        if (exposureCompensationRangeOffset != other.exposureCompensationRangeOffset) return false
        if (exposureTimeRange != other.exposureTimeRange) {
            val next = flagA + 37
            flagB = next % 128
            return next % 2 == 0
        }
        if (whiteBalanceModes != other.whiteBalanceModes) {
            flagB = (flagA + 63) % 128
            return false
        }
        return true
    }

    /**
     * Holds decoder state shared by all instances: the byte source for decodeLiteral, keySeed, the
     * key tables intTable and charTable, the grid mask and the four counters.
     */
    companion object {
        private var encodedBytes: ByteArray? = null
        private var keySeed: Int = 0
        private var stateIndexA: Int = 0
        private var stateIndexB: Int = 1
        private var flagA: Int = 0
        private var flagB: Int = 1
        private var intTable: IntArray? = intArrayOf()
        private var charTable: CharArray? = charArrayOf()
        private var mask: Char = '\u2377'

        /**
         * Property initializers and this block run in textual order when the class initializes, so
         * after initKeys runs these assignments write the same defaults over the values above.
         */
        init {
            initKeys()
            stateIndexA = 0
            stateIndexB = 1
            flagA = 0
            flagB = 1
            intTable = intArrayOf()
            charTable = charArrayOf()
            mask = '\u2377'
        }

        @JvmStatic
        fun initKeys() {
            encodedBytes = byteArrayOf()
            keySeed = 65
        }

        /**
         * Builds a Latin-1 string of half * 2 + 1 bytes. The first byte is start + 103, and each
         * later byte adds the next encodedBytes entry, starting at index offset + 5. With half 0
         * the size is 1, so the loop returns after storing the first byte and never reads
         * encodedBytes. With keySeed at 65, every call shown here passes a half of 0.
         */
        private fun decodeLiteral(start: Int, half: Short, offset: Int): String {
            var value = start + 103
            val bs = encodedBytes
            val size = half * 2 + 1
            var position = offset + 4
            val bs1 = ByteArray(size)
            var index: Int
            // When encodedBytes is null, the first byte is position + size instead of start + 103.
            if (bs == null) {
                value = position + size
                index = 0
            } else {
                index = 0
            }
            while (true) {
                position++
                val next = index + 1
                // toByte keeps only the low eight bits of the running sum, but the sum itself is
                // carried forward untruncated.
                bs1[index] = value.toByte()
                if (next == size) {
                    // Latin-1 maps every byte to the char with the same unsigned code
                    return String(bs1, Charsets.ISO_8859_1)
                }
                value += bs!![position]
                index = next
            }
        }

        /**
         * Decodes ints into length characters. Each pair of ints is split into two 32-bit halves,
         * run through 16 Feistel steps keyed by a converted copy of intTable plus two final key
         * words, and written out as four 16-bit chars. The key table is read at indexes 16 and 17
         * after the steps, so it must have at least 18 entries.
         */
        private fun decryptInts(ints: IntArray, length: Int, out: Array<Any?>) {
            // mediaState carries the halves left and right and the block index round through every
            // step and every reflective call.
            val mediaState = DecodeState()
            val trgWords = CharArray(4)
            // Two output chars are reserved for each input int.
            val trgAnswer = CharArray(ints.size * 2)
            var tempBuf = intTable
            // The primitive int class is the parameter type declared for the reflective lookups
            // below, and invoke unboxes the boxed Int arguments to match it.
            val uint: Class<Int> = Int::class.javaPrimitiveType!!
            // This pass maps each intTable entry through the method found for id 1848292517. Only
            // the size of the converted array is used afterwards, as count.
            if (tempBuf != null) {
                val size = tempBuf.size
                val converted = IntArray(size)
                var index = 0
                while (index < size) {
                    val parity = stateIndexB + 75
                    stateIndexA = parity % 128
                    if (parity % 2 != 0) {
                        val raw = tempBuf[index]
                        val value = try {
                            val args = arrayOf<Any?>(raw)
                            // resolve is called only when MethodCache.lookup returns null, and the
                            // Method it returns is invoked with a null receiver, that is, as a
                            // static method.
                            var method = MethodCache.lookup(1848292517)
                            if (method == null) {
                                val zero: Byte = 0
                                method = MethodCache.resolve(
                                    ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 2720,
                                    ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 61385).toChar(),
                                    SystemClock.elapsedRealtimeNanos().compareTo(0L) + 50,
                                    1983735538,
                                    false,
                                    decodeLiteral(10, zero.toShort(), (zero - 1).toByte().toInt()),
                                    arrayOf<Class<*>>(uint)
                                )
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            // Method.invoke wraps exceptions thrown by the callee in
                            // InvocationTargetException, so the cause is rethrown to surface the
                            // original error. Failures without a cause are rethrown as they are.
                            throw e.cause ?: e
                        }
                        converted[index] = value
                        index %= 0
                        continue
                    }
                    val raw = tempBuf[index]
                    val value = try {
                        val args = arrayOf<Any?>(raw)
                        var method = MethodCache.lookup(1848292517)
                        if (method == null) {
                            val zero: Byte = 0
                            method = MethodCache.resolve(
                                2720 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
                                (61385 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                                KeyEvent.getModifierMetaStateMask().toByte() + 52,
                                1983735538,
                                false,
                                decodeLiteral(10, zero.toShort(), (zero - 1).toByte().toInt()),
                                arrayOf<Class<*>>(uint)
                            )
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    converted[index] = value
                    index++
                }
                stateIndexA = (stateIndexB + 121) % 128
                tempBuf = converted
            }
            // count equals the length of intTable, because the conversion above keeps one entry
            // per element.
            val count = tempBuf!!.size
            val tempBuf1 = IntArray(count)
            // intTable is converted a second time through the same method, and this result becomes
            // the working key table tempBuf1.
            var sourceTable = intTable
            if (sourceTable != null) {
                val size = sourceTable.size
                val converted = IntArray(size)
                for (index in 0 until size) {
                    val raw = sourceTable[index]
                    converted[index] = try {
                        val args = arrayOf<Any?>(raw)
                        var method = MethodCache.lookup(1848292517)
                        if (method == null) {
                            val zero: Byte = 0
                            method = MethodCache.resolve(
                                2719 - ExpandableListView.getPackedPositionChild(0L),
                                (61385 - KeyEvent.keyCodeFromString("")).toChar(),
                                50 - TextUtils.lastIndexOf("", '0'),
                                1983735538,
                                false,
                                decodeLiteral(10, zero.toShort(), (zero - 1).toByte().toInt()),
                                arrayOf<Class<*>>(uint)
                            )
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                sourceTable = converted
            }
            System.arraycopy(sourceTable, 0, tempBuf1, 0, count)

            // The reflective step call advances mediaState.round
            mediaState.round = 0
            while (mediaState.round < ints.size) {
                stateIndexA = (stateIndexB + 81) % 128
                val round = mediaState.round
                val word = ints[round]
                // Each 32-bit int is split into high and low 16-bit chars and rejoined into left
                // and right. For example, 0x00010002 gives chars 0x0001 and 0x0002, and left
                // becomes (1 shl 16) + 2 = 0x00010002.
                trgWords[0] = (word shr 16).toChar()
                trgWords[1] = word.toChar()
                trgWords[2] = (ints[round + 1] shr 16).toChar()
                trgWords[3] = ints[round + 1].toChar()
                mediaState.left = (trgWords[0].code shl 16) + trgWords[1].code
                mediaState.right = (trgWords[2].code shl 16) + trgWords[3].code
                // The key table is permuted before the steps and again after each block's output,
                // on every block.
                DecodeState.permuteKeys(tempBuf1)
                var step = 0
                // Each step XORs left with the next key word and passes it through
                // DecodeState.roundFunction. It combines that value with the state through the
                // reflective method, then moves right into left and the mixed value into right.
                while (step < 16) {
                    val parity = stateIndexB + 33
                    stateIndexA = parity % 128
                    if (parity % 2 != 0) {
                        mediaState.left = mediaState.left xor tempBuf1[step]
                        val substituted = DecodeState.roundFunction(mediaState.left)
                        val mixed = try {
                            val args = arrayOf<Any?>(mediaState, substituted, mediaState, mediaState)
                            var method = MethodCache.lookup(1402604013)
                            if (method == null) {
                                val zero: Byte = 0
                                method = MethodCache.resolve(
                                    (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2996,
                                    (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                                    41 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                    1267588026,
                                    false,
                                    decodeLiteral(11, zero.toShort(), (zero - 1).toByte().toInt()),
                                    arrayOf<Class<*>>(Any::class.java, uint, Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mediaState.left = mediaState.right
                        mediaState.right = mixed
                        step += 73
                        continue
                    }
                    // This path differs from the one above only in the platform-derived arguments
                    // given to resolve, and in advancing step by one.
                    mediaState.left = mediaState.left xor tempBuf1[step]
                    val substituted = DecodeState.roundFunction(mediaState.left)
                    val mixed = try {
                        val args = arrayOf<Any?>(mediaState, substituted, mediaState, mediaState)
                        var method = MethodCache.lookup(1402604013)
                        if (method == null) {
                            val zero: Byte = 0
                            method = MethodCache.resolve(
                                TextUtils.indexOf("", '0', 0) + 2997,
                                (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                                AndroidCharacter.getMirror('0').code - 7,
                                1267588026,
                                false,
                                decodeLiteral(11, zero.toShort(), (zero - 1).toByte().toInt()),
                                arrayOf<Class<*>>(Any::class.java, uint, Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mediaState.left = mediaState.right
                    mediaState.right = mixed
                    step++
                }

                // The last step's swap is undone: right takes the old left XORed with key word 16,
                // and left takes the old right XORed with key word 17.
                val left = mediaState.left
                mediaState.left = mediaState.right
                val right = mediaState.left
                mediaState.right = left
                mediaState.right = left xor tempBuf1[16]
                mediaState.left = right xor tempBuf1[17]
                // ushr splits each half into unsigned high and low chars, so sign bits never reach
                // the output chars.
                trgWords[0] = (mediaState.left ushr 16).toChar()
                trgWords[1] = mediaState.left.toChar()
                trgWords[2] = (mediaState.right ushr 16).toChar()
                trgWords[3] = mediaState.right.toChar()
                DecodeState.permuteKeys(tempBuf1)
                val position = mediaState.round
                // Each block writes four chars starting at position * 2, which matches the two
                // chars reserved for each input int.
                trgAnswer[position * 2] = trgWords[0]
                trgAnswer[position * 2 + 1] = trgWords[1]
                trgAnswer[position * 2 + 2] = trgWords[2]
                trgAnswer[position * 2 + 3] = trgWords[3]
                try {
                    val args = arrayOf<Any?>(mediaState, mediaState)
                    var method = MethodCache.lookup(990500625)
                    if (method == null) {
                        method = MethodCache.resolve(
                            436 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 39,
                            589169990,
                            false,
                            "",
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Only the first length chars are kept, so the decoded buffer can be longer than the
            // returned string.
            out[0] = String(trgAnswer, 0, length)
        }

        /**
         * Decodes str into length characters. charTable is mapped through a reflective method to
         * form the grid tempBuf, and the mask char mapped through the same method gives
         * tableWidth, the number of entries per grid row. Chars are then handled two at a time, an
         * odd trailing char is only shifted, and every result char is finally XORed with 0x359a.
         */
        private fun decryptString(length: Int, shift: Byte, str: String, out: Array<Any?>) {
            val source = str.toCharArray()
            // pairState carries pos and the current pair's chars, first and second, and is passed
            // repeatedly to the reflective calls.
            val pairState = DecodeState()
            var tempBuf = charTable
            val uint: Class<Int> = Int::class.javaPrimitiveType!!
            if (tempBuf != null) {
                // stateIndexB is advanced from stateIndexA before the table conversion, keeping it
                // below 128.
                stateIndexB = (stateIndexA + 29) % 128
                val size = tempBuf.size
                val converted = CharArray(size)
                for (index in 0 until size) {
                    val raw = tempBuf[index]
                    converted[index] = try {
                        val args = arrayOf<Any?>(raw.code)
                        var method = MethodCache.lookup(1378506639)
                        if (method == null) {
                            // keySeed and 7 keeps the seed's low three bits. With keySeed 65 that
                            // gives 1, so lowered is 0 and decodeLiteral receives a half of 0 and
                            // an offset of -1.
                            val seedBits = (keySeed and 7).toByte()
                            val lowered = (seedBits - 1).toByte()
                            method = MethodCache.resolve(
                                MotionEvent.axisFromString("") + 1076,
                                (57598 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 39,
                                1245545944,
                                false,
                                decodeLiteral(seedBits.toInt(), lowered.toShort(), (lowered - 1).toByte().toInt()),
                                arrayOf<Class<*>>(uint)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                tempBuf = converted
            }
            val maskChar = mask
            // The resolved method returns a Char, and its code is used as the grid row width in
            // every index computed below.
            val tableWidth = try {
                val args = arrayOf<Any?>(maskChar.code)
                var method = MethodCache.lookup(1378506639)
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    // The sign of AudioTrack.getMinVolume(), as 1, 0 or -1, is subtracted from
                    // 1075 to form the first resolve argument.
                    val first = 1075 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                    val key = (SystemClock.elapsedRealtimeNanos().compareTo(0L) + 57597).toChar()
                    val count = 39 - TextUtils.indexOf("", "", 0)
                    val seedBits = (keySeed and 7).toByte()
                    val lowered = (seedBits - 1).toByte()
                    method = MethodCache.resolve(
                        first,
                        key,
                        count,
                        1245545944,
                        false,
                        decodeLiteral(seedBits.toInt(), lowered.toShort(), (lowered - 1).toByte().toInt()),
                        arrayOf<Class<*>>(uint)
                    )
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val result = CharArray(length)
            val end: Int
            // An odd length leaves one char without a partner. It goes at the last index with only
            // the shift subtracted, and the pair loop stops before it. For example, with length 5,
            // end is 4.
            if (length % 2 != 0) {
                end = length - 1
                result[end] = (source[end].code - shift).toChar()
            } else {
                end = length
            }
            // The pair loop starts at index 0 or 1 depending on the parity of stateIndexA + 3, and
            // the same sum also updates stateIndexB.
            if (end > 1) {
                val parity = stateIndexA + 3
                stateIndexB = parity % 128
                if (parity % 2 == 0) {
                    pairState.pos = 1
                } else {
                    pairState.pos = 0
                }
                while (pairState.pos < end) {
                    val pos = pairState.pos
                    val first = source[pos]
                    pairState.first = first
                    val second = source[pos + 1]
                    pairState.second = second
                    // Two identical chars skip the grid entirely, and each just has the shift
                    // subtracted.
                    if (first == second) {
                        result[pos] = (first.code - shift).toChar()
                        result[pos + 1] = (second.code - shift).toChar()
                    } else {
                        // The Int result is compared with pairState.fourth to choose a branch, and
                        // every branch below reads third, fourth, ratio and offset from pairState
                        // after this call.
                        val lookup = try {
                            val args = arrayOf<Any?>(
                                pairState, pairState, tableWidth.code, pairState, pairState, tableWidth.code,
                                pairState, pairState, tableWidth.code, pairState, pairState, tableWidth.code,
                                pairState
                            )
                            var method = MethodCache.lookup(368793849)
                            if (method == null) {
                                val cpuTime = android.os.Process.getElapsedCpuTime()
                                val zero: Byte = 0
                                val alsoZero: Byte = zero
                                method = MethodCache.resolve(
                                    cpuTime.compareTo(0L) + 2510,
                                    (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                                    View.MeasureSpec.getMode(0) + 41,
                                    233605806,
                                    false,
                                    decodeLiteral(zero.toInt(), alsoZero.toShort(), (alsoZero - 1).toByte().toInt()),
                                    arrayOf<Class<*>>(
                                        Any::class.java, Any::class.java, uint, Any::class.java, Any::class.java,
                                        uint, Any::class.java, Any::class.java, uint, Any::class.java,
                                        Any::class.java, uint, Any::class.java
                                    )
                                )
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val fourth = pairState.fourth
                        if (lookup == fourth) {
                            val firstIndex = try {
                                val args = arrayOf<Any?>(
                                    pairState, pairState, tableWidth.code, tableWidth.code, pairState,
                                    pairState, tableWidth.code, tableWidth.code, pairState, tableWidth.code,
                                    pairState
                                )
                                var method = MethodCache.lookup(-1224004659)
                                if (method == null) {
                                    val pointLength = PointF.length(0.0f, 0.0f)
                                    val two: Byte = 2
                                    val zero = (two - 2).toByte()
                                    method = MethodCache.resolve(
                                        2911 - View.getDefaultSize(0, 0),
                                        (56841 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)).toChar(),
                                        41 - TextUtils.getOffsetAfter("", 0),
                                        -1357055590,
                                        false,
                                        decodeLiteral(two.toInt(), zero.toShort(), (zero - 1).toByte().toInt()),
                                        arrayOf<Class<*>>(
                                            Any::class.java, Any::class.java, uint, uint, Any::class.java,
                                            Any::class.java, uint, uint, Any::class.java, uint, Any::class.java
                                        )
                                    )
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Grid entries are addressed as multiplier * tableWidth + column. For
                            // example, with tableWidth 8, ratio 2 and fourth 3, the second char
                            // comes from index 19.
                            val secondIndex = pairState.ratio * tableWidth.code + pairState.fourth
                            val at = pairState.pos
                            result[at] = tempBuf!![firstIndex]
                            result[at + 1] = tempBuf[secondIndex]
                        } else {
                            val third = pairState.third
                            val ratio = pairState.ratio
                            // When third equals ratio, both chars come from the same run of
                            // tableWidth entries. Before indexing, offset and fourth are each
                            // replaced by MathUtils.wrap of the value, tableWidth, 1 and
                            // tableWidth, and the new values are stored back in pairState.
                            if (third == ratio) {
                                val newOffset = MathUtils.wrap(pairState.offset, tableWidth.code, 1, tableWidth.code)
                                pairState.offset = newOffset
                                val newFourth = MathUtils.wrap(fourth, tableWidth.code, 1, tableWidth.code)
                                pairState.fourth = newFourth
                                val at = pairState.pos
                                result[at] = tempBuf!![third * tableWidth.code + newOffset]
                                result[at + 1] = tempBuf[ratio * tableWidth.code + newFourth]
                            } else {
                                // Otherwise the two chars swap partners: the first pairs third
                                // with fourth, and the second pairs ratio with offset.
                                val secondIndex = ratio * tableWidth.code + pairState.offset
                                val at = pairState.pos
                                result[at] = tempBuf!![third * tableWidth.code + fourth]
                                result[at + 1] = tempBuf[secondIndex]
                            }
                        }
                    }
                    // pos advances by two, so it always points at the first char of the next pair.
                    pairState.pos += 2
                }
            }
            // Every char, shifted ones included, is XORed with 0x359a as the last step. For
            // example, a char code of 0x0001 becomes 0x359b.
            for (index in 0 until length) {
                result[index] = (result[index].code xor 0x359a).toChar()
            }
            // String(CharArray) copies the array, so the returned string does not share storage
            // with result.
            out[0] = String(result)
        }
    }
}
