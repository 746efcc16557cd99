/*
 * Checks a recorded video and, when it runs longer than 5 s or is larger than 10,000,000 bytes,
 * re-exports it with Media3 Transformer, clipping it and/or applying a video effect.
 * validateAndProcessVideo decides what is needed. The three-argument processVideo builds the
 * clipping and effects and gets an output prefix from decodeString. The four-argument processVideo
 * runs the export on the main thread and suspends until VideoExportListener resumes it.
 * decodeString and decodeName read tables set by the init functions and call helpers fetched
 * through MethodCache.
 */
package com.zenmebex.internal

import androidx.media3.common.MediaItem
import androidx.media3.common.util.Assertions
import androidx.media3.common.util.Util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext


import com.google.common.collect.ImmutableList


import android.media.AudioTrack
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.zenmebex.liveness.sdk.core.LivenessSdk


import java.io.File
import java.lang.reflect.Method

import kotlin.coroutines.suspendCoroutine

import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.Effects
import androidx.media3.transformer.Transformer

object VideoProcessor {
    /**
     * Byte table that decodeName walks. It is set before the counters and the decode table.
     */
    private var nameTable: ByteArray? = null
    private var nameTableKey = 0
    private var decodeKey = 0L
    private var encodedChars = CharArray(0)

    // Control-flow counters
    private var decodeGuard = 0
    /**
     * Each write to a guard or toggle field stores another counter plus a constant, modulo 128, so
     * the values stay in 0..127.
     */
    private var decodeToggle = 0
    private var initGuard = 0
    private var initToggle = 0
    private var callGuard = 0
    private var callToggle = 0

    /**
     * Runs once, on first access to the object. The name table is set first, then the counters are
     * reset, then the decode table is filled.
     */
    init {
        initNameTable()
        decodeGuard = 0
        decodeToggle = 1
        initGuard = 0
        initToggle = 1
        callGuard = 0
        callToggle = 1
        initDecodeTable()
        // With initToggle just set to 1, step is 120, so initGuard becomes 120 and the even step
        // skips the throw.
        val step = initToggle + 119
        initGuard = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    @JvmStatic
    fun initDecodeTable() {
        encodedChars = charArrayOf()
        // decodeString passes decodeKey to the mixing helper for every char and indexes
        // encodedChars by offset plus position.
        decodeKey = -9040535346671557046L
    }

    @JvmStatic
    fun initNameTable() {
        nameTable = byteArrayOf()
        nameTableKey = 15
    }

    // Rebuilds an obfuscated string: every table char is scrambled through reflectively resolved helpers.
    private fun decodeString(offset: Int, length: Int, key: Char, out: Array<Any?>) {
        // cursor.index is moved forward only by the reflective advance helper, never incremented
        // here, so each loop depends on that call.
        val cursor = DecodeState()
        val values = LongArray(length)
        val intType = Int::class.javaPrimitiveType
        cursor.index = 0
        try {
            // First pass: a helper turns each char at offset+position into a long, and a second
            // helper combines that long with the position, decodeKey and key.
            while (cursor.index < length) {
                val position = cursor.index
                val encoded = encodedChars[offset + position]
                // Each helper is fetched under a fixed id and resolved only when the lookup
                // returns null, so later iterations reuse the cached Method.
                var scramble = MethodCache.lookup(-642075941)
                if (scramble == null) {
                    val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
                    scramble = MethodCache.resolve(
                        1398 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                        (if (packedGroup < 0L) -1 else if (packedGroup == 0L) 0 else 1).toChar(),
                        KeyEvent.normalizeMetaState(0) + 76,
                        -1045602164, false, decodeName(0, 0, 1),
                        arrayOf<Class<*>?>(intType)
                    )
                }
                // Static invocation with a null receiver, passing the char code as an int.
                val scrambled = (scramble as Method).invoke(null, encoded.code) as Long
                var mixer = MethodCache.lookup(-1880922990)
                if (mixer == null) {
                    val maxVolume = AudioTrack.getMaxVolume()
                    val longType = Long::class.javaPrimitiveType
                    mixer = MethodCache.resolve(
                        3486 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                        (KeyEvent.getDeadChar(0, 0) + 14996).toChar(),
                        51 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                        -1745570107, false, decodeName(0, 0, 2),
                        arrayOf<Class<*>?>(longType, longType, longType, intType)
                    )
                }
                values[position] =
                    (mixer as Method).invoke(null, scrambled, position.toLong(), decodeKey, key.code) as Long
                var advance = MethodCache.lookup(-425826183)
                if (advance == null) {
                    advance = MethodCache.resolve(
                        2673 - TextUtils.lastIndexOf("", '0', 0),
                        (45169 - android.os.Process.getGidForName("")).toChar(),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 46,
                        -24528338, false, decodeName(0, 0, 0),
                        arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                    )
                }
                (advance as Method).invoke(null, cursor, cursor)
                decodeGuard = (decodeToggle + 11) % 128
            }
            // Second pass: each long is narrowed through toInt().toChar(), which keeps its low 16
            // bits as one char.
            val chars = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val position = cursor.index
                decodeToggle = (decodeGuard + 99) % 128
                chars[position] = values[position].toInt().toChar()
                var advance = MethodCache.lookup(-425826183)
                if (advance == null) {
                    val packedChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    advance = MethodCache.resolve(
                        2674 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        (45169 - (if (packedChild < 0L) -1 else if (packedChild == 0L) 0 else 1)).toChar(),
                        TextUtils.getCapsMode("", 0, 0) + 46,
                        -24528338, false, decodeName(0, 0, 0),
                        arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                    )
                }
                (advance as Method).invoke(null, cursor, cursor)
            }
            // The result leaves through the one-element array rather than as a return value.
            out[0] = String(chars)
        } catch (e: Throwable) {
            // Method.invoke wraps a helper's exception in InvocationTargetException. Rethrowing
            // the cause gives the caller the original exception.
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
    }

    // Builds the name of a reflectively resolved helper from the name table.
    private fun decodeName(count: Int, start: Byte, seed: Byte): String {
        // The name is count*3+1 bytes long. Every call here passes count 0, so one byte is written
        // and the method returns before the table is read.
        val last = count * 3
        val table = nameTable
        var value = seed + 97
        // index starts at 4 - 2*start and moves forward one table byte per emitted char.
        var index = 4 - start * 2
        val bytes = ByteArray(last + 1)
        var position: Int
        // When the table is null, value and index are derived from index and last instead of from
        // seed.
        if (table == null) {
            var next = index
            position = 0
            next++
            value = index + -last
            index = next
        } else {
            position = 0
        }
        while (true) {
            bytes[position] = value.toByte()
            if (position == last) {
                // This String constructor uses each byte as the low 8 bits of a char with a zero
                // high byte, so no charset is involved.
                return java.lang.String(bytes, 0).toString()
            }
            // Each following byte is the previous value minus the next table byte.
            val step = table!![index]
            position++
            index++
            value += -step
        }
    }

    // Transcodes the video into "<prefix>_<name>" next to the source file, on the main thread, as the transformer
    // is started and reports on its application looper.
    internal suspend fun processVideo(video: File, clipping: MediaItem.ClippingConfiguration, effects: Effects, prefix: String = ""): File {
        // suspendCoroutine suspends until the listener resumes it. An exception passed to
        // resumeWithException is thrown from this point.
        val output = withContext(Dispatchers.Main) {
            suspendCoroutine<File> { continuation ->
                val outputFile = File(video.parentFile, prefix + "_" + video.name)
                // Deletion is scheduled only for a normal JVM exit, so the file stays in place
                // while the process runs.
                outputFile.deleteOnExit()
                val itemBuilder = MediaItem.Builder()
                itemBuilder.setUri(Uri.fromFile(video))
                itemBuilder.setClippingConfiguration(clipping)
                val mediaItem = itemBuilder.build()
                val editedItem = EditedMediaItem.Builder(mediaItem).setEffects(effects).build()
                val transformerBuilder = Transformer.Builder(LivenessSdk.getContext())
                // The listener owns the continuation and is the only thing that resumes this
                // coroutine.
                transformerBuilder.addListener(VideoExportListener(outputFile, continuation))
                val transformer = transformerBuilder.build()
                val outputPath = outputFile.absolutePath
                // A single sequence holds just this item. The empty varargs here and below add
                // nothing.
                val sequence = EditedMediaItemSequence(editedItem, *arrayOf<EditedMediaItem>())
                val sequencesBuilder = ImmutableList.Builder<EditedMediaItemSequence>()
                sequencesBuilder.add(sequence)
                sequencesBuilder.add(*arrayOf<EditedMediaItemSequence>())
                val sequences = sequencesBuilder.build()
                // This check always passes, since one sequence was added above.
                Assertions.checkArgument(!sequences.isEmpty(), "The composition must contain at least one EditedMediaItemSequence.")
                transformer.start(Composition.Builder(ImmutableList.copyOf(sequences)).build(), outputPath)
            }
        }
        callGuard = (callToggle + 41) % 128
        return output
    }

    // Clips to 5 s and/or applies the video effect; falls back to the original file on failure.
    internal suspend fun processVideo(
        video: File,
        applyEffect: Boolean = false,
        clipTo5s: Boolean = false
    ): File {
        // Any exception in this block, including an export failure rethrown by the inner
        // processVideo, makes the method return the original file.
        val processed = runCatching {
            val clipping = if (clipTo5s) {
                val clippingBuilder = MediaItem.ClippingConfiguration.Builder()
                // 5000 ms becomes 5,000,000 µs, so the export stops 5 s after the start. The check
                // accepts this value because it is non-negative.
                val endPositionUs = Util.msToUs(5000)
                Assertions.checkArgument(endPositionUs == Long.MIN_VALUE || endPositionUs >= 0L)
                clippingBuilder.setEndPositionUs(endPositionUs)
                clippingBuilder.build()
            } else {
                // UNSET leaves the start and end positions of the source untouched.
                MediaItem.ClippingConfiguration.UNSET
            }
            var videoEffect: I0.E_2? = I0.E_2()
            if (!applyEffect) {
                videoEffect = null
            } else {
                callGuard = (callToggle + 25) % 128
            }
            // The I0.E_2 instance is the only video effect. When applyEffect is false, the list is
            // empty.
            val effectList = if (videoEffect != null) listOf(videoEffect) else emptyList()
            // Media3 Effects takes audio processors first and video effects second, so no audio
            // processing is added.
            val effects = Effects(ArrayList(), effectList)
            val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
            val decoded = arrayOfNulls<Any>(1)
            // The output prefix comes from decodeString, using arguments computed from platform
            // calls. The string is interned before use.
            decodeString(
                -1 - android.os.Process.getGidForName(""),
                9 - TextUtils.lastIndexOf("", '0'),
                (58463 - (if (packedGroup < 0L) -1 else if (packedGroup == 0L) 0 else 1)).toChar(),
                decoded
            )
            val prefix = (decoded[0] as String).intern()
            processVideo(video, clipping, effects, prefix)
        }.getOrElse { return video }
        callGuard = (callToggle + 53) % 128
        return processed
    }

    internal suspend fun validateAndProcessVideo(video: File, durationMs: Long? = null): File {
        // Metadata is read even when durationMs is given, and the argument then replaces the read
        // value.
        var duration = getDurationMs(video)
        if (durationMs != null) {
            callToggle = (callGuard + 39) % 128
            duration = durationMs
        }
        var oversized = false
        // Example: an 8,000 ms, 4,000,000-byte video is only too long, so it is clipped without
        // the effect. A 3,000 ms, 12,000,000-byte video gets only the effect.
        val tooLong = duration > 5000L
        if (video.length() > 10000000L) {
            callGuard = (callToggle + 1) % 128
            oversized = true
        }
        // Videos that are both short and small come back unchanged, with no export.
        if (!oversized && !tooLong) {
            return video
        }
        // File size switches the effect on and duration switches the clip on.
        val result = processVideo(video, oversized, tooLong)
        callToggle = (callGuard + 73) % 128
        return result
    }

    private fun getDurationMs(file: File): Long {
        return runCatching {
            val retriever = MediaMetadataRetriever()
            val durationMs = try {
                retriever.setDataSource(file.absolutePath)
                val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                // A missing duration key yields 0, which counts as not too long.
                if (duration == null) {
                    0L
                } else {
                    callToggle = (callGuard + 89) % 128
                    duration.toLong()
                }
            } finally {
                // finally releases the retriever even when setDataSource or extractMetadata
                // throws.
                retriever.release()
            }
            callToggle = (callGuard + 19) % 128
            val value = durationMs
            callToggle = (callGuard + 71) % 128
            value
        }.getOrElse {
            val step = callGuard + 11
            callToggle = step % 128
            if (step % 2 == 0) {
                42 / 0
            }
            0L
        }
    }
}
