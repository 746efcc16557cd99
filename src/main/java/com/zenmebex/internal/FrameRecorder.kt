/*
 * Takes YUV_420_888 frames from an ImageReader surface, wraps each in a VideoFrame, passes it to a
 * callback and then to every active Encoder, and writes each encoder's output into an MPEG-4 file.
 * Frames come from the reader's listener on a handler thread when listenForImages is set;
 * otherwise callers push them through onImage. The encoders list is shared by the frame path,
 * startRecording and finish, and lock guards it. Each Encoder feeds a MediaCodec, and its own
 * drain thread moves the encoded samples into a MediaMuxer. Private decoders build string
 * constants at runtime by calling helpers resolved through MethodCache.
 */
package com.zenmebex.internal

import android.graphics.ImageFormat
import android.media.Image
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import com.zenmebex.liveness.sdk.core.ErrorCallback
import com.zenmebex.liveness.sdk.customization.VideoCustomization
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeout
import java.io.File
import java.lang.reflect.Method
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * width and height size both the ImageReader and every encoder's video format. onFrame sees each
 * frame before any encoder does.
 */
class FrameRecorder(
    private val width: Int,
    private val height: Int,
    private val customization: VideoCustomization,
    private val reporter: StatusReporter,
    private val listenForImages: Boolean,
    private val onFrame: (VideoFrame) -> Unit,
) {
    /**
     * Started only when listenForImages is set, and quit in release.
     */
    private val handlerThread: HandlerThread
    private val imageReader: ImageReader
    /**
     * Guards encoders. encode runs while this lock is held, so registering or removing an encoder
     * never overlaps with a frame being encoded.
     */
    private val lock = Any()
    private val encoders = mutableListOf<Encoder>()
    /**
     * Flips once per recorder, so the plane layout is logged for the first frame only, even if
     * onImage runs on several threads.
     */
    private val firstImageLogged = AtomicBoolean(false)
    /**
     * The same Buffers instance goes to every VideoFrame this recorder builds.
     */
    private val frameBuffers = VideoFrame.Buffers()

    init {
        handlerThread = HandlerThread(recorderReverseDecode(null, 127, null, ""))
        imageReader = createImageReader(width, height)

        // Without the listener, the reader's surface still exists, but frames reach encoders only
        // through direct onImage calls.
        if (listenForImages) {
            handlerThread.start()
            // The listener runs on handlerThread's looper, so frame wrapping, the callback and
            // encoding all run off the caller's thread.
            imageReader.setOnImageAvailableListener({ onImageAvailable(it) }, Handler(handlerThread.looper))
        }
    }

    private fun createImageReader(width: Int, height: Int): ImageReader {
        // The reader holds at most two images. onImageAvailable closes each one after use, so the
        // reader does not run out of slots.
        val imageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2)
        logCreationTrace()
        return imageReader
    }

    private fun logCreationTrace() {
        // Failures while building or logging the trace are swallowed, so diagnostics can never
        // break construction.
        runCatching {
            val stackTrace = Thread.currentThread().stackTrace
            ImageDiagnostics.logTrace(stackTrace.joinToString(transform = { it.toString() }))
        }
    }

    private fun onImageAvailable(reader: ImageReader) {
        // acquireLatestImage skips older queued images so the newest frame is processed. When no
        // image is ready it yields null and nothing happens.
        val image = reader.acquireLatestImage() ?: return
        // use closes the image as soon as onImage returns, including when it throws.
        image.use { onImage(it) }
    }

    fun getSurface(): Surface {
        return imageReader.surface
    }

    /**
     * Builds the frame, logs the layout once, calls onFrame, then encodes under lock. Because
     * encoding happens under lock, finish cannot remove an encoder while it is being iterated.
     */
    fun onImage(image: Image) {
        val frame = image.run {
            VideoFrame(image, customization, frameBuffers)
        }
        if (firstImageLogged.compareAndSet(false, true)) {
            logImageLayout(image)
        }
        onFrame(frame)
        synchronized(lock) {
            encoders.forEach { it.encode(frame) }
        }
    }

    /**
     * Reads the remaining bytes of the three YUV planes and the luma row stride. For a 640x480
     * image, the pixel count passed is 307200, for comparison with ySize. Any failure, such as a
     * missing plane, is swallowed by runCatching.
     */
    private fun logImageLayout(image: Image) = runCatching {
        val ySize = image.planes[0].buffer.remaining()
        val uSize = image.planes[1].buffer.remaining()
        val vSize = image.planes[2].buffer.remaining()
        val yStride = image.planes[0].rowStride
        ImageDiagnostics.logPlaneSizes(image.width * image.height, ySize, uSize, vSize, yStride)
    }

    /**
     * Building the Encoder configures and starts its codec, registers it and launches its drain
     * thread, so recording begins at once.
     */
    fun startRecording(file: File, bitRate: Int, orientationHint: Int?, listener: ErrorCallback): VideoRecording =
        Encoder(file, bitRate, orientationHint, listener)

    suspend fun release() {
        // Iterates over a copy because finish removes each encoder from the live list.
        for (encoder in encoders.toList()) {
            encoder.finish()
        }
        // The reader is closed only after every encoder has finished, so no further frame is
        // queued into a stopped codec.
        runCatching { imageReader.close() }
        handlerThread.quit()
    }

    interface VideoRecording {
        suspend fun finish()
    }

    /**
     * Acts as its own ErrorCallback, so failures in encode and drain go both to the caller's
     * listener and to the reporter.
     */
    inner class Encoder(
        file: File,
        bitRate: Int,
        orientationHint: Int?,
        private val listener: ErrorCallback,
    ) : VideoRecording, ErrorCallback {
        /**
         * Completed by the drain thread once the muxer is stopped and released; finish waits on
         * it.
         */
        private val drained = CompletableDeferred<Unit>()
        private val codec: MediaCodec
        /**
         * True only when the semi-planar configuration was accepted. It selects the raw byte-copy
         * path in encode instead of the input-image path.
         */
        private val semiPlanarInput: Boolean
        /**
         * Joined in finish after the stream ends or the codec is stopped.
         */
        private val drainThread: Thread

        init {
            val format = MediaFormat.createVideoFormat(encoderMaskDecode(intArrayOf(), false, ""), width, height)
            // A non-positive bitRate leaves that key unset, so the codec's default applies.
            if (bitRate > 0) {
                format.setInteger(encoderSeedDecode("", 1), bitRate)
            }
            format.setInteger(encoderSeedDecode("", 1), 30)
            format.setInteger(encoderSeedDecode("", 1), -1)

            // The list keeps MediaCodecList order, and the first surviving name wins.
            val names = encoderNames()
            val excluded = excludedEncoders(customization)
            // Filtering is skipped when nothing is excluded.
            val candidates = if (excluded.isEmpty()) names.toList() else names.filter { it !in excluded }
            // If every encoder is excluded, this falls back to the first available one. When no
            // encoder exists at all, first() throws NoSuchElementException out of the constructor.
            val chosen = candidates.firstOrNull() ?: encoderNames().first()
            // The choice goes through companion state shared by all recorders, so the codec is
            // created from whatever name was selected last.
            selectEncoder(chosen)
            codec = MediaCodec.createByCodecName(selectedEncoderName())

            // A CodecException from configure is retried with flexible input. Any other exception
            // propagates out of the constructor.
            semiPlanarInput = try {
                if (customization.preferSemiPlanar) {
                    format.setInteger(
                        encoderMaskDecode(intArrayOf(), false, ""),
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                    )
                    codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                    true
                } else {
                    format.setInteger(
                        encoderMaskDecode(intArrayOf(), false, ""),
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
                    )
                    codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                    false
                }
            } catch (e: MediaCodec.CodecException) {
                // Fall back to flexible YUV input when the preferred configuration is rejected.
                format.setInteger(
                    encoderMaskDecode(intArrayOf(), false, ""),
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
                )
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                false
            }
            // Registered only after start, so encode never sees a codec that is not running.
            codec.start()
            synchronized(lock) {
                encoders.add(this)
            }

            // Draining starts on its own thread, so a blocked muxer write never stalls frame
            // delivery.
            drainThread = thread(name = encoderSeedDecode("", 1)) {
                drain(file, orientationHint)
            }
        }

        // Moves encoded samples into the muxer until the encoder ends its stream, which finish asks for.
        private fun drain(file: File, orientationHint: Int?) {
            // Reused for every dequeue. Its flags start at zero, so the loop runs at least once.
            val info = MediaCodec.BufferInfo()
            var output: Pair<MediaMuxer, Int>? = null
            try {
                // The loop ends only when the codec emits an end-of-stream buffer, or when an
                // exception leaves it.
                while ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                    // The timeout is in microseconds. Negative results, such as try-again or
                    // format-changed, are ignored and the loop polls again.
                    val index = codec.dequeueOutputBuffer(info, 10L)
                    if (index >= 0) {
                        try {
                            val flags = info.flags
                            // Codec-config and end-of-stream buffers are not written. The config
                            // data reaches the muxer through codec.outputFormat in addTrack.
                            if ((flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 &&
                                (flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0
                            ) {
                                // The muxer is created lazily on the first real sample, when the
                                // output format is known. If no sample ever arrives, no muxer is
                                // opened.
                                if (output == null) {
                                    val muxer = MediaMuxer(file.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                                    if (orientationHint != null) {
                                        // The orientation hint must be set before start, so it is
                                        // applied here, before the track is added.
                                        muxer.setOrientationHint(orientationHint)
                                    }
                                    val track = muxer.addTrack(codec.outputFormat)
                                    muxer.start()
                                    output = Pair(muxer, track)
                                }
                                val (muxer, track) = output
                                val buffer = codec.getOutputBuffer(index)!!
                                muxer.writeSampleData(track, buffer, info)
                            }
                        } finally {
                            // Every dequeued buffer is handed back, even when a write throws, so
                            // the codec does not run out of output buffers.
                            codec.releaseOutputBuffer(index, false)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure, including a codec stopped by finish, ends draining and is reported;
                // cleanup below still runs.
                onError(e)
            }
            // Stop and release are each wrapped, so a stop failure, for example with no samples
            // written, still lets release run.
            val muxer = output?.first
            if (muxer != null) {
                runCatching { muxer.stop() }
                runCatching { muxer.release() }
            }
            // Completed only after the muxer is closed, so a finish that sees completion knows the
            // file is final.
            drained.complete(Unit)
        }

        /**
         * Called under lock from onImage. If no input buffer frees up within 10 microseconds, the
         * frame is dropped without error.
         */
        fun encode(frame: VideoFrame) {
            try {
                val index = codec.dequeueInputBuffer(10L)
                if (index < 0) {
                    return
                }
                if (semiPlanarInput) {
                    val inputBuffer = codec.getInputBuffer(index)!!
                    // The buffer's current position becomes the offset passed to queueInputBuffer.
                    val position = inputBuffer.position()
                    val bytes = frame.getBytes()
                    // For 4:2:0 data the luma is two thirds of the bytes. At 640x480: 460800 bytes
                    // in total, 307200 luma, and 76800 chroma pairs (a sixth of the total) written
                    // after it.
                    if (frame.isPlanar()) {
                        // Luma plane as is, chroma interleaved for semi-planar input.
                        inputBuffer.put(bytes, 0, bytes.size * 2 / 3)
                        OzYuvBuffers.putPairsSwapped(inputBuffer, bytes, bytes.size * 2 / 3, bytes.size / 6)
                    } else {
                        inputBuffer.put(bytes)
                    }
                    // Interleaving keeps the total length, so both branches queue bytes.size
                    // bytes.
                    codec.queueInputBuffer(index, position, bytes.size, frame.getTimestampUs(), 0)
                    return
                }
                val inputBuffer = codec.getInputBuffer(index)!!
                val position = inputBuffer.position()
                // A null input image means the codec offers no image view for this index.
                val inputImage = codec.getInputImage(index)
                // The buffer is still queued, empty and with the frame's timestamp, so the index
                // goes back to the codec.
                if (inputImage == null) {
                    codec.queueInputBuffer(index, 0, 0, frame.getTimestampUs(), 0)
                    return
                }
                frame.copyTo(inputImage)
                // The 4:2:0 size: 640x480 gives 640*480*3/2 = 460800 bytes.
                val size = frame.getWidth() * frame.getHeight() * 3 / 2
                codec.queueInputBuffer(index, position, size, frame.getTimestampUs(), 0)
            } catch (e: Exception) {
                // Errors stay inside the encoder; onImage's caller never sees them, and each
                // failing frame reports again.
                onError(e)
            }
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
            // Each error also goes to the reporter with the flag set to true.
            reporter.report(encoderSeedDecode("", 1), true)
        }

        /**
         * Removal and the end-of-stream request happen under lock, so no frame can be queued
         * between them or after them.
         */
        override suspend fun finish() {
            // dequeueInputBuffer waits up to 10 ms. If no buffer is free it returns -1,
            // queueInputBuffer throws, and runCatching swallows that, leaving the timeout path
            // below to end the drain.
            synchronized(lock) {
                encoders.remove(this)
                // No frame follows: the encoder hands out the samples it still holds, then ends its stream.
                runCatching { codec.queueInputBuffer(codec.dequeueInputBuffer(10_000L), 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM) }
            }
            // Waits up to two seconds for the drain thread to close the muxer.
            runCatching {
                withTimeout(2000L) {
                    drained.await()
                }
            }.onFailure {
                // The stream didn't end: stopping the codec ends the drain, which reports the failure.
                runCatching { codec.stop() }
            }
            // join blocks the calling thread until drain returns.
            drainThread.join()
            // Stop is wrapped because it may already have run in the timeout path; release then
            // frees the codec.
            runCatching { codec.stop() }
            runCatching { codec.release() }
        }
    }

    companion object {
        private val recorderLabel =
            recorderStreamDecode("", -2020205501, '\u0000', "\u0000\u0000\u0000\u0000", "")

        /**
         * Built once when the companion is first used, by filtering the regular codec list with
         * SupportedEncoderFilter and mapping each entry with CodecNameGetter.
         */
        private val availableEncoders: List<String> = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
            .asSequence()
            .filter(SupportedEncoderFilter)
            .map(CodecNameGetter)
            .toList()

        /**
         * Process-wide: every Encoder writes it and reads it back right away.
         */
        private var selectedEncoder = ""

        fun selectEncoder(name: String) {
            selectedEncoder = name
        }

        fun selectedEncoderName(): String = selectedEncoder

        fun encoderNames(): List<String> = availableEncoders

        // Encoders that must not be used on this device model, plus those blocked by the customization.
        private fun excludedEncoders(customization: VideoCustomization): Set<String> {
            // Locale.ROOT keeps the uppercase form independent of the device's default locale, so
            // comparisons stay stable.
            val model = Build.MODEL.uppercase(Locale.ROOT)
            // Models matched here get no device exclusions.
            val knownModel = when (model) {
                modelStreamDecode("", "", '\u0000', "\u0000\u0000\u0000\u0000", 0),
                modelStreamDecode("", "", '\u0000', "\u0000\u0000\u0000\u0000", 0),
                modelShiftDecode("", 4, 8, false, 77),
                modelShiftDecode("", 3, 8, true, 77) -> true
                else -> false
            }
            // The first matching branch decides. Two regex families also get none, two pairs of
            // models get fixed exclusion sets, and every other model gets a one-name set.
            val excluded: Set<String> = if (knownModel) {
                emptySet()
            } else if (ModelPatterns.matches(Regex(modelShiftDecode("", 3, 10, false, 76)), model)) {
                emptySet()
            } else if (ModelPatterns.matches(Regex(modelShiftDecode("", 10, 16, false, 72)), model)) {
                emptySet()
            } else if (model == modelShiftDecode("", 3, 10, true, 76) ||
                model == modelStreamDecode("", "", '\u0000', "\u0000\u0000\u0000\u0000", 1888733195)
            ) {
                setOf(
                    modelStreamDecode("", "", '\u0000', "\u0000\u0000\u0000\u0000", 766225140),
                    modelShiftDecode("", 6, 21, true, 101)
                )
            } else if (model == modelShiftDecode("", 2, 7, true, 79) ||
                model == modelStreamDecode("", "", '\u0000', "\u0000\u0000\u0000\u0000", 829175213)
            ) {
                setOf(modelShiftDecode("", 2, 26, false, 108))
            } else {
                setOf(modelStreamDecode("", "", '\u0000', "\u0000\u0000\u0000\u0000", 0))
            }
            // A null blocked list counts as empty. The set union drops duplicate names.
            val blocked = customization.encoderSettings.blockedEncoders() ?: emptyList()
            return excluded + blocked
        }
    }
}

// Key material and method-name data for the string decoders below.
private const val STREAM_KEY = 0x451176e3fb276e15L

private val recorderNameBytes = byteArrayOf()
private val recorderAlphabet = charArrayOf()
private const val RECORDER_KEY = 1512724228
/**
 * Together with decodeFromBytes, this picks which input recorderReverseDecode reads. With
 * decodeFromBytes true, the byte branch runs.
 */
private val decodeFromChars = true
private val decodeFromBytes = true
private const val RECORDER_SEED = 4976889784764427797L
private const val RECORDER_SALT = -81301995
private const val RECORDER_MASK = '\u208a'

private val modelNameBytes = byteArrayOf()
private const val MODEL_SEED = 4976889784764427797L
private const val MODEL_SALT = -470750777
private const val MODEL_MASK = '\u6e15'
private const val MODEL_SHIFT_KEY = 1345649864

private val encoderNameBytes = byteArrayOf()
private val encoderAlphabet = charArrayOf()
private const val ENCODER_SEED = -7885137271059091118L

/** Invokes a method resolved through [MethodCache], rethrowing the underlying cause of a failure. */
private fun invokeCached(id: Int, load: () -> Any?, vararg args: Any?): Any? = try {
    ((MethodCache.lookup(id) ?: load()) as Method).invoke(null, *args)
} catch (e: Throwable) {
    // Method.invoke wraps the callee's exception in InvocationTargetException; rethrowing the
    // cause surfaces the helper's own exception.
    throw e.cause ?: e
}

/**
 * Builds an ISO-8859-1 string as a running difference: the first byte is valueSeed + 65, and each
 * later byte subtracts the next entry of recorderNameBytes.
 */
private fun recorderMethodName(indexSeed: Int, lengthSeed: Int, valueSeed: Int): String {
    // With lengthSeed 0 the length is 1, so the first byte is returned before the table is read.
    val length = 1 - lengthSeed * 3
    var value = valueSeed + 65
    var index = 3 - indexSeed * 4
    val out = ByteArray(length)
    var pos = 0
    while (true) {
        out[pos] = value.toByte()
        if (++pos == length) {
            return out.toString(Charsets.ISO_8859_1)
        }
        index++
        value = -recorderNameBytes[index] + value
    }
}

/**
 * Same running-difference scheme over modelNameBytes, starting from 122 - valueSeed. With
 * lengthSeed 0, last is 0 and a single byte is returned.
 */
private fun modelMethodName(lengthSeed: Int, indexSeed: Int, valueSeed: Int): String {
    val last = lengthSeed * 2
    var index = 4 - indexSeed * 2
    var value = 122 - valueSeed
    val out = ByteArray(last + 1)
    var pos = 0
    while (true) {
        out[pos] = value.toByte()
        if (pos == last) {
            return out.toString(Charsets.ISO_8859_1)
        }
        pos++
        value = -modelNameBytes[index] + value
        index++
    }
}

/**
 * Running sum over encoderNameBytes, starting from valueSeed + 109. The length is lengthSeed * 3 +
 * 1, so it is 1 when lengthSeed is 0.
 */
private fun encoderMethodName(indexSeed: Int, lengthSeed: Int, valueSeed: Int): String {
    var index = indexSeed * 3 + 4
    var value = valueSeed + 109
    val length = lengthSeed * 3 + 1
    val out = ByteArray(length)
    var pos = 0
    while (true) {
        out[pos] = value.toByte()
        if (++pos == length) {
            return out.toString(Charsets.ISO_8859_1)
        }
        value += encoderNameBytes[index]
        index++
    }
}

// Keyed stream decoder for the recorder's own strings.
private fun recorderStreamDecode(cipher: String, shift: Int, mask: Char, table: String, key: String): String {
    // Working copies: the first key char is XORed with mask, and the third table char is shifted,
    // before the loop.
    val keyChars = key.toCharArray()
    val tableChars = table.toCharArray()
    keyChars[0] = (keyChars[0].code xor mask.code).toChar()
    tableChars[2] = tableChars[2] + shift
    val cipherChars = cipher.toCharArray()
    val result = CharArray(cipherChars.size)
    val state = DecodeState()
    state.index = 0
    // Each step asks the helpers for a table index and a key index, updates state.value from key
    // and table chars, and stores that value back into key and table.
    while (state.index < cipherChars.size) {
        val tableIndex = invokeCached(557946287, {
            MethodCache.resolve(3773, '\u0000', 57, 961955832, false, recorderMethodName(0, 0, 0x23),
                arrayOf<Class<*>>(Any::class.java))
        }, state) as Int
        val keyIndex = invokeCached(-491044003, {
            MethodCache.resolve(1154, '\u0000', 38, -89353974, false, recorderMethodName(0, 0, 0x24),
                arrayOf<Class<*>>(Any::class.java))
        }, state) as Int
        invokeCached(1798227334, {
            MethodCache.resolve(960, 31112.toChar(), 42, 1933121489, false, recorderMethodName(0, 0, 0x29),
                arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java))
        }, state, keyChars[state.index % 4].code * 32718, tableChars[tableIndex].code)
        tableChars[keyIndex] = invokeCached(140119719, {
            MethodCache.resolve(811, 13865.toChar(), 41, 273538288, false, recorderMethodName(0, 0, 0x25),
                arrayOf<Class<*>>(Int::class.java, Int::class.java))
        }, keyChars[keyIndex].code * 32718, tableChars[tableIndex].code) as Char
        val value = state.value
        keyChars[keyIndex] = value
        val index = state.index
        // The three seed terms do not depend on the index, so each output char is state.value XOR
        // the cipher char XOR one fixed mask, truncated to 16 bits.
        val mixed = (value.code xor cipherChars[index].code).toLong() xor
            (RECORDER_SEED xor STREAM_KEY) xor
            (RECORDER_SALT.toLong() xor STREAM_KEY).toInt().toLong() xor
            (RECORDER_MASK.code.toLong() xor STREAM_KEY).toInt().toChar().code.toLong()
        result[index] = mixed.toInt().toChar()
        state.index = index + 1
    }
    return String(result)
}

// Reversed alphabet lookup decoder for the recorder's own strings.
private fun recorderReverseDecode(codes: IntArray?, offset: Int, text: String?, data: String?): String {
    val bytes = data?.toByteArray(charset(""))
    val chars = text?.toCharArray()
    val state = DecodeState()
    val source = recorderAlphabet
    // Each alphabet char is first passed through a helper, so lookups use the mapped alphabet, not
    // the raw array.
    val alphabet = CharArray(source.size) { index ->
        invokeCached(-846999388, {
            MethodCache.resolve(2771, 3611.toChar(), 58, -711720205, false, recorderMethodName(0, 0, 0x36),
                arrayOf<Class<*>>(Int::class.java))
        }, source[index].code) as Char
    }
    // The key subtracted from every looked-up char also comes from a helper, not from RECORDER_KEY
    // directly.
    val key = invokeCached(-27569825, {
        MethodCache.resolve(3581, 35167.toChar(), 36, -431193336, false, recorderMethodName(0, 0, 0x34),
            arrayOf<Class<*>>(Int::class.java))
    }, RECORDER_KEY) as Int
    // Reads the input from last to first. Char input subtracts offset before the alphabet lookup,
    // and byte input adds it.
    if (!decodeFromBytes) {
        if (decodeFromChars) {
            state.length = chars!!.size
            val out = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                val index = state.index
                // Nothing in this body changes state.index, so the loop relies on the invoked
                // helper to advance it.
                out[index] = (alphabet[chars[state.length - 1 - index].code - offset].code - key).toChar()
                invokeCached(-679834271, {
                    MethodCache.resolve(2383, 49445.toChar(), 41, -814915786, false, recorderMethodName(0, 0, 0),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java))
                }, state, state)
            }
            return String(out)
        }
        state.length = codes!!.size
        val out = CharArray(state.length)
        state.index = 0
        // This branch advances the index itself, unlike the other two.
        while (state.index < state.length) {
            val index = state.index
            out[index] = (alphabet[codes[state.length - 1 - index] - offset].code - key).toChar()
            state.index = index + 1
        }
        return String(out)
    }
    state.length = bytes!!.size
    val out = CharArray(state.length)
    state.index = 0
    while (state.index < state.length) {
        val index = state.index
        // Signed bytes plus offset give the alphabet index. As in the char branch, the helper call
        // below must advance state.index.
        out[index] = (alphabet[bytes[state.length - 1 - index] + offset].code - key).toChar()
        invokeCached(-679834271, {
            MethodCache.resolve(2383, 49445.toChar(), 41, -814915786, false, recorderMethodName(0, 0, 0),
                arrayOf<Class<*>>(Any::class.java, Any::class.java))
        }, state, state)
    }
    return String(out)
}

// Keyed stream decoder for device model strings.
private fun modelStreamDecode(cipher: String, key: String, mask: Char, table: String, shift: Int): String {
    // Same keyed stream as recorderStreamDecode, using the model seed, salt and mask and helper
    // names built by modelMethodName.
    val keyChars = key.toCharArray()
    val tableChars = table.toCharArray()
    keyChars[0] = (keyChars[0].code xor mask.code).toChar()
    tableChars[2] = tableChars[2] + shift
    val cipherChars = cipher.toCharArray()
    val result = CharArray(cipherChars.size)
    val state = DecodeState()
    state.index = 0
    while (state.index < cipherChars.size) {
        val tableIndex = invokeCached(557946287, {
            MethodCache.resolve(3773, '\u0000', 57, 961955832, false, modelMethodName(0, 0, 0x16),
                arrayOf<Class<*>>(Any::class.java))
        }, state) as Int
        val keyIndex = invokeCached(-491044003, {
            MethodCache.resolve(1154, '\u0000', 38, -89353974, false, modelMethodName(0, 0, 0x15),
                arrayOf<Class<*>>(Any::class.java))
        }, state) as Int
        invokeCached(1798227334, {
            MethodCache.resolve(960, 31112.toChar(), 42, 1933121489, false, modelMethodName(0, 0, 0x10),
                arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java))
        }, state, keyChars[state.index % 4].code * 32718, tableChars[tableIndex].code)
        tableChars[keyIndex] = invokeCached(140119719, {
            MethodCache.resolve(811, 13865.toChar(), 41, 273538288, false, modelMethodName(0, 0, 0x14),
                arrayOf<Class<*>>(Int::class.java, Int::class.java))
        }, keyChars[keyIndex].code * 32718, tableChars[tableIndex].code) as Char
        val value = state.value
        keyChars[keyIndex] = value
        val index = state.index
        val mixed = (value.code xor cipherChars[index].code).toLong() xor
            (MODEL_SEED xor STREAM_KEY) xor
            (MODEL_SALT.toLong() xor STREAM_KEY).toInt().toLong() xor
            (MODEL_MASK.code.toLong() xor STREAM_KEY).toInt().toChar().code.toLong()
        result[index] = mixed.toInt().toChar()
        state.index = index + 1
    }
    return String(result)
}

// Shift, rotate and reverse decoder for device model strings.
private fun modelShiftDecode(cipher: String, rotate: Int, length: Int, reverse: Boolean, offset: Int): String {
    // Only the first length chars of cipher are read, so cipher must be at least that long.
    val chars = cipher.toCharArray()
    val state = DecodeState()
    var out = CharArray(length)
    state.index = 0
    // Each char is shifted by offset and then mapped together with MODEL_SHIFT_KEY by a helper.
    // The second helper call must advance state.index.
    while (state.index < length) {
        val index = state.index
        state.current = chars[index]
        val shifted = (offset + state.current.code).toChar()
        out[index] = invokeCached(-601151407, {
            MethodCache.resolve(1947, '\u0000', 51, -1002636794, false, modelMethodName(0, 0, 0),
                arrayOf<Class<*>>(Int::class.java, Int::class.java))
        }, shifted.code, MODEL_SHIFT_KEY) as Char
        invokeCached(-1579004574, {
            MethodCache.resolve(6845, 28121.toChar(), 82, -1175085259, false, "",
                arrayOf<Class<*>>(Any::class.java, Any::class.java))
        }, state, state)
    }
    // Left rotation by rotate positions. With length 8 and rotate 3, out[0..4] takes copy[3..7]
    // and out[5..7] takes copy[0..2]. rotate above length makes arraycopy throw.
    if (rotate > 0) {
        state.shift = rotate
        val copy = out.copyOf()
        System.arraycopy(copy, 0, out, length - state.shift, state.shift)
        System.arraycopy(copy, state.shift, out, 0, length - state.shift)
    }
    // Optional reversal after the rotation, again relying on the helper to step state.index.
    if (reverse) {
        val reversed = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val index = state.index
            reversed[index] = out[length - index - 1]
            invokeCached(-1579004574, {
                MethodCache.resolve(6845, 28121.toChar(), 82, -1175085259, false, "",
                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
            }, state, state)
        }
        out = reversed
    }
    return String(out)
}

// Alphabet slice decoder for encoder configuration strings; params are start, length, subtrahend and rotation.
private fun encoderMaskDecode(params: IntArray, reverse: Boolean, data: String?): String {
    // params must hold at least four entries: start, length, subtract and rotate.
    val bytes = data?.toByteArray(charset(""))
    val state = DecodeState()
    val start = params[0]
    val length = params[1]
    val subtract = params[2]
    val rotate = params[3]
    val source = encoderAlphabet
    // The alphabet is mapped char by char through a helper before slicing.
    val alphabet = CharArray(source.size) { index ->
        invokeCached(-566781101, {
            MethodCache.resolve(639, 36998.toChar(), 42, -970962684, false, encoderMethodName(0, 0, 1),
                arrayOf<Class<*>>(Int::class.java))
        }, source[index].code) as Char
    }
    // Copies length chars starting at start; the range must fit inside the alphabet.
    var chars = CharArray(length)
    System.arraycopy(alphabet, start, chars, 0, length)
    // When data is given, each byte picks one of two helpers. Each combines the current char with
    // the previous output char, so every result depends on the one before it.
    if (bytes != null) {
        val out = CharArray(length)
        state.index = 0
        var previous = '\u0000'
        while (state.index < length) {
            val index = state.index
            out[index] = if (bytes[index].toInt() == 1) {
                invokeCached(2057678190, {
                    MethodCache.resolve(811, 13865.toChar(), 41, 1655865145, false, encoderMethodName(0, 0, 0),
                        arrayOf<Class<*>>(Int::class.java, Int::class.java))
                }, chars[index].code, previous.code) as Char
            } else {
                invokeCached(1501810157, {
                    MethodCache.resolve(269, '\u0000', 33, 1100226490, false, "",
                        arrayOf<Class<*>>(Int::class.java, Int::class.java))
                }, chars[index].code, previous.code) as Char
            }
            // Chains the output. The helper call below must advance state.index, since nothing
            // else in this loop does.
            previous = out[state.index]
            invokeCached(-1387387101, {
                MethodCache.resolve(1896, 12158.toChar(), 51, -1252395660, false, encoderMethodName(0, 0, 2),
                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
            }, state, state)
        }
        chars = out
    }
    // Left rotation, as in modelShiftDecode: with length 5 and rotate 2, "abcde" becomes "cdeab".
    if (rotate > 0) {
        val copy = chars.copyOf()
        System.arraycopy(copy, 0, chars, length - rotate, rotate)
        System.arraycopy(copy, rotate, chars, 0, length - rotate)
    }
    // Reversal runs after rotation, so the order of these steps changes the result.
    if (reverse) {
        val out = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val index = state.index
            out[index] = chars[length - index - 1]
            state.index = index + 1
        }
        chars = out
    }
    // Lowers every char by params[2], which is the same value as subtract.
    if (subtract > 0) {
        state.index = 0
        while (state.index < length) {
            val index = state.index
            chars[index] = chars[index] - params[2]
            state.index = index + 1
        }
    }
    return String(chars)
}

// Seeded decoder for encoder configuration strings; the first four expanded chars are the key block.
private fun encoderSeedDecode(cipher: String, offset: Int): String {
    val chars = cipher.toCharArray()
    val state = DecodeState()
    // prepare expands the cipher under the combined seed. Its first four chars form the key block
    // that every later char is XORed with.
    val out = DecodeState.prepare(ENCODER_SEED xor 0x6fea9bdc00b8c71fL, chars, offset)
    state.index = 4
    while (state.index < out.size) {
        val index = state.index
        val position = index - 4
        state.position = position
        // Char i is XORed with key char i % 4; for index 6 that is out[2], with position 2.
        val mixed = (out[index].code xor out[index % 4].code).toLong()
        // A helper mixes that value with the position and ENCODER_SEED. The following helper call
        // must advance state.index.
        out[index] = invokeCached(14162608, {
            MethodCache.resolve(2829, 1746.toChar(), 42, 416270567, false, encoderMethodName(0, 0, 3),
                arrayOf<Class<*>>(Long::class.java, Long::class.java, Long::class.java))
        }, mixed, position.toLong(), ENCODER_SEED) as Char
        invokeCached(-1271129833, {
            MethodCache.resolve(2323, '\u0000', 60, -1406416064, false, encoderMethodName(0, 0, 0xc),
                arrayOf<Class<*>>(Any::class.java, Any::class.java))
        }, state, state)
    }
    // The four-char key block is dropped from the result.
    return String(out, 4, out.size - 4)
}
