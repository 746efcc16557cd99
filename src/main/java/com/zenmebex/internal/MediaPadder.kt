/*
 * Pads media with black side space so each result is wider than it is high. A file whose extension
 * matches a decrypted string is treated as a zip of images, and each image is redrawn onto a wider
 * black-edged canvas. Any other file goes to the video path, which builds a sequence of a blank
 * frame, a clipped copy of the video and the blank frame again, then renders it. Outputs are
 * checked by sampling edge pixels and comparing file sizes. Every failure in generateThumbnail is
 * replaced by a copy of a decrypted bundled asset, and file suffixes come from runtime string
 * decoders.
 */
package com.zenmebex.internal

import B0.E_2
import B0.F_2
import B0.G_2
import E0.L_2
import I0.Y_2
import I0.g0_2
import com.google.common.collect.ImmutableList
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Paint
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.Size
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.lang.reflect.Method
import java.util.UUID
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.withContext
import x1.A_2
import x1.B_2
import x1.C_2
import x1.N_2
import x1.Q_2
import x1.l_2
import x1.o0_2
import x1.p0_2

class MediaPadder(
    private val dispatchers: DispatcherProvider = DispatcherProvider()
) {

    /**
     * Thrown only by abort, so catching it identifies failures raised through fail().
     */
    class AbortException : RuntimeException()

    companion object {
        /**
         * Read by decodeString as a running-difference table, not as text.
         */
        private val stringKeyBytes = byteArrayOf()
        private val assetNameBytes = byteArrayOf()
        private val charKey = charArrayOf()
        /**
         * Handed with keySalt to AssetKeys.prepare when the fallback asset is decrypted.
         */
        private const val seedValue: Long = -7993578278924681697L
        private const val keySalt: Byte = 126

        private val transformKeyBytes = byteArrayOf()
        private const val transformKeyMask = 125
        /**
         * decodeTransformString XORs this with a fixed constant before calling
         * DecodeState.prepare, and also passes it unchanged to the per-character reflective
         * method.
         */
        private const val transformSeed: Long = -6144712015735161284L

        @JvmStatic
        fun fail() {
            // abort returns Nothing, so fail never completes normally and always throws
            // AbortException.
            abort()
        }

        private fun abort(): Nothing {
            throw AbortException()
        }
    }

    /**
     * Builds bytes by running subtraction. Each byte after the first equals the previous one minus
     * the next table entry. The table is read from index 4 - skip*2 onward, because position is
     * incremented before each read.
     */
    private fun decodeString(count: Int, start: Byte, skip: Short): String {
        val table = stringKeyBytes
        var value: Int = start + 109
        var position: Int = 3 - skip * 2

        // The size is 1 - count*4 and the last index is one less, so count 0 gives a single byte
        // with no table read, and count -1 gives 5 bytes (indices 0 to 4).
        val bytes = ByteArray(1 - count * 4)
        val last = 0 - count * 4
        var index = 0
        while (true) {
            bytes[index] = value.toByte()
            position += 1
            if (index == last) {
                return String(bytes, Charsets.ISO_8859_1)
            } else {
                index += 1
                value = -table[position] + value
            }
        }
    }

    /**
     * Works like decodeString but adds (table entry - 1) per step, starting at offset+4, and
     * places the result in out[0] instead of returning it. The length is 32 - lengthKey; for
     * example, lengthKey 20 gives 12 bytes.
     */
    private fun decodeAssetString(start: Short, lengthKey: Byte, offset: Byte, out: Array<Any?>) {
        val table = assetNameBytes
        var value: Int = start + 97
        var position: Int = offset + 4
        val bytes = ByteArray(32 - lengthKey)
        val last = 31 - lengthKey
        var index = -1
        while (true) {
            index += 1
            bytes[index] = value.toByte()
            if (index == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value = value + table[position] - 1
            position += 1
        }
    }

    /**
     * Turns charKey into a string in fixed order: map each key char through a reflective one-int
     * method, take the slice [offset, offset+length), optionally mix it with a mask, rotate it,
     * optionally reverse it, then subtract shift. params must hold offset, length, shift and
     * rotation in that order.
     */
    private fun decryptString(source: String?, reverse: Boolean, params: IntArray, out: Array<Any?>) {
        try {
            val mask: ByteArray? = source?.toByteArray(Charsets.ISO_8859_1)
            val cursor = DecodeState()
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            val intType = Int::class.javaPrimitiveType!!

            // Every key character first goes through a method resolved by reflection
            val key = CharArray(charKey.size)
            for (k in charKey.indices) {
                val method = MethodCache.lookup(-566781101) ?: MethodCache.resolve(
                    Color.red(0) + 639,
                    (SystemClock.uptimeMillis().compareTo(0L) + 36997).toChar(),
                    42 - TextUtils.getOffsetBefore("", 0),
                    -970962684,
                    false,
                    decodeString(0, 1, 0),
                    arrayOf<Class<*>>(intType)
                )
                // The reflective method is resolved once and taken from MethodCache on later
                // passes. Its int-to-char result becomes the working key.
                key[k] = (method as Method).invoke(null, charKey[k].code) as Char
            }

            var cs = CharArray(length)
            System.arraycopy(key, offset, cs, 0, length)

            if (mask != null) {
                val mixed = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                while (cursor.index < length) {
                    val position = cursor.index
                    if (mask[position].toInt() == 1) {
                        val method = MethodCache.lookup(2057678190) ?: MethodCache.resolve(
                            (ViewConfiguration.getTouchSlop() shr 8) + 811,
                            (13864 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                            41 - (Process.myTid() shr 22),
                            1655865145,
                            false,
                            decodeString(0, 0, 0),
                            arrayOf<Class<*>>(intType, intType)
                        )
                        mixed[position] = (method as Method).invoke(null, cs[position].code, previous.code) as Char
                    } else {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val method = MethodCache.lookup(1501810157) ?: MethodCache.resolve(
                            View.combineMeasuredStates(0, 0) + 269,
                            View.combineMeasuredStates(0, 0).toChar(),
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 33,
                            1100226490,
                            false,
                            "",
                            arrayOf<Class<*>>(intType, intType)
                        )
                        mixed[position] = (method as Method).invoke(null, cs[position].code, previous.code) as Char
                    }
                    // The chain must use the mixed value, not the source char. The loop ends only
                    // because the reflective advance call moves cursor.index.
                    previous = mixed[cursor.index]
                    // Advances the cursor
                    val advance = MethodCache.lookup(-1387387101) ?: MethodCache.resolve(
                        1895 - TextUtils.indexOf("", '0', 0),
                        (12157 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                        50 - ExpandableListView.getPackedPositionChild(0L),
                        -1252395660,
                        false,
                        decodeString(0, 2, 0),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                    (advance as Method).invoke(null, cursor, cursor)
                }
                cs = mixed
            }

            // Performs a left rotation. With length 5 and rotation 2, "abcde" becomes "cdeab":
            // tmp[0..2) goes to the end and tmp[2..5) to the front.
            if (rotation > 0) {
                val tmp = CharArray(length)
                System.arraycopy(cs, 0, tmp, 0, length)
                val rightStart = length - rotation
                System.arraycopy(tmp, 0, cs, rightStart, rotation)
                System.arraycopy(tmp, rotation, cs, 0, rightStart)
            }

            // Reverses into a fresh array, so "abc" becomes "cba". An in-place swap would
            // overwrite chars before they are read.
            if (reverse) {
                val tmp = CharArray(length)
                var j = 0
                while (j < length) {
                    tmp[j] = cs[length - j - 1]
                    j++
                }
                cs = tmp
            }

            // Lowers each code by shift; with shift 3, 'd' becomes 'a'. Only positive shifts
            // apply.
            if (shift > 0) {
                for (j in 0 until length) {
                    val v = cs[j].code - shift
                    cs[j] = v.toChar()
                }
            }

            out[0] = String(cs)
        } catch (e: Throwable) {
            // Reflective calls wrap failures in InvocationTargetException. Rethrowing the cause
            // surfaces the real error to callers.
            throw e.cause ?: e
        }
    }

    /**
     * Produces half*2+1 bytes starting from count*9+112, subtracting table entries read from
     * start+5 onward. half 0 yields one byte with no table read.
     */
    private fun decodeTransformBytes(count: Int, start: Byte, half: Short): String {
        var position: Int = start + 4
        val size: Int = half * 2 + 1
        val table = transformKeyBytes
        var value = count * 9 + 112
        val bytes = ByteArray(size)
        var index = 0
        while (true) {
            position += 1
            val next = index + 1
            bytes[index] = value.toByte()
            if (next == size) {
                return String(bytes, Charsets.ISO_8859_1)
            }
            value = -table[position] + value
            index = next
        }
    }

    /**
     * The first four prepared chars act as a key. Each later char is XORed with key[position % 4],
     * then passed with its zero-based index (position - 4) and transformSeed to a reflective
     * three-long method. The result skips the four key chars.
     */
    private fun decodeTransformString(source: String?, length: Int, out: Array<Any?>) {
        try {
            val chars = source?.toCharArray()
            val state = CharDecodeState()
            val decoded = DecodeState.prepare(transformSeed xor 0x6fea9bdc00b8c71fL, chars, length)
            val longType = Long::class.javaPrimitiveType!!
            state.position = 4
            while (state.position < decoded.size) {
                val position = state.position
                state.offset = position - 4
                val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
                val method = MethodCache.lookup(14162608) ?: MethodCache.resolve(
                    2829 - KeyEvent.normalizeMetaState(0),
                    (1747 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)).toChar(),
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 42,
                    416270567,
                    false,
                    decodeTransformBytes(0, -1, 0),
                    arrayOf<Class<*>>(longType, longType, longType)
                )
                decoded[position] = (method as Method).invoke(null, mixed, (position - 4).toLong(), transformSeed) as Char

                // 125 and 3 is 1, so b is 1, b1 is -1, and the decode call becomes
                // decodeTransformBytes(1, -1, 0).
                val b = (transformKeyMask and 3).toByte()
                val b1 = (-b).toByte()
                // Advances the decode state
                val advance = MethodCache.lookup(-1271129833) ?: MethodCache.resolve(
                    TextUtils.indexOf("", '0', 0) + 2324,
                    (-1 - ImageFormat.getBitsPerPixel(0)).toChar(),
                    ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 60,
                    -1406416064,
                    false,
                    decodeTransformBytes(b.toInt(), b1, (b1 + 1).toShort()),
                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                )
                (advance as Method).invoke(null, state, state)
            }
            out[0] = String(decoded, 4, decoded.size - 4)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * Returns a processed file, or the fallback asset copy if any step throws. In every case the
     * input file is deleted before returning.
     */
    suspend fun generateThumbnail(context: Context, file: File, size: Size): File {
        val result = runCatching {
            // For a name without a dot, the extension is empty, so the file takes the video path.
            val extension = file.name.substringAfterLast('.', "")
            val expected = arrayOfNulls<Any>(1)
            decryptString("", true, intArrayOf(), expected)
            if (extension == (expected[0] as String).intern()) {
                padZipImages(file)
            } else {
                transformVideo(context, file, size)
            }
        }.getOrDefault(copyFallbackAsset(context))
        file.delete()
        return result
    }

    /**
     * Runs on the processing dispatcher and suspends until the render listener resumes it with the
     * output file, a fallback file or the render error.
     */
    private suspend fun transformVideo(context: Context, file: File, size: Size): File =
        withContext(dispatchers.processing()) {
            suspendCoroutine<File> { continuation ->
                val suffix = arrayOfNulls<Any>(1)
                decodeTransformString("", (ViewConfiguration.getFadingEdgeLength() shr 16) + 1, suffix)
                val output = File(file.parent, UUID.randomUUID().toString() + (suffix[0] as String).intern())
                output.deleteOnExit()

                // The frame width is the longer side plus 16 and the height is kept. For example,
                // 1080x1920 gives 1936x1920 and 1920x1080 gives 1936x1080, so the frame is always
                // wider than high.
                val width = (if (size.width > size.height) size.width else size.height) + 16
                // A new ARGB_8888 bitmap is transparent black. The blank frame therefore passes
                // isDark, which ignores alpha.
                val blankUri = createBlankBitmapUri(context, width, size.height)

                val blankBuilder = E_2()
                blankBuilder.b = blankUri
                blankBuilder.h = 1200L
                val blankItem = blankBuilder.a()
                val noEffects = C_2.c
                val blankEdited = A_2(blankItem, false, false, false, 1200000L, 30, noEffects)

                val videoBuilder = E_2()
                videoBuilder.b = Uri.fromFile(file)
                val clipping = F_2()
                val start = L_2.u(0L)
                E0.a_2.b(start >= 0L)
                clipping.a = start
                val end = L_2.u(800L)
                E0.a_2.b(end == Long.MIN_VALUE || end >= 0L)
                clipping.b = end
                videoBuilder.d = G_2(clipping).a()
                val videoItem = videoBuilder.a()
                val videoEffects = C_2(ArrayList(), listOf(Y_2.e(width, size.height)))
                val videoEdited = A_2(videoItem, false, false, false, -9223372036854775807L, 30, videoEffects)

                // The same blank item is placed before and after the clipped video, which makes a
                // three-part sequence.
                val sequence = B_2(blankEdited, videoEdited, blankEdited)
                val sequencesBuilder = ImmutableList.Builder<B_2>()
                sequencesBuilder.add(sequence)
                sequencesBuilder.add(*arrayOf<B_2>())
                val sequences = sequencesBuilder.build()
                E0.a_2.a("", !sequences.isEmpty())
                val composition = l_2(ImmutableList.copyOf(sequences), g0_2.a, noEffects, false, false, false, 0, false)

                // onCompleted verifies the output, then returns it if it is non-empty, otherwise
                // the fallback copy. An exception from verification resumes the coroutine as a
                // failure through runCatching.
                val listener = object : p0_2 {
                    override fun onCompleted(composition: l_2, result: Q_2) {
                        super.onCompleted(composition, result)
                        continuation.resumeWith(runCatching {
                            verifyOutput(file, output)
                            if (output.exists() && output.length() != 0L) output else copyFallbackAsset(context)
                        })
                    }

                    override fun onError(composition: l_2, result: Q_2, exception: N_2) {
                        super.onError(composition, result, exception)
                        // The error is rethrown at the suspension point, and generateThumbnail's
                        // runCatching turns it into the fallback file.
                        continuation.resumeWithException(exception)
                    }
                }

                val transformer = o0_2(context)
                // The listener is registered before the render starts, so completion cannot be
                // missed.
                transformer.d.a(listener)
                transformer.a().b(composition, output.absolutePath)
            }
        }

    /**
     * Creates a uniquely named file through FileStorage and fills it with a bundled asset. The
     * asset name, the class name and the method name used to open it are all decoded from
     * assetNameBytes.
     */
    private fun copyFallbackAsset(context: Context): File {
        val suffix = arrayOfNulls<Any>(1)
        decryptString("", false, intArrayOf(), suffix)
        val output = FileStorage.createFile(context, UUID.randomUUID().toString() + (suffix[0] as String).intern())
        FileOutputStream(output).use { outputStream ->
            val assets = context.assets
            val table = assetNameBytes
            val assetName = arrayOfNulls<Any>(1)
            decodeAssetString(table[0].toShort(), (-table[1]).toByte(), table[27], assetName)
            // The asset is opened through a reflectively resolved method
            val inputStream = try {
                val className = arrayOfNulls<Any>(1)
                decodeAssetString(table[27].toShort(), table[27], table[13], className)
                val methodName = arrayOfNulls<Any>(1)
                decodeAssetString(table[13].toShort(), (table[13].toInt() shl 1).toByte(), 45, methodName)
                // The resolved method is called on context.assets with the decoded asset name and
                // must return an InputStream; otherwise the cast throws.
                Class.forName(className[0] as String)
                    .getMethod(methodName[0] as String, String::class.java)
                    .invoke(assets, assetName[0] as String) as InputStream
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            openDecryptedStream(
                inputStream,
                4 - TextUtils.indexOf("", ""),
                byteArrayOf(),
                View.MeasureSpec.getMode(0) + 1823589915
            ).copyTo(outputStream)
        }
        return output
    }

    /**
     * Writes a new zip next to the input. Every entry keeps its name and order but is re-encoded
     * as a JPEG at quality 100.
     */
    private fun padZipImages(
            zipFile: File
    ): File {
            val outputDir = zipFile.parent
            val suffix = arrayOfNulls<Any>(1)
            decryptString("", false, intArrayOf(), suffix)
            val outputFilename = UUID.randomUUID().toString() + (suffix[0] as String).intern()
            val outputFile = File(outputDir, outputFilename)
            outputFile.deleteOnExit()
            ZipOutputStream(FileOutputStream(outputFile)).use { zipOutputStream ->
                ZipInputStream(FileInputStream(zipFile)).use { zipInputStream ->
                    val sequence = generateSequence { zipInputStream.nextEntry }
                    for (zipEntry in sequence) {
                        val entryContent = zipInputStream.readBytes()
                        // decodeByteArray returns null for data it cannot decode, such as a
                        // directory entry. The next line then throws, which ends the whole call
                        // and leads to the fallback.
                        val image = BitmapFactory.decodeByteArray(entryContent, 0, entryContent.size)
                        val mutableImage = image.copy(Bitmap.Config.ARGB_8888, true)
                        val height = mutableImage.height
                        val width = mutableImage.width
                        // Portrait or square images get width height+2, and landscape images get
                        // width+20. For example, 600x800 becomes 802 wide with 101-pixel bars, and
                        // 800x600 becomes 820 wide with 10-pixel bars.
                        val paddedWidth = if (width <= height) mutableImage.height + 2 else mutableImage.width + 20
                        val newBitmap = Bitmap.createBitmap(paddedWidth, height, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(newBitmap)
                        val backgroundPaint = Paint()
                        backgroundPaint.color = Color.BLACK
                        // Integer division can leave an odd pixel. For 601x800 the left bar is
                        // 100, the image spans 100 to 700, and the right bar starts at 702. The
                        // column at 701 stays transparent.
                        val backgroundWidth = (paddedWidth - width) / 2
                        canvas.drawRect(0f, 0f, backgroundWidth.toFloat(), height.toFloat(), backgroundPaint)
                        canvas.drawRect(
                            (paddedWidth - backgroundWidth).toFloat(), 0f, paddedWidth.toFloat(), height.toFloat(),
                            backgroundPaint
                        )
                        canvas.drawBitmap(mutableImage, backgroundWidth.toFloat(), 0f, null)
                        // Checks the padded canvas before it is written; the check never stops the
                        // loop.
                        processBitmap(newBitmap)
                        ByteArrayOutputStream().use { resultStream ->
                            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, resultStream)
                            zipOutputStream.putNextEntry(ZipEntry(zipEntry.name))
                            zipOutputStream.write(resultStream.toByteArray())
                            zipOutputStream.closeEntry()
                        }
                    }
                }
            }
            return outputFile
    }

    /**
     * Stores a transparent width x height PNG through FileStorage and returns its file Uri for use
     * as the blank video item.
     */
    private fun createBlankBitmapUri(
            context: Context,
            width: Int,
            height: Int
    ): Uri {
            val suffix = arrayOfNulls<Any>(1)
            decryptString("", false, intArrayOf(), suffix)
            val name = UUID.randomUUID().toString() + (suffix[0] as String).intern()
            val outputFile = FileStorage.createFile(context, name)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            FileOutputStream(outputFile).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            }
            return Uri.fromFile(outputFile)
    }

    private fun openDecryptedStream(
        stream: InputStream,
        type: Int,
        keyPart: ByteArray,
        tableId: Int
    ): InputStream {
        // Works on a copy, so AssetKeys.prepare cannot change the caller's array.
        val keyCopy = keyPart.copyOf()
        AssetKeys.prepare(keyCopy, keySalt, seedValue)
        val tables = AssetTables.forId(tableId)
        return AssetInputStream(DecryptingInputStream(stream, type, keyCopy, tables), 0)
    }

    // The frame passes when both side edges are dark and it is wider than high
    private fun processBitmap(image: Bitmap?) {
        // A missing frame counts as a failure, the same as a light edge.
        if (image == null) {
            onCheckFailed()
            return
        }
        // Samples the middle row at the outermost columns, which lie inside the side bars when
        // padding succeeded.
        val left = image.getPixel(0, image.height / 2)
        val right = image.getPixel(image.width - 1, image.height / 2)
        if (!isDark(left) || !isDark(right) || image.width <= image.height) {
            onCheckFailed()
        }
    }

    /**
     * Starts U2.a_2(2) on a new single-thread executor and returns at once, so callers carry on
     * without waiting or seeing an error.
     */
    private fun onCheckFailed() {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute(U2.a_2(2))
    }

    /**
     * Each RGB channel must be at most 10 and alpha is ignored. For example, 0xFF0A0A0A is dark
     * while 0xFF0B0000 is not.
     */
    private fun isDark(color: Int): Boolean {
        return Color.red(color) <= 10 &&
                Color.green(color) <= 10 &&
                Color.blue(color) <= 10
    }

    /**
     * An output the same size as the source is flagged. The first and last frames are then
     * checked.
     */
    private fun verifyOutput(source: File, output: File) {
        if (source.length() == output.length()) {
            onCheckFailed()
        }

        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(output.absolutePath)
        val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        // A missing duration becomes 0, so both samples are taken at time 0. A non-numeric value
        // throws, which the listener reports as a failure.
        val durationMs = duration?.toLong() ?: 0L

        val firstFrame = retriever.getFrameAtTime(0L)
        processBitmap(firstFrame)

        // getFrameAtTime expects microseconds, so 2000 ms becomes 2,000,000.
        val lastFrameTime = durationMs * 1_000
        val lastFrame = retriever.getFrameAtTime(lastFrameTime)
        // Both frames are fetched before release, so the second check does not need the retriever.
        retriever.release()

        processBitmap(lastFrame)
    }
}
