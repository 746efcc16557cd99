/*
 * Runs a two-input model on a pair of bitmaps and returns the model's first output value as a
 * float score. process passes the pair to analyse, which waits up to five seconds for the
 * interpreter from getInterpreterFuture. analyse then converts each bitmap with
 * BitmapConverter.toTensor, runs both as one input and reads index 0 of a shared one-slot output
 * buffer. assetPrefix gets its string from the companion's decodeInto, which fills a one-element
 * array. runCounter, stateIndex, cycleA and cycleB live in the companion, stay in 0..127 through
 * modulo 128, and are shared by every instance.
 */
package com.zenmebex.internal

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.concurrent.TimeUnit

class BitmapPairScorer(reporter: EventReporter) : InterpreterLoader<Pair<*, *>, Float>(reporter) {
    private val helper: BitmapConverter = BitmapConverter

    /**
     * The interpreter writes its result here, and the buffer is reused by every analyse call on
     * this instance, so output[0] keeps the last score until the next run overwrites it.
     */
    private val output: FloatArray = floatArrayOf(0.0f)

    /**
     * Delegates to analyse; the counter updates around that call decide by parity whether the
     * score is returned or a NullPointerException is thrown.
     */
    override fun process(input: Pair<*, *>): Float {
        // Worked number: with stateIndex at its initial 1, runCounter becomes 68.
        runCounter = (stateIndex + 67) % 128
        val score = analyse(input)
        val step = runCounter + 101
        stateIndex = step % 128
        // analyse changes only stateIndex, so step depends on runCounter alone; with runCounter
        // 68, step is 169, which is odd, so the score is returned.
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return score
    }

    /**
     * Yields 0 when no interpreter is available or inference throws; otherwise it yields the
     * model's single float output for the two frames.
     */
    private fun analyse(frames: Pair<*, *>): Float {
        val step = runCounter + 51
        stateIndex = step % 128
        // With runCounter 68, step is 119, which is odd, so control continues to the normal path
        // below.
        if (step % 2 == 0) {
            getInterpreterFuture().get(5L, TimeUnit.SECONDS)
            throw NullPointerException()
        }
        // Future.get throws TimeoutException after five seconds, and that exception leaves analyse
        // uncaught because only interpreter.run sits inside the try.
        val interpreter = getInterpreterFuture().get(5L, TimeUnit.SECONDS)
        var score = 0.0f
        if (interpreter == null) {
            return 0.0f
        }

        // Both input frames are allocated with the dimensions of the first bitmap
        val inputArray = arrayOfNulls<Array<Array<FloatArray?>?>>(2)
        // Builds two height×width×3 float arrays, one per frame, with every pixel slot set to a
        // fresh FloatArray(3).
        var frame = 0
        while (true) {
            var row = 1
            if (frame >= 2) {
                break
            }
            val pass = runCounter + 71
            stateIndex = pass % 128
            val height: Int
            val rows: Array<Array<FloatArray?>?>
            // Both branches read the same height; they differ only in the first row filled. An
            // even pass starts at row 1 and leaves rows[0] null, while an odd pass starts at 0;
            // with runCounter 68, pass is 139, so row 0 is filled.
            if (pass % 2 == 0) {
                height = (frames.first as Bitmap).height
                rows = arrayOfNulls<Array<FloatArray?>>(height)
            } else {
                height = (frames.first as Bitmap).height
                rows = arrayOfNulls<Array<FloatArray?>>(height)
                row = 0
            }
            stateIndex = (runCounter + 119) % 128
            while (row < height) {
                stateIndex = (runCounter + 69) % 128
                val width = (frames.first as Bitmap).width
                val pixels = arrayOfNulls<FloatArray>(width)
                stateIndex = (runCounter + 15) % 128
                for (column in 0 until width) {
                    pixels[column] = FloatArray(3)
                }
                rows[row] = pixels
                row++
            }
            inputArray[frame] = rows
            frame++
        }
        // Each slot is then replaced by the first element of that bitmap's own tensor, so the
        // second frame takes its shape from the second bitmap rather than from the arrays built
        // above.
        inputArray[0] = BitmapConverter.toTensor(frames.first as Bitmap)[0]
        inputArray[1] = BitmapConverter.toTensor(frames.second as Bitmap)[0]
        try {
            // The two-frame array goes in as one input, and the result is read from output[0]
            // after run returns.
            interpreter.run(inputArray, output)
            score = output[0]
        } catch (e: Exception) {
            // a failed inference leaves the score at 0
        }

        return score
    }

    /**
     * Returns the interned string that decodeInto places in out[0]; the parity of stateIndex + 1
     * picks which offset formula feeds the decoder, and nothing else differs between the branches.
     */
    override fun assetPrefix(): String {
        val step = stateIndex + 1
        runCounter = step % 128
        val decoded: Any?
        if (step % 2 != 0) {
            val offset = 124 - ViewConfiguration.getEdgeSlop() % 69
            val out = arrayOfNulls<Any>(1)
            decodeInto(null, null, offset,
                "",
                out)
            decoded = out[0]
        } else {
            val offset = 127 - (ViewConfiguration.getEdgeSlop() shr 16)
            val out = arrayOfNulls<Any>(1)
            decodeInto(null, null, offset,
                "",
                out)
            decoded = out[0]
        }
        // decodeInto either sets out[0] or throws, so a normal return always leaves a value to
        // cast; intern gives back the canonical String instance for equal text.
        val text = (decoded as String).intern()
        stateIndex = (runCounter + 73) % 128
        return text
    }

    companion object {

        private var decodeTable: ByteArray? = null
        private var decodeKey: Int = 0

        /**
         * This block comes after decodeTable and decodeKey, so its assignments stick; Kotlin runs
         * companion initializers in text order, and moving the block above those declarations
         * would reset them to null and 0.
         */
        init {
            initTables()
        }

        private var cycleA: Int = 0
        private var cycleB: Int = 1
        private var runCounter: Int = 0
        private var stateIndex: Int = 1
        /**
         * Starts empty, so the per-character mapping loop in decodeInto runs zero times until
         * something replaces this table.
         */
        private var charTable: CharArray? = charArrayOf()
        /**
         * Passed to a reflectively resolved method whose Int result becomes the shift subtracted
         * from every decoded character.
         */
        private var seed: Int = 1512724293
        private var forwardOrder: Boolean = true
        /**
         * firstPass selects the byte path in decodeInto; forwardOrder false selects the int path,
         * and otherwise the char path runs.
         */
        private var firstPass: Boolean = true

        /**
         * Writes its result into o[0] and returns; any Throwable from a reflective lookup or
         * invocation is rethrown at the end, unwrapped to its cause when it has one.
         */
        private fun decodeInto(
            ints: IntArray?,
            s: String?,
            i: Int,
            s1: String?,
            o: Array<Any?>
        ) {
            // ISO-8859-1 maps each char to exactly one byte, so bs has the same length as s1.
            val bs: ByteArray? = if (s1 != null) {
                val step = cycleB + 71
                cycleA = step % 128
                if (step % 2 != 0) {
                    s1.toByteArray(charset("ISO-8859-1"))
                    throw NullPointerException()
                }
                s1.toByteArray(charset("ISO-8859-1"))
            } else {
                null
            }
            val cs: CharArray? = if (s != null) {
                cycleB = (cycleA + 99) % 128
                s.toCharArray()
            } else {
                null
            }
            // cursor carries length and position, and it is handed to the reflectively invoked
            // method as both arguments, so that method can see and change the loop position.
            val cursor = DecodeState()
            var table: CharArray? = charTable
            val intType = Int::class.java
            lateinit var error: Throwable
            // The do-while(false) runs once; each break@decode jumps to the rethrow code after the
            // block, and each successful path returns from inside.
            decode@ do {
                if (table != null) {
                    val step = cycleB + 75
                    cycleA = step % 128
                    val size: Int
                    val chars: CharArray
                    if (step % 2 != 0) {
                        size = table.size
                        chars = CharArray(size)
                    } else {
                        size = table.size
                        chars = CharArray(size)
                    }
                    // Each slot of the new array takes the mapped character of the same index, and
                    // table is swapped in only after every character has mapped without error.
                    for (index in 0 until size) {
                        val source = table[index]
                        // Each table character is mapped through a reflectively resolved method
                        val mapped = try {
                            val args = arrayOf<Any?>(source.code)
                            var method: Any? = MethodCache.lookup(-846999388)
                            if (method == null) {
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val offset = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 2770
                                val keyChar = ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 3611).toChar()
                                val count = 106 - AndroidCharacter.getMirror('0').code
                                val zero: Byte = 0
                                method = MethodCache.resolve(offset, keyChar, count, -711720205, false,
                                    decodeText(zero.toInt(), zero, zero.toInt()), arrayOf<Class<*>>(intType))
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (thrown: Throwable) {
                            error = thrown
                            break@decode
                        }
                        chars[index] = mapped
                    }
                    table = chars
                }
                // The shift is fetched once per call and applied to every output character on
                // whichever path runs.
                val seedValue = seed
                val shift = try {
                    val args = arrayOf<Any?>(seedValue)
                    var method: Any? = MethodCache.lookup(-27569825)
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val offset = 3582 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val keyChar = (35168 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar()
                        val count = View.combineMeasuredStates(0, 0) + 36
                        val zero: Byte = 0
                        method = MethodCache.resolve(offset, keyChar, count, -431193336, false,
                            decodeText(zero.toInt(), zero, (zero + 1).toByte().toInt()), arrayOf<Class<*>>(intType))
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (thrown: Throwable) {
                    error = thrown
                    break@decode
                }
                // Requires s1 to be non-null, because bs!! throws otherwise.
                if (firstPass) {
                    cursor.length = bs!!.size
                    val chars = CharArray(cursor.length)
                    cursor.position = 0
                    // The loop never increments cursor.position itself; it moves only if the
                    // method invoked with cursor below changes it.
                    while (true) {
                        val index = cursor.position
                        var remaining = cursor.length
                        if (index >= remaining) {
                            o[0] = String(chars)
                            return
                        }
                        remaining--
                        chars[index] = (table!![bs[remaining - index] + i].code - shift).toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            var method: Any? = MethodCache.lookup(-679834271)
                            if (method == null) {
                                val offset = 2383 - Drawable.resolveOpacity(0, 0)
                                val keyChar = (49444 - MotionEvent.axisFromString("")).toChar()
                                val count = TextUtils.lastIndexOf("", '0', 0) + 42
                                val zero: Byte = 0
                                method = MethodCache.resolve(offset, keyChar, count, -814915786, false,
                                    decodeText(zero.toInt(), zero, (zero.toInt() or 0x1b).toByte().toInt()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, *args)
                        } catch (thrown: Throwable) {
                            error = thrown
                            break@decode
                        }
                    }
                }
                // Requires ints to be non-null; unlike the other paths, this loop advances
                // cursor.position itself.
                if (!forwardOrder) {
                    cursor.length = ints!!.size
                    val chars = CharArray(cursor.length)
                    cursor.position = 0
                    while (true) {
                        var index = cursor.position
                        var remaining = cursor.length
                        if (index >= remaining) {
                            break
                        }
                        remaining--
                        chars[index] = (table!![ints[remaining - index] - i].code - shift).toChar()
                        index++
                        cursor.position = index
                    }
                    o[0] = String(chars)
                    return
                }
                // This char path runs when firstPass is false and forwardOrder is true, and it
                // requires s to be non-null.
                cycleB = (cycleA + 41) % 128
                cursor.length = cs!!.size
                val chars = CharArray(cursor.length)
                cursor.position = 0
                while (true) {
                    val index = cursor.position
                    var remaining = cursor.length
                    if (index >= remaining) {
                        o[0] = String(chars)
                        return
                    }
                    val step = cycleA + 93
                    cycleB = step % 128
                    if (step % 2 == 0) {
                        chars[index] = (table!![cs[remaining / 0 % index].code - i].code % shift).toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            var method: Any? = MethodCache.lookup(-679834271)
                            if (method == null) {
                                val offset = (KeyEvent.getMaxKeyCode() shr 16) + 2383
                                val keyChar = (49445 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
                                val count = (ViewConfiguration.getJumpTapTimeout() shr 16) + 41
                                val zero: Byte = 0
                                method = MethodCache.resolve(offset, keyChar, count, -814915786, false,
                                    decodeText(zero.toInt(), zero, (zero.toInt() or 0x1b).toByte().toInt()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, *args)
                        } catch (thrown: Throwable) {
                            error = thrown
                            break@decode
                        }
                    } else {
                        remaining--
                        chars[index] = (table!![cs[remaining - index].code - i].code - shift).toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            var method: Any? = MethodCache.lookup(-679834271)
                            if (method == null) {
                                val offset = 2383 - Drawable.resolveOpacity(0, 0)
                                val keyChar = (Color.blue(0) + 49445).toChar()
                                val count = ExpandableListView.getPackedPositionType(0L) + 41
                                val zero: Byte = 0
                                method = MethodCache.resolve(offset, keyChar, count, -814915786, false,
                                    decodeText(zero.toInt(), zero, (zero.toInt() or 0x1b).toByte().toInt()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, *args)
                        } catch (thrown: Throwable) {
                            error = thrown
                            break@decode
                        }
                    }
                }
            } while (false)
            // A reflective invoke wraps the callee's exception, so the cause is thrown when
            // present so callers see the original exception.
            val cause = error.cause
            if (cause != null) {
                throw cause
            }
            throw error
        }

        /**
         * The output length is 1 - 3i, so the i = 0 that every caller passes gives exactly one
         * character. The first byte is 119 - 2·i1, and each later byte subtracts the next
         * decodeTable entry, starting at index 4b + 4.
         */
        private fun decodeText(i: Int, b: Byte, i1: Int): String {
            val length = 1 - i * 3
            var value = 119 - i1 * 2
            val bArr = decodeTable
            var offset = b * 4 + 4
            val bArr2 = ByteArray(length)
            var index: Int
            if (bArr == null) {
                var next = offset
                next++
                value = -offset + length
                offset = next
                index = 0
            } else {
                index = 0
            }
            while (true) {
                bArr2[index] = value.toByte()
                // With a length of 1, this returns after the first byte is written, so decodeTable
                // is never read.
                if (++index == length) {
                    // each byte becomes a char with a zero high byte
                    return String(CharArray(length) { (bArr2[it].toInt() and 0xFF).toChar() })
                }
                // This read needs decodeTable to be non-null and long enough; it happens only when
                // length is above 1.
                val delta = bArr!![offset]
                offset++
                value = -delta + value
            }
        }

        @JvmStatic
        fun initTables() {
            decodeTable = byteArrayOf()
            decodeKey = 187
        }
    }
}
