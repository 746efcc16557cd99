/*
 * Checks buffer sizes, strides and directness for NV12 sampling, for paired byte copies into a
 * ByteBuffer, and for plane copies to and from Image.Plane buffers, then passes the work to the
 * log converter, whose Boolean result decides between returning and throwing. Each public method
 * first moves the shared flow counters, and the parity of the new value picks which size check it
 * runs, so those counters are object-wide state that every call changes. No error message is kept
 * as a literal. The text is built at throw time by decodeLongString or decodeXorString, which read
 * the encoded tables and call helper methods that MethodCache finds by numeric id. On a miss, each
 * helper is resolved with a name built by decodeName from encodedBytes, which the init block fills
 * before any member of the object is used.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.Rect
import android.media.AudioTrack
import android.media.Image
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.nio.Buffer
import java.nio.ByteBuffer

/**
 * A single instance per process, so every caller shares the counters, keys and tables below, and
 * no lock guards them.
 */
object OzYuvBuffers {
    /**
     * Read only by decodeName, each time a helper is resolved. It is declared above the init block
     * so that its null initializer runs first and the table assigned by initEncodedBytes is not
     * overwritten.
     */
    private var encodedBytes: ByteArray? = null
    private var encodedBytesKey: Int = 0

    /**
     * Kotlin runs property initializers and init blocks in source order. This block therefore runs
     * after the two table fields get their initializers and before the counters and keys below get
     * theirs. Moving it above encodedBytes would let the null initializer replace the table it
     * sets.
     */
    init {
        initEncodedBytes()
    }

    // Counters that steer the string decoders and the branches of the public methods
    private var decodeCounterA: Int = 0
    /**
     * Every update takes the other counter of its pair plus a constant, modulo 128, so all four
     * values stay within 0..127. The flow pair is moved by the public methods and the decode pair
     * by the two string decoders.
     */
    private var decodeCounterB: Int = 1
    private var flowCounterA: Int = 0
    private var flowCounterB: Int = 1

    /**
     * These three keys are never used as stored. decodeXorString XORs each one with the same
     * 64-bit mask first, then XORs all three into every output character.
     */
    private var xorKeyLong: Long = 8681985420666869038L
    private var xorKeyInt: Int = -81301995
    private var xorKeyChar: Char = '\u6e15'
    /**
     * Character table that decodeLongString indexes from its offset argument. The code of each
     * character read here is turned into a long seed by a helper before mixing.
     */
    private var encodedChars: CharArray = charArrayOf()
    /**
     * Passed unchanged as the third argument of the mix helper for every character that
     * decodeLongString produces.
     */
    private var charKey: Long = -668304288829189895L

    /**
     * Requires input to hold a full NV12 frame and output to hold a frame shrunk by downscaleShift
     * on each axis, then lets log.sampleNV12 fill output. The converter takes output before input.
     * Example: 640x480 with shift 1 needs 640*480*3/2 = 460800 input bytes and 320*240*3/2 =
     * 115200 output bytes. A false result becomes a RuntimeException, and a small array becomes an
     * IllegalArgumentException.
     */
    @JvmStatic
    fun sampleNV12(input: ByteArray, output: ByteArray, width: Int, height: Int, downscaleShift: Int) {
        // Example: with flowCounterB at 1, flow is 70, flowCounterA becomes 70, and the even
        // parity selects the width*height*3/2 input check.
        val flow = flowCounterB + 69
        flowCounterA = flow % 128
        val inputTooSmall = if (flow % 2 != 0) {
            input.size < (width shl height) + 1
        } else {
            // A full-size Y plane plus a half-size interleaved chroma plane. Integer division
            // truncates odd totals, so 3x3 needs 27/2 = 13 bytes.
            input.size < width * height * 3 / 2
        }
        if (!inputTooSmall) {
            // Each axis is shifted right before multiplying, so dimensions round down. With shift
            // 2, a 641x481 frame counts as 160x120 and needs 160*120*3/2 = 28800 output bytes.
            if (output.size >= (width shr downscaleShift) * (height shr downscaleShift) * 3 / 2) {
                // Only a true result from the converter returns normally, after moving
                // flowCounterB. A false result falls through to the exception below.
                if (log.sampleNV12(output, input, width, height, downscaleShift)) {
                    flowCounterB = (flowCounterA + 7) % 128
                    return
                }
                // Reached when the sizes pass but the converter reports failure. The seed, count
                // and offset given to the decoder come from platform calls made at throw time.
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val seed = (elapsedRealtime.compareTo(0L) + 24815).toChar()
                val count = 9 - Color.red(0)
                val offset = AndroidCharacter.getMirror('0').code - 48
                val result = arrayOfNulls<Any>(1)
                decodeLongString(seed, count, offset, result)
                throw RuntimeException((result[0] as String).intern())
            }
            // The output array is too small for the shrunk frame. This path takes its message from
            // decodeXorString, where the converter-failure path uses decodeLongString.
            val seedMask = (ViewConfiguration.getTouchSlop() shr 8).toChar()
            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val keyShift = 1110241536 - globalActionKeyTimeout.compareTo(0L)
            val result = arrayOfNulls<Any>(1)
            decodeXorString("", "", seedMask, "", keyShift, result)
            throw IllegalArgumentException((result[0] as String).intern())
        }
        // The input array is too small for the frame, which is checked before output. A call with
        // both arrays short therefore reports this case.
        val seed = TextUtils.indexOf("", "", 0).toChar()
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val count = 25 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val offset = 10 - zoomControlsTimeout.compareTo(0L)
        val result = arrayOfNulls<Any>(1)
        decodeLongString(seed, count, offset, result)
        throw IllegalArgumentException((result[0] as String).intern())
    }

    // Decodes a string by mixing seed and key characters through reflectively loaded helpers
    private fun decodeXorString(
        data: String?,
        seed: String?,
        seedMask: Char,
        key: String?,
        keyShift: Int,
        result: Array<Any?>
    ) {
        // Each non-null source is turned into a char array and also moves a decode counter. A null
        // source yields null, and the !! below then throws NullPointerException, so data, seed and
        // key must all be non-null.
        val keySource = if (key != null) {
            val chars = key.toCharArray()
            decodeCounterA = (decodeCounterB + 99) % 128
            chars
        } else {
            null
        }
        val seedSource = if (seed != null) {
            decodeCounterA = (decodeCounterB + 39) % 128
            seed.toCharArray()
        } else {
            null
        }
        val dataChars = if (data != null) {
            decodeCounterB = (decodeCounterA + 21) % 128
            data.toCharArray()
        } else {
            null
        }
        // The DecodeState is the channel between this loop and the reflected helpers. Each helper
        // takes it as its first argument, and the loop reads state.current and state.index from it
        // afterwards.
        val state = DecodeState()
        // Working copies, so the caller's strings stay unchanged. Writing indexes 0 and 2 requires
        // the seed to have at least one character and the key at least three, before the loop
        // reads them further.
        val seedChars = seedSource!!.copyOf()
        val keyChars = keySource!!.copyOf()
        seedChars[0] = (seedChars[0].code xor seedMask.code).toChar()
        keyChars[2] = (keyChars[2].code + keyShift).toChar()
        val dataLength = dataChars!!.size
        val output = CharArray(dataLength)
        val intType: Class<*> = Int::class.javaPrimitiveType!!
        state.index = 0
        // state.index is advanced only at the end of the body, to position + 1. Each data
        // character is therefore produced once, in order, and dataLength 0 gives an empty string.
        while (state.index < dataLength) {
            val keyIndex = try {
                // Looked up by id on every pass. Only when the lookup yields null is the helper
                // resolved, with a name from decodeName and a signature of one Object that matches
                // the DecodeState argument.
                val method = MethodCache.lookup(557946287) ?: run {
                    val loadOffset = Color.green(0) + 3773
                    val loadKey = View.getDefaultSize(0, 0).toChar()
                    val loadLength = View.resolveSizeAndState(0, 0, 0) + 57
                    val first = encodedBytes!![0]
                    val shifted = (first - 1).toByte()
                    MethodCache.resolve(
                        loadOffset, loadKey, loadLength, 961955832, false,
                        decodeName(shifted.toInt(), (shifted.toInt() or 6).toByte(), (first - 1).toByte()),
                        arrayOf<Class<*>>(Any::class.java)
                    )
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Reflection wraps an exception thrown by the helper in InvocationTargetException.
                // Rethrowing the cause passes on the helper's own exception, and an exception with
                // no cause is rethrown as is.
                throw e.cause ?: e
            }
            val seedIndex = try {
                val method = MethodCache.lookup(-491044003) ?: run {
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val loadOffset = 1155 - elapsedCpuTime.compareTo(0L)
                    val loadKey = (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
                    val loadLength = 38 - Gravity.getAbsoluteGravity(0, 0)
                    val shifted = (encodedBytes!![0] - 1).toByte()
                    val raised = (shifted + 5).toByte()
                    MethodCache.resolve(
                        loadOffset, loadKey, loadLength, -89353974, false,
                        decodeName(shifted.toInt(), raised, (raised - 5).toByte()),
                        arrayOf<Class<*>>(Any::class.java)
                    )
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // seedChars is read modulo 4, so the seed is cycled over its first four characters,
            // which requires at least four. For example, index 6 reads seedChars[2].
            val seedProduct = seedChars[state.index % 4].code * 32718
            val keyChar = keyChars[keyIndex]
            // The return value of this helper is discarded. Only an effect on state can matter
            // here, because state.current is read after the next call.
            try {
                val method = MethodCache.lookup(1798227334) ?: run {
                    val loadOffset = 960 - TextUtils.getOffsetBefore("", 0)
                    val loadKey = (31112 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar()
                    val loadLength = ImageFormat.getBitsPerPixel(0) + 43
                    val shifted = (encodedBytes!![0] - 1).toByte()
                    MethodCache.resolve(
                        loadOffset, loadKey, loadLength, 1933121489, false,
                        decodeName(shifted.toInt(), shifted, shifted),
                        arrayOf<Class<*>>(Any::class.java, intType, intType)
                    )
                }
                (method as Method).invoke(null, state, seedProduct, keyChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val mixProduct = seedChars[seedIndex].code * 32718
            val mixKey = keyChars[keyIndex]
            val mixed = try {
                val method = MethodCache.lookup(140119719) ?: run {
                    val loadOffset = KeyEvent.getDeadChar(0, 0) + 811
                    val loadKey = (13865 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar()
                    val minVolume = AudioTrack.getMinVolume()
                    val loadLength = 41 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                    val bytes = encodedBytes!!
                    val shifted = (bytes[0] - 1).toByte()
                    val size = bytes.size.toByte()
                    MethodCache.resolve(
                        loadOffset, loadKey, loadLength, 273538288, false,
                        decodeName(shifted.toInt(), size, (size - 4).toByte()),
                        arrayOf<Class<*>>(intType, intType)
                    )
                }
                (method as Method).invoke(null, mixProduct, mixKey.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The mixed character replaces the key slot and state.current replaces the seed slot.
            // Each later character therefore depends on every earlier one, and reordering these
            // writes changes all following output.
            keyChars[seedIndex] = mixed
            val current = state.current
            seedChars[seedIndex] = current
            val position = state.index
            // All three stored keys are unmasked with the same constant. The output character is
            // state.current XOR the data character XOR the three unmasked keys, and
            // toInt().toChar() keeps only the low 16 bits.
            val mask = 0x451176e3fb276e15L
            val longKey = xorKeyLong xor mask
            val intKey = (xorKeyInt.toLong() xor mask).toInt()
            val charKeyMasked = (xorKeyChar.code.toLong() xor mask).toInt().toChar()
            output[position] = ((current.code xor dataChars[position].code).toLong()
                    xor longKey
                    xor intKey.toLong()
                    xor charKeyMasked.code.toLong()).toInt().toChar()
            state.index = position + 1
        }
        result[0] = String(output)
    }

    // Decodes a string from the encoded character table through reflectively loaded helpers
    private fun decodeLongString(seed: Char, count: Int, offset: Int, result: Array<Any?>) {
        // Holds one long per output character. A count of 0 yields an empty string without calling
        // any helper, and a negative count makes LongArray throw.
        val state = DecodeState()
        val values = LongArray(count)
        val intType: Class<*> = Int::class.javaPrimitiveType!!
        val longType: Class<*> = Long::class.javaPrimitiveType!!
        state.index = 0
        // Neither branch of the body assigns state.index. It can move only through the call at the
        // end of each branch that receives state twice, so the loop relies on that call to finish.
        while (state.index < count) {
            val index = state.index
            val flow = decodeCounterA + 83
            decodeCounterB = flow % 128
            // The parity of the counter sum decides how the table position is derived from offset
            // and index. Apart from that, both branches resolve and call the same three helper
            // ids; they differ only in the platform calls that feed the resolution arguments.
            if (flow % 2 == 0) {
                val encoded = encodedChars[offset shl index]
                // The first helper maps the table character's code to a long. The second mixes
                // that long with the index, charKey and the seed character, and its result is
                // stored per index.
                val seedValue = try {
                    val method = MethodCache.lookup(-642075941) ?: run {
                        val loadOffset = 1398 - (ViewConfiguration.getEdgeSlop() shr 16)
                        val loadKey = (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                        val loadLength = 76 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        val first = encodedBytes!![0]
                        val shifted = (first - 1).toByte()
                        MethodCache.resolve(
                            loadOffset, loadKey, loadLength, -1045602164, false,
                            decodeName(shifted.toInt(), (shifted.toInt() or 8).toByte(), (first - 1).toByte()),
                            arrayOf<Class<*>>(intType)
                        )
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val decoded = try {
                    val method = MethodCache.lookup(-1880922990) ?: run {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val loadOffset = 3487 - uptimeMillis.compareTo(0L)
                        val loadKey = (TextUtils.lastIndexOf("", '0', 0) + 14997).toChar()
                        val loadLength = TextUtils.indexOf("", '0', 0, 0) + 51
                        val first = encodedBytes!![0]
                        val shifted = (first - 1).toByte()
                        val name = decodeName(shifted.toInt(), (shifted.toInt() or 7).toByte(), (first - 1).toByte())
                        MethodCache.resolve(
                            loadOffset, loadKey, loadLength, -1745570107, false, name,
                            arrayOf<Class<*>>(longType, longType, longType, intType)
                        )
                    }
                    (method as Method).invoke(null, seedValue, index.toLong(), charKey, seed.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = decoded
                try {
                    val method = MethodCache.lookup(-425826183) ?: run {
                        val loadOffset = 2674 - TextUtils.getTrimmedLength("")
                        val loadKey = (45170 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val loadLength = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 46
                        val first = encodedBytes!![0]
                        val shifted = (first - 1).toByte()
                        MethodCache.resolve(
                            loadOffset, loadKey, loadLength, -24528338, false,
                            decodeName(shifted.toInt(), (shifted.toInt() or 9).toByte(), (first - 1).toByte()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                val encoded = encodedChars[offset + index]
                val seedValue = try {
                    val method = MethodCache.lookup(-642075941) ?: run {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val loadOffset = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 1398
                        val loadKey = (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                        val loadLength = 76 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                        val first = encodedBytes!![0]
                        val shifted = (first - 1).toByte()
                        MethodCache.resolve(
                            loadOffset, loadKey, loadLength, -1045602164, false,
                            decodeName(shifted.toInt(), (shifted.toInt() or 8).toByte(), (first - 1).toByte()),
                            arrayOf<Class<*>>(intType)
                        )
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val decoded = try {
                    val method = MethodCache.lookup(-1880922990) ?: run {
                        val loadOffset = TextUtils.lastIndexOf("", '0', 0) + 3487
                        val loadKey = (14995 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                        val loadLength = (ViewConfiguration.getLongPressTimeout() shr 16) + 50
                        val first = encodedBytes!![0]
                        val shifted = (first - 1).toByte()
                        val name = decodeName(shifted.toInt(), (shifted.toInt() or 7).toByte(), (first - 1).toByte())
                        MethodCache.resolve(
                            loadOffset, loadKey, loadLength, -1745570107, false, name,
                            arrayOf<Class<*>>(longType, longType, longType, intType)
                        )
                    }
                    (method as Method).invoke(null, seedValue, index.toLong(), charKey, seed.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = decoded
                try {
                    val method = MethodCache.lookup(-425826183) ?: run {
                        val loadOffset = (ViewConfiguration.getTouchSlop() shr 8) + 2674
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val loadKey = (elapsedCpuTime.compareTo(0L) + 45169).toChar()
                        val loadLength = View.getDefaultSize(0, 0) + 46
                        val first = encodedBytes!![0]
                        val shifted = (first - 1).toByte()
                        MethodCache.resolve(
                            loadOffset, loadKey, loadLength, -24528338, false,
                            decodeName(shifted.toInt(), (shifted.toInt() or 9).toByte(), (first - 1).toByte()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // The second pass keeps only the low 16 bits of each long. For example, 0x10041 becomes
        // U+0041.
        val chars = CharArray(count)
        state.index = 0
        while (state.index < count) {
            val index = state.index
            chars[index] = values[index].toInt().toChar()
            try {
                val method = MethodCache.lookup(-425826183) ?: run {
                    val loadOffset = View.combineMeasuredStates(0, 0) + 2674
                    val loadKey = ((ViewConfiguration.getTouchSlop() shr 8) + 45170).toChar()
                    val loadLength = 46 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                    val first = encodedBytes!![0]
                    val shifted = (first - 1).toByte()
                    MethodCache.resolve(
                        loadOffset, loadKey, loadLength, -24528338, false,
                        decodeName(shifted.toInt(), (shifted.toInt() or 9).toByte(), (first - 1).toByte()),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The counter moves once per character, so it also advances when this loop runs again
            // for later strings.
            decodeCounterB = (decodeCounterA + 89) % 128
        }
        result[0] = String(chars)
    }

    /**
     * Copies pairCount two-byte pairs from source at offset into a direct buffer at its current
     * position through log.putPairsSwapped, then moves the position past the written bytes.
     * Example: offset 10 with pairCount 100 needs at least 210 source bytes, and position 50 needs
     * capacity 250, leaving the position at 250. A small source, a non-direct buffer or a short
     * capacity each throw IllegalArgumentException, and a converter failure throws
     * RuntimeException.
     */
    @JvmStatic
    fun putPairsSwapped(buffer: ByteBuffer, source: ByteArray, offset: Int, pairCount: Int) {
        val flow = flowCounterA + 75
        flowCounterB = flow % 128
        val sourceTooSmall = if (flow % 2 == 0) {
            source.size < 5 / pairCount + offset
        } else {
            // Each pair takes two bytes, so the source must reach offset + 2*pairCount.
            source.size < pairCount * 2 + offset
        }
        if (!sourceTooSmall) {
            if (buffer.isDirect) {
                val position = buffer.position()
                val capacity = buffer.capacity()
                // end is the position just past the last written byte, and it must fit within the
                // buffer's capacity.
                val end = pairCount * 2 + position
                if (capacity >= end) {
                    // On success, the position is set through the Buffer type. This binds to
                    // Buffer.position(int) instead of the ByteBuffer override with a ByteBuffer
                    // return type added in Java 9, so the call works on runtimes that lack that
                    // override.
                    if (log.putPairsSwapped(buffer, position, source, offset, pairCount)) {
                        (buffer as Buffer).position(end)
                        val done = flowCounterB + 109
                        flowCounterA = done % 128
                        if (done % 2 != 0) {
                            throw NullPointerException()
                        }
                        return
                    }
                    // Reached when the checks pass but the converter returns false.
                    val seed = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 24816).toChar()
                    val count = 9 - (ViewConfiguration.getTouchSlop() shr 8)
                    val charOffset = -1 - TextUtils.lastIndexOf("", '0', 0)
                    val result = arrayOfNulls<Any>(1)
                    decodeLongString(seed, count, charOffset, result)
                    throw RuntimeException((result[0] as String).intern())
                }
                // The buffer is direct but its capacity is below position + 2*pairCount.
                val seed = (5197 - MotionEvent.axisFromString("")).toChar()
                val count = 26 - (ViewConfiguration.getTouchSlop() shr 8)
                val charOffset = 34 - View.MeasureSpec.makeMeasureSpec(0, 0)
                val result = arrayOfNulls<Any>(1)
                decodeLongString(seed, count, charOffset, result)
                throw IllegalArgumentException((result[0] as String).intern())
            }
            // The buffer is not direct. This check runs before the capacity check.
            val seedMask = TextUtils.getTrimmedLength("").toChar()
            val absoluteGravity = Gravity.getAbsoluteGravity(0, 0)
            val result = arrayOfNulls<Any>(1)
            decodeXorString("", "", seedMask, "", absoluteGravity, result)
            throw IllegalArgumentException((result[0] as String).intern())
        }
        // The source array is shorter than offset + 2*pairCount.
        val seed = View.resolveSizeAndState(0, 0, 0).toChar()
        val count = 25 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
        val charOffset = 9 - (ViewConfiguration.getFadingEdgeLength() shr 16)
        val result = arrayOfNulls<Any>(1)
        decodeLongString(seed, count, charOffset, result)
        throw IllegalArgumentException((result[0] as String).intern())
    }

    /**
     * Requires source to cover every sample of a width x height grid laid out with the given
     * strides, and the plane's buffer to be direct. It then passes both layouts to log.copyPlane,
     * taking the destination strides from the plane. Example: offset 0, rowStride 10, pixelStride
     * 2, width 4 and height 2 put the last read at 0 + 1*10 + 3*2 = 16, so source needs 17 bytes.
     */
    @JvmStatic
    fun copyPlane(
        source: ByteArray,
        offset: Int,
        rowStride: Int,
        pixelStride: Int,
        plane: Image.Plane,
        width: Int,
        height: Int
    ) {
        val flow = flowCounterA + 53
        flowCounterB = flow % 128
        val sourceTooSmall = if (flow % 2 == 0) {
            val length = source.size
            width % 0
            length < 0
        } else {
            // The right side is one past the index of the last sample, at row height-1 and column
            // width-1.
            source.size < (width - 1) * pixelStride + ((height - 1) * rowStride + offset) + 1
        }
        if (!sourceTooSmall) {
            if (plane.buffer.isDirect) {
                // The converter gets the source layout first, then the plane buffer with the
                // plane's own rowStride and pixelStride, then the grid size.
                val converter = log
                val buffer = plane.buffer
                if (converter.copyPlane(
                        source, offset, rowStride, pixelStride, buffer,
                        plane.rowStride, plane.pixelStride, width, height
                    )
                ) {
                    val done = flowCounterA + 91
                    flowCounterB = done % 128
                    if (done % 2 == 0) {
                        throw NullPointerException()
                    }
                    return
                }
                // Reached when the source is large enough and the buffer is direct, but the
                // converter returns false.
                val seed = (24815 - TextUtils.lastIndexOf("", '0')).toChar()
                val length = PointF.length(0.0f, 0.0f)
                val count = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 9
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                val charOffset = elapsedRealtimeNanos.compareTo(0L) - 1
                val result = arrayOfNulls<Any>(1)
                decodeLongString(seed, count, charOffset, result)
                throw RuntimeException((result[0] as String).intern())
            }
            // The plane's buffer is not direct. This case throws IllegalArgumentException, not
            // RuntimeException.
            val seedMask = Color.alpha(0).toChar()
            val keyShift = ViewConfiguration.getMaximumDrawingCacheSize() shr 24
            val result = arrayOfNulls<Any>(1)
            decodeXorString("", "", seedMask, "", keyShift, result)
            throw IllegalArgumentException((result[0] as String).intern())
        }
        // The source is too short for the requested grid.
        val seed = ((Process.getThreadPriority(0) + 20) shr 6).toChar()
        val count = (ViewConfiguration.getTapTimeout() shr 16) + 25
        val charOffset = 9 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
        val result = arrayOfNulls<Any>(1)
        decodeLongString(seed, count, charOffset, result)
        throw IllegalArgumentException((result[0] as String).intern())
    }

    /**
     * Reads the crop rectangle from a direct plane buffer into output, shrinking each crop axis by
     * downscaleShift and writing samples outputPixelStride apart from outputOffset. Example: a
     * 100x50 crop with shift 1 gives 50*25 = 1250 samples. With stride 2 and offset 1, the last
     * write lands at 1 + 1249*2 = 2499, so output needs 2500 bytes.
     */
    @JvmStatic
    fun extractPlaneCropped(
        plane: Image.Plane,
        output: ByteArray,
        outputOffset: Int,
        outputPixelStride: Int,
        downscaleShift: Int,
        crop: Rect
    ) {
        val flow = flowCounterB + 117
        flowCounterA = flow % 128
        if (flow % 2 == 0) {
            if (plane.buffer.isDirect) {
                // crop.width() and crop.height() are right - left and bottom - top, shifted before
                // multiplying. The check mirrors the example above: the index of the last written
                // sample plus one.
                if (output.size >= ((crop.width() shr downscaleShift) * (crop.height() shr downscaleShift) - 1) *
                    outputPixelStride + outputOffset + 1
                ) {
                    val converter = log
                    val buffer = plane.buffer
                    // The crop is passed as its four absolute edges within the plane, together
                    // with the plane's rowStride and pixelStride, followed by the output layout
                    // and the shift.
                    if (converter.extractPlaneCropped(
                            buffer, plane.rowStride, plane.pixelStride, crop.left,
                            crop.top, crop.right, crop.bottom, output, outputOffset, outputPixelStride, downscaleShift
                        )
                    ) {
                        flowCounterB = (flowCounterA + 107) % 128
                        return
                    }
                    // The sizes and the buffer passed, but the converter returned false.
                    val maxVolume = AudioTrack.getMaxVolume()
                    val seed = (24817 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val count = 10 - currentThreadTimeMillis.compareTo(-1L)
                    val charOffset = (Process.getThreadPriority(0) + 20) shr 6
                    val result = arrayOfNulls<Any>(1)
                    decodeLongString(seed, count, charOffset, result)
                    throw RuntimeException((result[0] as String).intern())
                }
                // The output array cannot hold every shrunk crop sample at the given stride and
                // offset.
                val seedMask = (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                val keyShift = Process.getGidForName("") + 1110241536
                val result = arrayOfNulls<Any>(1)
                decodeXorString("", "", seedMask, "", keyShift, result)
                throw IllegalArgumentException((result[0] as String).intern())
            }
            // The plane's buffer is not direct, which is tested before the output size.
            val seedMask = (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
            val offsetAfter = TextUtils.getOffsetAfter("", 0)
            val result = arrayOfNulls<Any>(1)
            decodeXorString("", "", seedMask, "", offsetAfter, result)
            throw IllegalArgumentException((result[0] as String).intern())
        }
        plane.buffer.isDirect
        throw NullPointerException()
    }

    // Builds a method name from the encoded byte table
    private fun decodeName(lengthSeed: Int, startSeed: Byte, offsetSeed: Byte): String {
        // The output length is 1 - 2*lengthSeed, so lengthSeed must be 0 or negative. For example,
        // -2 gives a 5-byte name.
        val doubled = lengthSeed * 2
        // index is incremented before each byte is written, so the first delta is read at 4 -
        // 4*offsetSeed.
        var index = 3 - offsetSeed * 4
        // Each output byte is the running sum of this start value and the deltas read so far,
        // truncated to a byte.
        var value = 106 - startSeed
        val bytes = encodedBytes
        val out = ByteArray(1 - doubled)
        val last = 0 - doubled
        var position = 0
        // Without a table, the start value is moved by last. A missing table only works for a
        // one-byte name, because any second byte reads bytes!!.
        if (bytes == null) {
            value = last + value
        }
        while (true) {
            index++
            out[position] = value.toByte()
            if (position == last) {
                // ISO-8859-1 maps each byte to the character with the same unsigned value, so
                // every byte yields exactly one character.
                return String(out, Charsets.ISO_8859_1)
            }
            val delta = bytes!![index]
            position++
            value += delta
        }
    }

    /**
     * Resets encodedBytes and encodedBytesKey. It is run by the init block, and a later call
     * replaces the table for every name that decodeName builds after it.
     */
    @JvmStatic
    fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
        encodedBytesKey = 65
    }
}
