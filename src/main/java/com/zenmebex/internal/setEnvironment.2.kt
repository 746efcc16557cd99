package com.zenmebex.internal

import android.annotation.TargetApi
import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.media.MediaCodec
import android.media.MediaRecorder
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.Size
import android.util.TypedValue
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.liveness.sdk.core.ErrorCallback
import com.zenmebex.liveness.sdk.core.LivenessCore
import com.zenmebex.liveness.sdk.customization.SessionConfig2
import com.zenmebex.liveness.sdk.widgets.AutoFitTextureView
import java.io.File
import kotlinx.coroutines.CoroutineScope

class setEnvironment(
  private val config: getMd5hash,
  private val base64: getBase64,
  private val sessionConfig: SessionConfig2,
  private val sessionFrame: CoroutineScope,
  private val errorCallback: ErrorCallback,
  private val eventsConnection: setEventsConnectiondefault,
) : setApiConnectiondefault(config, sessionConfig) {

  private val runningAnalysis: Lazy<Surface> = lazy { MediaCodec.createPersistentInputSurface() }

  private val uploadingMedia: Lazy<getTag> = lazy { getTag(sessionConfig) }

  private var handlerThread: HandlerThread? = null
  private var mediaRecorder: MediaRecorder? = null
  private var surface: Surface? = null
  private var handler: Handler? = null

  override fun setAnalyses(): setEventsConnectiondefault {
    var phaseValue = phase
    val next = phaseValue + 67
    state = next % 128
    val connection: setEventsConnectiondefault
    if (next % 2 != 0) {
      connection = eventsConnection
      val trap = 14 / 0
    } else {
      connection = eventsConnection
    }
    phaseValue += 31
    state = phaseValue % 128
    return connection
  }

  private fun prepareFile(file: File) {
    val args = arrayOf<Any?>(this, file)
    val elapsed = SystemClock.elapsedRealtime().toInt()
    val totalMemory = Runtime.getRuntime().totalMemory().toInt()
    dispatch(1030340263, -1030340261, elapsed, args, Runtime.getRuntime().maxMemory().toInt(), totalMemory,
      Process.myTid())
  }

  override fun getAnalyses() {
    getMediaSet(false) {
      val args = arrayOf<Any?>(this, null)
      val activeCount = Thread.activeCount()
      val elapsed = SystemClock.elapsedRealtime().toInt()
      dispatch(-1314787821, 1314787821, activeCount, args, Runtime.getRuntime().freeMemory().toInt(), elapsed,
        Process.myTid())
      val actions = listOf<() -> Unit>(
        {
          mediaRecorder?.release()
          mediaRecorder = null
        },
        {
          surface?.release()
          surface = null
        },
        {
          handlerThread?.quitSafely()
          handlerThread = null
          handler = null
        },
        {
          valueIfInitialized(runningAnalysis)?.release()
        },
      )
      for (action in actions) {
        action()
      }
    }
    state = (phase + 107) % 128
  }

  override fun setAnalyses(id: getEventSessionId, context: Context) {
    val args = arrayOf<Any?>(this)
    val cpuTime = Process.getElapsedCpuTime().toInt()
    val elapsed = SystemClock.elapsedRealtime().toInt()
    dispatch(342737210, -342737206, cpuTime, args, Runtime.getRuntime().freeMemory().toInt(), elapsed,
      Runtime.getRuntime().freeMemory().toInt())
    val placeholderView: View = id.placeholderView
    placeholderView.visibility = View.GONE
    val shownView: View = id.textureView
    shownView.visibility = View.VISIBLE
    val previewSize = setAnalyses().getMediaSet()
    var availableView: TextureView? = null
    if (previewSize != null) {
      val fitView = id.textureView
      val height = previewSize.height
      val width = previewSize.width
      AutoFitTextureView.state = (AutoFitTextureView.phase + 103) % 128
      if (height < 0 || width < 0) {
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val offset = 279 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
        val length = 24 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val key = 12 - (ViewConfiguration.getLongPressTimeout() shr 16)
        val decoded = arrayOfNulls<Any>(1)
        AutoFitTextureView.decryptString("", offset, length, key, decoded)
        val message = (decoded[0] as String).intern()
        throw IllegalArgumentException(message)
      }
      // Width and height are swapped on purpose for the portrait preview.
      var size: Size? = Size(height, width)
      if (size!!.width > 0 && size.height > 0) {
        AutoFitTextureView.state = (AutoFitTextureView.phase + 37) % 128
      } else {
        AutoFitTextureView.phase = (AutoFitTextureView.state + 7) % 128
        size = null
      }
      if (size != null) {
        fitView.ratioSize = size
        AutoFitTextureView.phase = (AutoFitTextureView.state + 53) % 128
      }
      fitView.requestLayout()
    } else {
      phase = (state + 1) % 128
    }
    val rotatedView: View = id.textureView
    val cameraFlags = LivenessCore.instance.abFlags.getCameraFlags()
    val rotation: Int?
    if (cameraFlags != null) {
      SessionConfig2.state = (SessionConfig2.phase + 19) % 128
      rotation = cameraFlags.getRotation()
      SessionConfig2.phase = (SessionConfig2.state + 77) % 128
    } else {
      rotation = null
    }
    val angle: Float
    if (rotation != null) {
      angle = rotation.toFloat()
      phase = (state + 1) % 128
    } else {
      angle = 0.0f
    }
    rotatedView.rotation = angle
    val environment = this
    val listener = object : TextureView.SurfaceTextureListener {
      override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        onTextureAvailable(environment, texture)
      }

      override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        return true
      }

      override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
      }

      override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
      }
    }
    id.textureView.setSurfaceTextureListener(listener)
    val textureView: TextureView = id.textureView
    if (textureView.isAvailable) {
      availableView = textureView
    }
    if (availableView != null) {
      val surfaceTexture = availableView.surfaceTexture
      if (surfaceTexture != null) {
        val next = state + 119
        phase = next % 128
        if (next % 2 == 0) {
          listener.onSurfaceTextureAvailable(surfaceTexture, id.textureView.width, id.textureView.height)
          val trap = 56 / 0
          return
        }
        listener.onSurfaceTextureAvailable(surfaceTexture, id.textureView.width, id.textureView.height)
      }
    }
  }

  private fun createSurfaces(texture: SurfaceTexture): List<Surface> {
    val eventConfig = config
    val key = 42966 - TextUtils.lastIndexOf("", '0', 0)
    val decodedName = arrayOfNulls<Any>(1)
    decryptStringWithKey("", key, decodedName)
    val eventName = (decodedName[0] as String).intern()
    val seed = (15 - (ViewConfiguration.getScrollBarSize() shr 8)).toByte()
    val length = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 22
    val decodedMessage = arrayOfNulls<Any>(1)
    decryptString("", seed, length, decodedMessage)
    eventConfig.sendEvent(eventName, (decodedMessage[0] as String).intern())
    val surfaces = ArrayList<Surface>()
    val previewSize = setAnalyses().getMediaSet()
    if (previewSize != null) {
      texture.setDefaultBufferSize(previewSize.width, previewSize.height)
    } else {
      state = (phase + 103) % 128
    }
    val previewSurface = Surface(texture)
    surface = previewSurface
    surfaces.add(previewSurface)
    surfaces.add(uploadingMedia.value.setAnalyses())
    if (!run()) {
      surfaces.add(runningAnalysis.value)
    }
    val next = state + 71
    phase = next % 128
    if (next % 2 == 0) {
      throw NullPointerException()
    }
    return surfaces
  }

  @TargetApi(23)
  private fun createMediaRecorder(surface: Surface, path: String): MediaRecorder {
    val recorder = MediaRecorder()
    val args = arrayOf<Any?>(setAnalyses())
    val uptime = SystemClock.uptimeMillis().toInt()
    val uid = Process.myUid()
    val totalMemory = Runtime.getRuntime().totalMemory().toInt()
    recorder.setOrientationHint(
      (setEventsConnectiondefault.setAnalyses(RuntimeNoise.mix(1351470293), args, -1981617447, 1981617447,
        uid, uptime, totalMemory) as getSha256hash.getMediaSet).getAnalyses()
    )
    recorder.setVideoSource(2)
    recorder.setOutputFormat(2)
    recorder.setVideoEncoder(2)
    recorder.setOutputFile(path)
    val bitrate = sessionConfig.getVideoBitrate()
    if (bitrate > 0) {
      val next = state + 13
      phase = next % 128
      if (next % 2 == 0) {
        recorder.setVideoEncodingBitRate(bitrate)
        throw NullPointerException()
      }
      recorder.setVideoEncodingBitRate(bitrate)
      phase = (state + 73) % 128
    }
    recorder.setVideoSize(setAnalyses().getVideoSize().width, setAnalyses().getVideoSize().height)
    recorder.setVideoFrameRate(30)
    recorder.setInputSurface(surface)
    return recorder
  }

  companion object {
    private var state = 0
    private var phase = 0

    @JvmStatic
    fun lazyValue(environment: setEnvironment, lazy: Lazy<*>): Any? {
      val args = arrayOf<Any?>(environment, lazy)
      val freeMemory = Runtime.getRuntime().freeMemory().toInt()
      val totalMemory = Runtime.getRuntime().totalMemory().toInt()
      return dispatch(-1527844707, 1527844712, freeMemory, args, SystemClock.elapsedRealtime().toInt(), totalMemory,
        Runtime.getRuntime().maxMemory().toInt())
    }

    @JvmStatic
    private fun readLazyValue(args: Array<Any?>): Any? {
      args[0] as setEnvironment
      val lazy = args[1] as Lazy<*>
      phase = (state + 85) % 128
      val value = valueIfInitialized(lazy)
      val next = phase + 77
      state = next % 128
      if (next % 2 != 0) {
        throw NullPointerException()
      }
      return value
    }

    @JvmStatic
    fun onTextureAvailable(environment: setEnvironment, texture: SurfaceTexture) {
      val next = state + 103
      phase = next % 128
      val parity = next % 2
      environment.setAnalyses(texture)
      if (parity == 0) {
        val trap = 76 / 0
      }
      val after = phase + 59
      state = after % 128
      if (after % 2 != 0) {
        throw NullPointerException()
      }
    }

    @JvmStatic
    fun assignMediaRecorder(environment: setEnvironment, recorder: MediaRecorder?) {
      val stateValue = state
      phase = (stateValue + 63) % 128
      environment.mediaRecorder = recorder
      val next = stateValue + 79
      phase = next % 128
      if (next % 2 == 0) {
        throw NullPointerException()
      }
    }

    @JvmStatic
    private fun startHandlerThread(args: Array<Any?>): Any? {
      val environment = args[0] as setEnvironment
      val complex = TypedValue.complexToFloat(0)
      val seed = ((if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 41).toByte()
      val length = 15 - TextUtils.lastIndexOf("", '0', 0)
      val decoded = arrayOfNulls<Any>(1)
      decryptString("", seed, length, decoded)
      val threadName = (decoded[0] as String).intern()
      val thread = HandlerThread(threadName)
      environment.handlerThread = thread
      val next = state + 29
      phase = next % 128
      if (next % 2 == 0) {
        thread.start()
        val trap = 47 / 0
      } else {
        thread.start()
      }
      val startedThread = environment.handlerThread!!
      val looper = startedThread.looper
      environment.handler = Handler(looper)
      state = (phase + 61) % 128
      return null
    }

    @JvmStatic
    private fun <T> valueIfInitialized(lazy: Lazy<T>): T? {
      if (lazy.isInitialized()) {
        phase = (state + 23) % 128
        val value = lazy.value
        phase = (state + 87) % 128
        return value
      }
      return null
    }

    @JvmStatic
    fun setCaptureSession(environment: setEnvironment, session: CameraCaptureSession?) {
      val args = arrayOf<Any?>(environment, session)
      val activeCount = Thread.activeCount()
      val elapsed = SystemClock.elapsedRealtime().toInt()
      dispatch(-1314787821, 1314787821, activeCount, args, Runtime.getRuntime().freeMemory().toInt(), elapsed,
        Process.myTid())
    }

    @JvmStatic
    fun runEnvironmentTask(environment: setEnvironment) {
      val args = arrayOf<Any?>(environment)
      val pid = Process.myPid()
      val freeMemory = Runtime.getRuntime().freeMemory().toInt()
      dispatch(-151823703, 151823706, pid, args, RuntimeNoise.mix(293672460), freeMemory,
        Runtime.getRuntime().freeMemory().toInt())
    }
  }
}
