package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.media.MediaCodec
import android.media.MediaRecorder
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.util.Range
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import android.view.ViewConfiguration

import com.zenmebex.liveness.sdk.customization.SessionConfig2
import com.zenmebex.liveness.sdk.exceptions.OzException

import java.io.File
import java.util.Random

class CameraVideoRecorder : CameraRecorderBase() {

    private var mIsSessionStoppedCalled = false

    private val mMessageHandler = EventLogger()
    private val mVideoSessionConfig: SessionConfig2 = SessionConfig2()

    private var mVideoRecorder: MediaRecorder? = null

    private var mCameraHandler: Handler? = null

    private var mCameraSurface: Surface? = null

    /**
     * Frame reader whose surface is always a target of the repeating request
     */
    private val mMediaRequest by lazy { FrameReader() }

    /**
     * Surface the MediaRecorder takes its frames from
     */
    private val mImageAnalysis: Surface by lazy { MediaCodec.createPersistentInputSurface() }

    /**
     * Set repeating request for the given session
     * @param isSendToAnalysis If frames should also go to [mImageAnalysis]
     */
    @Suppress("DEPRECATION")
    private fun startRepeatingRequest(session: CameraCaptureSession, isSendToAnalysis: Boolean) {
        if (mIsSessionStoppedCalled) {
            val b1 = (47 - MotionEvent.axisFromString("")).toByte()
            val i = 6 - TextUtils.lastIndexOf("", '0', 0)
            val os = arrayOfNulls<Any>(1)
            decodeByteString("", b1, i, os)
            val s = (os[0] as String).intern()
            val s1 = cameraSettings().describe()
            val i1 = 64399 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
            val os1 = arrayOfNulls<Any>(1)
            decodeCharString("", i1, os1)
            val s2 = s + s1 + (os1[0] as String).intern()
            val i2 = 42967 - TextUtils.indexOf("", "", 0)
            val os2 = arrayOfNulls<Any>(1)
            decodeCharString("", i2, os2)
            mMessageHandler.sendEvent((os2[0] as String).intern(), s2)
            onError(OzException(5, s2))
            val i3 = branchState + 49
            branchSeed = i3 % 128
            if (i3 % 2 != 0) {
                throw NullPointerException()
            }
            return
        }
        runCatching {
            val builder = session.device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
            builder.addTarget(mCameraSurface!!)
            builder.addTarget(mMediaRequest.getSurface())
            if (isSendToAnalysis) {
                branchState = (branchSeed + 49) % 128
                builder.addTarget(mImageAnalysis)
            }
            val os = arrayOf<Any?>(cameraSettings())
            val nextInt = Random().nextInt()
            val myUid = android.os.Process.myUid()
            val priority = Thread.currentThread().priority
            @Suppress("UNCHECKED_CAST")
            val range = CameraSettings.dispatch(
                Random().nextInt(), os,
                1049660374, -1049660373, myUid, nextInt, priority
            ) as Range<Int>?
            if (range != null) {
                val i = branchState + 29
                branchSeed = i % 128
                if (i % 2 != 0) {
                    builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range)
                    val i2 = 13 / 0
                } else {
                    builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range)
                }
                branchState = (branchSeed + 49) % 128
            }
            session.setRepeatingRequest(builder.build(), null, mCameraHandler)
        }.onFailure(::reportCaptureError)
    }

    private fun reportCaptureError(throwable: Throwable) {
        val s: String
        when (throwable) {
            is CameraAccessException -> {
                val b1 = (39 - Drawable.resolveOpacity(0, 0)).toByte()
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                val i = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 30
                val os = arrayOfNulls<Any>(1)
                decodeByteString("", b1, i, os)
                val s1 = (os[0] as String).intern()
                val s2 = cameraSettings().describe()
                val i1 = (ViewConfiguration.getJumpTapTimeout() shr 16) + 55579
                val os1 = arrayOfNulls<Any>(1)
                decodeCharString("", i1, os1)
                s = s1 + s2 + (os1[0] as String).intern() + throwable.message
            }
            is SecurityException -> {
                val b1 = (56 - KeyEvent.getModifierMetaStateMask().toByte()).toByte()
                val i = TextUtils.getOffsetAfter("", 0) + 33
                val os = arrayOfNulls<Any>(1)
                decodeByteString("", b1, i, os)
                val s1 = (os[0] as String).intern()
                val s2 = cameraSettings().describe()
                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val i1 = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 55579
                val os1 = arrayOfNulls<Any>(1)
                decodeCharString("", i1, os1)
                s = s1 + s2 + (os1[0] as String).intern() + throwable.message
            }
            else -> {
                val b1 = (58 - KeyEvent.keyCodeFromString("")).toByte()
                val length = PointF.length(0.0f, 0.0f)
                val i = 32 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                val os = arrayOfNulls<Any>(1)
                decodeByteString("", b1, i, os)
                val s1 = (os[0] as String).intern()
                val s2 = cameraSettings().describe()
                val i1 = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 55579
                val os1 = arrayOfNulls<Any>(1)
                decodeCharString("", i1, os1)
                s = s1 + s2 + (os1[0] as String).intern() + throwable.message
            }
        }
        onError(OzException(s, null, null, 30))
    }

    /**
     * Creates, prepares and starts the MediaRecorder for the given file
     */
    @Suppress("DEPRECATION")
    private fun startRecording(file: File) {
        branchState = (branchSeed + 115) % 128
        mVideoRecorder = createRecorder(mImageAnalysis, file.absolutePath).apply {
            prepare()
            start()
        }
        val i = Color.alpha(0) + 42967
        val os = arrayOfNulls<Any>(1)
        decodeCharString("", i, os)
        val s = (os[0] as String).intern()
        val i1 = (ViewConfiguration.getFadingEdgeLength() shr 16) + 64237
        val os1 = arrayOfNulls<Any>(1)
        decodeCharString("", i1, os1)
        mMessageHandler.sendEvent(s, (os1[0] as String).intern())
        branchState = (branchSeed + 65) % 128
    }

    companion object {
        // Counters stepped along the code paths
        private var branchSeed = 0
        private var branchState = 0

        private var decodeTable: ByteArray? = null
        private var decodeOffset = 0

        private fun decodeFromTable(b1: Byte, s: Short, i: Int): String {
            var i1 = 118 - b1
            val bs = decodeTable
            var i2 = 4 - i * 4
            val i3 = 1 - s * 3
            val bs1 = ByteArray(i3)
            var i4: Int
            if (bs == null) {
                i1 = -i1 + i3
                i2++
                i4 = 0
            } else {
                i4 = 0
            }
            while (true) {
                bs1[i4] = i1.toByte()
                if (++i4 == i3) {
                    return String(bs1, Charsets.ISO_8859_1)
                }
                i1 = -bs!![i2] + i1
                i2++
            }
        }

        @JvmStatic
        fun initDecodeTable() {
            decodeTable = byteArrayOf()
            decodeOffset = 95
        }
    }

}
