/*
 * Holds the liveness frame settings as an immutable data class whose toString builds each field
 * label at run time rather than from literals. Each label comes from one of two companion helpers
 * that write their result into slot 0 of a one-element array. decryptChars maps a run of charTable
 * entries through reflectively resolved methods, and decryptWithKey reshapes a segment of keyChars
 * by chained mixing, rotation, reversal and a shift. Both helpers ask MethodCache for each helper
 * method first and resolve it only when the lookup returns null, passing a name built by
 * decodeString. The companion init sets emptyBytes before any of these helpers can run.
 */
package com.zenmebex.liveness.sdk.customization

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.MethodCache
import java.lang.reflect.Method
import com.zenmebex.internal.R

data class CustomizationConfig2(
    val settings: ScaleSetting,
    val retryCount: Int,
    val startColor: BaseValue,
    val endColor: BaseValue,
    val maxWidth: Int,
    val maxHeight: Int,
    val padding: Int
) {
    /**
     * The mask argument is never read, so every call yields the same defaults: a HighScaleSetting,
     * retry count 5, frame colors from the liveness_frame_start and liveness_frame_end color
     * resources, a 100 by 50 size and padding 5.
     */
    constructor(mask: Int): this(
        HighScaleSetting(), 5, ResultCode(R.color.liveness_frame_start),
        ResultCode(R.color.liveness_frame_end), 100, 50, 5
    )

    /**
     * Delegates with mask 0, which gives the same defaults as any other mask.
     */
    constructor(): this(0)

    /**
     * Declared in the body, so it is left out of the generated equals, hashCode, copy and
     * componentN functions; each instance gets its own SessionConfig.
     */
    val animator = SessionConfig()

    /**
     * Appends the seven constructor properties in declaration order, each preceded by a label
     * built at run time, then a closing ')'. Labels are interned, so repeated calls share one
     * String instance per distinct label.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        // resolveSize(0, 0) returns 0 and indexOf of an empty needle returns its start 0, so the
        // first run covers charTable indices 0 to 35.
        val offset1 = View.resolveSize(0, 0)
        val length1 = TextUtils.indexOf("", "", 0) + 36
        val key1 = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
        val out1 = arrayOfNulls<Any>(1)
        decryptChars(offset1, length1, key1, out1)
        val builder1 = builder.append((out1[0] as String).intern()).append(settings)

        // For platform values below 65536, shr 16 yields 0, giving offset 36 and length 14, so
        // this run starts right where the first one ended.
        val offset2 = 36 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
        val length2 = (ViewConfiguration.getFadingEdgeLength() shr 16) + 14
        val threadTime = SystemClock.currentThreadTimeMillis()
        // The key is 38225 when thread time is below -1, 38226 at exactly -1 and 38227 for any
        // other value, including 0.
        val key2 = ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 38226).toChar()
        val out2 = arrayOfNulls<Any>(1)
        decryptChars(offset2, length2, key2, out2)
        val builder2 = builder1.append((out2[0] as String).intern()).append(retryCount)

        val out3 = arrayOfNulls<Any>(1)
        // The labels for startColor, endColor and maxWidth come from the keyed helper instead, and
        // the three calls differ only in the reverse flag.
        decryptWithKey("", true, intArrayOf(), out3)
        val builder3 = builder2.append((out3[0] as String).intern()).append(startColor)

        val out4 = arrayOfNulls<Any>(1)
        decryptWithKey("", false, intArrayOf(), out4)
        val builder4 = builder3.append((out4[0] as String).intern()).append(endColor)

        val out5 = arrayOfNulls<Any>(1)
        decryptWithKey("", true, intArrayOf(), out5)
        val builder5 = builder4.append((out5[0] as String).intern()).append(maxWidth)

        // lastIndexOf finds no '0' and returns -1, giving offset 50 and length 19, so this run
        // covers indices 50 to 68.
        val offset6 = TextUtils.lastIndexOf("", '0', 0, 0) + 51
        val length6 = 19 - TextUtils.getTrimmedLength("")
        val key6 = (View.getDefaultSize(0, 0) + 4153).toChar()
        val out6 = arrayOfNulls<Any>(1)
        decryptChars(offset6, length6, key6, out6)
        val builder6 = builder5.append((out6[0] as String).intern()).append(maxHeight)

        // indexOf finds no '0' and returns -1, giving offset 69; argb of all zeros is 0, giving
        // length 16, and getOffsetAfter at the end of an empty string is 0, giving key 9132.
        val offset7 = 68 - TextUtils.indexOf("", '0', 0, 0)
        val length7 = Color.argb(0, 0, 0, 0) + 16
        val key7 = (9132 - TextUtils.getOffsetAfter("", 0)).toChar()
        val out7 = arrayOfNulls<Any>(1)
        decryptChars(offset7, length7, key7, out7)
        return builder6.append((out7[0] as String).intern()).append(padding).append(')').toString()
    }

    companion object {
        /**
         * Source characters for decryptWithKey; when non-null, each one is mapped through a
         * resolved method before a segment is copied out.
         */
        private val keyChars: CharArray? = charArrayOf()
        /**
         * Passed as the third argument of the per-character mix call in decryptChars; inside
         * decryptWithKey the String parameter with the same name shadows it.
         */
        private const val seed = -4_207_021_740_515_687_251L
        /**
         * Source characters for decryptChars, read at offset plus position.
         */
        private val charTable = charArrayOf()
        /**
         * Byte source for decodeString; a null value changes the first byte that decodeString
         * writes.
         */
        private var emptyBytes: ByteArray? = null

        /**
         * Runs once when the companion is initialised, so emptyBytes is assigned before any static
         * helper can read it.
         */
        init {
            initStatics()
        }

        private fun initStatics() {
            emptyBytes = byteArrayOf()
        }

        /**
         * Writes 1 - 4j bytes, the first being k + 97, and each later one subtracts the next
         * emptyBytes entry; the result is read as ISO-8859-1. Every call in this file passes i =
         * -1 and j = 0, so the array holds one byte and the method returns right after the first
         * write without reading emptyBytes. For example, k = 2 yields the single byte 99.
         */
        @JvmStatic
        fun decodeString(
            i: Short,
            j: Short,
            k: Int
        ): String {
            val dataSize = j * 4
            var index = i + 4
            var currentByte = k + 97
            val bytes = ByteArray(1 - dataSize)
            val bufferLength = 0 - dataSize
            val data = emptyBytes

            // When emptyBytes is null, the first byte becomes i + 4 + 4j instead of k + 97.
            if (data == null) {
                currentByte = index + -bufferLength
            }

            var arrayIndex = 0

            // The end check follows the write, so the final byte is stored before returning, and
            // emptyBytes is only read between bytes.
            while (true) {
                index++
                bytes[arrayIndex] = currentByte.toByte()
                if (arrayIndex == bufferLength) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                currentByte += -data!![index]
                arrayIndex++
            }
        }

        /**
         * Produces length chars from charTable[offset until offset + length]. Each table char goes
         * through an expand method, then a mix method combines that result with its position, seed
         * and the key code. The second loop narrows each combined Long to a char.
         * DecodeState.index serves as the loop counter and is advanced only by the reflectively
         * invoked step method, so both loops rely on that method moving it forward.
         */
        @JvmStatic
        fun decryptChars(offset: Int, length: Int, key: Char, out: Array<Any?>) {
            try {
                val tracker = DecodeState()
                val encryptedBytes = LongArray(length)
                tracker.index = 0
                while (tracker.index < length) {
                    val position = tracker.index
                    val tableChar = charTable[offset + position]
                    // Each helper method is resolved reflectively once and cached by its key
                    var expandMethod = MethodCache.lookup(-642075941)
                    if (expandMethod == null) {
                        val methodId = 1398 - View.combineMeasuredStates(0, 0)
                        val methodKey = (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        // complexToFraction of data 0 is 0, so the length argument is 76.
                        val methodLength = 76 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        expandMethod = MethodCache.resolve(
                            methodId, methodKey, methodLength, -1045602164, false,
                            decodeString(b.toShort(), b1.toShort(), (b1 + 1).toByte().toInt()),
                            arrayOf<Class<*>>(Int::class.java)
                        )
                    }
                    // invoke gets a null receiver, so the resolved methods must be static; the Int
                    // argument is boxed, and the cast unboxes the Long result.
                    val decryptedByte = (expandMethod as Method).invoke(null, tableChar.code) as Long

                    var mixMethod = MethodCache.lookup(-1880922990)
                    if (mixMethod == null) {
                        val methodId = Color.alpha(0) + 3486
                        val methodKey = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 14996).toChar()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val methodLength = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 49
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        val name = decodeString(b.toShort(), b1.toShort(), (b1 + 2).toByte().toInt())
                        mixMethod = MethodCache.resolve(
                            methodId, methodKey, methodLength, -1745570107, false, name,
                            arrayOf<Class<*>>(Long::class.java, Long::class.java, Long::class.java, Int::class.java)
                        )
                    }
                    // Arguments follow the order value, position, seed, key code, matching the
                    // four parameter classes given to resolve.
                    encryptedBytes[position] = (mixMethod as Method).invoke(
                        null,
                        decryptedByte,
                        position.toLong(),
                        seed,
                        key.code
                    ) as Long

                    var stepMethod = MethodCache.lookup(-425826183)
                    if (stepMethod == null) {
                        val methodId = 2674 - View.combineMeasuredStates(0, 0)
                        val methodKey = (45170 - TextUtils.indexOf("", "", 0)).toChar()
                        // Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216, so the length is
                        // 46, the same value the second loop derives from PointF.length.
                        val methodLength = Color.rgb(0, 0, 0) + 16777262
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        stepMethod = MethodCache.resolve(
                            methodId, methodKey, methodLength, -24528338, false,
                            decodeString(b.toShort(), b1.toShort(), b1.toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (stepMethod as Method).invoke(null, tracker, tracker)
                }
                // Resetting index to 0 lets the same tracker and step method drive the second
                // pass; toInt().toChar() keeps the low 16 bits of each Long.
                val chars = CharArray(length)
                tracker.index = 0
                while (tracker.index < length) {
                    chars[tracker.index] = encryptedBytes[tracker.index].toInt().toChar()
                    var stepMethod = MethodCache.lookup(-425826183)
                    if (stepMethod == null) {
                        val methodId = 2674 - TextUtils.indexOf("", "", 0)
                        // myPid() shr 22 is 0 for any pid below 4194304, giving key 45170, the
                        // same as in the first loop's resolve.
                        val methodKey = (45170 - (Process.myPid() shr 22)).toChar()
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val methodLength = 46 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        stepMethod = MethodCache.resolve(
                            methodId, methodKey, methodLength, -24528338, false,
                            decodeString(b.toShort(), b1.toShort(), b1.toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (stepMethod as Method).invoke(null, tracker, tracker)
                }
                out[0] = String(chars)
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException, so
                // rethrowing the cause surfaces the helper's own exception; exceptions without a
                // cause are rethrown unchanged.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }

        /**
         * Copies intParams[1] chars from the mapped key starting at intParams[0], then transforms
         * them in a fixed order: optional chained mixing controlled by seedBytes, a left rotation
         * by intParams[3], an optional reversal, and a downward shift by intParams[2]. The order
         * matters, because rotating before reversing gives a different string than the reverse
         * order. The result goes to output[0].
         */
        @JvmStatic
        fun decryptWithKey(seed: String, reverse: Boolean, intParams: IntArray, output: Array<Any?>) {
            try {
                val seedBytes: ByteArray? = (seed as java.lang.String).getBytes("")
                val tracker = DecodeState()
                // intParams must hold at least four entries, or this throws
                // ArrayIndexOutOfBoundsException.
                val start = intParams[0]
                val length = intParams[1]
                val shift = intParams[2]
                val rotation = intParams[3]

                // The mapped copy replaces only the local key, so keyChars itself is left as it
                // is.
                var key = keyChars
                if (key != null) {
                    val decodedKey = CharArray(key.size)
                    for (index in key.indices) {
                        val keyChar = key[index]
                        var decodeMethod = MethodCache.lookup(-566781101)
                        if (decodeMethod == null) {
                            val methodId = (ViewConfiguration.getLongPressTimeout() shr 16) + 639
                            val methodKey = (View.combineMeasuredStates(0, 0) + 36998).toChar()
                            val methodLength = ExpandableListView.getPackedPositionGroup(0L) + 42
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            decodeMethod = MethodCache.resolve(
                                methodId, methodKey, methodLength, -970962684, false,
                                decodeString(b.toShort(), b1.toShort(), (b1.toInt() or 0xd).toByte().toInt()),
                                arrayOf<Class<*>>(Int::class.java)
                            )
                        }
                        decodedKey[index] = (decodeMethod as Method).invoke(null, keyChar.code) as Char
                    }
                    key = decodedKey
                }

                // Take the key segment starting at start
                var transformedKey = CharArray(length)
                // start + length must not exceed the key's size.
                System.arraycopy(key, start, transformedKey, 0, length)

                if (seedBytes != null) {
                    val segmentBuffer = CharArray(length)
                    tracker.position = 0
                    // previous starts at char 0 and then holds the last produced char, so each
                    // output char depends on the output before it.
                    var previous = '\u0000'
                    while (tracker.position < length) {
                        val position = tracker.position
                        val current = transformedKey[position]
                        // seedBytes must be at least length long; a byte value of 1 selects the
                        // first mix method for this position, and any other value selects the
                        // second.
                        if (seedBytes[position].toInt() == 1) {
                            var mixMethod = MethodCache.lookup(2057678190)
                            if (mixMethod == null) {
                                val methodId = 811 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                                val methodKey = (Color.rgb(0, 0, 0) + 16791081).toChar()
                                val methodLength = KeyEvent.getDeadChar(0, 0) + 41
                                val b: Byte = -1
                                val b1 = (b + 1).toByte()
                                mixMethod = MethodCache.resolve(
                                    methodId, methodKey, methodLength, 1655865145, false,
                                    decodeString(b.toShort(), b1.toShort(), (b1.toInt() or 0xc).toByte().toInt()),
                                    arrayOf<Class<*>>(Int::class.java, Int::class.java)
                                )
                            }
                            segmentBuffer[position] = (mixMethod as Method).invoke(null, current.code, previous.code) as Char
                        } else {
                            var mixMethod = MethodCache.lookup(1501810157)
                            if (mixMethod == null) {
                                val methodId = 268 - KeyEvent.getModifierMetaStateMask().toByte()
                                val maxVolume = AudioTrack.getMaxVolume()
                                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                mixMethod = MethodCache.resolve(
                                    methodId,
                                    ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar(),
                                    (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 32,
                                    1100226490, false, "",
                                    arrayOf<Class<*>>(Int::class.java, Int::class.java)
                                )
                            }
                            segmentBuffer[position] = (mixMethod as Method).invoke(null, current.code, previous.code) as Char
                        }
                        // Reads back the produced char, not the source char, so the chain runs
                        // through the transformed values.
                        previous = segmentBuffer[tracker.position]

                        var stepMethod = MethodCache.lookup(-1387387101)
                        if (stepMethod == null) {
                            val methodId = 1896 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val methodKey = ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 12157).toChar()
                            val methodLength = TextUtils.getOffsetAfter("", 0) + 51
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            stepMethod = MethodCache.resolve(
                                methodId, methodKey, methodLength, -1252395660, false,
                                decodeString(b.toShort(), b1.toShort(), (b1.toInt() or 0xe).toByte().toInt()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (stepMethod as Method).invoke(null, tracker, tracker)
                    }
                    transformedKey = segmentBuffer
                }

                // Rotate left by rotation positions
                if (rotation > 0) {
                    val segmentBuffer = CharArray(length)
                    System.arraycopy(transformedKey, 0, segmentBuffer, 0, length)
                    // With length 5 and rotation 2, targetOffset is 3: buffer chars 0 and 1 move
                    // to 3 and 4, and chars 2 to 4 move to 0 to 2, so abcde becomes cdeab.
                    // rotation must not exceed length.
                    val targetOffset = length - rotation
                    System.arraycopy(segmentBuffer, 0, transformedKey, targetOffset, rotation)
                    System.arraycopy(segmentBuffer, rotation, transformedKey, 0, targetOffset)
                }

                // Reverse the characters if requested
                if (reverse) {
                    val segmentBuffer = CharArray(length)
                    tracker.position = 0
                    while (tracker.position < length) {
                        // Position 0 takes index length - 1, and the last position takes index 0.
                        segmentBuffer[tracker.position] = transformedKey[length - tracker.position - 1]
                        tracker.position++
                    }
                    transformedKey = segmentBuffer
                }

                // Subtract the shift from every character
                if (shift > 0) {
                    tracker.position = 0
                    while (tracker.position < length) {
                        // Reads intParams[2], which is the same value as shift. Char minus Int
                        // yields a Char that wraps below 0 into the top of the 16-bit range. A
                        // zero or negative shift skips this step.
                        transformedKey[tracker.position] = transformedKey[tracker.position] - intParams[2]
                        tracker.position++
                    }
                }

                output[0] = String(transformedKey)
            } catch (e: Throwable) {
                // Unwraps exceptions in the same way as decryptChars.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }
    }
}
