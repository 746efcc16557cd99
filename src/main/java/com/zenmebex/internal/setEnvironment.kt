package com.zenmebex.internal

import kotlinx.coroutines.CoroutineScope
import android.graphics.Color
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Surface
import android.view.View
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.ErrorCallback
import com.zenmebex.liveness.sdk.customization.SessionConfig2
import status.StatusHolder
import java.lang.reflect.Method

@Suppress("DEPRECATION")
class setEnvironment : setApiConnectiondefault() {

    private var errorCallback: ErrorCallback? = null

    private var connection: setEventsConnectiondefault? = null

    private var analysisStatus: Boolean = false
    private var analysisListener: getTag.AnalysisRequest? = null

    private var cameraManager: CameraManager? = null
    private var cameraDevice: CameraDevice? = null
    private var recorder: MediaRecorder? = null
    private var surface: Surface? = null
    private var captureSession: CameraCaptureSession? = null

    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    private var uploadingMedia: StatusHolder? = null
    private var runningAnalysis: StatusHolder? = null
    private var analyses: getMd5hash? = null

    private var sessionFrame: CoroutineScope? = null
    private var sessionConfig: SessionConfig2? = null
    private var prefs: getBase64? = null

    /**
     * quitSafely lets messages already queued run before the looper stops, and join then blocks
     * until the thread exits. Calling this from the handler thread itself would make join wait
     * forever.
     */
    private fun releaseHandlerThread() {
        handlerThread?.let {
            // Counters are kept mod 128, so they always stay within 0..127.
            stringIdx = (fromIdx + 17) % 128
            it.quitSafely()
        }
        handlerThread?.let {
            it.join()
            stringIdx = (fromIdx + 123) % 128
        }
        // Cleared only after join, so a repeat call finds null and skips both blocks.
        handlerThread = null
        handler = null
    }

    private fun startDispatch() {
        val i1 = android.os.Process.getElapsedCpuTime().toInt()
        val i2 = SystemClock.elapsedRealtime().toInt()
        val i3 = Runtime.getRuntime().freeMemory().toInt()
        // The instance travels as the only element of the argument array; the other ints are
        // runtime readings.
        requestDispatch(342737210, -342737206, i1, arrayOf<Any?>(this), i3, i2, Runtime.getRuntime().freeMemory().toInt())
    }

    /**
     * Returns false only when the check runs, config.active is false and prefs reports disabled.
     * With SDK above 35 the check always runs, and sessionConfig and prefs must then be non-null.
     */
    private fun isReady(): Boolean {
        val i = stringIdx + 45
        fromIdx = i % 128
        if (i % 2 != 0 || Build.VERSION.SDK_INT > 35) {
            val config = sessionConfig!!
            val i1 = (SessionConfig2.counterIn + 125) % 128
            SessionConfig2.counterOut = i1
            val active = config.active
            val i2 = i1 + 65
            SessionConfig2.counterIn = i2 % 128
            // Throws whenever the updated counter sum is odd, before active is consulted.
            if (i2 % 2 != 0) {
                throw NullPointerException()
            }
            if (!active) {
                stringIdx = (fromIdx + 29) % 128
                if (!prefs!!.isEnabled()) {
                    return false
                }
            }
        }
        return true
    }

    companion object {
        // Control-flow guard counters used by the string decoder
        private var guardA: Int = 0
        private var guardB: Int = 0

        // Control-flow guard counters used by the accessors
        private var stringIdx: Int = 0
        private var fromIdx: Int = 0

        private var decodeKey: Long = 0L

        // Decodes an encoded string into os[0] through reflectively resolved helpers
        @JvmStatic
        private fun decodeString(s: String?, key: Int, os: Array<Any?>) {
            val chars = s?.toCharArray()
            val state = DecodeState()
            state.key = key
            val length = chars!!.size
            val ls = LongArray(length)
            // Only the reflected step method advances state.index. If it stops incrementing, this
            // loop never ends.
            state.index = 0
            guardB = (guardA + 105) % 128
            try {
                while (true) {
                    val i = state.index
                    if (i >= chars.size) {
                        break
                    }
                    guardB = (guardA + 29) % 128
                    val c = chars[i]
                    val args = arrayOf<Any?>(c.code, state, state)
                    // Resolution runs only on a cache miss; later characters reuse the cached
                    // Method.
                    var method = MethodCache.lookup(-494588736)
                    if (method == null) {
                        val i1 = ImageFormat.getBitsPerPixel(0) + 60
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        method = MethodCache.resolve(
                            i1,
                            (56300 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar(),
                            (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 43, -91029865,
                            false, "x", arrayOf<Class<*>>(Int::class.java, Any::class.java, Any::class.java)
                        )
                    }
                    val longValue = (method as Method).invoke(null, *args) as Long
                    // Each per-character long is masked with decodeKey xor the constant before
                    // storage.
                    ls[i] = longValue xor (decodeKey xor 0xed6b163c1ba8eb6L)
                    val stepArgs = arrayOf<Any?>(state, state)
                    var step = MethodCache.lookup(-314945608)
                    if (step == null) {
                        val i1 = Color.green(0) + 2511
                        val c1 = (KeyEvent.getMaxKeyCode() shr 16).toChar()
                        val i2 = 41 - KeyEvent.normalizeMetaState(0)
                        val b1: Byte = 0
                        val b2: Byte = b1
                        step = MethodCache.resolve(
                            i1, c1, i2, -181559825, false, decodeName(b1, b2.toShort(), b2.toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (step as Method).invoke(null, *stepArgs)
                }
                val decoded = CharArray(length)
                // The first pass leaves the index at length, so it must restart from 0 for the
                // conversion pass.
                state.index = 0
                while (true) {
                    val i1 = state.index
                    if (i1 >= chars.size) {
                        break
                    }
                    val i2 = guardA + 113
                    guardB = i2 % 128
                    // On an even sum the step still runs, and NullPointerException follows before
                    // the loop continues.
                    if (i2 % 2 == 0) {
                        decoded[i1] = ls[i1].toInt().toChar()
                        val stepArgs = arrayOf<Any?>(state, state)
                        var step = MethodCache.lookup(-314945608)
                        if (step == null) {
                            val i3 = 2511 - TextUtils.getOffsetBefore("", 0)
                            val c = View.getDefaultSize(0, 0).toChar()
                            val i4 = TextUtils.indexOf("", '0') + 42
                            val b1: Byte = 0
                            val b2: Byte = b1
                            step = MethodCache.resolve(
                                i3, c, i4, -181559825, false, decodeName(b1, b2.toShort(), b2.toInt()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (step as Method).invoke(null, *stepArgs)
                        throw NullPointerException()
                    }
                    // toInt().toChar() keeps only the low 16 bits of each masked long.
                    decoded[i1] = ls[i1].toInt().toChar()
                    val stepArgs = arrayOf<Any?>(state, state)
                    var step = MethodCache.lookup(-314945608)
                    if (step == null) {
                        val i3 = 2511 - View.MeasureSpec.getSize(0)
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val c = (1 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar()
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val i4 = 40 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
                        val b1: Byte = 0
                        val b2: Byte = b1
                        step = MethodCache.resolve(
                            i3, c, i4, -181559825, false, decodeName(b1, b2.toShort(), b2.toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (step as Method).invoke(null, *stepArgs)
                }
                os[0] = String(decoded)
            } catch (e: Throwable) {
                // Reflective failures surface their underlying cause
                throw e.cause ?: e
            }
        }

        @JvmStatic
        fun getCaptureSession(env: setEnvironment): CameraCaptureSession? {
            // Each accessor reads its field and shifts the shared counters. Some throw on one
            // parity of the counter sum.
            val i = (stringIdx + 89) % 128
            fromIdx = i
            val session = env.captureSession
            val i1 = i + 81
            stringIdx = i1 % 128
            if (i1 % 2 != 0) {
                throw NullPointerException()
            }
            return session
        }

        @JvmStatic
        fun updateAnalyses(env: setEnvironment, session: CameraCaptureSession, isRecording: Boolean) {
            stringIdx = (fromIdx + 41) % 128
            env.setAnalyses(session, isRecording)
            stringIdx = (fromIdx + 125) % 128
        }

        @JvmStatic
        fun getUploadingMedia(env: setEnvironment): StatusHolder? {
            val current = stringIdx
            fromIdx = (current + 75) % 128
            val media = env.uploadingMedia
            fromIdx = (current + 21) % 128
            return media
        }

        @JvmStatic
        fun getRecorder(env: setEnvironment): MediaRecorder? {
            val i = (fromIdx + 123) % 128
            stringIdx = i
            val recorder = env.recorder
            val i1 = i + 83
            fromIdx = i1 % 128
            if (i1 % 2 == 0) {
                throw NullPointerException()
            }
            return recorder
        }

        @JvmStatic
        private fun dispatchAnalysisStatus(os: Array<Any?>): Any? {
            // os[0] must be a setEnvironment and os[1] a Boolean, or the casts throw
            // ClassCastException.
            val h = os[0] as setEnvironment
            val b = os[1] as Boolean
            val current = stringIdx
            fromIdx = (current + 61) % 128
            // The flag is stored before the parity check, so it stays set even when the throw
            // follows.
            h.analysisStatus = b
            val i = current + 23
            fromIdx = i % 128
            if (i % 2 == 0) {
                throw NullPointerException()
            }
            return null
        }

        @JvmStatic
        fun getAnalysisListener(env: setEnvironment): getTag.AnalysisRequest? {
            val current = stringIdx
            fromIdx = (current + 25) % 128
            val listener = env.analysisListener
            val i = current + 41
            fromIdx = i % 128
            if (i % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return listener
        }

        @JvmStatic
        fun getHandler(env: setEnvironment): Handler? {
            val i = stringIdx + 69
            var i1 = i % 128
            fromIdx = i1
            val handler = env.handler
            // Two separate parity checks follow the read. The handler is returned only when the
            // first sum is odd and the second is even.
            if (i % 2 == 0) {
                throw NullPointerException()
            }
            i1 += 97
            stringIdx = i1 % 128
            if (i1 % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return handler
        }

        @JvmStatic
        fun getSessionConfig(env: setEnvironment): SessionConfig2? {
            val current = stringIdx
            fromIdx = (current + 49) % 128
            val config = env.sessionConfig
            fromIdx = (current + 9) % 128
            return config
        }

        @JvmStatic
        fun getPrefs(env: setEnvironment): getBase64? {
            val i = fromIdx + 105
            stringIdx = i % 128
            val prefs = env.prefs
            if (i % 2 != 0) {
                throw NullPointerException()
            }
            return prefs
        }

        @JvmStatic
        fun getRunningAnalysis(env: setEnvironment): StatusHolder? {
            val current = fromIdx
            stringIdx = (current + 47) % 128
            val running = env.runningAnalysis
            val i = current + 41
            stringIdx = i % 128
            if (i % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return running
        }

        @JvmStatic
        fun getAnalysesConfig(env: setEnvironment): getMd5hash? {
            val i = (fromIdx + 89) % 128
            stringIdx = i
            val analyses = env.analyses
            fromIdx = (i + 23) % 128
            return analyses
        }

        @JvmStatic
        fun getSessionFrame(env: setEnvironment): CoroutineScope? {
            val current = stringIdx
            fromIdx = (current + 53) % 128
            val frame = env.sessionFrame
            val i = current + 25
            fromIdx = i % 128
            if (i % 2 == 0) {
                throw NullPointerException()
            }
            return frame
        }

        // Applies the default recording flag when its bit is set in the mask
        @JvmStatic
        fun startCaptureRequest(env: setEnvironment, session: CameraCaptureSession, isRecording: Boolean, mask: Int, marker: Any?) {
            val current = stringIdx
            val i1 = current + 83
            fromIdx = i1 % 128
            var recording = isRecording
            // On an even sum either low bit forces recording off; on an odd sum only bit 1 does.
            // Example: mask 2 always clears the flag, while mask 1 clears it only on the even
            // branch.
            if (if (i1 % 2 == 0) (mask and 3) != 0 else (mask and 2) != 0) {
                fromIdx = (current + 21) % 128
                recording = false
            }
            // setAnalyses runs before the trailing parity check, so its effect stays in place even
            // if ArithmeticException follows.
            env.setAnalyses(session, recording)
            val i2 = fromIdx + 21
            stringIdx = i2 % 128
            if (i2 % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
        }

        @JvmStatic
        fun createRecorder(env: setEnvironment, surface: Surface?, path: String?): MediaRecorder? {
            val i = fromIdx + 117
            stringIdx = i % 128
            // On an odd sum newRecorder is still invoked, but NullPointerException is thrown
            // instead of returning it.
            if (i % 2 != 0) {
                env.newRecorder(surface, path)
                throw NullPointerException()
            }
            val recorder = env.newRecorder(surface, path)
            stringIdx = (fromIdx + 5) % 128
            return recorder
        }

        @JvmStatic
        fun setCameraDevice(env: setEnvironment, device: CameraDevice?) {
            val i = (stringIdx + 79) % 128
            fromIdx = i
            // The device is replaced without being closed here; ownership of any previous device
            // stays with the caller.
            env.cameraDevice = device
            stringIdx = (i + 75) % 128
        }

        @JvmStatic
        private fun dispatchRelease(os: Array<Any?>): Any? {
            // os[0] must be a setEnvironment; the handler thread is released before the parity
            // check can throw.
            val h = os[0] as setEnvironment
            stringIdx = (fromIdx + 53) % 128
            h.releaseHandlerThread()
            val i = fromIdx + 69
            stringIdx = i % 128
            if (i % 2 != 0) {
                throw NullPointerException()
            }
            return null
        }

    }
}
