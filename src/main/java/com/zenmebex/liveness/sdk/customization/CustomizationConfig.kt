/*
 * Holds text-style resource ids and sizes as a data class whose toString lists every property with
 * a label in front of its value. The labels are not stored: toString builds each one at call time
 * with decodeMasked or decodeKeyed from the companion object, and each decoder writes its string
 * into a one-element out array that toString casts to String and interns. Both decoders fetch
 * helper methods from MethodCache by an integer id and call them reflectively; decodeBytes builds
 * a string argument for MethodCache.resolve out of keyBytes. The companion's cipherEven,
 * cipherOdd, accessEven and accessOdd counters are shared mutable state that each call reads and
 * rewrites, and parity checks on them pick branches, so the order of calls changes what runs.
 */
package com.zenmebex.liveness.sdk.customization

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.MethodCache
import java.lang.reflect.Method
import com.zenmebex.internal.R

/**
 * Both style properties default to ResultCode values wrapping R color resources, and sizeA
 * defaults to an R style resource. The properties declared var can be reassigned after
 * construction, and a data class still uses them in equals, hashCode and copy.
 */
data class CustomizationConfig(
    var primaryId: Int? = null,
    val secondaryId: Int? = null,
    var primaryStyle: ResultCode = ResultCode(R.color.liveness_text_primary),
    var tertiaryId: Int? = null,
    var quaternaryId: Int? = null,
    val sizeA: Int = R.style.Liveness_TextAppearance,
    var secondaryStyle: ResultCode = ResultCode(R.color.liveness_text_secondary),
    var sizeB: Int = 56,
    var sizeC: Int = 14,
    var extraId: Int? = null
) {

    /**
     * Builds the result in declaration order: for each of the ten properties it decodes a label
     * and then appends the property's value. Every label comes from the same out-array pattern, so
     * a decoder that leaves out[0] unset makes the String cast fail.
     */
    override fun toString(): String {
        val primaryIdParams = intArrayOf()
        val primaryIdOut = arrayOfNulls<Any>(1)
        decodeMasked(primaryIdParams, false, "", primaryIdOut)
        // Interning returns the canonical String instance for equal text, so repeated toString
        // calls share one label object per distinct text.
        val primaryIdLabel = (primaryIdOut[0] as String).intern()
        // A null Int? turns into the text "null" here rather than throwing.
        val primaryIdText = primaryId.toString()
        val secondaryIdParams = intArrayOf()
        val secondaryIdOut = arrayOfNulls<Any>(1)
        decodeMasked(secondaryIdParams, true, "", secondaryIdOut)
        val secondaryIdLabel = (secondaryIdOut[0] as String).intern()
        val secondaryIdText = secondaryId.toString()
        val primaryStyleParams = intArrayOf()
        val primaryStyleOut = arrayOfNulls<Any>(1)
        decodeMasked(primaryStyleParams, false, "", primaryStyleOut)
        val primaryStyleLabel = (primaryStyleOut[0] as String).intern()
        val primaryStyleText = primaryStyle.toString()
        val tertiaryIdParams = intArrayOf()
        val tertiaryIdOut = arrayOfNulls<Any>(1)
        decodeMasked(tertiaryIdParams, true, null, tertiaryIdOut)
        val tertiaryIdLabel = (tertiaryIdOut[0] as String).intern()
        val tertiaryIdText = tertiaryId.toString()
        val quaternaryIdParams = intArrayOf()
        val quaternaryIdOut = arrayOfNulls<Any>(1)
        decodeMasked(quaternaryIdParams, true, null, quaternaryIdOut)
        val quaternaryIdLabel = (quaternaryIdOut[0] as String).intern()
        val quaternaryIdText = quaternaryId.toString()
        // Integer properties use decodeKeyed, with a mask and an offset computed from platform
        // calls at run time rather than written out as constants.
        val resolveOpacity = Drawable.resolveOpacity(0, 0)
        val sizeAMask = (ViewConfiguration.getEdgeSlop() shr 16).toChar()
        val sizeAOut = arrayOfNulls<Any>(1)
        decodeKeyed(sizeAMask, resolveOpacity, "", "", sizeAOut)
        val sizeALabel = (sizeAOut[0] as String).intern()
        val sizeAValue = sizeA
        val secondaryStyleParams = intArrayOf()
        val secondaryStyleOut = arrayOfNulls<Any>(1)
        decodeMasked(secondaryStyleParams, false, "", secondaryStyleOut)
        val secondaryStyleLabel = (secondaryStyleOut[0] as String).intern()
        val secondaryStyleText = secondaryStyle.toString()
        val emptyIndex = TextUtils.indexOf("", "", 0)
        val sizeBMask = View.MeasureSpec.getSize(0).toChar()
        val sizeBOut = arrayOfNulls<Any>(1)
        decodeKeyed(sizeBMask, emptyIndex, "", "", sizeBOut)
        val sizeBLabel = (sizeBOut[0] as String).intern()
        val sizeBValue = sizeB
        // The offset is 431550858 minus the packed int that Color.rgb returns for black.
        val sizeCOffset = 431550858 - Color.rgb(0, 0, 0)
        val sizeCMask = View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
        val sizeCOut = arrayOfNulls<Any>(1)
        decodeKeyed(sizeCMask, sizeCOffset, "", "", sizeCOut)
        val sizeCLabel = (sizeCOut[0] as String).intern()
        val sizeCValue = sizeC
        val minVolume = AudioTrack.getMinVolume()
        // Maps the sign of the minimum track volume to 1, 0 or -1, so a minimum of 0.0 gives an
        // offset of 0.
        val extraIdOffset = if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1
        val extraIdMask = View.MeasureSpec.getMode(0).toChar()
        val extraIdOut = arrayOfNulls<Any>(1)
        decodeKeyed(extraIdMask, extraIdOffset, "", "", extraIdOut)
        // Adding an Int or a nullable value to a String calls its toString, so a null extraId
        // shows up as "null" at the end of the result.
        val result = primaryIdLabel + primaryIdText + secondaryIdLabel + secondaryIdText + primaryStyleLabel +
                primaryStyleText + tertiaryIdLabel + tertiaryIdText + quaternaryIdLabel + quaternaryIdText +
                sizeALabel + sizeAValue + secondaryStyleLabel + secondaryStyleText + sizeBLabel + sizeBValue +
                sizeCLabel + sizeCValue + (extraIdOut[0] as String).intern() + extraId + ""
        // accessEven is only assigned in the companion initializer, so this always stores (0 + 9)
        // % 128, which is 9.
        accessOdd = (accessEven + 9) % 128
        return result
    }

    /**
     * All state here lives on the class, not on instances, so every CustomizationConfig shares the
     * same counters and tables, and concurrent toString calls change them without any lock.
     */
    private companion object {
        /**
         * Source bytes for decodeBytes; it stays nullable because decodeBytes has a branch for a
         * null source.
         */
        private var keyBytes: ByteArray? = null
        /**
         * The cipher counters stay in 0..127 because each update takes % 128; their parity chooses
         * branches in decodeMasked and decodeKeyed.
         */
        private var cipherEven: Int
        private var cipherOdd: Int
        private var accessEven: Int
        private var accessOdd: Int
        private val charTable: CharArray
        /**
         * These three constants are each xored with the same 64-bit value in decodeKeyed before
         * they are folded into an output char.
         */
        private val longKey: Long
        private val intKey: Int
        private val charKey: Char

        /**
         * initKeyBytes runs before the counters and tables are set, so keyBytes is ready before
         * any decoder can call decodeBytes.
         */
        init {
            initKeyBytes()
            cipherEven = 0
            cipherOdd = 1
            accessEven = 0
            accessOdd = 1
            charTable = charArrayOf()
            longKey = 4976889784764427797L
            intKey = 1369809276
            charKey = '\u6e15'
        }

        private fun initKeyBytes() {
            keyBytes = byteArrayOf()
        }

        /** Builds a string by running sums over the packed key bytes. */
        private fun decodeBytes(shift: Byte, start: Byte, count: Short): String {
            // The output has count * 4 + 1 bytes. Byte 0 is start + 100, and each later byte adds
            // the next keyBytes entry to a running sum. With count 0 the loop writes one byte,
            // returns, and never reads keyBytes.
            val last = count * 4
            // The read position starts at 4 - shift * 4, so shift 0 starts reading at index 4 and
            // shift 1 starts at index 0.
            var position = 4 - shift * 4
            var value = start + 100
            val bytes = ByteArray(last + 1)
            val source = keyBytes
            var index: Int
            // When there are no key bytes, the position moves one step and last is added to the
            // start value. The loop then dereferences source only if count is above zero.
            if (source == null) {
                index = 0
                position++
                value = last + value
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    // This String constructor takes a high byte, here 0, so each byte becomes a
                    // char from 0 to 255.
                    return java.lang.String(bytes, 0).toString()
                }
                index++
                val step = source!![position]
                position++
                value += step
            }
        }

        /** Decodes a slice of the char table, optionally unmasked, rotated, reversed and shifted. */
        private fun decodeMasked(params: IntArray, reverse: Boolean, mask: String?, out: Array<Any?>) {
            // The optional mask text is turned into bytes that decide, position by position, which
            // of two per-char transforms applies.
            var maskSource: Any? = mask
            var odd = cipherOdd
            // With cipherOdd at 1 the step is 82, which is even, so the method goes on and
            // cipherEven becomes 82.
            val step = odd + 81
            cipherEven = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            if (mask != null) {
                odd += 99
                cipherEven = odd % 128
                if (odd % 2 != 0) {
                    (mask as java.lang.String).getBytes("")
                    throw NullPointerException()
                }
                maskSource = (mask as java.lang.String).getBytes("")
            }
            // A null mask leaves maskBytes null, and the unmasking pass is then skipped.
            val maskBytes = maskSource as ByteArray?
            val holder = DecodeState()
            // The params layout is offset, length, shift and rotation in slots 0 to 3, with slot 4
            // used as a multiplier in the shift pass. The length must fit the table from offset
            // on, or arraycopy throws.
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            val intType = Int::class.javaPrimitiveType
            // Every char of charTable first goes through a method resolved by id that maps an int
            // code to a Char, which gives a full transformed copy before any slicing.
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                for (index in 0 until size) {
                    val original = table[index]
                    val value: Char = try {
                        val args = arrayOf<Any?>(original.code)
                        // MethodCache.lookup is checked first, and MethodCache.resolve runs only
                        // when it returns null. The arguments to resolve are built from platform
                        // calls plus a string from decodeBytes.
                        var method = MethodCache.lookup(-566781101)
                        if (method == null) {
                            val entry = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 639
                            val seed = (36997 - ImageFormat.getBitsPerPixel(0)).toChar()
                            val span = 42 - (android.os.Process.myTid() shr 22)
                            val zero: Byte = 0
                            method = MethodCache.resolve(
                                entry, seed, span, -970962684, false,
                                decodeBytes(zero, (zero.toInt() or 0xa).toByte(), zero.toShort()),
                                arrayOf<Class<*>?>(intType)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException, so the cause is rethrown to surface the
                        // original exception.
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                }
                cipherEven = (cipherOdd + 47) % 128
                table = decoded
            }
            // Copies length chars starting at offset out of the transformed table. Every later
            // pass works only on this slice.
            var chars = CharArray(length)
            System.arraycopy(table, offset, chars, 0, length)
            if (maskBytes != null) {
                cipherOdd = (cipherEven + 1) % 128
                val unmasked = CharArray(length)
                holder.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = holder.index
                    if (index >= length) {
                        chars = unmasked
                        break
                    }
                    // A mask byte of 1 picks one resolved method, and any other value picks the
                    // other. Both get the current char and the previously produced char, so each
                    // output depends on the one before it.
                    if (maskBytes[index].toInt() == 1) {
                        val current = chars[index]
                        val value: Char = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method = MethodCache.lookup(2057678190)
                            if (method == null) {
                                val entry = KeyEvent.normalizeMetaState(0) + 811
                                val seed = (13865 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
                                val span = 41 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                                val zero: Byte = 0
                                method = MethodCache.resolve(
                                    entry, seed, span, 1655865145, false,
                                    decodeBytes(zero, (zero.toInt() or 9).toByte(), zero.toShort()),
                                    arrayOf<Class<*>?>(intType, intType)
                                )
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        unmasked[index] = value
                    } else {
                        val current = chars[index]
                        val value: Char = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method = MethodCache.lookup(1501810157)
                            if (method == null) {
                                val uptimeMillis = SystemClock.uptimeMillis()
                                method = MethodCache.resolve(
                                    270 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                                    TextUtils.getOffsetAfter("", 0).toChar(), Color.argb(0, 0, 0, 0) + 33,
                                    1100226490, false, "", arrayOf<Class<*>?>(intType, intType)
                                )
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        unmasked[index] = value
                    }
                    // The char just produced becomes the chaining input for the next position.
                    previous = unmasked[holder.index]
                    // Both arguments are the shared holder. Nothing else in this loop changes
                    // holder.index, so the loop depends on this call to advance it.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = holder
                        args[0] = holder
                        var method = MethodCache.lookup(-1387387101)
                        if (method == null) {
                            val entry = KeyEvent.normalizeMetaState(0) + 1896
                            val maxVolume = AudioTrack.getMaxVolume()
                            val seed = (12159 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
                            val span = 50 - TextUtils.indexOf("", '0', 0, 0)
                            val zero: Byte = 0
                            method = MethodCache.resolve(
                                entry, seed, span, -1252395660, false,
                                decodeBytes(zero, (zero.toInt() or 0xb).toByte(), zero.toShort()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Rotates left by rotation places. For example, length 5 with rotation 2 gives split
            // 3, so abcde becomes cdeab. The rotation must not exceed length, or split goes
            // negative and arraycopy throws.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reverses the slice through holder.index, so abc becomes cba.
            if (reverse) {
                cipherOdd = (cipherEven + 29) % 128
                val reversed = CharArray(length)
                holder.index = 0
                while (true) {
                    var index = holder.index
                    if (index >= length) {
                        break
                    }
                    reversed[index] = chars[length - index - 1]
                    index++
                    holder.index = index
                }
                chars = reversed
            }
            // The parity of cipherOdd + 53 picks the branch. Only the branch that subtracts the
            // shift moves to the next index; the multiply branch writes the same index again.
            if (shift > 0) {
                holder.index = 0
                while (true) {
                    var index = holder.index
                    if (index >= length) {
                        break
                    }
                    val shiftStep = cipherOdd + 53
                    cipherEven = shiftStep % 128
                    if (shiftStep % 2 != 0) {
                        chars[index] = (chars[index].code * params[4]).toChar()
                    } else {
                        chars[index] = (chars[index].code - params[2]).toChar()
                        index++
                    }
                    holder.index = index
                }
            }
            // The result is handed back through out[0]; every caller reads and casts it right
            // away.
            out[0] = String(chars)
        }

        /** Decodes a string by xoring it with a key stream derived from the given key text. */
        private fun decodeKeyed(keyMask: Char, tailOffset: Int, source: String, keyText: String, out: Array<Any?>) {
            // With cipherOdd at 1, cipherEven becomes 116 and the step is 143, which is odd, so
            // the guard below lets the call go on.
            cipherEven = (cipherOdd + 115) % 128
            val keyChars = keyText.toCharArray()
            val step = cipherEven + 27
            cipherOdd = step % 128
            if (step % 2 == 0) {
                "".toCharArray()
                throw NullPointerException()
            }
            val tailChars = "".toCharArray()
            val sourceChars = source.toCharArray()
            cipherOdd = (cipherEven + 45) % 128
            val state = DecodeState()
            // Works on copies of the key and tail chars so the caller's strings are never changed.
            // The first key char is xored with keyMask, and the tail char at index 2 is offset by
            // tailOffset.
            val keyLength = keyChars.size
            val key = CharArray(keyLength)
            val tailLength = tailChars.size
            val keyTail = CharArray(tailLength)
            System.arraycopy(keyChars, 0, key, 0, keyLength)
            System.arraycopy(tailChars, 0, keyTail, 0, tailLength)
            key[0] = (key[0].code xor keyMask.code).toChar()
            keyTail[2] = (keyTail[2].code + tailOffset.toChar().code).toChar()
            val sourceLength = sourceChars.size
            val output = CharArray(sourceLength)
            state.index = 0
            // Each pass decodes one source char. Four reflective calls per pass first derive
            // indices and update the shared state, then the char is produced from the key and the
            // tail.
            while (state.index < sourceLength) {
                cipherEven = (cipherOdd + 119) % 128
                val tailIndex: Int
                val keyIndex: Int
                try {
                    val args = arrayOf<Any?>(state)
                    var method = MethodCache.lookup(557946287)
                    if (method == null) {
                        val entry = 3772 - ImageFormat.getBitsPerPixel(0)
                        val seed = (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val span = 58 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                        val zero: Byte = 0
                        val second: Byte = zero
                        method = MethodCache.resolve(
                            entry, seed, span, 961955832, false,
                            decodeBytes(zero, second, second.toShort()),
                            arrayOf<Class<*>?>(Any::class.java)
                        )
                    }
                    // The first two calls each take the state and return an index, one into
                    // keyTail and one into key.
                    tailIndex = (method as Method).invoke(null, *args) as Int
                    val indexArgs = arrayOf<Any?>(state)
                    var indexMethod = MethodCache.lookup(-491044003)
                    if (indexMethod == null) {
                        val entry = 1153 - TextUtils.lastIndexOf("", '0', 0)
                        val seed = TextUtils.getOffsetAfter("", 0).toChar()
                        val span = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 38
                        val zero: Byte = 0
                        val one = (zero + 1).toByte()
                        indexMethod = MethodCache.resolve(
                            entry, seed, span, -89353974, false,
                            decodeBytes(zero, one, (one - 1).toShort()),
                            arrayOf<Class<*>?>(Any::class.java)
                        )
                    }
                    keyIndex = (indexMethod as Method).invoke(null, *indexArgs) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Takes the key char at position index % 4, so the key is reused every four chars,
                // and multiplies it by 32718.
                val mixed = key[state.index % 4].code * 32718
                val tailChar = keyTail[tailIndex]
                val intType = Int::class.javaPrimitiveType
                // This call gets the state together with the mixed key value and a tail char, and
                // returns nothing, so any effect it has must reach this method through state.
                try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = tailChar.code
                    args[1] = mixed
                    args[0] = state
                    var method = MethodCache.lookup(1798227334)
                    if (method == null) {
                        val entry = 1008 - AndroidCharacter.getMirror('0').code
                        val seed = (31112 - TextUtils.indexOf("", "", 0, 0)).toChar()
                        val span = Color.blue(0) + 42
                        val zero: Byte = 0
                        method = MethodCache.resolve(
                            entry, seed, span, 1933121489, false,
                            decodeBytes(zero, (zero.toInt() or 6).toByte(), zero.toShort()),
                            arrayOf<Class<*>?>(Any::class.java, intType, intType)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The key char at the returned keyIndex is scaled the same way and combined with
                // the tail char to produce a replacement tail char.
                val scaled = key[keyIndex].code * 32718
                val tailValue = keyTail[tailIndex]
                val value: Char = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = tailValue.code
                    args[0] = scaled
                    var method = MethodCache.lookup(140119719)
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val entry = 812 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
                        val seed = (Color.red(0) + 13865).toChar()
                        val span = 41 - Color.alpha(0)
                        val zero: Byte = 0
                        val two = (zero + 2).toByte()
                        method = MethodCache.resolve(
                            entry, seed, span, 273538288, false,
                            decodeBytes(zero, two, (two - 2).toShort()),
                            arrayOf<Class<*>?>(intType, intType)
                        )
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Both tables are rewritten at keyIndex. The key takes state.value, which this
                // method never sets itself, so later positions depend on what the reflective calls
                // stored in state.
                keyTail[keyIndex] = value
                key[keyIndex] = state.value
                val current = key[keyIndex]
                val position = state.index
                // Xors the updated key char with the source char, then folds in the three
                // companion constants. Each constant is first xored with the same 64-bit value and
                // cut to its own width (long, int or char), and the final result is cut to a
                // 16-bit char.
                output[position] = ((current.code xor sourceChars[position].code).toLong()
                        xor (longKey xor 0x451176e3fb276e15L)
                        xor (intKey.toLong() xor 0x451176e3fb276e15L).toInt().toLong()
                        xor (charKey.code.toLong() xor 0x451176e3fb276e15L).toInt().toChar().code.toLong())
                    .toInt().toChar()
                // The index advances only here, after all four calls, so the output has exactly
                // one char per source char.
                state.index = position + 1
            }
            // The output is as long as source; an empty source skips the loop and yields an empty
            // string.
            out[0] = String(output)
        }
    }
}
