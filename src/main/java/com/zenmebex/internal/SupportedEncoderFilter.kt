/*
 * Decides whether a MediaCodecInfo describes an encoder for one MIME type, and can be passed
 * wherever a (MediaCodecInfo) -> Boolean is expected. invoke hands the codec to
 * isSupportedEncoder, which rejects decoders and then looks for a type name in the codec's
 * supported types. decodeString rebuilds that name at run time from sourceChars and pivotChar,
 * using character and index helpers that MethodCache resolves by number and by a name buildName
 * makes from stringBytes. The object is a singleton, so every call shares and updates its counter
 * fields. The two init blocks run in declaration order, so initBytes sets the byte table before
 * the counters are set and initTables runs.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.media.MediaCodecInfo
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object SupportedEncoderFilter : Function1<MediaCodecInfo, Boolean> {
    /**
     * The byte table that buildName reads as running differences after the first byte.
     */
    private var stringBytes: ByteArray? = null
    private var stringBytesOffset: Int = 0
    /**
     * Character grid that decodeString first maps through the reflective char helper and then
     * indexes row by row, pivot characters per row.
     */
    private var sourceChars: CharArray? = null
    /**
     * Mapped by the same helper into the grid width, so the cell at row r, column c sits at index
     * r * pivot + c.
     */
    private var pivotChar: Char = '\u0000'

    init {
        initBytes()
    }

    private var counterA = 0

    private var counterB = 1
    private var folderId = 0

    private var runValue = 1

    private var mediaSetIndex = 0

    private var analysisIndex = 1

    init {
        initTables()
        val check = runValue + 49
        folderId = check % 128
        if (check % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Returns true only for an encoder whose supportedTypes list contains the decoded type name. A
     * decoder returns false before any decoding happens.
     */
    private fun isSupportedEncoder(info: MediaCodecInfo): Boolean {
        val step = mediaSetIndex + 75
        analysisIndex = step % 128
        var result = false
        if (step % 2 == 0) {
            val encoder = info.isEncoder
            val trap = 96 / 0
            if (!encoder) return result
        } else if (!info.isEncoder) {
            return result
        }
        val types = info.supportedTypes
        // The key and output length are constants offset by platform calls. The length is the
        // number of characters decodeString returns.
        val key = (35 - Gravity.getAbsoluteGravity(0, 0)).toByte()
        val length = 9 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        val _rv = decodeString("", key, length)
        // intern() gives the canonical instance, but `in` on the array compares with equals, so
        // the match is by content.
        if (_rv.intern() in types) {
            mediaSetIndex = (analysisIndex + 19) % 128
            result = true
        }
        return result
    }

    /**
     * Delegates to isSupportedEncoder and returns its result unchanged. The lines around the call
     * only move the shared counters.
     */
    override fun invoke(info: MediaCodecInfo): Boolean {
        analysisIndex = (mediaSetIndex + 45) % 128
        val result = isSupportedEncoder(info)
        val step = mediaSetIndex + 15
        analysisIndex = step % 128
        if (step % 2 == 0) {
            val trap = 8 / 0
        }
        return result
    }

    // Decodes the input pairwise against a character grid looked up through reflectively loaded helpers.
    private fun decodeString(input0: String, key: Byte, mask: Int): String {
        // Only the first mask characters of the input are read.
        val input = input0.toCharArray()
        val state = DecodeState()
        var table = sourceChars
        val intType = Int::class.javaPrimitiveType
        // When sourceChars is set, each grid character is replaced by what the helper cached under
        // 1378506639 returns for its code. On the first cache miss the helper is resolved from
        // numeric parts and buildName(0, 1, 0). The mapped grid is a local copy, so sourceChars
        // itself is left as it was.
        if (table != null) {
            val length = table.size
            val decoded = CharArray(length)
            var i = 0
            while (i < length) {
                counterA = (counterB + 107) % 128
                val c = table[i]
                val value = try {
                    var method = MethodCache.lookup(1378506639)
                    if (method == null) {
                        val first = Color.red(0) + 1075
                        val second = (Drawable.resolveOpacity(0, 0) + 57598).toChar()
                        val third = ImageFormat.getBitsPerPixel(0) + 40
                        method = MethodCache.resolve(
                            first, second, third, 1245545944, false, buildName(0, 1, 0),
                            arrayOf<Class<*>?>(intType)
                        )
                    }
                    (method as Method).invoke(null, c.code) as Char
                } catch (t: Throwable) {
                    // Method.invoke wraps the helper's own exception in InvocationTargetException,
                    // and rethrowing the cause brings the original exception to the caller.
                    throw t.cause ?: t
                }
                decoded[i] = value
                i++
                counterB = (counterA + 81) % 128
            }
            table = decoded
        }

        // Uses the same helper and cache key as the grid loop, applied to pivotChar. Its code is
        // the grid width used in every row * pivot + column index below.
        val pivot = try {
            var method = MethodCache.lookup(1378506639)
            if (method == null) {
                val first = 1075 - (ViewConfiguration.getTouchSlop() shr 8)
                val second = (TextUtils.getOffsetBefore("", 0) + 57598).toChar()
                val minVolume = AudioTrack.getMinVolume()
                val third = 39 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                method = MethodCache.resolve(
                    first, second, third, 1245545944, false, buildName(0, 1, 0),
                    arrayOf<Class<*>?>(intType)
                )
            }
            (method as Method).invoke(null, pivotChar.code) as Char
        } catch (t: Throwable) {
            throw t.cause ?: t
        }

        // The output has exactly mask characters. With an odd mask the last input character has no
        // partner, so it is shifted by key alone and the pair loop stops one short. For example,
        // mask 9 gives end 8: pairs start at 0, 2, 4 and 6, and position 8 is handled here.
        val output = CharArray(mask)
        val end: Int
        if (mask % 2 != 0) {
            end = mask - 1
            output[end] = (input[end].code - key).toChar()
        } else {
            end = mask
        }
        // With end 0 no pair is decoded, and only the final XOR pass runs.
        if (end > 1) {
            state.index = 0
            while (true) {
                val pos = state.index
                if (pos >= end) {
                    break
                }
                val first = input[pos]
                state.first = first
                val second = input[pos + 1]
                state.second = second
                // When both characters of a pair are equal, each is only shifted down by key and
                // the grid is not consulted.
                if (first == second) {
                    counterA = (counterB + 87) % 128
                    output[pos] = (first.code - key).toChar()
                    output[pos + 1] = (second.code - key).toChar()
                } else {
                    // For an unequal pair, the helper cached under 368793849 gets the shared
                    // DecodeState and the pivot code in a fixed 13-argument layout. That layout
                    // matches the parameter types built below, and the helper's int result is
                    // compared with state.secondColumn.
                    val column = try {
                        val args = arrayOfNulls<Any>(13)
                        args[12] = state
                        args[11] = pivot.code
                        args[10] = state
                        args[9] = state
                        args[8] = pivot.code
                        args[7] = state
                        args[6] = state
                        args[5] = pivot.code
                        args[4] = state
                        args[3] = state
                        args[2] = pivot.code
                        args[1] = state
                        args[0] = state
                        var method = MethodCache.lookup(368793849)
                        if (method == null) {
                            val firstParam = 2511 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                            val secondParam = TextUtils.indexOf("", "", 0).toChar()
                            val thirdParam = 41 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                            val name = buildName(0, 0, 0)
                            val types = arrayOfNulls<Class<*>>(13)
                            types[0] = Any::class.java
                            types[1] = Any::class.java
                            types[2] = intType
                            types[3] = Any::class.java
                            types[4] = Any::class.java
                            types[5] = intType
                            types[6] = Any::class.java
                            types[7] = Any::class.java
                            types[8] = intType
                            types[9] = Any::class.java
                            types[10] = Any::class.java
                            types[11] = intType
                            types[12] = Any::class.java
                            method = MethodCache.resolve(
                                firstParam, secondParam, thirdParam, 233605806, false, name, types
                            )
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    val secondColumn = state.secondColumn
                    // In the same-column case, the first cell index comes from a second helper
                    // (cache key -1224004659). The partner cell is secondRow * pivot +
                    // secondColumn; for example, pivot 5, row 2 and column 3 give index 13.
                    if (column == secondColumn) {
                        val cell = try {
                            val args = arrayOfNulls<Any>(11)
                            args[10] = state
                            args[9] = pivot.code
                            args[8] = state
                            args[7] = pivot.code
                            args[6] = pivot.code
                            args[5] = state
                            args[4] = state
                            args[3] = pivot.code
                            args[2] = pivot.code
                            args[1] = state
                            args[0] = state
                            var method = MethodCache.lookup(-1224004659)
                            if (method == null) {
                                val firstParam = TextUtils.indexOf("", '0', 0, 0) + 2912
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val secondParam = (56842 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()
                                val thirdParam = View.resolveSizeAndState(0, 0, 0) + 41
                                val name = buildName(0, 2, 0)
                                val types = arrayOfNulls<Class<*>>(11)
                                types[0] = Any::class.java
                                types[1] = Any::class.java
                                types[2] = intType
                                types[3] = intType
                                types[4] = Any::class.java
                                types[5] = Any::class.java
                                types[6] = intType
                                types[7] = intType
                                types[8] = Any::class.java
                                types[9] = intType
                                types[10] = Any::class.java
                                method = MethodCache.resolve(
                                    firstParam, secondParam, thirdParam, -1357055590, false, name, types
                                )
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        val other = state.secondRow * pivot.code + state.secondColumn
                        val target = state.index
                        output[target] = table!![cell]
                        output[target + 1] = table[other]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // In the same-row case, both columns pass through MathUtils.wrap with the
                        // pivot width and are written back into state before indexing. For
                        // example, row 1, pivot 5 and wrapped column 4 read cell 9.
                        if (firstRow == secondRow) {
                            counterB = (counterA + 35) % 128
                            val firstColumn = MathUtils.wrap(state.firstColumn, pivot.code, 1, pivot.code)
                            state.firstColumn = firstColumn
                            val shiftedColumn = MathUtils.wrap(secondColumn, pivot.code, 1, pivot.code)
                            state.secondColumn = shiftedColumn
                            val target = state.index
                            output[target] = table!![firstRow * pivot.code + firstColumn]
                            output[target + 1] = table[secondRow * pivot.code + shiftedColumn]
                        } else {
                            // When both row and column differ, each character takes the other's
                            // column in its own row. For example, pivot 5, rows 1 and 3 and
                            // columns 0 and 2 read cells 7 and 15.
                            val other = secondRow * pivot.code + state.firstColumn
                            val target = state.index
                            output[target] = table!![firstRow * pivot.code + secondColumn]
                            output[target + 1] = table[other]
                        }
                    }
                }
                // Advances by one pair. The loop leaves at its top once index reaches end.
                state.index += 2
            }
        }

        // Every output character, including the odd tail, is finally XORed with 0x359a.
        for (j in 0 until mask) {
            output[j] = (output[j].code xor 0x359a).toChar()
        }

        return String(output)
    }

    // Builds the name handed to the reflective loader from the byte table.
    private fun buildName(b: Byte, s: Short, i: Int): String {
        val bytes = stringBytes
        var value = s + 103
        var pos = i * 3 + 4
        val last = b * 3
        val out = ByteArray(last + 1)
        var index: Int
        if (bytes == null) {
            val start = pos
            index = 0
            pos++
            value = start + last
        } else {
            index = 0
        }
        while (true) {
            out[index] = value.toByte()
            if (index == last) {
                // The String(byte[], hibyte) constructor with hibyte 0 maps each byte to the char
                // with the same unsigned value.
                return java.lang.String(out, 0).toString()
            }
            val step = bytes!![pos]
            index++
            pos++
            value += step
        }
    }

    /**
     * Called from the second init block. It sets the grid and pivot that decodeString reads.
     */
    fun initTables() {
        sourceChars = charArrayOf()
        pivotChar = '\u2371'
    }

    /**
     * Called from the first init block, before the counter fields get their initial values.
     */
    fun initBytes() {
        stringBytes = byteArrayOf()
        stringBytesOffset = 100
    }
}
