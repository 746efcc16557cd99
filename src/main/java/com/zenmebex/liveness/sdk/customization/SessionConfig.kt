/*
 * Holds an enabled flag, a CustomizationPalette and a BaseValue that defaults to a ResultCode
 * built from a color resource, and replaces the generated equals, hashCode and toString. The
 * companion's decodeText builds short byte strings used as names when MethodCache resolves
 * helpers, and decodeString runs those helpers plus its own per-character loop to produce a string
 * that it writes into out[0]. toString calls decodeString three times to get the text placed
 * before enabled, settings and base, then joins them. The overrides and decodeString also advance
 * the shared counters sFlagC, sFlagD, sIndex and sIndexB.
 */
package com.zenmebex.liveness.sdk.customization

import android.graphics.ImageFormat
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.DecodeState

import java.lang.reflect.Method
import com.zenmebex.internal.R

data class SessionConfig(
    val enabled: Boolean = true,
    val settings: CustomizationPalette = CustomizationPalette(),
    val base: BaseValue = ResultCode(R.color.liveness_frame_end)
) {

    companion object {
        var emptyBytes: ByteArray? = null
        var BASE_SEED: Int = 0

        /**
         * This block must stay below the BASE_SEED declaration: companion initializers run in
         * source order, so a block placed above it would have its 27 overwritten by the declared
         * 0.
         */
        init {
            initBytes()
        }

        /**
         * Shared counters kept in 0..127 by % 128 updates; equals and hashCode use the parity of
         * sFlagC and sFlagD sums to pick results.
         */
        var sIndex: Int = 0
        var sIndexB: Int = 1
        var sFlagC: Int = 0
        var sFlagD: Int = 1
        val POSITION_SEED = -770420381
        val LENGTH_SEED = -753961023
        val CHAR_SEED = 651625915
        /**
         * Read by decodeString as the source bytes; every read is first XORed with the same 64-bit
         * constant.
         */
        val cipherBytes: ByteArray? = ByteArray(0)

        fun initBytes() {
            emptyBytes = ByteArray(0)
            BASE_SEED = 27
        }

        /**
         * Writes count * 4 + 1 bytes, starting at 68 - offset and lowering each later byte by the
         * next table entry from index 4 - 2 * start on, then turns them into chars with
         * String(bytes, hibyte) using high byte 0; with count 0 it writes one byte and returns
         * before reading table.
         */
        fun decodeText(offset: Int, start: Short, count: Short): String {
            val last = count * 4
            var value = 68 - offset
            var keyIndex = 3 - start * 2
            val bArr = ByteArray(last + 1)
            val table = emptyBytes
            var pos = 0
            if (table == null) {
                value -= last
            }
            while (true) {
                bArr[pos] = value.toByte()
                if (pos == last) {
                    return java.lang.String(bArr, 0).toString()
                }
                keyIndex++
                value -= table!![keyIndex]
                pos++
            }
        }

        // Decodes an obfuscated string with reflectively resolved helpers and stores it in out[0]
        fun decodeString(start: Int, lengthKey: Int, shift: Short, step: Int, xorKey: Byte, out: Array<Any?>) {
            // lengthKey and LENGTH_SEED yield the length, start and POSITION_SEED yield a cipher
            // index when the length is -1, step and CHAR_SEED feed the helper that produces the
            // first character, and shift and xorKey act on every later character.
            val lengthSeed = LENGTH_SEED
            val state = DecodeState()
            val builder = StringBuilder()
            val lengthArgs = arrayOf<Any?>(lengthKey, lengthSeed)
            var lengthMethod = try {
                MethodCache.lookup(1767298343)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val seed = BASE_SEED
            val intType = Int::class.java
            // The helper under id 1767298343 is resolved here for (lengthKey, LENGTH_SEED) and
            // reused below for (start, POSITION_SEED).
            var length = try {
                if (lengthMethod == null) {
                    val methodId = TextUtils.lastIndexOf("", '0', 0, 0) + 2176
                    val key = (KeyEvent.getMaxKeyCode() shr 16).toChar()
                    val nameLength = View.MeasureSpec.getSize(0) + 43
                    // With BASE_SEED at 27, seed and 5 is 1 and b2 is 0, so decodeText is called
                    // with count 0 and returns a one-character name; the same holds for seed and 6
                    // below, which gives 2 and 0.
                    val b1 = (seed and 5).toByte()
                    val b2 = (b1 - 1).toByte()
                    lengthMethod = MethodCache.resolve(methodId, key, nameLength, 1900087152, false,
                            decodeText(b1.toInt(), b2.toShort(), b2.toShort()), arrayOf<Class<*>>(intType, intType))
                }
                (lengthMethod as Method).invoke(null, *lengthArgs) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // missing is 1 only when the helper returns -1; it then makes length be rebuilt from
            // cipherBytes and adds 1 to the start position.
            val missing: Int
            if (length == -1) {
                sIndexB = (sIndex + 9) % 128
                missing = 1
            } else {
                missing = 0
            }
            val positionSeed = POSITION_SEED
            val cipher = cipherBytes
            if (missing != 0) {
                val bytes: ByteArray?
                if (cipher != null) {
                    bytes = ByteArray(cipher.size)
                    for (index in 0 until cipher.size) {
                        val b1 = cipher[index]
                        val byteValue = try {
                            val byteArgs = arrayOf<Any?>(b1.toInt())
                            var byteMethod = MethodCache.lookup(-1856334906)
                            if (byteMethod == null) {
                                val methodId = 681 - (ViewConfiguration.getPressedStateDuration() shr 16)
                                val key = (30269 - TextUtils.indexOf("", "", 0, 0)).toChar()
                                val nameLength = 41 - (android.os.Process.myPid() shr 22)
                                val b2 = (seed and 6).toByte()
                                val b3 = (b2 - 2).toByte()
                                byteMethod = MethodCache.resolve(methodId, key, nameLength, -1991425647, false,
                                        decodeText(b2.toInt(), b3.toShort(), b3.toShort()), arrayOf<Class<*>>(intType))
                            }
                            (byteMethod as Method).invoke(null, *byteArgs) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        bytes[index] = byteValue
                    }
                } else {
                    bytes = cipher
                }
                bytes!!.javaClass
                val cipherIndex = try {
                    val indexArgs = arrayOf<Any?>(start, positionSeed)
                    var indexMethod = MethodCache.lookup(1767298343)
                    if (indexMethod == null) {
                        val methodId = 2175 - (ViewConfiguration.getScrollBarSize() shr 8)
                        val key = (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                        val nameLength = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 43
                        val b1 = (seed and 5).toByte()
                        val b2 = (b1 - 1).toByte()
                        indexMethod = MethodCache.resolve(methodId, key, nameLength, 1900087152, false,
                                decodeText(b1.toInt(), b2.toShort(), b2.toShort()), arrayOf<Class<*>>(intType, intType))
                    }
                    (indexMethod as Method).invoke(null, *indexArgs) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Both the cipher byte and LENGTH_SEED are XORed with the constant and truncated
                // before adding, and the final toByte keeps length within -128..127.
                length = ((cipher!![cipherIndex].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte()
                        + (lengthSeed.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()).toByte().toInt()
            }
            // A length of zero or less skips all decoding, so out[0] receives an empty string.
            if (length > 0) {
                // position begins at start + length - 2 plus the XORed POSITION_SEED plus missing,
                // and drops by one per decoded character, so cipher is read backwards.
                state.position = start + length - 2 + (positionSeed.toLong() xor 0x5e1d8ddcd30f77a9L).toInt() + missing
                val charSeed = CHAR_SEED
                // The helper takes state, step, CHAR_SEED and builder and returns a StringBuilder;
                // state.current is appended to it and kept as previous for the loop.
                val appended = try {
                    val appendArgs = arrayOf<Any?>(state, step, charSeed, builder)
                    var appendMethod = MethodCache.lookup(-1949185822)
                    if (appendMethod == null) {
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val methodId = 1723 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)
                        val key = KeyEvent.normalizeMetaState(0).toChar()
                        val nameLength = 42 - View.resolveSizeAndState(0, 0, 0)
                        val b1: Byte = 0
                        val b2 = b1
                        appendMethod = MethodCache.resolve(methodId, key, nameLength, -1815733579, false,
                                decodeText(b1.toInt(), b2.toShort(), b2.toShort()),
                                arrayOf<Class<*>>(Any::class.java, intType, intType, Any::class.java))
                    }
                    (appendMethod as Method).invoke(null, *appendArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(state.current)
                state.previous = state.current
                val bytes: ByteArray?
                if (cipher != null) {
                    bytes = ByteArray(cipher.size)
                    sIndexB = (sIndex + 113) % 128
                    for (index in 0 until cipher.size) {
                        bytes[index] = (cipher[index].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte()
                    }
                } else {
                    bytes = cipher
                }
                var counter: Int
                val hasBytes: Boolean
                // hasBytes records whether the XORed copy exists; counter starts at 1 because the
                // first character is already appended.
                if (bytes != null) {
                    sIndex = (sIndexB + 121) % 128
                    sIndexB = (sIndex + 61) % 128
                    counter = 1
                    hasBytes = true
                } else {
                    counter = 1
                    hasBytes = false
                }
                // Each character is previous plus ((cipher byte XOR constant, as a byte) + shift,
                // as a byte) XOR xorKey; for example previous 97, a decoded byte of 3, shift 0 and
                // xorKey 0 give 100. Every character builds on the one before it, so one wrong
                // byte shifts all later ones.
                while (true) {
                    state.index = counter
                    if (state.index >= length) {
                        break
                    }
                    if (!hasBytes) {
                        state.position--
                        throw NullPointerException()
                    }
                    sIndexB = (sIndex + 119) % 128
                    val b1 = (cipher!![state.position--].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte()
                    state.current = (state.previous.code + ((b1 + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                    builder.append(state.current)
                    state.previous = state.current
                    counter = state.index + 1
                }
            }
            // out serves as a one-slot result holder that the caller reads back.
            out[0] = builder.toString()
        }
    }

    /**
     * Fields are compared in order enabled, settings, base; an enabled mismatch returns the parity
     * of the advanced counter, the other mismatches return false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val i = sFlagC + 43
            sFlagD = i % 128
            if (i % 2 == 0) {
                throw NullPointerException()
            }
            return true
        }
        if (other !is SessionConfig) {
            return false
        }
        if (enabled != other.enabled) {
            val i = sFlagD + 125
            sFlagC = i % 128
            return i % 2 != 0
        }
        if (settings != other.settings) {
            return false
        }
        if (base != other.base) {
            sFlagD = (sFlagC + 73) % 128
            return false
        }
        return true
    }

    /**
     * The result is (flag * 31 + settings.hashCode()) * 31 + base.hashCode(); for example flag 0,
     * a settings hash of 2 and a base hash of 5 give 67. When enabled is true, flag becomes 0 if
     * the advanced sum is odd and 1 otherwise.
     */
    override fun hashCode(): Int {
        var flag = if (enabled) 1 else 0
        if (flag != 0) {
            val i = sFlagD + 71
            var i1 = i % 128
            sFlagC = i1
            flag = if (i % 2 != 0) 0 else 1
            i1 += 17
            sFlagD = i1 % 128
        }
        return base.hashCode() + (settings.hashCode() + flag * 31) * 31
    }

    override fun toString(): String {
        // Each group of start, lengthKey, shift, step and xorKey is built from a constant plus a
        // platform call result and is used only by the decodeString call that follows it.
        val start = (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 18556618
        val lengthKey = (ViewConfiguration.getEdgeSlop() shr 16) - 77
        val shift = (ImageFormat.getBitsPerPixel(0) - 89).toShort()
        val step = 170364467 - android.os.Process.getGidForName("")
        val xorKey = (android.os.Process.myTid() shr 22).toByte()
        val out = arrayOfNulls<Any>(1)
        decodeString(start, lengthKey, shift, step, xorKey, out)
        // Each decoded text is read back from its one-slot array and interned before use.
        val decodeText: String = (out[0] as String).intern()
        val enabled = enabled
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val start2 = -18556591 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
        val lengthKey2 = -96 - (android.os.Process.myPid() shr 22)
        val maxVolume = AudioTrack.getMaxVolume()
        val shift2 = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 63).toShort()
        val complexToFloat = TypedValue.complexToFloat(0)
        val step2 = 170364442 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val xorKey2 = (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1).toByte()
        val out2 = arrayOfNulls<Any>(1)
        decodeString(start2, lengthKey2, shift2, step2, xorKey2, out2)
        val decodeText2: String = (out2[0] as String).intern()
        val toString = settings.toString()
        val start3 = TextUtils.lastIndexOf("", '0', 0) - 18556584
        val lengthKey3 = -88 - (KeyEvent.getMaxKeyCode() shr 16)
        val shift3 = ((ViewConfiguration.getWindowTouchSlop() shr 8) + 22).toShort()
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val step3 = 170364442 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
        val packedPositionForGroup1 = ExpandableListView.getPackedPositionForGroup(0)
        val xorKey3 = (if (packedPositionForGroup1 < 0L) -1 else if (packedPositionForGroup1 == 0L) 0 else 1).toByte()
        val out3 = arrayOfNulls<Any>(1)
        decodeString(start3, lengthKey3, shift3, step3, xorKey3, out3)
        val decodeText4: String = (out3[0] as String).intern()
        // The result is the first text, enabled, the second text, settings, the third text, base
        // and a closing ')'.
        val result = decodeText + enabled + decodeText2 + toString + decodeText4 + base + ")"
        val i = sFlagD + 59
        sFlagC = i % 128
        if (i % 2 != 0) {
            val crash = 37 / 0
        }
        return result
    }
}
