/*
 * Runs the CameraX camera engine of the liveness screen. bindPreview shows the PreviewView and
 * requests the process camera provider, and CameraPreviewStartAction runs on the engine's
 * single-thread executor once that future completes. startRecording, under the base class's camera
 * lock, builds the FrameRecorder on first use, starts a recording into the file and keeps its
 * handle in currentRequest; stop, finish and release later end that request from coroutines on the
 * shared scope. Exceptions inside these entry points go through execute to the ErrorCallback, and
 * companion accessors expose private state to outside code.
 */
package com.zenmebex.internal

import android.annotation.SuppressLint
import android.content.Context
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import com.zenmebex.liveness.sdk.core.ErrorCallback
import com.zenmebex.liveness.sdk.customization.VideoCustomization
import java.io.File
import java.lang.reflect.Method
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The LifecycleOwner is passed on only through the companion accessor; CameraX use cases are bound
 * to a lifecycle.
 */
internal class CameraXRecorder(
    context: Context,
    listener: CameraEngine.ConnectionListener,
    private val errorCallback: ErrorCallback,
    journal: HashHelper,
    private val scope: CoroutineScope,
    private val customization: VideoCustomization,
    private val settings: StatusReporter,
    private val lifecycleOwner: LifecycleOwner
) : CameraEngine(listener, journal) {

    // Request of the recording that is currently running
    private var currentRequest: FrameRecorder.VideoRecording? = null

    /**
     * Resolved at construction with the front lens by default; CameraConfig.select throws
     * OzException from here when no front camera or no size up to 720p exists, so construction
     * itself fails.
     */
    private val cameraConfig = getCameraInfo(context)

    /**
     * Provides one worker thread: the provider listener runs on it, and analysisExecutor hands out
     * the same executor, so work queued through either runs one task at a time in order.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Held as a Lazy so that frameProcessor can return the holder itself; the recorder is sized to
     * the preview, not the video, and each frame event it produces goes straight to
     * listener.onFrameEvent.
     */
    private val frameAnalyzerLazy = lazy {
        FrameRecorder(
            cameraConfig().previewSize().width,
            cameraConfig().previewSize().height,
            customization,
            settings,
            false,
            { listener.onFrameEvent(it) },
        )
    }

    /**
     * The first read, from startRecording or through the Lazy, creates the recorder, and later
     * reads return the same instance.
     */
    private val frameAnalyzer by frameAnalyzerLazy

    override fun onError(e: Throwable) {
        // The base class's execute routes every exception caught around an action here, so the
        // screen's ErrorCallback sees it.
        errorCallback.onError(e)
    }


    override fun release() {
        // Runs without the camera lock, and ReleaseAction only launches a coroutine, so release
        // returns before the recording is finished and currentRequest is cleared.
        execute(false, ReleaseAction(this))
    }

    override fun cameraConfig(): CameraConfig = cameraConfig

    override fun bindPreview(
        binding: CameraPreviewBinding,
        context: Context,
    ) {
        // The placeholder is hidden before the camera starts, so the preview area is visible while
        // the provider is still being obtained; the binding's texture view is left untouched.
        binding.placeholderView.visibility = View.GONE
        binding.previewView.visibility = View.VISIBLE
        val view = binding.previewView
        // Not wrapped in execute, so an exception from getInstance or addListener reaches the
        // caller of bindPreview instead of onError.
        startCamera(view, context)
    }

    override fun stop() {
        // Only the launch itself is inside execute, so an exception thrown by finish inside the
        // coroutine is handled by the scope, not by onError; unlike release, this leaves
        // currentRequest set.
        execute(false) {
            scope.launch {
                currentRequest?.finish()
            }
        }
    }

    override fun finish(
        flag: Boolean,
        message: String?,
    ) {
        // The camera lock is taken only when flag is false; as in stop, the recording ends from a
        // coroutine and currentRequest stays set.
        execute(!flag) {
            scope.launch {
                currentRequest?.finish()
            }
        }
    }

    @SuppressLint("RestrictedApi")
    private fun startCamera(
        view: PreviewView,
        context: Context,
    ) {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        // The action runs on executor once the provider future completes, successfully or not, and
        // receives this engine, the view and the future.
        cameraProviderFuture.addListener(CameraPreviewStartAction(this, view, cameraProviderFuture)::invoke, executor)
    }

    override fun startRecording(file: File) {
        // Runs under the camera lock, so two calls cannot overlap; any exception, including one
        // from dispatch or the IntResult cast, goes to onError and leaves currentRequest and
        // isRecording unchanged.
        execute(true) {
            val analyzer = frameAnalyzer
            val limit = customization.recordingLimit()
            val args = arrayOf<Any?>(cameraConfig())
            // toInt keeps only the low 32 bits of the uptime; this value, the uid and the total
            // memory are passed with the camera config to dispatch as extra varargs.
            val uptime = SystemClock.uptimeMillis().toInt()
            val uid = Process.myUid()
            val memory = Runtime.getRuntime().totalMemory().toInt()
            // The recording receives the file, the customization's limit, the int taken from
            // dispatch's IntResult and this engine; the returned handle replaces any earlier
            // request.
            currentRequest = analyzer.startRecording(
                file,
                limit,
                (CameraConfig.dispatch(
                    RuntimeNoise.mix(1351470293),
                    args,
                    -1981617447,
                    1981617447,
                    uid,
                    uptime,
                    memory,
                ) as DispatchResults.IntResult).value(),
                this@CameraXRecorder,
            )
            // Set only after startRecording has returned, so a failed start never marks the engine
            // as recording.
            isRecording().set(true)
        }
    }

    // Action run by release(); also hosts the protection tables and decoders bundled with it
    private class ReleaseAction(
        private val connection: CameraXRecorder
    ) : () -> Unit {

        /**
         * Shared by all ReleaseAction instances: the name and signature tables with their keys,
         * counters kept modulo 128, and the character table and key that decodeChars reads.
         */
        companion object {
            private var nameBytes: ByteArray? = null
            private var nameKey: Int
            private var signatureBytes: ByteArray?
            private var signatureKey: Int
            private var loopSeed: Int
            private var loopStep: Int
            private var seed: Int
            private var step: Int
            private var cipherChars: CharArray
            private var cipherKey: Long

            /**
             * Order matters here: the null and zero assignments come before initSignatures and
             * initNames, which would otherwise have their values overwritten.
             */
            init {
                nameKey = 0
                signatureBytes = null
                signatureKey = 0
                initSignatures()
                loopSeed = 0
                loopStep = 1
                initNames()
                seed = 0
                step = 1
                cipherChars = charArrayOf()
                cipherKey = 725832835600748972L
            }

            // Decodes `length` characters of the cipher table starting at `offset`
            private fun decodeChars(offset: Int, length: Int, key: Char, out: Array<Any?>) {
                // Works in two phases: while counter.index is below length, each table character
                // becomes a long through two reflected routines; once it reaches length, the
                // values are narrowed to chars and joined into out[0].
                val counter = DecodeState()
                val values = LongArray(length)
                counter.index = 0
                lateinit var error: Throwable
                // Each reflected call sits in its own try; a failure is kept in error and breaks
                // out of the outer loop, to be rethrown at the end.
                outer@ while (true) {
                    val index = counter.index
                    // counter.index moves only through the reflected increment routine, which must
                    // advance it for either phase to finish.
                    if (index >= length) {
                        val chars = CharArray(length)
                        counter.index = 0
                        while (true) {
                            val charIndex = counter.index
                            if (charIndex >= length) {
                                out[0] = String(chars)
                                return
                            }
                            val mixed = loopSeed + 123
                            loopStep = mixed % 128
                            if (mixed % 2 == 0) {
                                chars[charIndex] = values[charIndex].toInt().toChar()
                                try {
                                    val args = arrayOf<Any?>(counter, counter)
                                    var increment = MethodCache.lookup(-425826183)
                                    if (increment == null) {
                                        val first = TextUtils.indexOf("", "", 0) + 2674
                                        val second = (45170 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar()
                                        val third = 46 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                                        val low = (signatureKey and 6).toByte()
                                        val high = (low - 2).toByte()
                                        increment = MethodCache.resolve(
                                            first, second, third, -24528338, false,
                                            decodeSignature(low.toInt(), high, (high - 1).toByte().toShort()),
                                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                                        )
                                    }
                                    (increment as Method).invoke(null, *args)
                                } catch (t: Throwable) {
                                    error = t
                                    break@outer
                                }
                                val zeroDivision = 18 / 0
                                continue
                            }
                            // Keeps only the low 16 bits of the decoded long.
                            chars[charIndex] = values[charIndex].toInt().toChar()
                            try {
                                val args = arrayOf<Any?>(counter, counter)
                                var increment = MethodCache.lookup(-425826183)
                                if (increment == null) {
                                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                    val first = (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 2673
                                    val second = (ExpandableListView.getPackedPositionChild(0L) + 45171).toChar()
                                    val third = 45 - MotionEvent.axisFromString("")
                                    val low = (signatureKey and 6).toByte()
                                    val high = (low - 2).toByte()
                                    increment = MethodCache.resolve(
                                        first, second, third, -24528338, false,
                                        decodeSignature(low.toInt(), high, (high - 1).toByte().toShort()),
                                        arrayOf<Class<*>>(Any::class.java, Any::class.java),
                                    )
                                }
                                (increment as Method).invoke(null, *args)
                            } catch (t: Throwable) {
                                error = t
                                break@outer
                            }
                        }
                    }
                    loopStep = (loopSeed + 75) % 128
                    // Reads at offset + index, so offset + length must stay within cipherChars;
                    // otherwise ArrayIndexOutOfBoundsException is thrown here, outside any try.
                    val cipherChar = cipherChars[offset + index]
                    val charArgs: Array<Any?>
                    var toLong: Any?
                    try {
                        charArgs = arrayOf(cipherChar.code)
                        toLong = MethodCache.lookup(-642075941)
                    } catch (t: Throwable) {
                        error = t
                        break
                    }
                    val intType: Class<*> = Int::class.java
                    val encoded: Long
                    try {
                        if (toLong == null) {
                            val first = (ViewConfiguration.getScrollBarSize() shr 8) + 1398
                            val second = (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                            val third = AndroidCharacter.getMirror('0').code + 28
                            val low = (signatureKey and 5).toByte()
                            val high = (low - 1).toByte()
                            toLong = MethodCache.resolve(
                                first, second, third, -1045602164, false,
                                decodeSignature(low.toInt(), high, (high - 1).toByte().toShort()),
                                arrayOf(intType),
                            )
                        }
                        // The first routine maps the char code to a long; the routine below
                        // combines that long with the position, cipherKey and key.code.
                        encoded = (toLong as Method).invoke(null, *charArgs) as Long
                        encoded.toLong()
                    } catch (t: Throwable) {
                        error = t
                        break
                    }
                    val position = index.toLong()
                    val currentKey = cipherKey
                    val decoded: Long
                    try {
                        val args = arrayOf<Any?>(encoded, position, currentKey, key.code)
                        // Each routine is looked up by id and resolved only when the cache has no
                        // entry, so later calls reuse the cached Method.
                        var decode = MethodCache.lookup(-1880922990)
                        if (decode == null) {
                            val first = 3485 - KeyEvent.getModifierMetaStateMask().toByte()
                            val second = (14996 - KeyEvent.keyCodeFromString("")).toChar()
                            val third = 49 - TextUtils.indexOf("", '0', 0)
                            val low = 0.toByte()
                            val high = low
                            val signature = decodeSignature(low.toInt(), high, (high - 1).toByte().toShort())
                            val longType: Class<*> = Long::class.java
                            val types = arrayOf(longType, longType, longType, intType)
                            decode = MethodCache.resolve(first, second, third, -1745570107, false, signature, types)
                        }
                        decoded = (decode as Method).invoke(null, *args) as Long
                    } catch (t: Throwable) {
                        error = t
                        break
                    }
                    values[index] = decoded
                    try {
                        val args = arrayOf<Any?>(counter, counter)
                        var increment = MethodCache.lookup(-425826183)
                        if (increment == null) {
                            val elapsed = SystemClock.elapsedRealtime()
                            val first = (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 2673
                            val second = ((ViewConfiguration.getTouchSlop() shr 8) + 45170).toChar()
                            val third = (Process.myTid() shr 22) + 46
                            val low = (signatureKey and 6).toByte()
                            val high = (low - 2).toByte()
                            increment = MethodCache.resolve(
                                first, second, third, -24528338, false,
                                decodeSignature(low.toInt(), high, (high - 1).toByte().toShort()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java),
                            )
                        }
                        (increment as Method).invoke(null, *args)
                        continue
                    } catch (t: Throwable) {
                        error = t
                    }
                    break
                }
                // A reflective call wraps its failure in InvocationTargetException, so throwing
                // the cause passes up the routine's own exception, or error itself when there is
                // no cause.
                val cause = error.cause
                if (cause != null) {
                    throw cause
                }
                throw error
            }

            @JvmStatic
            fun installGuard(lowBits: Long, highBits: Long) {
                // highBits moves into the upper half before the xor; for example, lowBits 5 and
                // highBits 2 give (2 shl 32) xor 5 = 8589934597.
                val mixed = lowBits xor (highBits shl 32)
                // Reads the static value of StateRegistry's public field; the first and last
                // registry calls below are made on the object it holds.
                val guard = StateRegistry::class.java.getField("getMediaSet").get(null)
                seed = (step + 11) % 128
                step = (seed + 69) % 128
                lateinit var error: Throwable
                // A do-while(false) block: each step breaks out with its error on failure, and
                // only full success returns from inside the block.
                do {
                    val intType: Class<*>
                    try {
                        val args = arrayOf<Any?>(900)
                        val first = (nameKey and 1).toByte()
                        val second = first
                        val nameOut = arrayOfNulls<Any>(1)
                        // The registry method's name comes from decodeName, using the low bit of
                        // nameKey, and the method is called with 900 on the object read above.
                        decodeName(first.toShort(), second.toInt(), second.toInt(), nameOut)
                        val name = nameOut[0] as String
                        intType = Int::class.java
                        val method = StateRegistry::class.java.getMethod(name, intType)
                        method.isAccessible = true
                        method.invoke(guard, *args)
                    } catch (t: Throwable) {
                        error = t
                        break
                    }
                    StateRegistry::class.java.getField("getMediaSet").get(null)
                    val longType: Class<*>
                    val token: Any
                    try {
                        val args = arrayOf<Any?>(mixed)
                        val deadChar = KeyEvent.getDeadChar(0, 0)
                        val size = TextUtils.indexOf("", "", 0) + 7
                        val charKey = (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                        val nameOut = arrayOfNulls<Any>(1)
                        // decodeChars names the Long method that turns mixed into a boxed value,
                        // which then goes with 200 into a StateEntry built through its declared
                        // (Int, Long) constructor.
                        decodeChars(deadChar, size, charKey, nameOut)
                        val name = (nameOut[0] as String).intern()
                        longType = Long::class.java
                        val method = Long::class.javaObjectType.getMethod(name, longType)
                        method.isAccessible = true
                        val boxed = method.invoke(null, *args)
                        val tokenArgs = arrayOf<Any?>(200, boxed)
                        val constructor = StateEntry::class.java
                            .getDeclaredConstructor(intType, Long::class.javaObjectType)
                        constructor.isAccessible = true
                        token = constructor.newInstance(*tokenArgs)
                    } catch (t: Throwable) {
                        error = t
                        break
                    }
                    StateRegistry::class.java.getDeclaredField("").set(null, token)
                    // The public field is read again so the final call goes to whatever object it
                    // holds after the store above.
                    val current = StateRegistry::class.java.getField("getMediaSet").get(null)
                    try {
                        val args = arrayOf<Any?>(mixed)
                        val start = KeyEvent.getMaxKeyCode() shr 16
                        val size = (ViewConfiguration.getEdgeSlop() shr 16) + 7
                        val charKey = View.resolveSize(0, 0).toChar()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeChars(start, size, charKey, nameOut)
                        val name = (nameOut[0] as String).intern()
                        val method = Long::class.javaObjectType.getMethod(name, longType)
                        method.isAccessible = true
                        val boxed = method.invoke(null, *args)
                        // The final call passes 200, the boxed value and false to the declared
                        // three-argument registry method; any failure before the return falls
                        // through to the rethrow below.
                        val callArgs = arrayOf<Any?>(200, boxed, false)
                        val first = 0.toByte()
                        val second = first
                        val methodOut = arrayOfNulls<Any>(1)
                        decodeName(first.toShort(), second.toInt(), second.toInt(), methodOut)
                        val methodName = methodOut[0] as String
                        val booleanType: Class<*> = Boolean::class.java
                        val declaredMethod = StateRegistry::class.java
                            .getDeclaredMethod(methodName, intType, Long::class.javaObjectType, booleanType)
                        declaredMethod.isAccessible = true
                        declaredMethod.invoke(current, *callArgs)
                        return
                    } catch (t: Throwable) {
                        error = t
                    }
                } while (false)
                val cause = error.cause
                if (cause != null) {
                    throw cause
                }
                throw error
            }

            // Builds a member signature string from the signature table
            private fun decodeSignature(start: Int, length: Byte, position: Short): String {
                // Yields length * 4 + 1 bytes: the first is 99 - start, and each later byte
                // subtracts the next table byte, read from position + 5 on; for example, length 1
                // gives five bytes using four table entries.
                var value = 99 - start
                val last = length * 4
                val table = signatureBytes
                var cursor = position + 4
                val bytes = ByteArray(last + 1)
                var index: Int
                if (table == null) {
                    value += -last
                    index = 0
                } else {
                    index = 0
                }
                while (true) {
                    cursor++
                    bytes[index] = value.toByte()
                    val next = index + 1
                    if (index == last) {
                        // The String(bytes, 0) constructor, with a high byte of 0, maps each byte
                        // to the char with the same low eight bits.
                        return java.lang.String(bytes, 0).toString()
                    }
                    value += -table!![cursor]
                    index = next
                }
            }

            // Builds a member name string from the name table
            private fun decodeName(length: Short, start: Int, base: Int, out: Array<Any?>) {
                // Yields length * 4 + 11 bytes: the first is 115 - base * 50, and each later byte
                // is the previous one minus the next table byte and minus 3, read from 18 - start
                // * 14 on; for example, length 1 gives 15 bytes.
                val table = nameBytes
                val size = length * 4
                var cursor = 17 - start * 14
                var value = 115 - base * 50
                val bytes = ByteArray(size + 11)
                val last = size + 10
                var index = -1
                if (table == null) {
                    value = cursor + -value - 3
                }
                while (true) {
                    index++
                    cursor++
                    bytes[index] = value.toByte()
                    if (index == last) {
                        // The result goes into out[0] instead of being returned, in the same way
                        // decodeChars hands back its string.
                        out[0] = java.lang.String(bytes, 0).toString()
                        return
                    }
                    value = value + -table!![cursor] - 3
                }
            }

            @JvmStatic
            fun initNames() {
                // Sets an empty table rather than null, so decodeName skips its null-table start
                // value; the low bit of nameKey later picks decodeName's length in installGuard.
                nameBytes = byteArrayOf()
                nameKey = 71
            }

            @JvmStatic
            fun initSignatures() {
                // Sets an empty table rather than null; the low bits of signatureKey, masked with
                // 5 or 6, set the start and length passed to decodeSignature.
                signatureBytes = byteArrayOf()
                signatureKey = 27
            }
        }

        /**
         * Finishes and then clears the request inside one coroutine, so the clear follows finish;
         * the request is read when the coroutine runs, not when release is called.
         */
        private fun launchRelease() {
            connection.scope.launch {
                connection.currentRequest?.finish()
                connection.currentRequest = null
            }
            step = (seed + 75) % 128
        }

        override fun invoke() {
            step = (seed + 67) % 128
            launchRelease()
            val next = step + 89
            seed = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
        }
    }

    /**
     * Bridges CameraX image analysis to a FrameRecorder; as an inner class it holds a reference to
     * the enclosing engine.
     */
    inner class Listener(
        private val analyzer: FrameRecorder
    ) : ImageAnalysis.Analyzer {

        @ExperimentalGetImage
        override fun analyze(image: ImageProxy) {
            // Frames whose ImageProxy carries no media Image are skipped and only closed.
            image.image?.let {
                analyzer.onImage(it)
            }
            // CameraX delivers no further analysis frames until the current ImageProxy is closed,
            // so it is closed after every frame, used or not.
            image.close()
        }
    }

    /**
     * Static accessors to private members for code outside this class; analysisRequestOf returns
     * null before any recording has started and after release has cleared the request.
     */
    companion object {
        @JvmStatic
        fun analysisExecutor(connection: CameraXRecorder): ExecutorService = connection.executor

        @JvmStatic
        fun frameProcessor(connection: CameraXRecorder): Lazy<FrameRecorder> = connection.frameAnalyzerLazy

        @JvmStatic
        fun lifecycleOwner(connection: CameraXRecorder): LifecycleOwner = connection.lifecycleOwner

        @JvmStatic
        fun getScope(connection: CameraXRecorder): CoroutineScope = connection.scope

        @JvmStatic
        fun analysisRequestOf(connection: CameraXRecorder): FrameRecorder.VideoRecording? = connection.currentRequest
    }
}
