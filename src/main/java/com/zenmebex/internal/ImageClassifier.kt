/*
 * Runs a TensorFlow Lite model on a bitmap and returns each parsed output under its spec key.
 * Construction starts loading the output specs on a background thread, and onInterpreterLoaded
 * later replaces the default input size with the model's own. analyze scales the bitmap to that
 * size and passes it to runInterpreter, which waits for both the specs and the interpreter, fills
 * one buffer per spec and parses each buffer. The companion builds the asset prefix once, when the
 * class loads.
 */
package com.zenmebex.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.text.TextUtils
import android.util.Size
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import org.tensorflow.lite.DataType
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.support.image.ImageProcessor
import org.tensorflow.lite.support.image.TensorImage
import org.tensorflow.lite.support.image.ops.ResizeOp
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/**
 * Runs a TensorFlow Lite model on an image and maps its outputs to named values.
 */
class ImageClassifier(
    private val context: Context,
    reporter: EventReporter
) : InterpreterLoader<TensorImage, Map<String, ClassifierOutput>>(reporter) {

    /**
     * Size is width then height, so this is 240 wide and 320 high until onInterpreterLoaded reads
     * the real tensor shape.
     */
    private var inputSize: Size = Size(240, 320)
    /**
     * The load starts at construction, and runInterpreter blocks on this future instead of loading
     * the specs itself.
     */
    private val pending: Future<Map<String, OutputSpec>> =
        Executors.newSingleThreadExecutor().submit(Callable<Map<String, OutputSpec>> { OutputSpecs.load(context) })

    override fun onInterpreterLoaded(interpreter: Interpreter) {
        super.onInterpreterLoaded(interpreter)
        val input = interpreter.getInputTensor(0)
        // The shape is read as [batch, height, width, ...], so a shape of [1, 320, 240, 3] yields
        // Size(240, 320).
        val shape = input.shape()
        //creating size from shape
        inputSize = Size(shape[2], shape[1])
    }

    /**
     * The prefix is the companion's label, which is computed once when the class loads, not for
     * each instance.
     */
    override fun assetPrefix(): String = label

    /**
     * No resize happens here, so runInterpreter's own height check is the only scaling for input
     * that arrives this way.
     */
    override fun process(input: TensorImage): Map<String, ClassifierOutput> = runInterpreter(input)

    fun analyze(bitmap: Bitmap): Map<String, ClassifierOutput> {
        //transfer bitmap to the model input
        val processorBuilder = ImageProcessor.Builder()
        // ResizeOp takes the target height first and the width second.
        processorBuilder.add(ResizeOp(inputSize.height, inputSize.width, ResizeOp.ResizeMethod.BILINEAR))
        val processor = processorBuilder.build()
        val fSource = TensorImage(DataType.FLOAT32)
        fSource.load(bitmap)
        val processed = processor.process(fSource)
        return runInterpreter(processed)
    }

    /**
     * Runs the model on [fSource]; any failure yields an empty map.
     */
    fun runInterpreter(fSource: TensorImage): Map<String, ClassifierOutput> = runCatching<Map<String, ClassifierOutput>> {
        // Each wait below has its own limit, so one call can block for up to ten seconds.
        val timeout = 5L
        val unit: TimeUnit = TimeUnit.SECONDS

        // A timeout throws, runCatching catches it, and the call returns an empty map.
        val initMap = pending.get(timeout, unit) ?: return@runCatching emptyMap()
        val interpreter = getInterpreterFuture().get(timeout, unit) ?: return@runCatching emptyMap()
        // If two specs report the same tensor index, associate keeps the last buffer, and both
        // specs then parse that one buffer.
        val outputBuffers = initMap.values.associate { spec ->
            val index = spec.tensorIndex()
            val tensor = spec.createBuffer()
            index to tensor
        }

        val sourceBitmap = fSource.bitmap
        var modelImage: TensorImage = fSource
        // Only the height is compared, so an image whose height matches but whose width differs
        // goes to the model unchanged.
        if (sourceBitmap.height != inputSize.height) {
            //building a resized copy of the image
            val copy = TensorImage(fSource.dataType).apply {
                val bitmap = fSource.bitmap
                // The resize works on a copy, which leaves the caller's bitmap untouched; a null
                // config throws here, and that also ends in an empty map.
                load(bitmap.copy(bitmap.config!!, bitmap.isMutable))
            }
            val resizeBuilder = ImageProcessor.Builder()
            resizeBuilder.add(ResizeOp(inputSize.height, inputSize.width, ResizeOp.ResizeMethod.BILINEAR))
            modelImage = resizeBuilder.build().process(copy)
        }

        val input = arrayOf<ByteBuffer>(modelImage.buffer)
        interpreter.runForMultipleInputsOutputs(input, outputBuffers)
        // A spec whose parse returns null is dropped, and the buffer lookup always succeeds
        // because each index was added from these same specs.
        initMap.entries
            .mapNotNull { (key, analyser) ->
                analyser.parse(outputBuffers[analyser.tensorIndex()]!!)?.let { key to it }
            }
            .toMap()
    }.getOrDefault(emptyMap())

    companion object {

        // byte table used to build the names of reflectively resolved methods
        private val nameBytes: ByteArray? = byteArrayOf()
        private val nameSeed: Int = 4
        private val stringKey: Long = 3192437497083042606L

        private val label: String

        init {
            // The seed is the packed position's sign with its sign flipped: 1 if it is negative, 0
            // if it is zero, -1 if it is positive.
            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
            val seed = -(if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
            // The string is interned, so every later use of the label shares one instance.
            label = decrypt("", seed).intern()
        }

        @JvmStatic
        fun modelLabel(): String {
            return label
        }

        // Decodes an encrypted string through reflectively resolved helper methods.
        private fun decrypt(data: String?, seed: Int): String {
            // The first four chars of the prepared array act as a key block, and only the chars
            // after them become the result.
            val source = data?.toCharArray()
            val cursor = DecodeState()
            val chars = DecodeState.prepare(stringKey xor 0x6fea9bdc00b8c71fL, source, seed)
            cursor.index = 4
            // The loop body never changes cursor.index itself, so the loop ends only when the
            // second resolved method moves the index forward.
            while (cursor.index < chars.size) {
                val position = cursor.index
                cursor.offset = position - 4
                // Each char is XORed with the key-block char at position % 4 before the first
                // resolved method maps it, together with its offset, to the decoded char.
                val mixed = (chars[position].code xor chars[position % 4].code).toLong()
                val offset = cursor.offset.toLong()
                val key = stringKey
                val decoded: Char
                try {
                    // Each method is looked up by a fixed id and resolved only when the cache has
                    // no entry for it.
                    var method = MethodCache.lookup(14162608)
                    if (method == null) {
                        val first = TextUtils.lastIndexOf("", '0') + 2830
                        val minVolume = AudioTrack.getMinVolume()
                        val second = ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1746).toChar()
                        val third = Color.argb(0, 0, 0, 0) + 42
                        val lengthSeed = (nameSeed - 5).toByte()
                        val valueSeed = (lengthSeed + 1).toByte()
                        val name = methodName(lengthSeed.toInt(), valueSeed, (valueSeed + 1).toByte())
                        method = MethodCache.resolve(
                            first, second, third, 416270567, false, name,
                            arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE)
                        )
                    }
                    decoded = (method as Method).invoke(null, mixed, offset, key) as Char
                } catch (e: Throwable) {
                    // Reflection wraps errors, so the underlying cause is rethrown when there is
                    // one.
                    throw e.cause ?: e
                }
                chars[position] = decoded
                try {
                    var method = MethodCache.lookup(-1271129833)
                    if (method == null) {
                        val first = 2322 - ImageFormat.getBitsPerPixel(0)
                        val second = (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                        val third = 60 - TextUtils.indexOf("", "")
                        val lengthSeed = (nameSeed - 5).toByte()
                        val valueSeed = (lengthSeed + 1).toByte()
                        method = MethodCache.resolve(
                            first, second, third, -1406416064, false,
                            methodName(lengthSeed.toInt(), valueSeed, valueSeed),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // This skips the four key chars.
            return String(chars, 4, chars.size - 4)
        }

        private fun methodName(start: Int, lengthSeed: Byte, valueSeed: Byte): String {
            var position = start + 4
            val table = nameBytes
            // A negative lengthSeed lengthens the name, so a lengthSeed of -1 gives three bytes.
            val length = 1 - lengthSeed * 2
            var value = 121 - valueSeed * 9
            val bytes = ByteArray(length)
            var index = 0
            if (table == null) {
                value += length
            }
            while (true) {
                val next = index + 1
                bytes[index] = value.toByte()
                if (next == length) {
                    // This String constructor puts 0 in the high byte of each char, so each byte
                    // becomes one char from 0 to 255.
                    return java.lang.String(bytes, 0).toString()
                }
                position++
                value += table!![position]
                index = next
            }
        }
    }
}
