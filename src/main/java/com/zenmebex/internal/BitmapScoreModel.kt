/*
 * Scores a Bitmap with a model interpreter supplied by InterpreterLoader: process passes the image
 * to scoreBitmap, which waits up to five seconds for the interpreter, fits the image to the input
 * tensor's height and width, runs it and returns the first output float. assetPrefix returns a
 * name rebuilt at run time by decodeString, which calls methods obtained through MethodCache and
 * named by decodeName from nameTable. The companion's counters, keys and tables are static, so
 * every instance shares them, and the parity of the score counters picks branches regardless of
 * the image. The companion's init block must run before any decoding, since the method lookups
 * index nameTable.
 */
package com.zenmebex.internal

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.nio.FloatBuffer
import java.util.concurrent.TimeUnit

/**
 * The type arguments fix the loader's input to Bitmap and its output to a Float score; the
 * reporter is only handed on to the base class.
 */
class BitmapScoreModel(reporter: EventReporter) : InterpreterLoader<Bitmap, Float>(reporter) {

    private val resultHolder = BitmapConverter

    /**
     * All five decoder arguments come from platform calls made with zero arguments, so they do not
     * depend on device or user input; decodeString writes its string into result[0], and intern
     * returns the pooled instance of that string.
     */
    override fun assetPrefix(): String {
        // Each counter update is reduced mod 128, keeping the counters in 0..127; with the
        // starting scoreCounterB of 1 this gives 98.
        scoreCounterA = (scoreCounterB + 97) % 128
        val offset = Color.blue(0) + 1250841654
        val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
        // The sign of the packed position is folded to -1, 0 or 1 before the offset is added and
        // the sum truncated to a byte.
        val xorMask = ((if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1) + 71).toByte()
        val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val delta = (-1 - (if (childPosition < 0L) -1 else if (childPosition == 0L) 0 else 1)).toShort()
        val seed = -1640954530 - View.resolveSize(0, 0)
        val zero = PointF.length(0.0f, 0.0f)
        val lengthCode = -84 - (if (zero > 0.0f) 1 else if (zero == 0.0f) 0 else -1)
        val result = arrayOfNulls<Any>(1)
        decodeString(offset, xorMask, delta, seed, lengthCode, result)
        val name = (result[0] as String).intern()
        scoreCounterB = (scoreCounterA + 97) % 128
        return name
    }

    private fun scoreBitmap(bitmap: Bitmap?): Float {
        // The calling thread blocks for up to five seconds, and a TimeoutException from get
        // reaches the caller.
        val interpreter = getInterpreterFuture().get(5L, TimeUnit.SECONDS)
        if (interpreter == null) {
            val counter = scoreCounterB + 71
            scoreCounterA = counter % 128
            // Without an interpreter, the fallback score depends only on counter parity; for
            // example, scoreCounterB = 1 gives 72, which is even, so 1.0 is returned.
            if (counter % 2 != 0) {
                return 2.0f
            }
            return 1.0f
        }
        // Index 2 is read as width and index 1 as height, which assumes a batch, height, width,
        // channels layout for input tensor 0.
        val width = interpreter.getInputTensor(0).shape()[2]
        val height = interpreter.getInputTensor(0).shape()[1]
        if (bitmap == null) {
            return 1.0f
        }
        // Room for four floats is allocated, but only the first is read as the score.
        val floatBuffer = FloatBuffer.allocate(4)
        val resizedBitmap: Bitmap
        // The bitmap is stretched directly only when it is no larger than the input in both
        // dimensions, with filtering off; a 100 by 80 bitmap for a 112 by 112 input is scaled up,
        // while a 200 by 80 one goes to FaceAligner.resize, which takes height before width.
        if (bitmap.height <= height) {
            scoreCounterA = (scoreCounterB + 51) % 128
            if (bitmap.width <= width) {
                scoreCounterB = (scoreCounterA + 33) % 128
                resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)
            } else {
                resizedBitmap = FaceAligner.resize(bitmap, height, width)
            }
        } else {
            resizedBitmap = FaceAligner.resize(bitmap, height, width)
        }
        // get(0) is an absolute read, so the buffer position left by run does not affect which
        // float is returned.
        interpreter.run(BitmapConverter.toInputBuffer(resizedBitmap), floatBuffer)
        val score = floatBuffer.get(0)
        val counter = scoreCounterA + 91
        scoreCounterB = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
        return score
    }

    /**
     * Which branch runs depends only on the shared counters, not on the input; with scoreCounterA
     * at its starting value 0, counter is 3 and the odd branch is taken.
     */
    override fun process(input: Bitmap): Float {
        val counter = scoreCounterA + 3
        scoreCounterB = counter % 128
        val parity = counter % 2
        if (parity == 0) {
            scoreBitmap(input)
            throw NullPointerException()
        }
        val score = scoreBitmap(input)
        val next = scoreCounterB + 29
        scoreCounterA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return score
    }

    companion object {
        private var nameTable: ByteArray? = null
        private var nameSeed: Int = 0

        /**
         * Companion initializers run in textual order, so this block runs before integralImage,
         * the counters and the keys below are assigned, and initNameTable overrides the nameSeed
         * just set to 0.
         */
        init {
            nameSeed = 0
            initNameTable()
        }

        private var integralImage: ShortArray? = null

        // Counters that only steer the parity checks.
        private var decoderCounterA: Int = 0
        private var decoderCounterB: Int = 1
        private var scoreCounterA: Int = 0
        private var scoreCounterB: Int = 1

        private var indexKey: Int = 1719589987
        private var charKey: Int = -753960966
        private var stepKey: Int = -1295938390
        private var encodedBytes: ByteArray? = byteArrayOf()

        // Rebuilds an encoded string and stores it in result[0].
        private fun decodeString(offset: Int, xorMask: Byte, delta: Short, seed: Int, lengthCode: Int, result: Array<Any?>) {
            val state = DecodeState()
            val builder = StringBuilder()
            // charKey is copied once and passed as the second argument of the length method.
            val lengthKey = charKey
            val intType: Class<Int> = Int::class.java
            var length: Int = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = lengthKey
                args[0] = lengthCode
                // The target is first looked up by numeric id; only when lookup returns null is it
                // built by MethodCache.resolve from a start, a char, a count, an id and a name
                // from decodeName, with two Int parameters.
                var method = MethodCache.lookup(1767298343)
                if (method == null) {
                    val start = 2175 - View.resolveSizeAndState(0, 0, 0)
                    val mask = (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                    val count = 43 - (android.os.Process.myPid() shr 22)
                    val first = nameTable!![3]
                    val second = first
                    method = MethodCache.resolve(
                        start, mask, count, 1900087152, false,
                        decodeName((first + 1).toByte().toShort(), second.toInt(), second),
                        arrayOf<Class<*>>(intType, intType)
                    )
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps an exception from the target in InvocationTargetException;
                // rethrowing the cause lets the caller see the original one.
                throw e.cause ?: e
            }
            val tableFlag: Int
            // A length of -1 means the length has to be read from the tables instead, and
            // tableFlag then adds one to the start position computed below.
            if (length == -1) {
                decoderCounterB = (decoderCounterA + 55) % 128
                tableFlag = 1
            } else {
                tableFlag = 0
            }
            if (tableFlag != 0) {
                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val mapped = ByteArray(size)
                    for (index in 0 until size) {
                        val value = bytes[index]
                        // Each encoded byte is passed through a second reflective method taking
                        // one Int and returning a Byte.
                        val converted: Byte = try {
                            val args = arrayOf<Any?>(value.toInt())
                            var method = MethodCache.lookup(-1856334906)
                            if (method == null) {
                                val start = 681 - TextUtils.getOffsetBefore("", 0)
                                val zero = PointF.length(0.0f, 0.0f)
                                val mask = (30269 - (if (zero > 0.0f) 1 else if (zero == 0.0f) 0 else -1)).toChar()
                                val count = KeyEvent.normalizeMetaState(0) + 41
                                val first = (nameSeed and 3).toByte()
                                val second = nameTable!![3]
                                method = MethodCache.resolve(
                                    start, mask, count, -1991425647, false,
                                    decodeName(first.toShort(), second.toInt(), second),
                                    arrayOf<Class<*>>(intType)
                                )
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[index] = converted
                    }
                    bytes = mapped
                }
                if (bytes != null) {
                    decoderCounterB = (decoderCounterA + 15) % 128
                    val source = encodedBytes
                    val indexKeyCopy = indexKey
                    // The position comes from the same two-Int method used for the length, this
                    // time given offset and indexKey.
                    val position: Int = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = indexKeyCopy
                        args[0] = offset
                        var method = MethodCache.lookup(1767298343)
                        if (method == null) {
                            val start = TextUtils.getCapsMode("", 0, 0) + 2175
                            val mask = (ViewConfiguration.getTapTimeout() shr 16).toChar()
                            val count = (ViewConfiguration.getScrollBarSize() shr 8) + 43
                            val first = nameTable!![3]
                            val second = first
                            method = MethodCache.resolve(
                                start, mask, count, 1900087152, false,
                                decodeName((first + 1).toByte().toShort(), second.toInt(), second),
                                arrayOf<Class<*>>(intType, intType)
                            )
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // After toInt and toByte only the low byte of the 64-bit constant affects the
                    // value, and the sum is truncated to a byte, so the length falls in -128..127.
                    length = ((source!![position].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte()
                            + (charKey.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()).toByte().toInt()
                } else {
                    // Without encodedBytes, the length is read from integralImage instead and
                    // truncated to a Short.
                    length = ((integralImage!![offset
                            + (indexKey.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toShort()
                            + (charKey.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()).toShort().toInt()
                }
            }
            // When length is zero or negative, nothing is appended and result[0] receives the
            // builder's empty contents.
            if (length > 0) {
                // For example, offset 10, length 5 and tableFlag 1 put the start at 14 plus the
                // indexKey term.
                state.position = offset + length - 2 +
                        (indexKey.toLong() xor 0x5e1d8ddcd30f77a9L).toInt() + tableFlag
                val stepKeyCopy = stepKey
                // A four-argument method receives state, seed, stepKey and builder; the builder it
                // returns then gets state.current appended, and that character becomes the base
                // for the loop.
                val appended: Any? = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = stepKeyCopy
                    args[1] = seed
                    args[0] = state
                    var method = MethodCache.lookup(-1949185822)
                    if (method == null) {
                        val start = (ViewConfiguration.getWindowTouchSlop() shr 8) + 1724
                        val mask = TextUtils.indexOf("", "", 0).toChar()
                        val count = TextUtils.lastIndexOf("", '0', 0, 0) + 43
                        val first = nameTable!![3]
                        val second = first
                        method = MethodCache.resolve(
                            start, mask, count, -1815733579, false,
                            decodeName(first.toShort(), second.toInt(), second),
                            arrayOf<Class<*>>(Any::class.java, intType, intType, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(state.current)
                state.previous = state.current
                var bytes = encodedBytes
                if (bytes != null) {
                    val counter = decoderCounterB + 57
                    decoderCounterA = counter % 128
                    val size: Int
                    val decoded: ByteArray
                    if (counter % 2 != 0) {
                        size = bytes.size
                        decoded = ByteArray(size)
                    } else {
                        size = bytes.size
                        decoded = ByteArray(size)
                    }
                    for (index in 0 until size) {
                        decoderCounterA = (decoderCounterB + 93) % 128
                        decoded[index] = (bytes[index].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte()
                    }
                    bytes = decoded
                }
                // useBytes is 1 exactly when encodedBytes is non-null, and it selects which table
                // the loop reads.
                val useBytes: Int
                if (bytes != null) {
                    decoderCounterB = (decoderCounterA + 81) % 128
                    useBytes = 1
                } else {
                    useBytes = 0
                }
                state.index = 1
                // The loop starts at index 1 because the first character is already appended, so
                // length characters are produced in total; the tables are read backward through
                // the post-decrement of state.position.
                while (state.index < length) {
                    if (useBytes != 0) {
                        val value = (encodedBytes!![state.position--].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte()
                        // Each character is the previous code plus ((entry + delta) xor xorMask);
                        // with previous 'A' (65), entry 3, delta 0 and xorMask 1 this gives 65 +
                        // 2, which is 'C'.
                        state.current = (state.previous.code + ((value + delta).toByte().toInt() xor xorMask.toInt())).toChar()
                    } else {
                        val value = (integralImage!![state.position--].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toShort()
                        state.current = (state.previous.code + ((value + delta).toShort().toInt() xor xorMask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.index++
                    decoderCounterA = (decoderCounterB + 67) % 128
                }
            }
            // result is an out-parameter, and assetPrefix reads slot 0 as a String.
            result[0] = builder.toString()
        }

        // Builds a reflective member name from nameTable.
        private fun decodeName(charBase: Short, tableOffset: Int, lengthSeed: Byte): String {
            // The output holds 1 - 3 × lengthSeed bytes; for lengthSeed -2 that is 7 bytes,
            // written at indices 0 through 6.
            val scaledLength = lengthSeed * 3
            var position = 4 - tableOffset * 3
            // Each byte is a running sum: it starts at 68 - charBase, and every later byte adds
            // the next nameTable entry, starting at position 4 - 3 × tableOffset.
            var current = 68 - charBase
            val table = nameTable
            val out = ByteArray(1 - scaledLength)
            val last = 0 - scaledLength
            var index: Int
            if (table == null) {
                current = last + position
                position++
                index = 0
            } else {
                index = 0
            }
            while (true) {
                out[index] = current.toByte()
                val next = index + 1
                // The loop ends right after writing index last, so exactly out.size bytes are
                // filled.
                if (index == last) {
                    // ISO-8859-1 maps each byte to one char, so the string has the same length as
                    // out.
                    return String(out, Charsets.ISO_8859_1)
                }
                current += table!![position]
                position++
                index = next
            }
        }

        @JvmStatic
        fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 126
        }
    }
}
