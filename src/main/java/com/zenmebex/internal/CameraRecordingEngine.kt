package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraDevice
import android.media.MediaRecorder
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.Surface
import android.view.ViewConfiguration
import com.zenmebex.liveness.sdk.core.ErrorCallback
import com.zenmebex.liveness.sdk.customization.Customization
import java.io.File
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CameraRecordingEngine : RecordingEngine {

    private var analysisListener: AnalysisEvents.Listener? = null
    private var mediaRecorder: MediaRecorder? = null
    private var cameraDevice: CameraDevice? = null
    private var handler: Handler? = null
    private val logger: SessionLogger
    private val sessionHelper: SessionHelper
    private val customization: Customization
    private val scope: CoroutineScope
    private val errorCallback: ErrorCallback
    private val eventsConnection: EventsConnection
    private val lazyValue: Lazy<*>

    override fun onError(e: Throwable) {
        flowIndex = (flowCounter + 29) % 128
        errorCallback.onError(e)
        flowIndex = (flowCounter + 121) % 128
    }

    override fun stopRecording() {
        launchAction(false) {
            val session = captureSessionOf(this)
            session?.abortCaptures()
            val args = arrayOf<Any?>(this)
            val priority = Thread.currentThread().priority
            val key = RuntimeNoise.mix(2113015165)
            val device = dispatch(
                1195997662, -1195997656,
                priority, args, Runtime.getRuntime().maxMemory().toInt(), key, SystemClock.uptimeMillis().toInt()
            ) as CameraDevice?
            device?.close()
            setCameraDevice(this, null)
            val releaseArgs = arrayOf<Any?>(this)
            val pid = android.os.Process.myPid()
            val freeMemory = Runtime.getRuntime().freeMemory().toInt()
            dispatch(
                -151823703, 151823706, pid, releaseArgs, RuntimeNoise.mix(293672460), freeMemory,
                Runtime.getRuntime().freeMemory().toInt()
            )
        }
        val next = flowIndex + 83
        flowCounter = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
    }

    override fun startAnalysis(useInstantMode: Boolean, label: String?) {
        val withCameraSync: Boolean
        if (!useInstantMode) {
            flowIndex = (flowCounter + 7) % 128
            withCameraSync = true
        } else {
            withCameraSync = false
        }
        launchAction(withCameraSync, InstantModeAction(this))
        val next = flowIndex + 87
        flowCounter = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Action run by [startAnalysis]: logs the start, stops the capture and the recorder, then logs the end.
     */
    private class InstantModeAction(private val engine: CameraRecordingEngine) : () -> Unit {

        private fun perform() {
            val startLogger = CameraRecordingEngine.loggerOf(engine)
            val tagOffset = 267 - TextUtils.getOffsetAfter("", 0)
            val tagLength = Color.alpha(0) + 13
            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val tagRotation = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 13
            val tagOut = arrayOfNulls<Any>(1)
            decode("", tagOffset, tagLength, true, tagRotation, tagOut)
            val tag = (tagOut[0] as String).intern()
            val messageOffset = 267 - Color.argb(0, 0, 0, 0)
            val messageLength = TextUtils.getOffsetAfter("", 0) + 33
            val messageRotation = android.os.Process.getGidForName("") + 29
            val messageOut = arrayOfNulls<Any>(1)
            decode("",
                messageOffset, messageLength, false, messageRotation, messageOut)
            startLogger.log(tag, (messageOut[0] as String).intern())
            if (CameraRecordingEngine.needsAsyncStop(engine)) {
                CameraRecordingEngine.scopeOf(engine).launch {
                    engine.stopRecording()
                }
            } else {
                val session = CameraRecordingEngine.captureSessionOf(engine)
                if (session != null) {
                    val next = flowCounter + 15
                    flowIndex = next % 128
                    if (next % 2 != 0) {
                        engine.startCaptureRequest(session)
                    } else {
                        engine.startCaptureRequest(session)
                    }
                }
                val recorder = CameraRecordingEngine.recorderOf(engine)
                if (recorder != null) {
                    val next = flowIndex + 99
                    flowCounter = next % 128
                    if (next % 2 == 0) {
                        recorder.release()
                        val quotient = 82 / 0
                    } else {
                        recorder.release()
                    }
                } else {
                    flowIndex = (flowCounter + 11) % 128
                }
                CameraRecordingEngine.setRecorder(engine, null)
                engine.recordingFlag().set(false)
            }
            val endLogger = CameraRecordingEngine.loggerOf(engine)
            val length = PointF.length(0.0f, 0.0f)
            val endTagOffset = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 267
            val endTagLength = 12 - TextUtils.indexOf("", '0')
            val endTagRotation = 12 - TextUtils.lastIndexOf("", '0')
            val endTagOut = arrayOfNulls<Any>(1)
            decode("", endTagOffset, endTagLength, true, endTagRotation, endTagOut)
            val endTag = (endTagOut[0] as String).intern()
            val scrollFriction = ViewConfiguration.getScrollFriction()
            val endMessageOffset = 268 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
            val endMessageLength = 31 - TextUtils.indexOf("", '0', 0)
            val endMessageRotation = TextUtils.lastIndexOf("", '0') + 6
            val endMessageOut = arrayOfNulls<Any>(1)
            decode("",
                endMessageOffset, endMessageLength, false, endMessageRotation, endMessageOut)
            endLogger.log(endTag, (endMessageOut[0] as String).intern())
        }

        override fun invoke() {
            val next = flowCounter + 17
            flowIndex = next % 128
            val parity = next % 2
            perform()
            if (parity != 0) {
                throw NullPointerException()
            }
        }

        companion object {
            private var nameTable: ByteArray? = null
            private var nameSeed = 0
            private var decodeIndex = 0
            private var decodeCounter = 0
            private var flowIndex = 0
            private var flowCounter = 0
            private var decodeKey = 0

            init {
                initTable()
                decodeIndex = 0
                decodeCounter = 1
                flowIndex = 0
                flowCounter = 1
                decodeKey = 1345649773
            }

            /**
             * Decodes an encoded string and stores the result in out[0].
             */
            @JvmStatic
            private fun decode(s: String?, offset: Int, length: Int, reverse: Boolean, rotation: Int, out: Array<Any?>) {
                val source = s?.toCharArray()
                val state = DecodeState()
                var result = CharArray(length)
                state.index = 0
                decodeIndex = (decodeCounter + 25) % 128
                lateinit var error: Throwable
                outer@ while (true) {
                    val position = state.index
                    if (position >= length) {
                        if (rotation > 0) {
                            state.shift = rotation
                            val copy = CharArray(length)
                            System.arraycopy(result, 0, copy, 0, length)
                            val shift = state.shift
                            System.arraycopy(copy, 0, result, length - shift, shift)
                            val restShift = state.shift
                            System.arraycopy(copy, restShift, result, 0, length - restShift)
                        }
                        if (reverse) {
                            val reversed = CharArray(length)
                            state.index = 0
                            while (true) {
                                val index = state.index
                                if (index >= length) {
                                    result = reversed
                                    break
                                }
                                reversed[index] = result[length - index - 1]
                                try {
                                    val args = arrayOfNulls<Any>(2)
                                    args[1] = state
                                    args[0] = state
                                    var method: Any? = MethodCache.lookup(-1579004574)
                                    if (method == null) {
                                        val id = (android.os.Process.myPid() shr 22) + 6845
                                        val complexToFloat = TypedValue.complexToFloat(0)
                                        method = MethodCache.resolve(id,
                                            (28121
                                                    - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toChar(),
                                            TextUtils.indexOf("", "", 0) + 82, -1175085259, false, "",
                                            arrayOf<Class<*>>(Any::class.java, Any::class.java))
                                    }
                                    (method as Method).invoke(null, *args)
                                } catch (e2: Throwable) {
                                    error = e2
                                    break@outer
                                }
                            }
                        }
                        out[0] = String(result)
                        return
                    }
                    decodeIndex = (decodeCounter + 65) % 128
                    state.current = source!![position]
                    val c = (offset + state.current.code).toChar()
                    result[position] = c
                    val key = decodeKey
                    val charValue = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = key
                        args[0] = c.code
                        var method: Any? = MethodCache.lookup(-601151407)
                        if (method == null) {
                            val id = Drawable.resolveOpacity(0, 0) + 1947
                            val deadChar = KeyEvent.getDeadChar(0, 0).toChar()
                            val slop = (ViewConfiguration.getWindowTouchSlop() shr 8) + 51
                            val first: Byte = 0
                            val second: Byte = first
                            val name = decodeName(first, second, second.toShort())
                            val parameterTypes = arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE)
                            method = MethodCache.resolve(id, deadChar, slop, -1002636794, false, name, parameterTypes)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e2: Throwable) {
                        error = e2
                        break
                    }
                    result[position] = charValue
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method: Any? = MethodCache.lookup(-1579004574)
                        if (method == null) {
                            method = MethodCache.resolve(6845 - TextUtils.indexOf("", ""),
                                (Drawable.resolveOpacity(0, 0) + 28121).toChar(), 81 - TextUtils.lastIndexOf("", '0'),
                                -1175085259, false, "", arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                        continue
                    } catch (e2: Throwable) {
                        error = e2
                    }
                    break
                }
                val cause = error.cause
                if (cause != null) {
                    throw cause
                }
                throw error
            }

            /**
             * Builds a member name from the byte table.
             */
            @JvmStatic
            private fun decodeName(first: Byte, second: Byte, count: Short): String {
                var cursor = 4 - first * 4
                val table = nameTable
                val scaled = count * 4
                var value = second * 2 + 122
                val bytes = ByteArray(1 - scaled)
                val last = 0 - scaled
                var index = -1
                if (table == null) {
                    value = cursor++ + value
                }
                while (true) {
                    index++
                    bytes[index] = value.toByte()
                    if (index == last) {
                        return java.lang.String(bytes, 0).toString()
                    }
                    val delta = table!![cursor]
                    cursor++
                    value += delta
                }
            }

            @JvmStatic
            fun initTable() {
                nameTable = byteArrayOf()
                nameSeed = 108
            }
        }
    }

    companion object {
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        private var decodeIndex = 0
        private var decodeCounter = 0
        private var flowCounter = 0
        private var flowIndex = 0

        @JvmStatic
        private fun readCameraDevice(args: Array<Any?>): Any? {
            val engine = args[0] as CameraRecordingEngine
            var counter = flowCounter
            val next = counter + 81
            flowIndex = next % 128
            val parity = next % 2
            val device = engine.cameraDevice
            if (parity == 0) {
                throw NullPointerException()
            }
            counter += 91
            flowIndex = counter % 128
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
            return device
        }

        @JvmStatic
        fun handleFile(engine: CameraRecordingEngine, file: File) {
            flowIndex = (flowCounter + 15) % 128
            engine.processFile(file)
            flowIndex = (flowCounter + 73) % 128
        }

        @JvmStatic
        fun surfacesFor(engine: CameraRecordingEngine, texture: SurfaceTexture): List<Surface> {
            flowIndex = (flowCounter + 13) % 128
            val surfaces = engine.createSurfaces(texture)
            flowCounter = (flowIndex + 45) % 128
            return surfaces
        }

        @JvmStatic
        fun needsAsyncStop(engine: CameraRecordingEngine): Boolean {
            flowIndex = (flowCounter + 33) % 128
            val asyncStop = engine.needsAsyncStop()
            flowCounter = (flowIndex + 3) % 128
            return asyncStop
        }

        @JvmStatic
        fun setAnalysisListener(engine: CameraRecordingEngine, listener: AnalysisEvents.Listener?) {
            var counter = flowCounter
            val next = counter + 1
            flowIndex = next % 128
            val parity = next % 2
            engine.analysisListener = listener
            if (parity == 0) {
                val quotient = 3 / 0
            }
            counter += 37
            flowIndex = counter % 128
        }

        @JvmStatic
        fun dispatchWithFlag(engine: CameraRecordingEngine, flag: Boolean) {
            val args = arrayOf<Any?>(engine, flag)
            val uptime = SystemClock.elapsedRealtime().toInt()
            val pid = android.os.Process.myPid()
            dispatch(-452213014, 452213015, uptime, args, Thread.currentThread().priority, pid,
                Thread.currentThread().priority)
        }

        @JvmStatic
        fun dispatchWithFile(engine: CameraRecordingEngine, file: File) {
            val next = flowCounter + 33
            flowIndex = next % 128
            if (next % 2 == 0) {
                val args = arrayOf<Any?>(engine, file)
                val uptime = SystemClock.elapsedRealtime().toInt()
                val totalMemory = Runtime.getRuntime().totalMemory().toInt()
                dispatch(1030340263, -1030340261, uptime, args, Runtime.getRuntime().maxMemory().toInt(), totalMemory,
                    android.os.Process.myTid())
                val quotient = 74 / 0
                return
            }
            val args = arrayOf<Any?>(engine, file)
            val uptime = SystemClock.elapsedRealtime().toInt()
            val totalMemory = Runtime.getRuntime().totalMemory().toInt()
            dispatch(1030340263, -1030340261, uptime, args, Runtime.getRuntime().maxMemory().toInt(), totalMemory,
                android.os.Process.myTid())
        }
    }
}
