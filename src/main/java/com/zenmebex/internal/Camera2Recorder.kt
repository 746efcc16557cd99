/*
 * Drives a Camera2 front-camera capture pipeline that shows a live preview, feeds frames to a
 * FrameRecorder and records MPEG-4/H.264 video with a MediaRecorder. bindPreview starts the
 * handler thread and waits for the TextureView's texture; onTextureAvailable then calls
 * openCamera, whose device callback stores the device and queues a task that opens a capture
 * session on the preview, frame and recorder surfaces. When the session is configured, a repeating
 * TEMPLATE_RECORD request runs without the recorder surface; startRecording re-issues it with that
 * surface and starts the MediaRecorder, and finish issues it again without it and stops the
 * recorder. The instance fields cameraDevice, captureSession, mediaRecorder, surface and the two
 * lazies are shared by these tasks and by companion accessors, several of which are reached
 * through the integer-keyed dispatch switch; stop and release tear the pipeline down.
 */
package com.zenmebex.internal

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Range
import android.util.Size
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.ErrorCallback
import com.zenmebex.liveness.sdk.customization.SessionConfig2
import com.zenmebex.liveness.sdk.customization.VideoCustomization
import com.zenmebex.liveness.sdk.exceptions.OzException
import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException
import com.zenmebex.liveness.sdk.widgets.AutoFitTextureView
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.lang.reflect.Method
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The Camera2 engine: opens the front camera, shows its preview on the screen's texture view, feeds the frame
 * recorder and records the video with a MediaRecorder on a persistent input surface.
 */
@Suppress("DEPRECATION")
class Camera2Recorder(
    context: Context,
    listener: CameraEngine.ConnectionListener,
    private val journal: HashHelper,
    private val statusReporter: StatusReporter,
    private val sessionConfig: SessionConfig2,
    private val scope: CoroutineScope,
    private val errorCallback: ErrorCallback,
    private val videoCustomization: VideoCustomization,
) : CameraEngine(listener, journal) {

    /**
     * Holds the last flag passed through dispatch key -452213014: the device callback sends false
     * from onOpened and true from onClosed and onError.
     */
    private var analysisStatus: Boolean = false
    /**
     * Written by setAnalysisListener and read by getAnalysisListener; nothing else in this class
     * reads it.
     */
    private var currentRecording: FrameRecorder.VideoRecording? = null

    /**
     * The opened device, set in onOpened; stop, CloseCameraTask and the in-use branch of onError
     * close it and set this back to null.
     */
    private var cameraDevice: CameraDevice? = null
    /**
     * Set only after a recorder has been prepared and started in startSessionRecording;
     * StopRecordingAction stops and releases it and then clears the field through
     * assignMediaRecorder.
     */
    private var mediaRecorder: MediaRecorder? = null
    /**
     * The preview Surface built over the TextureView's SurfaceTexture in createSurfaces;
     * startRepeatingRequest adds it to every request with a non-null assertion, so a request
     * before createSurfaces has run fails inside runCatching and is reported.
     */
    private var surface: Surface? = null
    /**
     * Read through getCaptureSession by StartRecordingTask and stop; StartRecordingTask throws
     * IllegalStateException while it is still null.
     */
    private var captureSession: CameraCaptureSession? = null

    /**
     * Created and started by startHandlerThread and cleared by releaseHandlerThread; its Looper
     * backs the handler below.
     */
    private var handlerThread: HandlerThread? = null
    /**
     * Passed to openCamera, createCaptureSession and setRepeatingRequest, so device, session and
     * capture callbacks are delivered on the handler thread rather than on the caller's thread.
     */
    private var handler: Handler? = null
    /**
     * Stays true until release runs; RecorderSurfaceFactory checks it through isReleased and
     * refuses to build a new recorder surface once it is false.
     */
    private var isActive = true
    /**
     * When true, startRepeatingRequest logs and reports an OzException with code 5 instead of
     * issuing any request.
     */
    private var mIsSessionStoppedCalled = false

    /**
     * Computed once during construction from the context and the front-camera choice; cameraConfig
     * returns this same object, so camera id, preview size and video size never change for the
     * life of the engine.
     */
    private val cameraSetup: CameraConfig = getCameraInfo(context, isFrontCamera())
    private val cameraManager: CameraManager

    /**
     * Looks the camera service up by a decoded service name; if the lookup returns null or some
     * other service, the cast to CameraManager throws and construction fails.
     */
    init {
        val keyByte = (android.os.Process.getGidForName("") + 84).toByte()
        val shift = KeyEvent.getDeadChar(0, 0) + 6
        val out = arrayOfNulls<Any>(1)
        decodeByteString("", keyByte, shift, out)
        // intern() returns the canonical String instance for the decoded name before the lookup.
        cameraManager = context.getSystemService((out[0] as String).intern()) as CameraManager
    }

    /**
     * The persistent recorder input surface is built on first access only, by
     * RecorderSurfaceFactory; Kotlin's default lazy is synchronized, and if the factory throws,
     * the next access runs it again.
     */
    private val recorderSurface: Lazy<Surface> = lazy(RecorderSurfaceFactory(this))

    /**
     * The FrameRecorder is likewise built on first access, from the selected video size;
     * createSurfaces and startRepeatingRequest both read its surface, so whichever runs first
     * creates it.
     */
    private val frameRecorder: Lazy<FrameRecorder> = lazy(FrameRecorderFactory(this, listener))

    /**
     * Stops the handler thread and waits for it to end before clearing both fields, so nothing can
     * still be running on the old looper once handler is null.
     */
    private fun releaseHandlerThread() {
        handlerThread?.let {
            stringIdx = (fromIdx + 17) % 128
            // quitSafely lets messages already due in the queue run before the looper exits, so
            // queued camera work is not dropped.
            it.quitSafely()
        }
        handlerThread?.let {
            // join blocks the calling thread until the handler thread has ended; without it the
            // thread could still be executing when the fields are cleared.
            it.join()
            stringIdx = (fromIdx + 123) % 128
        }
        // Clearing both fields lets a later startHandlerThread install a fresh thread and handler.
        handlerThread = null
        handler = null
    }

    /**
     * Sends key 342737210 to dispatch, which routes to startHandlerThread with this engine in
     * args[0]; the other int arguments do not take part in choosing the case.
     */
    private fun startDispatch() {
        val i1 = android.os.Process.getElapsedCpuTime().toInt()
        val i2 = SystemClock.elapsedRealtime().toInt()
        val i3 = Runtime.getRuntime().freeMemory().toInt()
        dispatch(342737210, -342737206, i1, arrayOf<Any?>(this), i3, i2, Runtime.getRuntime().freeMemory().toInt())
    }

    /**
     * Returns false only on the guarded path and only when the session config reports itself
     * disabled and the status reporter is disabled too; every other path returns true.
     */
    private fun isReady(): Boolean {
        val i = stringIdx + 45
        fromIdx = i % 128
        // The branch runs when the stepped counter is odd or when SDK_INT is above 35.
        if (i % 2 != 0 || Build.VERSION.SDK_INT > 35) {
            val config = sessionConfig!!
            val i1 = (SessionConfig2.stateIndex + 125) % 128
            SessionConfig2.stateCounter = i1
            val active = config.isEnabled()
            val i2 = i1 + 65
            SessionConfig2.stateIndex = i2 % 128
            if (i2 % 2 != 0) {
                throw NullPointerException()
            }
            // Both conditions must hold for false: an enabled config alone or an enabled reporter
            // alone leads to true.
            if (!active) {
                stringIdx = (fromIdx + 29) % 128
                if (!statusReporter.isEnabled()) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Every path that returns yields the cameraSetup computed at construction; the counter
     * arithmetic around it only steps the shared state values mod 128.
     */
    override fun cameraConfig(): CameraConfig {
        var phaseValue = phase
        val next = phaseValue + 67
        state = next % 128
        val connection: CameraConfig
        if (next % 2 != 0) {
            connection = cameraSetup
            val trap = 14 / 0
        } else {
            connection = cameraSetup
        }
        phaseValue += 31
        state = phaseValue % 128
        return connection
    }

    /**
     * Passes this engine and the file to dispatch under key 1030340263; handleFile and
     * dispatchWithFile send the same key with the same argument layout.
     */
    private fun prepareFile(file: File) {
        val args = arrayOf<Any?>(this, file)
        val elapsed = SystemClock.elapsedRealtime().toInt()
        val totalMemory = Runtime.getRuntime().totalMemory().toInt()
        dispatch(1030340263, -1030340261, elapsed, args, Runtime.getRuntime().maxMemory().toInt(), totalMemory,
            Process.myTid())
    }

    /**
     * All teardown runs inside one queued block, so it is ordered after any earlier queued camera
     * work.
     */
    override fun release() {
        execute(false) {
            // Cleared first so that RecorderSurfaceFactory, which checks isReleased, refuses to
            // create a new recorder surface during or after teardown.
            isActive = false
            val args = arrayOf<Any?>(this, null)
            val activeCount = Thread.activeCount()
            val elapsed = SystemClock.elapsedRealtime().toInt()
            // Sends key -1314787821 with a null second argument; setCaptureSession sends the same
            // key with the session as the second argument.
            dispatch(-1314787821, 1314787821, activeCount, args, Runtime.getRuntime().freeMemory().toInt(), elapsed,
                Process.myTid())
            // The actions run strictly in list order: ReleaseRecorderAction runs while
            // mediaRecorder is still set, and only then is the field cleared and the preview
            // surface released.
            val actions = listOf<() -> Any?>(
                ReleaseRecorderAction(this),
                {
                    // Clearing the field here keeps later code from reaching a recorder that
                    // ReleaseRecorderAction has already handled.
                    mediaRecorder = null
                    // Releases the preview Surface created in createSurfaces; the safe call skips
                    // this when no session was ever built.
                    surface?.release()
                    surface = null
                },
                LogMemoryAction(this),
                ReleaseSurfaceAction(this),
            )
            // Each entry is a no-argument function, so the loop simply calls them one after
            // another and ignores their results.
            for (action in actions) {
                action()
            }
        }
        state = (phase + 107) % 128
    }

    /**
     * Sets up the on-screen preview: shows the TextureView in place of the placeholder, sizes and
     * rotates it, and makes sure the camera opens once the view has a SurfaceTexture, whether that
     * is already the case or happens later.
     */
    override fun bindPreview(binding: CameraPreviewBinding, context: Context) {
        val args = arrayOf<Any?>(this)
        val cpuTime = Process.getElapsedCpuTime().toInt()
        val elapsed = SystemClock.elapsedRealtime().toInt()
        // Starts the handler thread first (key 342737210), so the handler exists before openCamera
        // and createCaptureSession receive it.
        dispatch(342737210, -342737206, cpuTime, args, Runtime.getRuntime().freeMemory().toInt(), elapsed,
            Runtime.getRuntime().freeMemory().toInt())
        val placeholderView: View = binding.placeholderView
        // The placeholder is GONE rather than INVISIBLE, so it takes no layout space while the
        // preview is visible.
        placeholderView.visibility = View.GONE
        val shownView: View = binding.textureView
        shownView.visibility = View.VISIBLE
        // A null preview size skips all sizing and leaves the view's aspect ratio as it was.
        val previewSize = cameraConfig().previewSize()
        var availableView: TextureView? = null
        if (previewSize != null) {
            val fitView = binding.textureView
            val height = previewSize.height
            val width = previewSize.width
            state = (phase + 103) % 128
            // A negative width or height is rejected with IllegalArgumentException before any
            // layout change is made.
            if (height < 0 || width < 0) {
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val offset = 279 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                val length = 24 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                val key = 12 - (ViewConfiguration.getLongPressTimeout() shr 16)
                val decoded = arrayOfNulls<Any>(1)
                AutoFitTextureView.decode("", offset, length, key, decoded)
                val message = (decoded[0] as String).intern()
                throw IllegalArgumentException(message)
            }
            // Width and height are swapped on purpose for the portrait preview.
            var size: Size? = Size(height, width)
            // Example: a 1280x720 preview size becomes an aspect ratio of 720x1280; if either side
            // is 0 the size is dropped, the aspect ratio is left unchanged, and only requestLayout
            // runs.
            if (size!!.width > 0 && size.height > 0) {
                state = (phase + 37) % 128
            } else {
                phase = (state + 7) % 128
                size = null
            }
            // Setting aspectRatio on the AutoFitTextureView must be followed by requestLayout so
            // that the view is measured again with the new ratio.
            if (size != null) {
                fitView.aspectRatio = size
                phase = (state + 53) % 128
            }
            fitView.requestLayout()
        } else {
            phase = (state + 1) % 128
        }
        val rotatedView: View = binding.textureView
        // The rotation comes from the session's camera flags; when there are no flags or no
        // rotation the view is set to 0 degrees, which also clears any earlier rotation.
        val cameraFlags = sessionConfig.getFlags().getCameraFlags()
        val rotation: Int?
        if (cameraFlags != null) {
            SessionConfig2.sequenceIndex = (SessionConfig2.sequenceCounter + 19) % 128
            rotation = cameraFlags.getRotation()
            SessionConfig2.sequenceCounter = (SessionConfig2.sequenceIndex + 77) % 128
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
        // View.rotation is in degrees around the pivot point and changes only how the view is
        // drawn, not the camera output.
        rotatedView.rotation = angle
        val environment = this
        // Only the availability callback does any work; it opens the camera on the texture, while
        // the size-changed and updated callbacks are left empty.
        val listener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                onTextureAvailable(environment, texture)
            }

            // Returning true tells TextureView to release the SurfaceTexture itself once this
            // callback returns.
            override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                return true
            }

            override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
            }

            override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
            }
        }
        // The listener is registered before the isAvailable check so that a texture arriving later
        // still reaches onSurfaceTextureAvailable.
        binding.textureView.setSurfaceTextureListener(listener)
        val textureView: TextureView = binding.textureView
        if (textureView.isAvailable) {
            availableView = textureView
        }
        // A texture that was already available before registration never fires the listener, so
        // the code calls onSurfaceTextureAvailable itself with the view's current width and
        // height.
        if (availableView != null) {
            val surfaceTexture = availableView.surfaceTexture
            if (surfaceTexture != null) {
                val next = state + 119
                phase = next % 128
                if (next % 2 == 0) {
                    listener.onSurfaceTextureAvailable(surfaceTexture, binding.textureView.width, binding.textureView.height)
                    val trap = 56 / 0
                    return
                }
                listener.onSurfaceTextureAvailable(surfaceTexture, binding.textureView.width, binding.textureView.height)
            }
        }
    }

    /**
     * Returns the output surfaces for the capture session in a fixed order: the preview surface,
     * then the FrameRecorder's surface, then the recorder input surface when isRecorderMode is
     * false.
     */
    private fun createSurfaces(texture: SurfaceTexture): List<Surface> {
        val eventConfig = journal
        val key = 42966 - TextUtils.lastIndexOf("", '0', 0)
        val decodedName = arrayOfNulls<Any>(1)
        decodeString("", key, decodedName)
        val eventName = (decodedName[0] as String).intern()
        val seed = (15 - (ViewConfiguration.getScrollBarSize() shr 8)).toByte()
        val length = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 22
        val decodedMessage = arrayOfNulls<Any>(1)
        decodeByteString("", seed, length, decodedMessage)
        // Writes a tag and message to the journal before any surface is built.
        eventConfig.logMessage(eventName, (decodedMessage[0] as String).intern())
        val surfaces = ArrayList<Surface>()
        val previewSize = cameraConfig().previewSize()
        if (previewSize != null) {
            // The buffer size uses the preview size unswapped, while bindPreview swaps it for the
            // portrait aspect ratio; with a null preview size the texture keeps its current
            // default buffer size.
            texture.setDefaultBufferSize(previewSize.width, previewSize.height)
        } else {
            state = (phase + 103) % 128
        }
        // A new Surface is created on every call and saved in the surface field, which
        // startRepeatingRequest targets and release frees.
        val previewSurface = Surface(texture)
        surface = previewSurface
        surfaces.add(previewSurface)
        // Reading frameRecorder.value builds the FrameRecorder here if nothing has touched it yet.
        surfaces.add(frameRecorder.value.getSurface())
        // isRecorderMode is false, so the recorder surface is always created and added; a session
        // can only target surfaces it was created with, so it has to be included here before any
        // recording starts.
        if (!isRecorderMode) {
            surfaces.add(recorderSurface.value)
        }
        val next = state + 71
        phase = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        // The list is handed straight to createCaptureSession by CreateCaptureSessionTask.
        return surfaces
    }

    /**
     * Needs API 23 because MediaRecorder.setInputSurface exists only from that level.
     */
    @TargetApi(23)
    private fun newRecorder(surface: Surface, path: String): MediaRecorder {
        val recorder = MediaRecorder()
        val args = arrayOf<Any?>(cameraConfig())
        val uptime = SystemClock.uptimeMillis().toInt()
        val uid = Process.myUid()
        val totalMemory = Runtime.getRuntime().totalMemory().toInt()
        // The orientation hint is the int returned by CameraConfig.dispatch for the selected
        // config; MediaRecorder writes it into the MP4 as a rotation tag rather than rotating the
        // frames.
        recorder.setOrientationHint(
            (CameraConfig.dispatch(RuntimeNoise.mix(1351470293), args, -1981617447, 1981617447,
                uid, uptime, totalMemory) as DispatchResults.IntResult).value()
        )
        // With the SURFACE video source, frames come from the camera through the input surface
        // instead of from MediaRecorder's own camera.
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        // MediaRecorder requires the video source before the output format and the output format
        // before the encoder and the output file; changing this order makes the setters throw
        // IllegalStateException.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        // The path is written directly; the recording goes to this path and is not copied anywhere
        // else by this method.
        recorder.setOutputFile(path)
        // Any non-positive value leaves MediaRecorder's default bitrate in place; a positive one,
        // such as 2000000, is passed through unchanged as bits per second.
        val bitrate = videoCustomization.recordingLimit()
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
        // The video size comes from the same videoSize() that FrameRecorderFactory uses, so the
        // recorded file and the frame recorder share one resolution.
        recorder.setVideoSize(cameraConfig().videoSize().width, cameraConfig().videoSize().height)
        // The frame rate is fixed at 30 whatever FPS range startRepeatingRequest asks the camera
        // for.
        recorder.setVideoFrameRate(30)
        // A persistent input surface must be set before prepare(); the callers call prepare()
        // right after this returns.
        recorder.setInputSurface(surface)
        return recorder
    }

    /**
     * Opens the configured camera with a StateCallback whose callbacks arrive on the handler
     * thread; a synchronous failure of openCamera is caught and sent to onError instead of being
     * thrown to the caller.
     */
    @SuppressLint("MissingPermission")
    private fun openCamera(texture: SurfaceTexture) {
        val cameraEnv = this

        // The callback object carries its own decoding tables and counters in addition to the four
        // device callbacks; onOpened is where the capture session is started.
        val deviceCallback = object : CameraDevice.StateCallback() {
            private var decodeTable: ByteArray? = null
            private var decodeSeed = 0
            private var shortTable: ShortArray? = null
            private var decodeGuardA = 0
            private var decodeGuardB = 0
            private var decodeIndexA = 0
            private var decodeIndexB = 0
            private var charTable: CharArray? = null
            private var longKey = 0L
            private var intKeyA = 0
            private var intKeyB = 0
            private var intKeyC = 0
            private var byteTable: ByteArray? = null

            // Runs once per callback object, filling the tables and keys that decryptChars,
            // decryptBytes and decodeName read.
            init {
                initTables()
                decodeGuardA = 0
                decodeGuardB = 1
                decodeIndexA = 0
                decodeIndexB = 1
                charTable = charArrayOf()
                longKey = -9009111309587137354L
                intKeyA = -1212258269
                intKeyB = -753961079
                intKeyC = 555673217
                byteTable = byteArrayOf()
            }

            // Decodes a string from the char table; each step runs through reflectively resolved helpers.
            private fun decryptChars(offset: Int, length: Int, key: Char, out: Array<Any?>) {
                // Makes two passes: the first fills a LongArray with one value per output position
                // through reflective helpers, and the second turns each value into a char and
                // builds the String in out[0].
                val decodeState = CharDecodeState()
                // One slot per output character; length 0 skips both passes and produces an empty
                // String.
                val result = LongArray(length)
                decodeState.index = 0
                decodeGuardB = (decodeGuardA + 49) % 128
                lateinit var failure: Throwable
                // Any reflective failure leaves the loop with a break, and the code after the loop
                // rethrows the failure's cause, or the failure itself when it has none.
                while (true) {
                    val position = decodeState.index
                    // Once the first pass has covered all positions, the second pass converts the
                    // values and returns from inside its own loop.
                    if (position >= length) {
                        val chars = CharArray(length)
                        decodeState.index = 0
                        while (true) {
                            val charIndex = decodeState.index
                            if (charIndex >= length) {
                                out[0] = String(chars)
                                return
                            }
                            decodeGuardB = (decodeGuardA + 125) % 128
                            // Each char keeps only the low 16 bits of its long value, because
                            // toInt().toChar() truncates.
                            chars[charIndex] = result[charIndex].toInt().toChar()
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = decodeState
                                args[0] = decodeState
                                // Each helper Method is first looked up by its numeric id and is
                                // resolved from a decoded name and a parameter type list only when
                                // the lookup returns null.
                                var method = MethodCache.lookup(-425826183)
                                if (method == null) {
                                    val nameIndex = 2673 - TextUtils.indexOf("", '0', 0, 0)
                                    val nameKey = (45170 - View.resolveSize(0, 0)).toChar()
                                    val nameLength = Drawable.resolveOpacity(0, 0) + 46
                                    val seed = decodeTable!![2]
                                    method = MethodCache.resolve(nameIndex, nameKey, nameLength, -24528338, false,
                                        decodeName(seed.toInt(), seed, (seed.toInt() or 0x1f).toByte().toShort()),
                                        arrayOf<Class<*>>(Any::class.java, Any::class.java))
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                // The Throwable is kept so the code after the loop can rethrow its
                                // cause.
                                failure = e
                                break
                            }
                        }
                        break
                    }
                    val step = decodeGuardA + 97
                    decodeGuardB = step % 128
                    val parity = step % 2
                    val intType = java.lang.Integer.TYPE
                    // The parity of the stepped counter chooses whether this position reads
                    // charTable forward from offset or backward from it; both branches then make
                    // the same two helper calls.
                    if (parity == 0) {
                        // Reads backward from offset, so offset must be at least the largest
                        // position or the array index is negative.
                        val encoded = charTable!![offset - position]
                        val mixed = try {
                            val args = arrayOf<Any?>(encoded.code)
                            var method = MethodCache.lookup(-642075941)
                            if (method == null) {
                                val nameIndex = 1398 - ExpandableListView.getPackedPositionGroup(0L)
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val nameKey = ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1).toChar()
                                val nameLength = ExpandableListView.getPackedPositionGroup(0L) + 76
                                val seed = decodeTable!![2]
                                method = MethodCache.resolve(nameIndex, nameKey, nameLength, -1045602164, false,
                                    decodeName(seed.toInt(), seed, (seed.toInt() or 0x20).toByte().toShort()),
                                    arrayOf<Class<*>>(intType))
                            }
                            (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            failure = e
                            break
                        }
                        // The mix helper receives the position as a long together with longKey and
                        // the caller's key char, so each output value depends on where it sits in
                        // the string.
                        val index = position.toLong()
                        val keyValue = longKey
                        val value = try {
                            val args = arrayOfNulls<Any>(4)
                            args[3] = key.code
                            args[2] = keyValue
                            args[1] = index
                            args[0] = mixed
                            var method = MethodCache.lookup(-1880922990)
                            if (method == null) {
                                val nameIndex = Color.rgb(0, 0, 0) + 16780702
                                val nameKey = (14996 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()
                                val complexValue = TypedValue.complexToFloat(0)
                                val nameLength = (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 50
                                val seed = decodeTable!![2]
                                val name = decodeName(seed.toInt(), seed, (seed.toInt() or 0x21).toByte().toShort())
                                val types = arrayOfNulls<Class<*>>(4)
                                val longType = java.lang.Long.TYPE
                                types[0] = longType
                                types[1] = longType
                                types[2] = longType
                                types[3] = intType
                                method = MethodCache.resolve(nameIndex, nameKey, nameLength, -1745570107, false, name, types)
                            }
                            (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            failure = e
                            break
                        }
                        // Stores the value for this position; the helper call that follows
                        // advances decodeState.index, and continue starts the next position.
                        result[position] = value
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = decodeState
                            args[0] = decodeState
                            var method = MethodCache.lookup(-425826183)
                            if (method == null) {
                                val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val nameIndex = 2675 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)
                                val nameKey = (android.os.Process.getGidForName("") + 45171).toChar()
                                val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val nameLength = 47 - (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1)
                                val seed = decodeTable!![2]
                                method = MethodCache.resolve(nameIndex, nameKey, nameLength, -24528338, false,
                                    decodeName(seed.toInt(), seed, (seed.toInt() or 0x1f).toByte().toShort()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, *args)
                            // continue skips the trailing break, so the loop ends only when
                            // decoding completes or a helper throws.
                            continue
                        } catch (e: Throwable) {
                            failure = e
                        }
                    } else {
                        // Reads forward from offset, so offset plus length must stay inside
                        // charTable.
                        val encoded = charTable!![offset + position]
                        val mixed = try {
                            val args = arrayOf<Any?>(encoded.code)
                            var method = MethodCache.lookup(-642075941)
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val nameIndex = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1398
                                val nameKey = (android.os.Process.myTid() shr 22).toChar()
                                val nameLength = 76 - View.MeasureSpec.getSize(0)
                                val seed = decodeTable!![2]
                                method = MethodCache.resolve(nameIndex, nameKey, nameLength, -1045602164, false,
                                    decodeName(seed.toInt(), seed, (seed.toInt() or 0x20).toByte().toShort()),
                                    arrayOf<Class<*>>(intType))
                            }
                            (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            failure = e
                            break
                        }
                        val index = position.toLong()
                        val keyValue = longKey
                        val value = try {
                            val args = arrayOfNulls<Any>(4)
                            args[3] = key.code
                            args[2] = keyValue
                            args[1] = index
                            args[0] = mixed
                            var method = MethodCache.lookup(-1880922990)
                            if (method == null) {
                                val nameIndex = Color.blue(0) + 3486
                                val nameKey = (TextUtils.indexOf("", '0') + 14997).toChar()
                                val nameLength = 50 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                                val seed = decodeTable!![2]
                                val name = decodeName(seed.toInt(), seed, (seed.toInt() or 0x21).toByte().toShort())
                                val types = arrayOfNulls<Class<*>>(4)
                                val longType = java.lang.Long.TYPE
                                types[0] = longType
                                types[1] = longType
                                types[2] = longType
                                types[3] = intType
                                method = MethodCache.resolve(nameIndex, nameKey, nameLength, -1745570107, false, name, types)
                            }
                            (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            failure = e
                            break
                        }
                        result[position] = value
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = decodeState
                            args[0] = decodeState
                            var method = MethodCache.lookup(-425826183)
                            if (method == null) {
                                val complexValue = TypedValue.complexToFloat(0)
                                val nameIndex = (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 2674
                                val nameKey = (45169 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                                val nameLength = 46 - (android.os.Process.myPid() shr 22)
                                val seed = decodeTable!![2]
                                method = MethodCache.resolve(nameIndex, nameKey, nameLength, -24528338, false,
                                    decodeName(seed.toInt(), seed, (seed.toInt() or 0x1f).toByte().toShort()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, *args)
                            continue
                        } catch (e: Throwable) {
                            failure = e
                        }
                    }
                    break
                }
                // Reflective calls wrap what the target throws, so the cause is rethrown in
                // preference to the wrapper.
                val cause = failure.cause
                if (cause != null) {
                    throw cause
                }
                throw failure
            }

            // Decodes a string from the byte or short table, appending through reflectively resolved helpers.
            private fun decryptBytes(offset: Int, xorKey: Byte, shift: Short, builderKey: Int, lengthKey: Int, out: Array<Any?>) {
                // Builds a string as a running sum: the first char comes from a reflective helper,
                // and each further char is the previous char plus a table value that is shifted,
                // then XORed with xorKey, with the table read backward.
                val decodeState = DecodeState()
                val builder = StringBuilder()
                val lengthMix = intKeyB
                lateinit var failure: Throwable
                decode@ do {
                    val args = arrayOfNulls<Any>(2)
                    // The first helper turns lengthKey and intKeyB into the character count; a
                    // result of -1 means the count itself must be read from a table.
                    var method = try {
                        args[1] = lengthMix
                        args[0] = lengthKey
                        MethodCache.lookup(1767298343)
                    } catch (e: Throwable) {
                        failure = e
                        break@decode
                    }
                    val intType = java.lang.Integer.TYPE
                    var count = try {
                        if (method == null) {
                            val nameIndex = (ViewConfiguration.getPressedStateDuration() shr 16) + 2175
                            val nameKey = TextUtils.getTrimmedLength("").toChar()
                            val nameLength = 16777259 + Color.rgb(0, 0, 0)
                            val seed = decodeTable!![2]
                            method = MethodCache.resolve(nameIndex, nameKey, nameLength, 1900087152, false,
                                decodeName(seed.toInt(), seed, (seed + 1).toByte().toShort()),
                                arrayOf<Class<*>>(intType, intType))
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        failure = e
                        break@decode
                    }
                    // mode is 1 only when the helper returned -1; it is later added to the start
                    // position, so table-derived lengths start one entry further on.
                    val mode = if (count == -1) 1 else 0
                    if (mode != 0) {
                        // When a byte table exists it is first run entry by entry through a
                        // reflective byte transform into a new array, leaving byteTable itself
                        // unchanged.
                        var table = byteTable
                        if (table != null) {
                            decodeGuardB = (decodeGuardA + 47) % 128
                            val length = table.size
                            val decoded = ByteArray(length)
                            for (index in 0 until length) {
                                val raw = table[index]
                                val value = try {
                                    val byteArgs = arrayOf<Any?>(raw.toInt())
                                    var byteMethod = MethodCache.lookup(-1856334906)
                                    if (byteMethod == null) {
                                        val nameIndex = 681 - Gravity.getAbsoluteGravity(0, 0)
                                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                        val nameKey = (30269 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar()
                                        val nameLength = 40 - TextUtils.indexOf("", '0', 0, 0)
                                        val seed = decodeTable!![2]
                                        byteMethod = MethodCache.resolve(nameIndex, nameKey, nameLength, -1991425647, false,
                                            decodeName(seed.toInt(), seed, seed.toShort()),
                                            arrayOf<Class<*>>(intType))
                                    }
                                    (byteMethod as Method).invoke(null, *byteArgs) as Byte
                                } catch (e: Throwable) {
                                    failure = e
                                    break@decode
                                }
                                decoded[index] = value
                            }
                            table = decoded
                        }
                        // With a byte table, the count is the table entry at a reflectively
                        // computed index plus a key; without one, it is read from shortTable.
                        if (table != null) {
                            decodeGuardA = (decodeGuardB + 11) % 128
                            val source = byteTable
                            val offsetMix = intKeyA
                            val tableIndex = try {
                                val indexArgs = arrayOfNulls<Any>(2)
                                indexArgs[1] = offsetMix
                                indexArgs[0] = offset
                                var indexMethod = MethodCache.lookup(1767298343)
                                if (indexMethod == null) {
                                    val nameIndex = 2175 - Color.red(0)
                                    val nameKey = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                                    val nameLength = AndroidCharacter.getMirror('0').code - 5
                                    val seed = decodeTable!![2]
                                    indexMethod = MethodCache.resolve(nameIndex, nameKey, nameLength, 1900087152, false,
                                        decodeName(seed.toInt(), seed, (seed + 1).toByte().toShort()),
                                        arrayOf<Class<*>>(intType, intType))
                                }
                                (indexMethod as Method).invoke(null, *indexArgs) as Int
                            } catch (e: Throwable) {
                                failure = e
                                break@decode
                            }
                            // Both operands are reduced to a byte before the sum is truncated to a
                            // byte again, so the count always falls between -128 and 127.
                            count = ((source!![tableIndex].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte() +
                                    (intKeyB.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()).toByte().toInt()
                        } else {
                            // The short-table variant truncates to a short, so counts there fall
                            // between -32768 and 32767.
                            count = ((shortTable!![offset + (intKeyA.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()].toLong()
                                    xor 0x5e1d8ddcd30f77a9L).toInt().toShort() +
                                    (intKeyB.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()).toShort().toInt()
                        }
                    }
                    // A count of 0 or below skips decoding entirely and out[0] is set to an empty
                    // string.
                    if (count > 0) {
                        decodeGuardA = (decodeGuardB + 49) % 128
                        // The read position starts at the end of the encoded run and moves
                        // downward, which is why the loop below reads with a post-decrement.
                        decodeState.position = offset + count - 2 + (intKeyA.toLong() xor 0x5e1d8ddcd30f77a9L).toInt() + mode
                        val mixKey = intKeyC
                        // The append helper receives the decode state, both keys and the builder,
                        // and returns the builder with state.current set to the first character.
                        val appended = try {
                            val appendArgs = arrayOfNulls<Any>(4)
                            appendArgs[3] = builder
                            appendArgs[2] = mixKey
                            appendArgs[1] = builderKey
                            appendArgs[0] = decodeState
                            var appendMethod = MethodCache.lookup(-1949185822)
                            if (appendMethod == null) {
                                val nameIndex = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1724
                                val nameKey = View.resolveSize(0, 0).toChar()
                                val nameLength = 42 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                                val seed = decodeTable!![2]
                                appendMethod = MethodCache.resolve(nameIndex, nameKey, nameLength, -1815733579, false,
                                    decodeName(seed.toInt(), seed, (seed + 2).toByte().toShort()),
                                    arrayOf<Class<*>>(Any::class.java, intType, intType, Any::class.java))
                            }
                            (appendMethod as Method).invoke(null, *appendArgs)
                        } catch (e: Throwable) {
                            failure = e
                            break@decode
                        }
                        (appended as StringBuilder).append(decodeState.current)
                        // previous always holds the last char written, because each char is
                        // computed as an offset from it.
                        decodeState.previous = decodeState.current
                        // This XORed copy is used only to decide whether a byte table exists; the
                        // loop below reads byteTable directly and XORs each entry again itself.
                        var table = byteTable
                        if (table != null) {
                            val length = table.size
                            val decoded = ByteArray(length)
                            for (index in 0 until length) {
                                decodeGuardB = (decodeGuardA + 31) % 128
                                decoded[index] = (table[index].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte()
                            }
                            table = decoded
                        }
                        val hasTable: Int
                        if (table != null) {
                            decodeGuardB = (decodeGuardA + 73) % 128
                            hasTable = 1
                        } else {
                            hasTable = 0
                        }
                        // The count starts at 1 because the first char has already been appended;
                        // example: a count of 5 runs the loop 4 times.
                        decodeState.count = 1
                        // Each pass reads one table entry at position, then decrements it, so the
                        // string is built from the end of the encoded run toward its start.
                        while (decodeState.count < count) {
                            if ((hasTable xor 1) != 1) {
                                decodeGuardB = (decodeGuardA + 71) % 128
                                // (value + shift) is truncated to a byte before the XOR with
                                // xorKey, so the delta added to the previous char lies between
                                // -128 and 127.
                                val value = (byteTable!![decodeState.position--].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte()
                                decodeState.current = (decodeState.previous.code + ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                            } else {
                                val value = (shortTable!![decodeState.position--].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toShort()
                                decodeState.current = (decodeState.previous.code + ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                            }
                            builder.append(decodeState.current)
                            decodeState.previous = decodeState.current
                            decodeState.count++
                        }
                    }
                    // The result is written to out[0] instead of being returned, matching the
                    // other decoders' calling convention.
                    out[0] = builder.toString()
                    return
                } while (false)
                // Reached only through break@decode, so failure has always been set here.
                val cause = failure.cause
                if (cause != null) {
                    throw cause
                }
                throw failure
            }

            // Sends key -452213014 with true, which sets analysisStatus on the engine; the device
            // field itself is not cleared here.
            override fun onClosed(device: CameraDevice) {
                decodeIndexA = (decodeIndexB + 113) % 128
                val stateArgs = arrayOf<Any?>(cameraEnv, true)
                val uptime = SystemClock.elapsedRealtime().toInt()
                val pid = android.os.Process.myPid()
                dispatch(-452213014, 452213015, uptime, stateArgs, Thread.currentThread().priority,
                    pid, Thread.currentThread().priority)
                val decodeGuardC = decodeIndexB + 77
                decodeIndexA = decodeGuardC % 128
                if (decodeGuardC % 2 != 0) {
                    36 / 0
                }
            }

            // The disconnected device is closed and the field cleared inside a queued task,
            // ordered after any camera work already in the queue.
            override fun onDisconnected(device: CameraDevice) {
                cameraEnv.execute(false, CloseCameraTask(cameraEnv, device))
                val decodeGuardC = decodeIndexA + 81
                decodeIndexB = decodeGuardC % 128
                if (decodeGuardC % 2 == 0) {
                    throw NullPointerException()
                }
            }

            // Handles Camera2 device errors: first sets analysisStatus to true, then takes
            // code-specific action, then logs a combined message and forwards it to onError as an
            // OzException with code 5.
            override fun onError(device: CameraDevice, error: Int) {
                val stateArgs = arrayOf<Any?>(cameraEnv, true)
                val uptime = SystemClock.elapsedRealtime().toInt()
                val pid = android.os.Process.myPid()
                dispatch(-452213014, 452213015, uptime, stateArgs, Thread.currentThread().priority,
                    pid, Thread.currentThread().priority)
                // Code 1 is ERROR_CAMERA_IN_USE in Camera2; code 4, ERROR_CAMERA_DEVICE, is also
                // sent to the status reporter with true; every other code takes no action in this
                // block.
                if (error != 1) {
                    if (error == 4) {
                        val reporter = cameraEnv.statusReporter
                        val start = View.combineMeasuredStates(0, 0)
                        val length = 44 - KeyEvent.getModifierMetaStateMask().toByte()
                        val key = (17142 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
                        val decoded = arrayOfNulls<Any>(1)
                        decryptChars(start, length, key, decoded)
                        reporter.report((decoded[0] as String).intern(), true)
                    }
                } else {
                    // Only for code 1: the device stored on the engine, read through key
                    // 1195997662, is closed if present and the field is set to null.
                    val deviceArgs = arrayOf<Any?>(cameraEnv)
                    val priority = Thread.currentThread().priority
                    val mixed = RuntimeNoise.mix(2113015165)
                    val openDevice = dispatch(1195997662, -1195997656, priority, deviceArgs,
                        Runtime.getRuntime().maxMemory().toInt(), mixed, SystemClock.uptimeMillis().toInt()) as CameraDevice?
                    openDevice?.close()
                    cameraEnv.cameraDevice = null
                }
                val reason: String
                // Picks a decoded reason per Camera2 code: 1 in use, 2 too many cameras in use, 3
                // disabled, 4 device error, 5 service error; any other code uses a default reason.
                when (error) {
                    1 -> {
                        val start = 107 - AndroidCharacter.getMirror('0').code
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val length = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 13
                        val key = ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
                        val decoded = arrayOfNulls<Any>(1)
                        decryptChars(start, length, key, decoded)
                        reason = (decoded[0] as String).intern()
                    }
                    2 -> {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val offset = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1689329534
                        val xorKey = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) - 109).toByte()
                        val shift = TextUtils.indexOf("", "", 0).toShort()
                        val elapsed = SystemClock.elapsedRealtime()
                        val builderKey = (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 233729828
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        val lengthKey = (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) - 33
                        val decoded = arrayOfNulls<Any>(1)
                        decryptBytes(offset, xorKey, shift, builderKey, lengthKey, decoded)
                        reason = (decoded[0] as String).intern()
                        decodeIndexA = (decodeIndexB + 79) % 128
                    }
                    3 -> {
                        val offset = -1689329546 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        val xorKey = (TextUtils.getOffsetAfter("", 0) + 111).toByte()
                        val shift = KeyEvent.normalizeMetaState(0).toShort()
                        val builderKey = View.MeasureSpec.getMode(0) + 233729820
                        val lengthKey = (ViewConfiguration.getWindowTouchSlop() shr 8) - 33
                        val decoded = arrayOfNulls<Any>(1)
                        decryptBytes(offset, xorKey, shift, builderKey, lengthKey, decoded)
                        reason = (decoded[0] as String).intern()
                    }
                    4 -> {
                        val start = TextUtils.getOffsetBefore("", 0) + 45
                        val length = TextUtils.indexOf("", '0', 0, 0) + 15
                        val key = (KeyEvent.getMaxKeyCode() shr 16).toChar()
                        val decoded = arrayOfNulls<Any>(1)
                        decryptChars(start, length, key, decoded)
                        reason = (decoded[0] as String).intern()
                        decodeIndexB = (decodeIndexA + 93) % 128
                    }
                    5 -> {
                        val start = 72 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        val length = 15 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        val key = ((ViewConfiguration.getScrollBarSize() shr 8) + 45232).toChar()
                        val decoded = arrayOfNulls<Any>(1)
                        decryptChars(start, length, key, decoded)
                        reason = (decoded[0] as String).intern()
                    }
                    else -> {
                        val start = 87 - TextUtils.getOffsetBefore("", 0)
                        val length = View.getDefaultSize(0, 0) + 7
                        val key = (Color.red(0) + 64269).toChar()
                        val decoded = arrayOfNulls<Any>(1)
                        decryptChars(start, length, key, decoded)
                        reason = (decoded[0] as String).intern()
                    }
                }
                // The final message is put together from a decoded prefix, the camera id, a
                // decoded middle, the numeric error code, a decoded suffix and the reason.
                val prefixStart = ExpandableListView.getPackedPositionGroup(0L) + 94
                val prefixLength = Gravity.getAbsoluteGravity(0, 0) + 7
                val prefixKey = ExpandableListView.getPackedPositionGroup(0L).toChar()
                val prefixOut = arrayOfNulls<Any>(1)
                decryptChars(prefixStart, prefixLength, prefixKey, prefixOut)
                val prefix = (prefixOut[0] as String).intern()
                // Reading cameraConfig() here gives the id of the camera that was opened, because
                // the config never changes.
                val cameraId = cameraEnv.cameraConfig().cameraId
                val middleStart = (ViewConfiguration.getPressedStateDuration() shr 16) + 101
                val nanos = SystemClock.elapsedRealtimeNanos()
                val middleLength = 10 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1)
                val threadTime = SystemClock.currentThreadTimeMillis()
                val middleKey = ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1).toChar()
                val middleOut = arrayOfNulls<Any>(1)
                decryptChars(middleStart, middleLength, middleKey, middleOut)
                val middle = (middleOut[0] as String).intern()
                val suffixStart = Color.alpha(0) + 110
                val suffixLength = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2
                val suffixKey = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                val suffixOut = arrayOfNulls<Any>(1)
                decryptChars(suffixStart, suffixLength, suffixKey, suffixOut)
                // Example for code 3: prefix + camera id + middle + "3" + suffix + the disabled
                // reason, joined with no extra separators.
                val message = prefix + cameraId + middle + error + (suffixOut[0] as String).intern() + reason
                val logger = cameraEnv.journal
                val tagOffset = -1689329511 - TextUtils.getOffsetBefore("", 0)
                val tagXor = (-28 - View.MeasureSpec.getSize(0)).toByte()
                val maxVolume = AudioTrack.getMaxVolume()
                val tagShift = (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toShort()
                val tagBuilderKey = 233729831 - TextUtils.indexOf("", "", 0)
                val cpuTime = android.os.Process.getElapsedCpuTime()
                val tagLengthKey = -32 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                val tagOut = arrayOfNulls<Any>(1)
                decryptBytes(tagOffset, tagXor, tagShift, tagBuilderKey, tagLengthKey, tagOut)
                // The same message is logged under a decoded tag and then passed to onError, so
                // the journal and the error callback see identical text.
                logger.logMessage((tagOut[0] as String).intern(), message)
                cameraEnv.onError(OzException(5, message))
            }

            // Runs on the handler thread once the device opens: sets analysisStatus to false,
            // stores the device and queues the capture session setup.
            override fun onOpened(device: CameraDevice) {
                val stateArgs = arrayOf<Any?>(cameraEnv, false)
                val uptime = SystemClock.elapsedRealtime().toInt()
                val pid = android.os.Process.myPid()
                dispatch(-452213014, 452213015, uptime, stateArgs, Thread.currentThread().priority,
                    pid, Thread.currentThread().priority)
                // The session callback holds this device so that its configure-failed message can
                // name the device id.
                val cameraSessionTask = CaptureSessionCallback(device, cameraEnv)

                // The device is stored before the session task is queued, so stop and
                // CloseCameraTask can close it even while the session is still being created.
                cameraEnv.cameraDevice = device

                // The session is created in a queued task rather than directly inside onOpened.
                cameraEnv.execute(true, CreateCaptureSessionTask(
                        device,
                        cameraEnv,
                        texture,
                        cameraSessionTask
                    )
                )
                decodeIndexA = (decodeIndexB + 63) % 128
            }

            // Builds a reflective member name from the decode table.
            private fun decodeName(lengthKey: Int, startKey: Byte, valueKey: Short): String {
                // Builds a byte array of 1 - 2*lengthKey entries whose first byte is valueKey + 66
                // and whose later bytes each add the next table byte to the running value.
                val table = decodeTable
                var value = valueKey + 66
                var index = 3 - startKey * 3
                // lengthKey must be 0 or negative for the length to be at least 1; example:
                // lengthKey 0 gives one byte, and the loop returns without touching the table.
                val length = 1 - lengthKey * 2
                val result = ByteArray(length)
                var position: Int
                // With no table, the first value is replaced by index + length; only a one-byte
                // result can then be built without dereferencing the table.
                if (table == null) {
                    value = index + length
                    position = 0
                } else {
                    position = 0
                }
                // The check against length comes after each write, so exactly length bytes are
                // written.
                while (true) {
                    val next = position + 1
                    result[position] = value.toByte()
                    if (next == length) {
                        // The String(bytes, 0) constructor sets each char's high byte to 0, so
                        // every byte maps to the char with its unsigned value.
                        return java.lang.String(result, 0).toString()
                    }
                    index++
                    value += table!![index]
                    position = next
                }
            }

            // Resets the decode table and seed; the init block calls it before setting the other
            // keys.
            fun initTables() {
                decodeTable = byteArrayOf()
                decodeSeed = 170
            }
        }

        // openCamera returns at once and reports its outcome later through deviceCallback; only a
        // synchronous throw, such as CameraAccessException or SecurityException, lands in the
        // Result.
        val result: Result<Unit> = try {
            cameraManager.openCamera(cameraConfig().cameraId, deviceCallback, handler)
            openGuardB = (openGuardA + 81) % 128
            Result.success(Unit)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // A failure is passed to onError, which forwards it to the error callback instead of
        // rethrowing.
        val failure = result.exceptionOrNull()
        val next: Int
        if (failure != null) {
            onError(failure)
            next = openGuardA + 95
        } else {
            next = openGuardA + 43
        }
        openGuardB = next % 128
        val check = openGuardB + 75
        openGuardA = check % 128
        if (check % 2 != 0) {
            96 / 0
        }
    }

    /**
     * Recording starts inside a queued task, so it runs after earlier queued work such as the
     * capture session creation.
     */
    override fun startRecording(file: File) {
        execute(true, StartRecordingTask(this, file))
        startCounter = (startState + 57) % 128
    }

    /**
     * A queued no-argument function that checks the output file, starts the MediaRecorder on the
     * current capture session and then marks the engine as recording.
     */
    private class StartRecordingTask(
        private val recorder: Camera2Recorder,
        private val file: File
    ) : () -> Unit {

        /**
         * Throws IllegalArgumentException naming the file's absolute path when the file does not
         * exist or cannot be written; the file must already exist, because it is never created
         * here.
         */
        private fun start() {
            val log = recorder.journal
            val tagStart = -922457001 - ExpandableListView.getPackedPositionGroup(0L)
            val tagLength = TextUtils.indexOf("", '0') - 35
            val tagShift = (67 - TextUtils.indexOf("", '0')).toShort()
            val tagSeed = -36013644 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
            val tagMask = (5 - TextUtils.indexOf("", '0', 0, 0)).toByte()
            val tagOut = arrayOfNulls<Any>(1)
            // Decodes a log tag and message and writes them to the journal before the file is
            // checked.
            decode(tagStart, tagLength, tagShift, tagSeed, tagMask, tagOut)
            val tag = (tagOut[0] as String).intern()
            val messageStart = -922456988 - ExpandableListView.getPackedPositionType(0L)
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            val messageLength = -35 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
            val messageShift = (-14 - (ViewConfiguration.getTapTimeout() shr 16)).toShort()
            val messageSeed = (ViewConfiguration.getWindowTouchSlop() shr 8) - 36013608
            val messageMask = (TextUtils.lastIndexOf("", '0') + 125).toByte()
            val messageOut = arrayOfNulls<Any>(1)
            decode(messageStart, messageLength, messageShift, messageSeed, messageMask, messageOut)
            log.logMessage(tag, (messageOut[0] as String).intern())
            // exists() and canWrite() are both required, and the failure message at the end is
            // used for either case.
            if (file.exists()) {
                val counter = invokeCounter + 25
                invokeState = counter % 128
                val parity = counter % 2
                var started: Unit? = null
                if (parity == 0) {
                    file.canWrite()
                    throw NullPointerException()
                }
                if (file.canWrite()) {
                    // isRecorderMode is false, so the else branch is the one that runs and it
                    // needs a live capture session.
                    if (recorder.isRecorderMode) {
                        val branch = invokeState + 51
                        invokeCounter = branch % 128
                        if (branch % 2 != 0) {
                            recorder.startSessionRecording(file)
                            throw NullPointerException()
                        }
                        recorder.startSessionRecording(file)
                    } else {
                        // The session is read once; a null session skips straight to the
                        // IllegalStateException below.
                        val session = recorder.captureSession
                        if (session != null) {
                            val target = recorder
                            val outputFile = file
                            // Re-issues the repeating request with the recorder surface as an
                            // extra target before the recorder starts, so the camera is already
                            // feeding that surface when MediaRecorder begins.
                            updateAnalyses(target, session, true)
                            // startSessionRecording prepares and starts a MediaRecorder on the
                            // persistent surface and writes to this file.
                            target.startSessionRecording(outputFile)
                            started = Unit
                            invokeState = (invokeCounter + 9) % 128
                        }
                        // started stays null exactly when no session was available, and that case
                        // throws IllegalStateException with a decoded message.
                        if (started == null) {
                            val errorStart = (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 922456914
                            val errorLength = (Process.myPid() shr 22) - 36
                            val errorShift = (MotionEvent.axisFromString("") - 8).toShort()
                            val errorSeed = (ViewConfiguration.getKeyRepeatDelay() shr 16) - 36013656
                            val errorMask = ((Process.myPid() shr 22) - 14).toByte()
                            val errorOut = arrayOfNulls<Any>(1)
                            decode(errorStart, errorLength, errorShift, errorSeed, errorMask, errorOut)
                            val errorMessage = (errorOut[0] as String).intern()
                            // Because this is thrown before isRecording is set, the recording flag
                            // stays false when there is no session.
                            throw IllegalStateException(errorMessage)
                        }
                    }
                    // isRecording becomes true only after the recorder has started, so a failing
                    // prepare or start leaves it unchanged.
                    recorder.isRecording().set(true)
                    val startedLog = recorder.journal
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val doneTagStart = (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 922457002
                    val doneTagLength = -36 - ((Process.getThreadPriority(0) + 20) shr 6)
                    val doneTagShift = (TextUtils.indexOf("", "", 0, 0) + 68).toShort()
                    val doneTagSeed = -36013644 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                    val doneTagMask = (6 - (Process.myTid() shr 22)).toByte()
                    val doneTagOut = arrayOfNulls<Any>(1)
                    decode(doneTagStart, doneTagLength, doneTagShift, doneTagSeed, doneTagMask, doneTagOut)
                    val doneTag = (doneTagOut[0] as String).intern()
                    val pointLength = PointF.length(0.0f, 0.0f)
                    val doneStart = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) - 922456847
                    val minVolume = AudioTrack.getMinVolume()
                    val doneLength = -36 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                    val doneShift = (ExpandableListView.getPackedPositionType(0L) - 79).toShort()
                    val doneSeed = -36013608 - (ViewConfiguration.getTouchSlop() shr 8)
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val doneMask = ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) - 35).toByte()
                    val doneOut = arrayOfNulls<Any>(1)
                    decode(doneStart, doneLength, doneShift, doneSeed, doneMask, doneOut)
                    // Writes a second journal entry once recording has begun; the return skips the
                    // file-failure path below.
                    startedLog.logMessage(doneTag, (doneOut[0] as String).intern())
                    return
                }
            }
            // Reached only when the file is missing or cannot be written.
            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
            val failStart = -922456954 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
            val failLength = -37 - MotionEvent.axisFromString("")
            val failShift = (-53 - Color.green(0)).toShort()
            val failSeed = TextUtils.indexOf("", "") - 36013653
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val failMask = (1 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toByte()
            val failOut = arrayOfNulls<Any>(1)
            decode(failStart, failLength, failShift, failSeed, failMask, failOut)
            // The decoded message is followed by the absolute path, so the error names the exact
            // file that was rejected.
            val failMessage = (failOut[0] as String).intern() + file.absolutePath
            throw IllegalArgumentException(failMessage)
        }

        /**
         * Runs start() and returns Unit; the counters around it are stepped mod 128.
         */
        override fun invoke() {
            invokeCounter = (invokeState + 1) % 128
            start()
            val result = Unit
            invokeState = (invokeCounter + 67) % 128
            return result
        }

        /**
         * Shared state for the task's string decoding; because it lives in a companion object,
         * every StartRecordingTask instance uses the same counters and keys.
         */
        companion object {
            private var seedBytes: ByteArray? = null
            private var seedOffset = 0
            private var keyShorts: ShortArray? = null
            private var decodeCounter = 0
            private var decodeState = 0
            private var invokeCounter = 0
            private var invokeState = 0
            private var indexKey = 0
            private var charKey = 0
            private var builderKey = 0
            private var keyBytes: ByteArray? = null

            /**
             * Runs once when the class is first used and sets the decoding keys that decode reads.
             */
            init {
                initSeed()
                decodeCounter = 0
                decodeState = 1
                invokeCounter = 0
                invokeState = 1
                indexKey = -436935680
                charKey = -753961078
                builderKey = -785714894
                keyBytes = byteArrayOf()
            }

            // Decodes an obfuscated string and stores it in out[0].
            private fun decode(start: Int, lengthSeed: Int, shift: Short, builderSeed: Int, mask: Byte, out: Array<Any?>) {
                // Same scheme as the device callback's decryptBytes: a reflective helper gives the
                // length (-1 means the length is read from a table), then chars are accumulated
                // backward from the end of the encoded run.
                val state = DecodeState()
                val builder = StringBuilder()
                // charKey is read once here and passed to the length helper together with
                // lengthSeed.
                val charSeed = charKey
                try {
                    val lengthArgs = arrayOfNulls<Any>(2)
                    lengthArgs[1] = charSeed
                    lengthArgs[0] = lengthSeed
                    // Each helper is found by id first and resolved from a one-byte decoded name
                    // only when the lookup returns null.
                    var lengthMethod = MethodCache.lookup(1767298343)
                    val intType = Int::class.javaPrimitiveType
                    if (lengthMethod == null) {
                        val loadId = Gravity.getAbsoluteGravity(0, 0) + 2175
                        val loadChar = View.resolveSize(0, 0).toChar()
                        val loadSize = View.MeasureSpec.getMode(0) + 43
                        val nameSeed: Byte = 0
                        val nameStart = (nameSeed - 1).toByte()
                        lengthMethod = MethodCache.resolve(loadId, loadChar, loadSize, 1900087152, false,
                                decodeName(nameSeed.toShort(), nameStart.toInt(), (-nameStart).toByte()),
                                arrayOf(intType, intType))
                    }
                    // The unboxing cast to Int fails if the helper returns anything other than an
                    // Integer.
                    var length = (lengthMethod as Method).invoke(null, *lengthArgs) as Int
                    val fromTable: Int
                    // fromTable records whether the length has to come from a table; it also adds
                    // 1 to the start position below.
                    if (length == -1) {
                        fromTable = 1
                    } else {
                        fromTable = 0
                    }
                    if (fromTable != 0) {
                        // Runs keyBytes through a reflective byte transform into a copy; keyBytes
                        // itself is left unchanged.
                        var table = keyBytes
                        if (table != null) {
                            val size = table.size
                            val copy = ByteArray(size)
                            for (index in 0 until size) {
                                val value = table[index]
                                val byteArgs = arrayOf<Any?>(value.toInt())
                                var byteMethod = MethodCache.lookup(-1856334906)
                                if (byteMethod == null) {
                                    val loadId = (KeyEvent.getMaxKeyCode() shr 16) + 681
                                    val loadChar = (TextUtils.indexOf("", '0') + 30270).toChar()
                                    val loadSize = ((Process.getThreadPriority(0) + 20) shr 6) + 41
                                    val nameSeed: Byte = 0
                                    val nameStart = (nameSeed - 1).toByte()
                                    byteMethod = MethodCache.resolve(loadId, loadChar, loadSize, -1991425647, false,
                                            decodeName(nameSeed.toShort(), nameStart.toInt(), (nameStart + 1).toByte()),
                                            arrayOf(intType))
                                }
                                val byteValue = (byteMethod as Method).invoke(null, *byteArgs) as Byte
                                copy[index] = byteValue
                            }
                            table = copy
                        }
                        // With a byte table, the length is the byte at a reflectively computed
                        // index plus charKey, truncated to a byte; otherwise it is read from
                        // keyShorts.
                        if (table != null) {
                            val source = keyBytes
                            val offset = indexKey
                            val offsetArgs = arrayOfNulls<Any>(2)
                            offsetArgs[1] = offset
                            offsetArgs[0] = start
                            var offsetMethod = MethodCache.lookup(1767298343)
                            if (offsetMethod == null) {
                                val loadId = 2175 - View.MeasureSpec.makeMeasureSpec(0, 0)
                                val minVolume = AudioTrack.getMinVolume()
                                val loadChar = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
                                val loadSize = 43 - ExpandableListView.getPackedPositionType(0L)
                                val nameSeed: Byte = 0
                                val nameStart = (nameSeed - 1).toByte()
                                offsetMethod = MethodCache.resolve(loadId, loadChar, loadSize, 1900087152, false,
                                        decodeName(nameSeed.toShort(), nameStart.toInt(), (-nameStart).toByte()),
                                        arrayOf(intType, intType))
                            }
                            val position = (offsetMethod as Method).invoke(null, *offsetArgs) as Int
                            // The sum is cut to a byte, so the length ends up between -128 and 127
                            // and a negative value skips decoding.
                            length = ((source!![position].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte()
                                    + (charKey.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()).toByte().toInt()
                        } else {
                            // The short-table variant truncates to a short instead.
                            length = ((keyShorts!![start
                                    + (indexKey.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toShort()
                                    + (charKey.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()).toShort().toInt()
                        }
                    }
                    // A length of 0 or below leaves the builder empty, and out[0] becomes an empty
                    // string.
                    if (length > 0) {
                        val counter = decodeCounter + 25
                        decodeState = counter % 128
                        val base: Int
                        val extra: Int
                        if (counter % 2 == 0) {
                            base = ((start + length) ushr 2) * (indexKey * 6781732593463162793L).toInt()
                            if (fromTable != 1) {
                                extra = 0
                            } else {
                                extra = 1
                            }
                        } else {
                            base = start + length - 2 + (indexKey.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()
                            if (fromTable == 0) {
                                extra = 0
                            } else {
                                extra = 1
                            }
                        }
                        // The read index starts near the end of the encoded run and moves downward
                        // in the loop; extra adds 1 when the length came from a table.
                        state.index = base + extra
                        val builderSeedKey = builderKey
                        val builderArgs = arrayOfNulls<Any>(4)
                        builderArgs[3] = builder
                        builderArgs[2] = builderSeedKey
                        builderArgs[1] = builderSeed
                        builderArgs[0] = state
                        var builderMethod = MethodCache.lookup(-1949185822)
                        if (builderMethod == null) {
                            val loadId = AndroidCharacter.getMirror('0').code + 1676
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val loadChar = ((if (globalActionKeyTimeout < 0L) -1
                                    else if (globalActionKeyTimeout == 0L) 0 else 1) - 1).toChar()
                            val loadSize = Color.rgb(0, 0, 0) + 16777258
                            val nameSeed: Byte = 0
                            val nameStart = (nameSeed - 1).toByte()
                            builderMethod = MethodCache.resolve(loadId, loadChar, loadSize, -1815733579, false,
                                    decodeName(nameSeed.toShort(), nameStart.toInt(), (nameStart + 3).toByte()),
                                    arrayOf(Any::class.java, intType, intType, Any::class.java))
                        }
                        // The builder helper sets state.current to the first char and returns the
                        // same builder, which is then appended to.
                        val target = (builderMethod as Method).invoke(null, *builderArgs)
                        (target as StringBuilder).append(state.current)
                        // Each later char is an offset from previous, so this assignment must
                        // happen before the loop.
                        state.previous = state.current
                        // The XORed copy only decides whether a byte table exists; the loop itself
                        // XORs each keyBytes entry again.
                        var table = keyBytes
                        if (table != null) {
                            val branch = decodeCounter + 111
                            decodeState = branch % 128
                            val size: Int
                            val copy: ByteArray
                            if (branch % 2 == 0) {
                                size = table.size
                                copy = ByteArray(size)
                            } else {
                                size = table.size
                                copy = ByteArray(size)
                            }
                            for (index in 0 until size) {
                                copy[index] = (table[index].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte()
                            }
                            table = copy
                        }
                        val hasTable = if (table != null) 1 else 0
                        state.count = 1
                        // Runs length - 1 times, because the first char is already in the builder;
                        // example: length 3 gives two more chars.
                        while (state.count < length) {
                            decodeCounter = (decodeState + 1) % 128
                            if (hasTable == 0) {
                                // (value + shift) is cut to a short for keyShorts and to a byte
                                // for keyBytes before the XOR with mask.
                                val value = (keyShorts!![state.index--].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toShort()
                                state.current = (state.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                            } else {
                                val value = (keyBytes!![state.index--].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte()
                                state.current = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                            }
                            builder.append(state.current)
                            state.previous = state.current
                            state.count++
                        }
                    }
                    // The result goes to out[0], and the caller interns it.
                    out[0] = builder.toString()
                    return
                } catch (e: Throwable) {
                    // A reflective call wraps the target's exception, so its cause is rethrown
                    // when there is one.
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }

            /**
             * Builds a name of 1 - 3*s bytes whose first byte is seed + 66 and whose later bytes
             * each subtract the next seedBytes entry.
             */
            private fun decodeName(s: Short, start: Int, seed: Byte): String {
                val source = seedBytes
                // s must be 0 or negative; example: s 0 gives size 0, a one-byte array and last 0,
                // so the loop returns after the first write without reading seedBytes.
                val size = s * 3
                var value = seed + 66
                var position = start + 4
                val result = ByteArray(1 - size)
                val last = 0 - size
                var index: Int
                if (source == null) {
                    value = position + -value
                    index = 0
                } else {
                    index = 0
                }
                while (true) {
                    result[index] = value.toByte()
                    position++
                    val next = index + 1
                    // The stop test compares index with last, which equals the array length minus
                    // 1.
                    if (index == last) {
                        // ISO-8859-1 maps every byte to the char with the same unsigned value
                        return String(result, Charsets.ISO_8859_1)
                    }
                    value += -source!![position]
                    index = next
                }
            }

            /**
             * Resets the seed table and offset; the companion's init block calls it first.
             */
            fun initSeed() {
                seedBytes = byteArrayOf()
                seedOffset = 90
            }
        }
    }

    /**
     * Forwards every error to the ErrorCallback given to the constructor; the engine neither
     * rethrows nor keeps it.
     */
    override fun onError(e: Throwable) {
        flowIndex = (flowCounter + 29) % 128
        errorCallback.onError(e)
        flowIndex = (flowCounter + 121) % 128
    }

    /**
     * Queued teardown of the camera: stops captures in flight, closes the device and then releases
     * the handler thread, in that order.
     */
    override fun stop() {
        execute(false) {
            // The session may be null when no session was ever configured, in which case
            // abortCaptures is skipped.
            val session = getCaptureSession(this)
            // abortCaptures discards pending and in-flight requests so that closing the device
            // does not wait for them.
            session?.abortCaptures()
            val args = arrayOf<Any?>(this)
            val priority = Thread.currentThread().priority
            val key = RuntimeNoise.mix(2113015165)
            // Key 1195997662 returns the engine's cameraDevice, or null when none is open.
            val device = dispatch(
                1195997662, -1195997656,
                priority, args, Runtime.getRuntime().maxMemory().toInt(), key, SystemClock.uptimeMillis().toInt()
            ) as CameraDevice?
            device?.close()
            // Clearing the field keeps a second stop or a later onError from closing the same
            // device again.
            setCameraDevice(this, null)
            val releaseArgs = arrayOf<Any?>(this)
            val pid = android.os.Process.myPid()
            val freeMemory = Runtime.getRuntime().freeMemory().toInt()
            // Key -151823703 releases the handler thread last, after the camera calls that use its
            // handler have been made.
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

    /**
     * Queues StopRecordingAction; the queue flag is true unless useInstantMode is set, and label
     * is not read here.
     */
    override fun finish(useInstantMode: Boolean, label: String?) {
        val withCameraSync: Boolean
        // Example: finish(false, null) queues with true, and finish(true, null) queues with false.
        if (!useInstantMode) {
            flowIndex = (flowCounter + 7) % 128
            withCameraSync = true
        } else {
            withCameraSync = false
        }
        execute(withCameraSync, StopRecordingAction(this))
        val next = flowIndex + 87
        flowCounter = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Action run by [finish]: logs the start, stops the capture and the recorder, then logs the end.
     */
    private class StopRecordingAction(private val engine: Camera2Recorder) : () -> Unit {

        /**
         * Writes a start entry to the journal, stops the recording in one of two ways, and writes
         * an end entry; the async way is taken only when needsAsyncStop is true, which it is not
         * while isRecorderMode is false.
         */
        private fun perform() {
            val startLogger = engine.journal
            val tagOffset = 267 - TextUtils.getOffsetAfter("", 0)
            val tagLength = Color.alpha(0) + 13
            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val tagRotation = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 13
            val tagOut = arrayOfNulls<Any>(1)
            // Decodes the tag with the reverse flag set and a rotation of 13 when
            // complexToFraction(0, 0, 0) is zero.
            decode("", tagOffset, tagLength, true, tagRotation, tagOut)
            val tag = (tagOut[0] as String).intern()
            val messageOffset = 267 - Color.argb(0, 0, 0, 0)
            val messageLength = TextUtils.getOffsetAfter("", 0) + 33
            val messageRotation = android.os.Process.getGidForName("") + 29
            val messageOut = arrayOfNulls<Any>(1)
            decode("",
                messageOffset, messageLength, false, messageRotation, messageOut)
            startLogger.logMessage(tag, (messageOut[0] as String).intern())
            // needsAsyncStop returns isRecorderMode, which is false, so the synchronous branch
            // runs.
            if (Camera2Recorder.needsAsyncStop(engine)) {
                engine.scope.launch {
                    engine.stop()
                }
            } else {
                // Replacing the repeating request with one that leaves out the recorder surface
                // stops frames reaching it before the recorder is stopped.
                val session = getCaptureSession(engine)
                if (session != null) {
                    val next = flowCounter + 15
                    flowIndex = next % 128
                    if (next % 2 != 0) {
                        // Mask 2 forces the recording flag off in startCaptureRequest, so the new
                        // request targets only the preview and frame surfaces.
                        startCaptureRequest(engine, session, false, 2, null)
                    } else {
                        startCaptureRequest(engine, session, false, 2, null)
                    }
                }
                // With no recorder, for example when finish is called without a prior start, the
                // stop and release calls are skipped.
                val recorder = getRecorder(engine)
                if (recorder != null) {
                    // MediaRecorder.stop throws a RuntimeException when no valid data was
                    // recorded; runCatching swallows it so that release still runs.
                    runCatching { recorder.stop() }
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
                // The field is cleared after release, so the next recording creates a fresh
                // MediaRecorder.
                assignMediaRecorder(engine, null)
                // isRecording turns false only on this synchronous path.
                engine.isRecording().set(false)
            }
            // The end entry is written on both paths, even when the async stop has not finished
            // yet.
            val endLogger = engine.journal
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
            endLogger.logMessage(endTag, (endMessageOut[0] as String).intern())
        }

        /**
         * Steps the counter and runs perform().
         */
        override fun invoke() {
            val next = flowCounter + 17
            flowIndex = next % 128
            val parity = next % 2
            perform()
            if (parity != 0) {
                throw NullPointerException()
            }
        }

        /**
         * Shared decode state for StopRecordingAction, kept in a companion object so all instances
         * use the same counters and key.
         */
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
                // Offsets each input char by offset, runs it through a reflective char transform
                // keyed by decodeKey, then optionally rotates and reverses the whole result before
                // writing it to out[0].
                val source = s?.toCharArray()
                val state = DecodeState()
                // length sets the output size and must not exceed the input's length, or
                // source[position] goes out of bounds.
                var result = CharArray(length)
                state.index = 0
                decodeIndex = (decodeCounter + 25) % 128
                lateinit var error: Throwable
                outer@ while (true) {
                    val position = state.index
                    if (position >= length) {
                        // Rotates the result left by rotation places; example: length 5 and
                        // rotation 2 turn "abcde" into "cdeab"; rotation must not exceed length or
                        // arraycopy throws.
                        if (rotation > 0) {
                            state.shift = rotation
                            val copy = CharArray(length)
                            // The full copy is needed because result is written in two pieces and
                            // each piece reads from the unchanged copy.
                            System.arraycopy(result, 0, copy, 0, length)
                            val shift = state.shift
                            // The first rotation chars move to the end of result.
                            System.arraycopy(copy, 0, result, length - shift, shift)
                            val restShift = state.shift
                            // The remaining length - rotation chars move to the front.
                            System.arraycopy(copy, restShift, result, 0, length - restShift)
                        }
                        // Reversal runs after rotation; example: "cdeab" reversed becomes "baedc".
                        if (reverse) {
                            val reversed = CharArray(length)
                            state.index = 0
                            while (true) {
                                val index = state.index
                                if (index >= length) {
                                    result = reversed
                                    break
                                }
                                // Fills reversed from the end of result; the helper call after it
                                // advances state.index.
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
                    // state.current holds the raw input char; the offset is added to its code on
                    // the next line.
                    state.current = source!![position]
                    // The addition wraps at 16 bits when converted to Char; example: offset 267
                    // added to code 10 gives char code 277.
                    val c = (offset + state.current.code).toChar()
                    result[position] = c
                    val key = decodeKey
                    // The transform takes the char's code and decodeKey and returns the char
                    // stored at this position.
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
                    // Overwrites the offset-only char written just before with the transformed
                    // one.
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
                // Reached only through a break after a failure, so error is always set; the cause
                // is rethrown in preference to the wrapper.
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
                // Builds a name of 1 - 4*count bytes starting at value second*2 + 122 and adding
                // one nameTable byte per further position, beginning at cursor 4 - 4*first.
                var cursor = 4 - first * 4
                val table = nameTable
                val scaled = count * 4
                var value = second * 2 + 122
                // count must be 0 or negative; example: count 0 gives a single byte and the loop
                // returns before reading the table.
                val bytes = ByteArray(1 - scaled)
                val last = 0 - scaled
                var index = -1
                // With no table the first value is raised by the cursor, which is also advanced.
                if (table == null) {
                    value = cursor++ + value
                }
                // index starts at -1 and is incremented before each write, so the first byte goes
                // to slot 0.
                while (true) {
                    index++
                    bytes[index] = value.toByte()
                    // last is the final slot, 0 - 4*count, so the method returns right after
                    // writing it.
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

    /** Creates the persistent input surface for the recorder on first use. */
    private class RecorderSurfaceFactory(private val environment: Camera2Recorder) : () -> Surface {

        /**
         * Builds the persistent input surface for recording, but only while the engine has not
         * been released; it then prepares a recorder on it and releases that recorder before
         * returning the surface.
         */
        private fun createSurface(): Surface {
            // isReleased is true once release has cleared isActive, and the factory then throws
            // IllegalStateException instead of creating a surface.
            if (Camera2Recorder.isReleased(environment)) {
                throw IllegalStateException()
            }
            callCounter = (callState + 9) % 128
            // A persistent input surface can be reused across several MediaRecorder instances,
            // which lets startSessionRecording attach a new recorder to the same surface the
            // capture session already targets.
            val surface = MediaCodec.createPersistentInputSurface()
            val owner = environment
            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
            val keyMask = (1 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)).toChar()
            val shift = (ViewConfiguration.getWindowTouchSlop() shr 8) - 2047626316
            val out = arrayOfNulls<Any>(1)
            // Decodes the output path used for the throwaway recorder.
            decodeString("", "", keyMask, "", shift, out)
            // createRecorder configures the recorder with the same orientation, format, encoder,
            // size and frame rate as real recordings.
            val recorder = Camera2Recorder.createRecorder(owner, surface, (out[0] as String).intern())
            // prepare() binds the persistent surface to a configured encoder before the capture
            // session first receives it.
            recorder.prepare()
            // Releasing the recorder leaves the persistent surface itself valid for later
            // recorders.
            recorder.release()
            callCounter = (callState + 107) % 128
            // The caller's lazy stores this surface, so the factory runs once unless it throws.
            return surface
        }

        /**
         * Calls createSurface and returns its surface; the counters are stepped mod 128.
         */
        override fun invoke(): Surface {
            val i = callState + 119
            callCounter = i % 128
            val surface: Surface
            if (i % 2 != 0) {
                surface = createSurface()
                81 / 0
            } else {
                surface = createSurface()
            }
            val i1 = callCounter + 49
            callState = i1 % 128
            if (i1 % 2 == 0) {
                throw NullPointerException()
            }
            return surface
        }

        companion object {
            private var nameTable: ByteArray? = null
            private var nameSeed = 0
            private var flowCounter = 0
            private var flowState = 0
            private var callCounter = 0
            private var callState = 0
            private var longKey = 0L
            private var intKey = 0
            private var charKey = '\u0000'

            init {
                initTable()
                flowCounter = 0
                flowState = 1
                callCounter = 0
                callState = 1
                longKey = 4976889784764427797L
                intKey = 804952652
                charKey = '\u6e15'
            }

            /**
             * A keyed stream decoder: it copies the key and table, patches one char of each, then
             * derives one output char per input char through four reflective helpers whose state
             * carries over from one char to the next.
             */
            private fun decodeString(data: String?, keyText: String?, keyMask: Char, tableText: String?, shift: Int, out: Array<Any?>) {
                val tableChars = tableText?.toCharArray()
                val keyChars: CharArray?
                if (keyText != null) {
                    val i1 = flowState + 101
                    flowCounter = i1 % 128
                    if (i1 % 2 != 0) {
                        keyText.toCharArray()
                        throw NullPointerException()
                    }
                    keyChars = keyText.toCharArray()
                } else {
                    keyChars = null
                }
                val dataChars: CharArray?
                if (data != null) {
                    val i1 = flowCounter + 55
                    flowState = i1 % 128
                    if (i1 % 2 == 0) {
                        dataChars = data.toCharArray()
                        45 / 0
                    } else {
                        dataChars = data.toCharArray()
                    }
                } else {
                    dataChars = null
                }
                val state = DecodeState()
                // A null key, table or data string fails these non-null assertions with
                // NullPointerException before any decoding.
                val keyLength = keyChars!!.size
                val keyCopy = CharArray(keyLength)
                // The table must hold at least 3 chars, because slot 2 is patched below.
                val tableLength = tableChars!!.size
                val tableCopy = CharArray(tableLength)
                System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
                System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
                // Only the first key char is XORed with keyMask, so a zero mask leaves the key
                // unchanged.
                keyCopy[0] = (keyCopy[0].code xor keyMask.code).toChar()
                // Adds shift to table slot 2, wrapping at 16 bits when converted back to Char.
                tableCopy[2] = (tableCopy[2].code + shift).toChar()
                val dataLength = dataChars!!.size
                val decoded = CharArray(dataLength)
                val intType = Int::class.javaPrimitiveType!!
                state.position = 0
                // Each pass decodes one char; the helpers update tableCopy and keyCopy, so a char
                // cannot be decoded without decoding everything before it.
                while (state.position < dataLength) {
                    flowState = (flowCounter + 15) % 128
                    // The first two helpers read the state and return the two table indices used
                    // in this step.
                    val first = try {
                        var method = MethodCache.lookup(557946287)
                        if (method == null) {
                            val i1 = (android.os.Process.myPid() shr 22) + 3773
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val c1 = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1).toChar()
                            val i2 = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 57
                            val b1: Byte = -1
                            val b2 = (b1 + 1).toByte()
                            method = MethodCache.resolve(i1, c1, i2, 961955832, false, memberName(b1, b2.toShort(), b2),
                                arrayOf<Class<*>>(Any::class.java))
                        }
                        (method as Method).invoke(null, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val second = try {
                        var method = MethodCache.lookup(-491044003)
                        if (method == null) {
                            val i1 = (ViewConfiguration.getScrollBarSize() shr 8) + 1154
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val c1 = ((if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) - 1).toChar()
                            val i2 = 38 - (ViewConfiguration.getEdgeSlop() shr 16)
                            val b1: Byte = -1
                            val b2 = (-b1).toByte()
                            method = MethodCache.resolve(i1, c1, i2, -89353974, false, memberName(b1, b2.toShort(), (b2 - 1).toByte()),
                                arrayOf<Class<*>>(Any::class.java))
                        }
                        (method as Method).invoke(null, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The key must hold at least 4 chars, because position % 4 walks slots 0 to 3;
                    // example: position 6 reads keyCopy[2].
                    val keyProduct = keyCopy[state.position % 4].code * 32718
                    val tableChar = tableCopy[first]
                    try {
                        var method = MethodCache.lookup(1798227334)
                        if (method == null) {
                            val i2 = 960 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                            val c3 = (31112 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
                            val i3 = ExpandableListView.getPackedPositionGroup(0L) + 42
                            val b1: Byte = -1
                            method = MethodCache.resolve(i2, c3, i3, 1933121489, false,
                                memberName(b1, (b1.toInt() and 6).toByte().toShort(), 0),
                                arrayOf<Class<*>>(Any::class.java, intType, intType))
                        }
                        (method as Method).invoke(null, state, keyProduct, tableChar.code)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Uses the second index both to read the key for the product and to choose
                    // which table and key slots get written.
                    val swapProduct = keyCopy[second].code * 32718
                    val swapChar = tableCopy[first]
                    val charValue = try {
                        var method = MethodCache.lookup(140119719)
                        if (method == null) {
                            val i3 = 811 - (ViewConfiguration.getPressedStateDuration() shr 16)
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val c4 = (13864 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)).toChar()
                            val i4 = 41 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                            val b1: Byte = -1
                            val b2 = (b1 + 3).toByte()
                            method = MethodCache.resolve(i3, c4, i4, 273538288, false, memberName(b1, b2.toShort(), (b2 - 2).toByte()),
                                arrayOf<Class<*>>(intType, intType))
                        }
                        (method as Method).invoke(null, swapProduct, swapChar.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Writes the transformed char back into the table, so later steps read the
                    // updated value.
                    tableCopy[second] = charValue
                    val output = state.output
                    // state.output, set by the helper at 1733, replaces the key slot as well.
                    keyCopy[second] = output
                    val position = state.position
                    // The output char is the state output XOR the input char XOR three keys
                    // reduced against one mask, truncated to 16 bits.
                    decoded[position] = (output.code.toLong() xor dataChars[position].code.toLong() xor
                        (longKey xor 0x451176e3fb276e15L) xor
                        (intKey.toLong() xor 0x451176e3fb276e15L).toInt().toLong() xor
                        (charKey.code.toLong() xor 0x451176e3fb276e15L).toInt().toChar().code.toLong()).toInt().toChar()
                    state.position = position + 1
                }
                // The decoded chars are written to out[0] as a new String.
                out[0] = String(decoded)
            }

            /**
             * Builds a name of 4*count + 1 bytes, starting at start + 100 and adding one nameTable
             * byte per further position.
             */
            private fun memberName(offset: Byte, start: Short, count: Byte): String {
                var value = start + 100
                var index = offset + 4
                val table = nameTable
                // count must be 0 or more; example: count 0 makes last 0, so a single byte is
                // written and the table is never read.
                val last = count * 4
                val bytes = ByteArray(last + 1)
                var position = -1
                if (table == null) {
                    value = index + value
                    position = -1
                }
                // index is incremented before each table read, so the first read takes slot offset
                // + 5.
                while (true) {
                    position++
                    index++
                    bytes[position] = value.toByte()
                    if (position == last) {
                        // Each byte becomes one char with a zero high byte.
                        return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    }
                    value = table!![index] + value
                }
            }

            @JvmStatic
            fun initTable() {
                nameTable = byteArrayOf()
                nameSeed = 81
            }
        }
    }

    /** Builds the frame recorder from the selected camera's video size on first use. */
    private class FrameRecorderFactory(
        private val environment: Camera2Recorder,
        private val listener: CameraEngine.ConnectionListener,
    ) : () -> FrameRecorder {

        /**
         * Builds the FrameRecorder from the selected video size, the engine's video customization
         * and status reporter, a fixed true flag, and the listener's onFrameEvent as its frame
         * callback.
         */
        private fun createParams(): FrameRecorder {
            // Uses videoSize() rather than the preview size, so frames match the MediaRecorder's
            // resolution.
            val size: Size = environment.cameraConfig().videoSize()
            // The bound reference listener::onFrameEvent keeps the connection listener reachable
            // for as long as the FrameRecorder lives.
            val params = FrameRecorder(size.width, size.height, environment.videoCustomization,
                environment.statusReporter, true, listener::onFrameEvent)
            val i = callState + 81
            callCounter = i % 128
            if (i % 2 != 0) {
                throw NullPointerException()
            }
            return params
        }

        /**
         * Returns a new FrameRecorder from createParams; the lazy in the engine caches it.
         */
        override fun invoke(): FrameRecorder {
            val i = callState + 89
            callCounter = i % 128
            if (i % 2 != 0) {
                createParams()
                throw NullPointerException()
            }
            val params = createParams()
            callState = (callCounter + 115) % 128
            return params
        }

        companion object {
            private var nameTable: ByteArray? = null
            private var nameSeed = 0
            private var flowCounter = 0
            private var flowState = 0
            private var callCounter = 0
            private var callState = 0
            private var charTable: CharArray? = null
            private var tableOffsetKey = 0
            private var charInput = false
            private var byteInput = false
            private var longKey = 0L
            private var intKey = 0
            private var charKey = '\u0000'

            init {
                initTable()
                flowCounter = 0
                flowState = 1
                callCounter = 0
                callState = 1
                charTable = charArrayOf()
                tableOffsetKey = 1512724461
                charInput = true
                byteInput = true
                longKey = 4976889784764427797L
                intKey = -616862102
                charKey = '\u6e15'
            }

            /**
             * Maps input units through a transformed char table: each output char is a table entry
             * picked by a reversed input unit, adjusted by a shift that a helper derives from
             * tableOffsetKey; the input comes from bytes, chars or int codes, chosen by the
             * byteInput and charInput flags.
             */
            private fun decodeIndexed(codes: IntArray?, offset: Int, text: String?, bytesText: String?, out: Array<Any?>) {
                // The bytes are made only when bytesText is non-null; the byte path below asserts
                // that they exist.
                val bytes = if (bytesText != null) (bytesText as java.lang.String).getBytes("") else null
                val chars: CharArray?
                if (text != null) {
                    chars = text.toCharArray()
                    flowCounter = (flowState + 79) % 128
                } else {
                    chars = null
                }
                val cursor = DecodeState()
                // The table is run char by char through a reflective transform into a copy;
                // charTable itself is left unchanged.
                var table = charTable
                val intType = Int::class.javaPrimitiveType!!
                // With a null table the transform is skipped and the lookups below fail on their
                // non-null assertion.
                if (table != null) {
                    val length = table.size
                    val copy = CharArray(length)
                    var i1 = 0
                    while (i1 < length) {
                        val i2 = flowCounter + 21
                        flowState = i2 % 128
                        if (i2 % 2 == 0) {
                            val c1 = table[i1]
                            val charValue = try {
                                var method = MethodCache.lookup(-846999388)
                                if (method == null) {
                                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                    val i3 = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 2770
                                    val c2 = (3611 - TextUtils.getOffsetBefore("", 0)).toChar()
                                    val i4 = 57 - android.os.Process.getGidForName("")
                                    val b1: Byte = 0
                                    val b2 = b1
                                    method = MethodCache.resolve(i3, c2, i4, -711720205, false,
                                        memberName(b1.toInt(), b2.toShort(), b2), arrayOf<Class<*>>(intType))
                                }
                                (method as Method).invoke(null, c1.code) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            copy[i1] = charValue
                            i1--
                            continue
                        }
                        val c1 = table[i1]
                        val charValue = try {
                            var method = MethodCache.lookup(-846999388)
                            if (method == null) {
                                val i3 = 2771 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                                val c2 = (KeyEvent.keyCodeFromString("") + 3611).toChar()
                                val i4 = 58 - View.MeasureSpec.makeMeasureSpec(0, 0)
                                val b1: Byte = 0
                                val b2 = b1
                                method = MethodCache.resolve(i3, c2, i4, -711720205, false,
                                    memberName(b1.toInt(), b2.toShort(), b2), arrayOf<Class<*>>(intType))
                            }
                            (method as Method).invoke(null, c1.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        copy[i1] = charValue
                        i1++
                    }
                    flowCounter = (flowState + 97) % 128
                    table = copy
                }
                // The shift helper turns tableOffsetKey into the value subtracted from, or on one
                // branch added to, each table entry.
                val tableOffset = tableOffsetKey
                val shiftValue = try {
                    var method = MethodCache.lookup(-27569825)
                    if (method == null) {
                        val i1 = KeyEvent.normalizeMetaState(0) + 3581
                        val c1 = (35167 - (android.os.Process.myPid() shr 22)).toChar()
                        val i2 = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 36
                        val b1: Byte = 0
                        val b2 = b1
                        method = MethodCache.resolve(i1, c1, i2, -431193336, false,
                            memberName(b1.toInt(), b2.toShort(), (b2 + 2).toByte()), arrayOf<Class<*>>(intType))
                    }
                    (method as Method).invoke(null, tableOffset) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The init block sets byteInput to true, so the byte path at the end is the one
                // taken.
                if (!byteInput) {
                    // The char path reads input chars in reverse order, so output slot i comes
                    // from input slot length - 1 - i.
                    if (charInput) {
                        cursor.length = chars!!.size
                        val result = CharArray(cursor.length)
                        cursor.index = 0
                        while (true) {
                            val i1 = cursor.index
                            var remaining = cursor.length
                            if (i1 >= remaining) {
                                out[0] = String(result)
                                return
                            }
                            // Example: for length 4, output slot 0 reads input slot 3 and slot 3
                            // reads input slot 0, each minus offset as the table index.
                            remaining--
                            result[i1] = (table!![chars[remaining - i1].code - offset].code - shiftValue).toChar()
                            try {
                                var method = MethodCache.lookup(-679834271)
                                if (method == null) {
                                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                    val i2 = 2384 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
                                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                    val c1 = ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 49444).toChar()
                                    val elapsedRealtime = SystemClock.elapsedRealtime()
                                    val i3 = 42 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                                    val b1: Byte = 0
                                    val b2 = b1
                                    method = MethodCache.resolve(i2, c1, i3, -814915786, false,
                                        memberName(b1.toInt(), b2.toShort(), (b2.toInt() or 0x36).toByte()),
                                        arrayOf<Class<*>>(Any::class.java, Any::class.java))
                                }
                                (method as Method).invoke(null, cursor, cursor)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                    }
                    // The int-code path uses the same reversed indexing but steps its index
                    // directly without a helper.
                    var i1 = 0
                    cursor.length = codes!!.size
                    val result = CharArray(cursor.length)
                    while (true) {
                        cursor.index = i1
                        i1 = cursor.index
                        var remaining = cursor.length
                        if (i1 >= remaining) {
                            break
                        }
                        remaining--
                        result[i1] = (table!![codes[remaining - i1] - offset].code - shiftValue).toChar()
                        i1++
                    }
                    out[0] = String(result)
                    return
                }
                // On the byte path, bytes must be non-null and each byte plus offset must be a
                // valid table index.
                cursor.length = bytes!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val i1 = cursor.index
                    var remaining = cursor.length
                    if (i1 >= remaining) {
                        out[0] = String(result)
                        return
                    }
                    val i2 = flowState + 69
                    flowCounter = i2 % 128
                    if (i2 % 2 != 0) {
                        // This branch indexes with (remaining ushr 1) * i1 and a remainder by
                        // offset, so offset must not be 0 or the remainder throws
                        // ArithmeticException.
                        result[i1] = (table!![bytes[(remaining ushr 1) * i1] % offset].code + shiftValue).toChar()
                        try {
                            var method = MethodCache.lookup(-679834271)
                            if (method == null) {
                                val i3 = TextUtils.indexOf("", '0', 0, 0) + 2384
                                val c1 = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 49445).toChar()
                                val i4 = 40 - ExpandableListView.getPackedPositionChild(0L)
                                val b1: Byte = 0
                                val b2 = b1
                                method = MethodCache.resolve(i3, c1, i4, -814915786, false,
                                    memberName(b1.toInt(), b2.toShort(), (b2.toInt() or 0x36).toByte()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        // This branch uses the reversed index, like the char path, with offset
                        // added instead of subtracted.
                        remaining--
                        result[i1] = (table!![bytes[remaining - i1] + offset].code - shiftValue).toChar()
                        try {
                            var method = MethodCache.lookup(-679834271)
                            if (method == null) {
                                val i3 = 2383 - KeyEvent.normalizeMetaState(0)
                                val c1 = (49444 - TextUtils.lastIndexOf("", '0')).toChar()
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val i4 = 41 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                                val b1: Byte = 0
                                val b2 = b1
                                method = MethodCache.resolve(i3, c1, i4, -814915786, false,
                                    memberName(b1.toInt(), b2.toShort(), (b2.toInt() or 0x36).toByte()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
            }

            /**
             * Same keyed stream decoder as RecorderSurfaceFactory's, with the arguments in a
             * different order and its own intKey; the per-char state again carries over from one
             * char to the next.
             */
            private fun decodeString(data: String?, shift: Int, keyMask: Char, tableText: String?, keyText: String?, out: Array<Any?>) {
                val i1 = flowState + 81
                flowCounter = i1 % 128
                if (i1 % 2 != 0) {
                    throw NullPointerException()
                }
                val keyChars = keyText?.toCharArray()
                val tableChars: CharArray?
                if (tableText != null) {
                    val i2 = flowState + 81
                    flowCounter = i2 % 128
                    if (i2 % 2 != 0) {
                        tableText.toCharArray()
                        throw NullPointerException()
                    }
                    tableChars = tableText.toCharArray()
                } else {
                    tableChars = null
                }
                val dataChars = data?.toCharArray()
                val state = DecodeState()
                // A null key, table or data string fails these non-null assertions with
                // NullPointerException.
                val keyLength = keyChars!!.size
                val keyCopy = CharArray(keyLength)
                val tableLength = tableChars!!.size
                val tableCopy = CharArray(tableLength)
                System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
                System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
                // Only the first key char is XORed with keyMask, and only table slot 2 gets the
                // shift.
                keyCopy[0] = (keyCopy[0].code xor keyMask.code).toChar()
                tableCopy[2] = (tableCopy[2].code + shift).toChar()
                val dataLength = dataChars!!.size
                val decoded = CharArray(dataLength)
                val intType = Int::class.javaPrimitiveType!!
                state.position = 0
                // One pass per data char; each pass rewrites one table slot and one key slot
                // before the next begins.
                while (state.position < dataLength) {
                    val first = try {
                        var method = MethodCache.lookup(557946287)
                        if (method == null) {
                            val i2 = (ViewConfiguration.getTouchSlop() shr 8) + 3773
                            val c1 = TextUtils.indexOf("", "", 0).toChar()
                            val i3 = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 57
                            val b1: Byte = 0
                            val b2 = b1
                            method = MethodCache.resolve(i2, c1, i3, 961955832, false,
                                memberName(b1.toInt(), b2.toShort(), (b2.toInt() or 0x13).toByte()),
                                arrayOf<Class<*>>(Any::class.java))
                        }
                        (method as Method).invoke(null, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val second = try {
                        var method = MethodCache.lookup(-491044003)
                        if (method == null) {
                            val i2 = 1153 - TextUtils.lastIndexOf("", '0', 0)
                            val c1 = Color.alpha(0).toChar()
                            val i3 = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 38
                            val b1: Byte = 0
                            val b2 = b1
                            method = MethodCache.resolve(i2, c1, i3, -89353974, false,
                                memberName(b1.toInt(), b2.toShort(), (b2.toInt() or 0x12).toByte()),
                                arrayOf<Class<*>>(Any::class.java))
                        }
                        (method as Method).invoke(null, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val keyProduct = keyCopy[state.position % 4].code * 32718
                    val tableChar = tableCopy[first]
                    try {
                        var method = MethodCache.lookup(1798227334)
                        if (method == null) {
                            val i3 = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 960
                            val c3 = (View.MeasureSpec.makeMeasureSpec(0, 0) + 31112).toChar()
                            val maxVolume = AudioTrack.getMaxVolume()
                            val i4 = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 41
                            val b1: Byte = 0
                            val b2 = b1
                            method = MethodCache.resolve(i3, c3, i4, 1933121489, false,
                                memberName(b1.toInt(), b2.toShort(), (b2.toInt() or 0xd).toByte()),
                                arrayOf<Class<*>>(Any::class.java, intType, intType))
                        }
                        (method as Method).invoke(null, state, keyProduct, tableChar.code)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val swapProduct = keyCopy[second].code * 32718
                    val swapChar = tableCopy[first]
                    val charValue = try {
                        var method = MethodCache.lookup(140119719)
                        if (method == null) {
                            val i4 = (ViewConfiguration.getWindowTouchSlop() shr 8) + 811
                            val c4 = (13865 - TextUtils.indexOf("", "")).toChar()
                            val i5 = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 41
                            val b1: Byte = 0
                            val b2 = b1
                            method = MethodCache.resolve(i4, c4, i5, 273538288, false,
                                memberName(b1.toInt(), b2.toShort(), (b2.toInt() or 0x11).toByte()),
                                arrayOf<Class<*>>(intType, intType))
                        }
                        (method as Method).invoke(null, swapProduct, swapChar.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    tableCopy[second] = charValue
                    val output = state.output
                    keyCopy[second] = output
                    val position = state.position
                    // Combines the helper output, the input char and three reduced keys with XOR
                    // and keeps the low 16 bits.
                    decoded[position] = (output.code.toLong() xor dataChars[position].code.toLong() xor
                        (longKey xor 0x451176e3fb276e15L) xor
                        (intKey.toLong() xor 0x451176e3fb276e15L).toInt().toLong() xor
                        (charKey.code.toLong() xor 0x451176e3fb276e15L).toInt().toChar().code.toLong()).toInt().toChar()
                    state.position = position + 1
                    flowCounter = (flowState + 13) % 128
                }
                // The decoded String goes to out[0].
                out[0] = String(decoded)
            }

            /**
             * Returns a four-slot array: [0] an IntArray holding seed, [1] an IntArray holding a
             * mixed value, [2] an IntArray holding seed XOR 1 when a match is found and seed
             * otherwise, and [3] null; comparing [2] with [0] tells a caller which case applied.
             */
            @JvmStatic
            fun verifyContext(context: Context?, seed: Int, salt: Int): Array<Any?> {
                // A null context skips every check and returns the non-match layout, with [2]
                // equal to seed and [1] derived from seed and salt.
                if (context == null) {
                    val result = arrayOfNulls<Any>(4)
                    val seedCell = IntArray(1)
                    result[0] = seedCell
                    val mixCell = IntArray(1)
                    result[1] = mixCell
                    val copyCell = IntArray(1)
                    result[2] = copyCell
                    // Example: seed 6 puts 6 in [0] and 6 in [2]; the match path below would put 7
                    // in [2].
                    seedCell[0] = seed
                    copyCell[0] = seed
                    result[3] = null
                    val inverted = seed.inv()
                    val mixed = RuntimeNoise.mix(
                        (inverted or 0xee0ab17d.toInt()).inv() or 0xe408203d.toInt(), 564,
                        (seed or 0xee5ffbff.toInt()).inv() * 1128 +
                            (((0xf5a8243d.toInt() or inverted).inv() or 0xee0ab17d.toInt() or (0xa57dbc2 or seed).inv()) * -564 + 1433164612),
                        salt
                    )
                    // The value from RuntimeNoise.mix goes through an xorshift step with shifts
                    // 13, 17 and 5; example: 1 becomes 8193, stays 8193, then ends as 270369.
                    val shifted = mixed xor (mixed shl 13)
                    val folded = shifted xor (shifted ushr 17)
                    mixCell[0] = folded xor (folded shl 5)
                    return result
                }
                // Any failure inside this block leads to the non-match result at the end rather
                // than an exception for the caller.
                run check@{
                    val holders: Array<Any?>
                    val shift: Int
                    val indexOf: Int
                    try {
                        // Creates a two-slot array of a decoded class type to hold the expected
                        // values; if this setup fails, return@check leaves the block at once.
                        val i3 = Color.rgb(0, 0, 0) + 16777343
                        val out = arrayOfNulls<Any>(1)
                        decodeIndexed(null, i3, null, "", out)
                        @Suppress("UNCHECKED_CAST")
                        holders = java.lang.reflect.Array.newInstance(Class.forName((out[0] as String).intern()), 2) as Array<Any?>
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        shift = -312833316 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                        indexOf = TextUtils.indexOf("", "", 0)
                    } catch (e: Throwable) {
                        // Exits only the labeled run block, so control reaches the non-match
                        // result.
                        return@check
                    }
                    // Every failure from here on is caught by the empty catch at the end of the
                    // block.
                    try {
                        val firstOut = arrayOfNulls<Any>(1)
                        decodeString("", shift, (indexOf + 52685).toChar(), "", "", firstOut)
                        val firstName = (firstOut[0] as String).intern()
                        // Each expected value is built with a one-String constructor of a decoded
                        // class, taking a decoded argument.
                        val firstHolder = try {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val i3 = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 126
                            val out = arrayOfNulls<Any>(1)
                            decodeIndexed(null, i3, null, "", out)
                            Class.forName((out[0] as String).intern()).getDeclaredConstructor(String::class.java)
                                .newInstance(firstName)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The two expected values fill slots 0 and 1, which the matching loop
                        // below compares against.
                        holders[0] = firstHolder
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val i3 = 127 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                        val secondOut = arrayOfNulls<Any>(1)
                        decodeIndexed(null, i3, null, "", secondOut)
                        val secondName = (secondOut[0] as String).intern()
                        val secondHolder = try {
                            val i4 = 127 - (ViewConfiguration.getTapTimeout() shr 16)
                            val out = arrayOfNulls<Any>(1)
                            decodeIndexed(null, i4, null, "", out)
                            Class.forName((out[0] as String).intern()).getDeclaredConstructor(String::class.java)
                                .newInstance(secondName)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        holders[1] = secondHolder
                        // Calls a decoded no-argument method on the context to get the object
                        // whose method is called next.
                        val provider = try {
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val i4 = 128 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
                            val classOut = arrayOfNulls<Any>(1)
                            decodeIndexed(null, i4, null, "", classOut)
                            val type = Class.forName((classOut[0] as String).intern())
                            val i5 = View.MeasureSpec.getSize(0) - 1951745366
                            val c1 = ((ViewConfiguration.getFadingEdgeLength() shr 16) + 29470).toChar()
                            val methodOut = arrayOfNulls<Any>(1)
                            decodeString("", i5, c1, "", "", methodOut)
                            type.getMethod((methodOut[0] as String).intern()).invoke(context)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // A second decoded no-argument method on the context gives the identifier
                        // passed with flag 64 to the next call.
                        val identifier = try {
                            val i4 = 126 - TextUtils.indexOf("", '0', 0)
                            val classOut = arrayOfNulls<Any>(1)
                            decodeIndexed(null, i4, null, "", classOut)
                            val type = Class.forName((classOut[0] as String).intern())
                            val size = View.MeasureSpec.getSize(0)
                            val c1 = (17722 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
                            val methodOut = arrayOfNulls<Any>(1)
                            decodeString("", size, c1, "", "", methodOut)
                            type.getMethod((methodOut[0] as String).intern()).invoke(context)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Calls a decoded method on the provider with the identifier and 64; the
                        // loop below walks an array field of the object it returns.
                        val info = try {
                            val i4 = 956940200 - TextUtils.indexOf("", "", 0, 0)
                            val c = Drawable.resolveOpacity(0, 0).toChar()
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString("", i4, c, "", "", classOut)
                            val type = Class.forName((classOut[0] as String).intern())
                            val i5 = 127 - View.MeasureSpec.makeMeasureSpec(0, 0)
                            val methodOut = arrayOfNulls<Any>(1)
                            decodeIndexed(null, i5, null, "", methodOut)
                            type.getMethod((methodOut[0] as String).intern(), String::class.java, Int::class.javaPrimitiveType!!)
                                .invoke(provider, identifier, 64)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val i4 = 127 - ExpandableListView.getPackedPositionType(0L)
                        val infoClassOut = arrayOfNulls<Any>(1)
                        decodeIndexed(null, i4, null, "", infoClassOut)
                        val infoClass = Class.forName((infoClassOut[0] as String).intern())
                        val i5 = ViewConfiguration.getKeyRepeatDelay() shr 16
                        val c1 = (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                        val fieldOut = arrayOfNulls<Any>(1)
                        decodeString("", i5, c1, "", "", fieldOut)
                        // Walks every entry of the decoded array field; an entry that matches
                        // neither expected value moves the loop on to the next entry.
                        for (entry in infoClass.getField((fieldOut[0] as String).intern()).get(info) as Array<*>) {
                            val i7 = -2117381966 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                            val c2 = (54488 - TextUtils.lastIndexOf("", '0')).toChar()
                            val typeOut = arrayOfNulls<Any>(1)
                            decodeString("", i7, c2, "", "", typeOut)
                            val typeName = (typeOut[0] as String).intern()
                            // A factory is obtained from a decoded static method with a decoded
                            // type name; it parses each entry's bytes below.
                            val factory = try {
                                val i8 = 1047466098 - AndroidCharacter.getMirror('0').code
                                val c3 = (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString("", i8, c3, "", "", classOut)
                                val factoryClass = Class.forName((classOut[0] as String).intern())
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val i9 = 128 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                                val methodOut = arrayOfNulls<Any>(1)
                                decodeIndexed(null, i9, null, "", methodOut)
                                factoryClass.getMethod((methodOut[0] as String).intern(), String::class.java).invoke(null, typeName)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Reads each entry's bytes through a decoded no-argument method; the
                            // cast fails if that method does not return a ByteArray.
                            val bytes = try {
                                val i8 = ExpandableListView.getPackedPositionChild(0L) + 128
                                val classOut = arrayOfNulls<Any>(1)
                                decodeIndexed(null, i8, null, "", classOut)
                                val entryClass = Class.forName((classOut[0] as String).intern())
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val i9 = -248044060 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val c4 = (1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar()
                                val methodOut = arrayOfNulls<Any>(1)
                                decodeString("", i9, c4, "", "", methodOut)
                                entryClass.getMethod((methodOut[0] as String).intern()).invoke(entry) as ByteArray
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // The bytes are wrapped in a stream so the factory's decoded
                            // one-InputStream method can read them.
                            val stream = ByteArrayInputStream(bytes)
                            val parsed = try {
                                val i9 = 1047466050 - (android.os.Process.myTid() shr 22)
                                val maxVolume = AudioTrack.getMaxVolume()
                                val c3 = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar()
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString("", i9, c3, "", "", classOut)
                                val factoryClass = Class.forName((classOut[0] as String).intern())
                                val i10 = 1359858824 - (android.os.Process.myTid() shr 22)
                                val c5 = ((KeyEvent.getMaxKeyCode() shr 16) + 61567).toChar()
                                val methodOut = arrayOfNulls<Any>(1)
                                decodeString("", i10, c5, "", "", methodOut)
                                factoryClass.getMethod((methodOut[0] as String).intern(), InputStream::class.java).invoke(factory, stream)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Compares a decoded property of the parsed object against both
                            // expected values; the first equal one returns the match result at
                            // once.
                            for (index in 0 until 2) {
                                val expected = holders[index]
                                val actual = try {
                                    val i9 = 127 - TextUtils.getOffsetBefore("", 0)
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeIndexed(null, i9, null, "", classOut)
                                    val parsedClass = Class.forName((classOut[0] as String).intern())
                                    val i10 = 127 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                                    val methodOut = arrayOfNulls<Any>(1)
                                    decodeIndexed(null, i10, null, "", methodOut)
                                    parsedClass.getMethod((methodOut[0] as String).intern()).invoke(parsed)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                // The non-null assertion fails if a holder slot is empty, and the
                                // empty catch turns that into the non-match result.
                                if (expected!! == actual) {
                                    val result = arrayOfNulls<Any>(4)
                                    val seedCell = IntArray(1)
                                    result[0] = seedCell
                                    result[1] = IntArray(1)
                                    val flagCell = IntArray(1)
                                    result[2] = flagCell
                                    seedCell[0] = seed
                                    // seed XOR 1 flips the lowest bit; example: seed 6 gives 7 and
                                    // seed 7 gives 6, so slot 2 always differs from slot 0 on a
                                    // match.
                                    flagCell[0] = seed xor 1
                                    result[3] = null
                                    // On a match, the mixed value comes from the current thread's
                                    // id and salt instead of the seed.
                                    val threadId = Thread.currentThread().id.toInt()
                                    val mixed = RuntimeNoise.mix(
                                        (threadId or 0xe3e46c88.toInt()).inv() or 0xffce6932.toInt(), 502,
                                        (threadId.inv() or 0xffdffb77.toInt()).inv() * -502 +
                                            (((0xffce6932.toInt() or threadId).inv() or 0xe3c46800.toInt()) * -502 + 1601680616),
                                        16, salt
                                    )
                                    // The same xorshift step with shifts 13, 17 and 5 is applied
                                    // here as on the other two paths.
                                    val shifted = mixed xor (mixed shl 13)
                                    val folded = shifted xor (shifted ushr 17)
                                    (result[1] as IntArray)[0] = folded xor (folded shl 5)
                                    return result
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        // Any failure falls through to the default result below.
                    }
                }
                // The non-match result, also used after any failure: slots 0 and 2 both hold seed.
                val result = arrayOfNulls<Any>(4)
                val seedCell = IntArray(1)
                result[0] = seedCell
                val mixCell = IntArray(1)
                result[1] = mixCell
                val copyCell = IntArray(1)
                result[2] = copyCell
                seedCell[0] = seed
                // Slot 2 equal to slot 0 is what separates this result from a match.
                copyCell[0] = seed
                result[3] = null
                val inverted = seed.inv()
                val masked = (0xcf430d8 or inverted).inv()
                val mixed = RuntimeNoise.mix(
                    0x308c924 or masked, 516,
                    ((seed or 0xf3afcfb7.toInt()).inv() or (inverted or 0xfcf736db.toInt()).inv()) * 516 +
                        (((0xf30bcf27.toInt() or seed).inv() or (0xf58f96c or inverted).inv() or masked) * -516 + 1227415540),
                    salt
                )
                val shifted = mixed xor (mixed shl 13)
                val folded = shifted xor (shifted ushr 17)
                mixCell[0] = folded xor (folded shl 5)
                return result
            }

            /**
             * Builds a name of 1 - 2*start bytes, starting at 119 - count and subtracting one
             * nameTable byte per further position.
             */
            private fun memberName(offset: Int, start: Short, count: Byte): String {
                val table = nameTable
                var value = 119 - count
                var index = 4 - offset * 3
                val doubled = start * 2
                // start must be 0 or negative; example: start 0 gives one byte and a return before
                // any table read.
                val bytes = ByteArray(1 - doubled)
                val last = 0 - doubled
                var position: Int
                // With no table the first value becomes index minus value, and the index moves on
                // by one.
                if (table == null) {
                    position = 0
                    var next = index
                    next++
                    value = index + -value
                    index = next
                } else {
                    position = 0
                }
                // The stop test follows each write, so exactly 1 - 2*start bytes are written.
                while (true) {
                    bytes[position] = value.toByte()
                    if (position == last) {
                        // Each byte becomes one char with a zero high byte.
                        return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    }
                    position++
                    val step = table!![index]
                    index++
                    value += -step
                }
            }

            @JvmStatic
            fun initTable() {
                nameTable = byteArrayOf()
                nameSeed = 26
            }
        }
    }

    /**
     * Builds and sets the session's repeating TEMPLATE_RECORD request targeting the preview
     * surface and the frame surface, plus the recorder surface when isSendToAnalysis is true; any
     * failure is reported through reportCaptureError instead of being thrown.
     */
    @Suppress("DEPRECATION")
    private fun startRepeatingRequest(session: CameraCaptureSession, isSendToAnalysis: Boolean) {
        // While this flag is set, no request is built: a message naming the camera config is
        // logged and reported as OzException code 5, and the method returns.
        if (mIsSessionStoppedCalled) {
            val b1 = (47 - MotionEvent.axisFromString("")).toByte()
            val i = 6 - TextUtils.lastIndexOf("", '0', 0)
            val os = arrayOfNulls<Any>(1)
            decodeByteString("", b1, i, os)
            val s = (os[0] as String).intern()
            val s1 = cameraConfig().describe()
            val i1 = 64399 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
            val os1 = arrayOfNulls<Any>(1)
            decodeString("", i1, os1)
            val s2 = s + s1 + (os1[0] as String).intern()
            val i2 = 42967 - TextUtils.indexOf("", "", 0)
            val os2 = arrayOfNulls<Any>(1)
            decodeString("", i2, os2)
            // The log entry and the reported exception carry the same combined text.
            journal.logMessage((os2[0] as String).intern(), s2)
            onError(OzException(5, s2))
            val i3 = branchState + 49
            branchSeed = i3 % 128
            if (i3 % 2 != 0) {
                throw NullPointerException()
            }
            return
        }
        // runCatching catches everything thrown while building or setting the request, including a
        // null preview surface, and passes it to reportCaptureError.
        runCatching {
            // TEMPLATE_RECORD asks for settings suited to recording, such as a steady frame rate.
            val builder = session.device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
            // surface is set only in createSurfaces, so this assertion fails until the session
            // surfaces have been built.
            builder.addTarget(surface!!)
            // The frame surface is in every request, so frames keep flowing whether or not a
            // recording is running.
            builder.addTarget(frameRecorder.value.getSurface())
            // Every target must be one of the session's configured surfaces; createSurfaces always
            // includes the recorder surface, so adding it here is accepted.
            if (isSendToAnalysis) {
                branchState = (branchSeed + 49) % 128
                builder.addTarget(recorderSurface.value)
            }
            // The FPS range comes from CameraConfig.dispatch for the selected config; with a null
            // range the request keeps the template's own auto-exposure FPS range.
            val os = arrayOf<Any?>(cameraConfig())
            val nextInt = Random().nextInt()
            val myUid = android.os.Process.myUid()
            val priority = Thread.currentThread().priority
            @Suppress("UNCHECKED_CAST")
            val range = CameraConfig.dispatch(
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
            // setRepeatingRequest replaces any earlier repeating request on the session, which is
            // how startRecording and finish switch the recorder surface on and off.
            session.setRepeatingRequest(builder.build(), null, handler)
        }.onFailure(::reportCaptureError)
    }

    /**
     * Turns a capture failure into an OzException and sends it to onError; the message is decoded
     * text plus the camera description plus more decoded text plus the throwable's message.
     */
    private fun reportCaptureError(throwable: Throwable) {
        val s: String
        // CameraAccessException, SecurityException and any other throwable each get their own
        // decoded lead text; the rest of the message is built the same way in all three.
        when (throwable) {
            is CameraAccessException -> {
                val b1 = (39 - Drawable.resolveOpacity(0, 0)).toByte()
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                val i = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 30
                val os = arrayOfNulls<Any>(1)
                decodeByteString("", b1, i, os)
                val s1 = (os[0] as String).intern()
                val s2 = cameraConfig().describe()
                val i1 = (ViewConfiguration.getJumpTapTimeout() shr 16) + 55579
                val os1 = arrayOfNulls<Any>(1)
                decodeString("", i1, os1)
                // A throwable without a message appends the text "null", as Kotlin string
                // concatenation does for null.
                s = s1 + s2 + (os1[0] as String).intern() + throwable.message
            }
            is SecurityException -> {
                val b1 = (56 - KeyEvent.getModifierMetaStateMask().toByte()).toByte()
                val i = TextUtils.getOffsetAfter("", 0) + 33
                val os = arrayOfNulls<Any>(1)
                decodeByteString("", b1, i, os)
                val s1 = (os[0] as String).intern()
                val s2 = cameraConfig().describe()
                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val i1 = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 55579
                val os1 = arrayOfNulls<Any>(1)
                decodeString("", i1, os1)
                s = s1 + s2 + (os1[0] as String).intern() + throwable.message
            }
            else -> {
                val b1 = (58 - KeyEvent.keyCodeFromString("")).toByte()
                val length = PointF.length(0.0f, 0.0f)
                val i = 32 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                val os = arrayOfNulls<Any>(1)
                decodeByteString("", b1, i, os)
                val s1 = (os[0] as String).intern()
                val s2 = cameraConfig().describe()
                val i1 = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 55579
                val os1 = arrayOfNulls<Any>(1)
                decodeString("", i1, os1)
                s = s1 + s2 + (os1[0] as String).intern() + throwable.message
            }
        }
        // Uses the single-argument OzException constructor, unlike the device-error path, which
        // passes code 5.
        onError(OzException(s))
    }

    /**
     * Creates, prepares and starts the MediaRecorder for the given file
     */
    @Suppress("DEPRECATION")
    private fun startSessionRecording(file: File) {
        // Creates a recorder on the persistent surface for the file, prepares and starts it, and
        // only then stores it in mediaRecorder and logs the start.
        branchState = (branchSeed + 115) % 128
        // apply runs prepare and start before the assignment, so when either throws, the field
        // keeps its previous value and the exception reaches StartRecordingTask.
        mediaRecorder = newRecorder(recorderSurface.value, file.absolutePath).apply {
            // prepare() must come before start(); MediaRecorder throws IllegalStateException for
            // the reverse order.
            prepare()
            // The camera is already sending frames to the persistent surface, because
            // StartRecordingTask re-issued the request before this call.
            start()
        }
        val i = Color.alpha(0) + 42967
        val os = arrayOfNulls<Any>(1)
        decodeString("", i, os)
        val s = (os[0] as String).intern()
        val i1 = (ViewConfiguration.getFadingEdgeLength() shr 16) + 64237
        val os1 = arrayOfNulls<Any>(1)
        decodeString("", i1, os1)
        // The journal entry is written only after a successful start.
        journal.logMessage(s, (os1[0] as String).intern())
        branchState = (branchSeed + 65) % 128
    }


    /** The persistent input surface always joins the capture session; the recorder starts on it. */
    private val isRecorderMode = false

    /**
     * Returns isRecorderMode, which is false, so StopRecordingAction stops synchronously.
     */
    private fun needsAsyncStop(): Boolean = isRecorderMode

    /** The capture session's callback: keeps the session and starts the repeating request without the recorder. */
    private class CaptureSessionCallback(
        private val device: CameraDevice,
        private val environment: Camera2Recorder,
    ) : CameraCaptureSession.StateCallback() {
        /**
         * Stores the session through setCaptureSession, then starts a repeating request; mask 2
         * forces recording off, so the recorder surface gets no frames until startRecording.
         */
        override fun onConfigured(session: CameraCaptureSession) {
            setCaptureSession(environment, session)
            // Passing false together with mask 2 gives a preview-and-frames request either way.
            startCaptureRequest(environment, session, false, 2, null)
        }

        /**
         * Reports an OzException with code 5 that names the device id; the session is not stored
         * and no request is made.
         */
        override fun onConfigureFailed(session: CameraCaptureSession) {
            environment.onError(OzException(5, "camera " + device.id + ": capture session not configured"))
        }
    }

    /** Opens the capture session of the opened camera on the preview, frame and recorder surfaces. */
    private class CreateCaptureSessionTask(
        private val device: CameraDevice,
        private val environment: Camera2Recorder,
        private val texture: SurfaceTexture,
        private val callback: CaptureSessionCallback,
    ) : () -> Unit {
        /**
         * Creates the capture session on the handler with the surfaces from createSurfaces;
         * createCaptureSession itself returns at once and reports through the callback.
         */
        override fun invoke() {
            // surfacesFor builds the surfaces at this point, so the preview surface and both lazy
            // surfaces come into existence inside this task.
            device.createCaptureSession(surfacesFor(environment, texture), callback, environment.handler)
        }
    }

    /** Closes a camera that went away. */
    private class CloseCameraTask(
        private val environment: Camera2Recorder,
        private val device: CameraDevice,
    ) : () -> Unit {
        /**
         * Closes the device that went away, then clears the engine's field, so stop later finds no
         * device to close.
         */
        override fun invoke() {
            // Closing first means nothing can use the device through the engine after its field is
            // null.
            device.close()
            setCameraDevice(environment, null)
        }
    }

    /**
     * Static helpers and accessors shared by the engine, its tasks and its callbacks; all the
     * counters below are companion-wide, so every engine instance shares them.
     */
    companion object {
        /** The hub of the engine's private calls; the cases whose bodies are not in the repo throw. */
        @JvmStatic
        fun dispatch(key: Int, check: Int, noise: Int, args: Array<Any?>, a: Int, b: Int, c: Int): Any? =
            when (key) {
                -452213014 -> dispatchAnalysisStatus(args)
                // Only key selects the case; the check value and the three trailing ints do not
                // take part in the choice, and each case reads its operands from args.
                342737210 -> startHandlerThread(args)
                -151823703 -> dispatchRelease(args)
                -1527844707 -> readLazyValue(args)
                // Key 1195997662 returns the engine's current cameraDevice, which may be null.
                1195997662 -> readCameraDevice(args)
                else -> throw ReflectiveCallException("Camera2Recorder.dispatch case $key is not in the repo")
            }

        /** A string decoder that is not in the repo: the string stays hidden. */
        @JvmStatic
        private fun decodeByteString(s: String?, key: Byte, length: Int, out: Array<Any?>): Unit =
            throw ReflectiveCallException("string decoder ($key, $length) is not in the repo")

        /**
         * isActive is cleared at the start of release and never set back, so this is true for good
         * once release has begun.
         */
        @JvmStatic
        fun isReleased(env: Camera2Recorder): Boolean = !env.isActive

        /**
         * Returns the current recorder field directly, with no counter steps.
         */
        @JvmStatic
        fun mediaRecorder(env: Camera2Recorder): MediaRecorder? = env.mediaRecorder

        /**
         * Returns the lazy itself without forcing it, so calling this never creates the surface.
         */
        @JvmStatic
        fun surfaceHandle(env: Camera2Recorder): Lazy<Surface> = env.recorderSurface

        /**
         * Returns the coroutine scope given to the constructor; StopRecordingAction launches its
         * async stop in it.
         */
        @JvmStatic
        fun scope(env: Camera2Recorder): CoroutineScope = env.scope

        // Control-flow guard counters used by the string decoder
        private var guardA: Int = 0
        /**
         * guardA and guardB are stepped mod 128 by decodeString.
         */
        private var guardB: Int = 0

        // Control-flow guard counters used by the accessors
        private var stringIdx: Int = 0
        /**
         * stringIdx and fromIdx are stepped mod 128 by most accessors below.
         */
        private var fromIdx: Int = 0

        /**
         * XORed with a fixed mask and then with each helper value in decodeString.
         */
        private var decodeKey: Long = 0L

        // Decodes an encoded string into os[0] through reflectively resolved helpers
        @JvmStatic
        private fun decodeString(s: String?, key: Int, os: Array<Any?>) {
            // A null input fails the non-null assertion on the next lines with
            // NullPointerException.
            val chars = s?.toCharArray()
            val state = DecodeState()
            state.key = key
            // One output char is produced per input char, so the result has the input's length.
            val length = chars!!.size
            // The first pass fills this array with one helper value per char; the second pass
            // reads it.
            val ls = LongArray(length)
            state.index = 0
            guardB = (guardA + 105) % 128
            try {
                // Each pass hands the char code and the state to a reflective helper, stores its
                // long result XORed with the key, and then calls a step helper to advance
                // state.index.
                while (true) {
                    val i = state.index
                    if (i >= chars.size) {
                        break
                    }
                    guardB = (guardA + 29) % 128
                    val c = chars[i]
                    val args = arrayOf<Any?>(c.code, state, state)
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
                    // The helper's long result depends on the char code and on the state, which
                    // the step helper changes between chars.
                    val longValue = (method as Method).invoke(null, *args) as Long
                    // decodeKey XORed with a fixed mask is the same for every position, so it acts
                    // as one whole-string key.
                    ls[i] = longValue xor (decodeKey xor 0xed6b163c1ba8eb6L)
                    val stepArgs = arrayOf<Any?>(state, state)
                    // The step helper is looked up by id and resolved only when missing; it is
                    // what moves state.index forward, and the loop ends once the index reaches the
                    // input length.
                    var step = MethodCache.lookup(-314945608)
                    if (step == null) {
                        val i1 = Color.green(0) + 2511
                        val c1 = (KeyEvent.getMaxKeyCode() shr 16).toChar()
                        val i2 = 41 - KeyEvent.normalizeMetaState(0)
                        val b1: Byte = 0
                        val b2: Byte = b1
                        step = MethodCache.resolve(
                            i1, c1, i2, -181559825, false, decodeFromTable(b1, b2.toShort(), b2.toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (step as Method).invoke(null, *stepArgs)
                }
                // The second pass keeps the low 16 bits of each stored long as the output char.
                val decoded = CharArray(length)
                state.index = 0
                while (true) {
                    val i1 = state.index
                    if (i1 >= chars.size) {
                        break
                    }
                    val i2 = guardA + 113
                    guardB = i2 % 128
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
                                i3, c, i4, -181559825, false, decodeFromTable(b1, b2.toShort(), b2.toInt()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (step as Method).invoke(null, *stepArgs)
                        throw NullPointerException()
                    }
                    // The char is stored before the step helper moves state.index on, so each slot
                    // is written exactly once.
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
                            i3, c, i4, -181559825, false, decodeFromTable(b1, b2.toShort(), b2.toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (step as Method).invoke(null, *stepArgs)
                }
                // Reflective failures are unwrapped by the catch below, so callers see the
                // underlying exception.
                os[0] = String(decoded)
            } catch (e: Throwable) {
                // Reflective failures surface their underlying cause
                throw e.cause ?: e
            }
        }

        /**
         * Returns the engine's current capture session, which is null before a session is stored.
         */
        @JvmStatic
        fun getCaptureSession(env: Camera2Recorder): CameraCaptureSession? {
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

        /**
         * Re-issues the repeating request; isRecording true adds the recorder surface as a target.
         */
        @JvmStatic
        fun updateAnalyses(env: Camera2Recorder, session: CameraCaptureSession, isRecording: Boolean) {
            stringIdx = (fromIdx + 41) % 128
            // Delegates straight to startRepeatingRequest, so any flag check and error reporting
            // happen there.
            env.startRepeatingRequest(session, isRecording)
            stringIdx = (fromIdx + 125) % 128
        }

        /**
         * Returns the FrameRecorder lazy without forcing it.
         */
        @JvmStatic
        fun getUploadingMedia(env: Camera2Recorder): Lazy<FrameRecorder> {
            val current = stringIdx
            fromIdx = (current + 75) % 128
            val media = env.frameRecorder
            fromIdx = (current + 21) % 128
            return media
        }

        /**
         * Returns the engine's current MediaRecorder, which is null when no recording has started.
         */
        @JvmStatic
        fun getRecorder(env: Camera2Recorder): MediaRecorder? {
            val i = (fromIdx + 123) % 128
            stringIdx = i
            val recorder = env.mediaRecorder
            val i1 = i + 83
            fromIdx = i1 % 128
            if (i1 % 2 == 0) {
                throw NullPointerException()
            }
            return recorder
        }

        @JvmStatic
        private fun dispatchAnalysisStatus(os: Array<Any?>): Any? {
            // os[0] must be a Camera2Recorder and os[1] a Boolean, or the casts throw
            // ClassCastException.
            val h = os[0] as Camera2Recorder
            // The second operand is the flag to store; onOpened sends false, while onClosed and
            // onError send true.
            val b = os[1] as Boolean
            val current = stringIdx
            fromIdx = (current + 61) % 128
            // The flag is written before the counter parity is checked.
            h.analysisStatus = b
            val i = current + 23
            fromIdx = i % 128
            if (i % 2 == 0) {
                throw NullPointerException()
            }
            return null
        }

        /**
         * Returns the stored recording object, or null when none has been set.
         */
        @JvmStatic
        fun getAnalysisListener(env: Camera2Recorder): FrameRecorder.VideoRecording? {
            val current = stringIdx
            fromIdx = (current + 25) % 128
            val listener = env.currentRecording
            val i = current + 41
            fromIdx = i % 128
            if (i % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return listener
        }

        /**
         * Returns the engine's handler, which is null before the handler thread starts and after
         * releaseHandlerThread.
         */
        @JvmStatic
        fun getHandler(env: Camera2Recorder): Handler? {
            val i = stringIdx + 69
            var i1 = i % 128
            fromIdx = i1
            val handler = env.handler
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

        /**
         * Returns the session config passed to the constructor.
         */
        @JvmStatic
        fun getSessionConfig(env: Camera2Recorder): SessionConfig2? {
            val current = stringIdx
            fromIdx = (current + 49) % 128
            val config = env.sessionConfig
            fromIdx = (current + 9) % 128
            return config
        }

        /**
         * Returns the status reporter passed to the constructor.
         */
        @JvmStatic
        fun getPrefs(env: Camera2Recorder): StatusReporter {
            val i = fromIdx + 105
            stringIdx = i % 128
            val prefs = env.statusReporter
            if (i % 2 != 0) {
                throw NullPointerException()
            }
            return prefs
        }

        /**
         * Returns the recorder-surface lazy without forcing it.
         */
        @JvmStatic
        fun getRunningAnalysis(env: Camera2Recorder): Lazy<Surface> {
            val current = fromIdx
            stringIdx = (current + 47) % 128
            val running = env.recorderSurface
            val i = current + 41
            stringIdx = i % 128
            if (i % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return running
        }

        /**
         * Returns the journal used for every log entry in the engine.
         */
        @JvmStatic
        fun getAnalysesConfig(env: Camera2Recorder): HashHelper {
            val i = (fromIdx + 89) % 128
            stringIdx = i
            val analyses = env.journal
            fromIdx = (i + 23) % 128
            return analyses
        }

        /**
         * Returns the constructor's coroutine scope.
         */
        @JvmStatic
        fun getSessionFrame(env: Camera2Recorder): CoroutineScope {
            val current = stringIdx
            fromIdx = (current + 53) % 128
            val frame = env.scope
            val i = current + 25
            fromIdx = i % 128
            if (i % 2 == 0) {
                throw NullPointerException()
            }
            return frame
        }

        // Applies the default recording flag when its bit is set in the mask
        @JvmStatic
        fun startCaptureRequest(env: Camera2Recorder, session: CameraCaptureSession, isRecording: Boolean, mask: Int, marker: Any?) {
            val current = stringIdx
            val i1 = current + 83
            fromIdx = i1 % 128
            var recording = isRecording
            // The mask test decides whether the recording flag is forced off; example: mask 2
            // passes both the test against 3 and the test against 2, so recording always becomes
            // false.
            if (if (i1 % 2 == 0) (mask and 3) != 0 else (mask and 2) != 0) {
                fromIdx = (current + 21) % 128
                recording = false
            }
            // startRepeatingRequest runs before the trailing parity check, so its effect stays in place even
            // if ArithmeticException follows.
            env.startRepeatingRequest(session, recording)
            val i2 = fromIdx + 21
            stringIdx = i2 % 128
            if (i2 % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
        }

        /**
         * Builds a recorder through newRecorder; the caller must still call prepare, and start or
         * release.
         */
        @JvmStatic
        fun createRecorder(env: Camera2Recorder, surface: Surface, path: String): MediaRecorder {
            val i = fromIdx + 117
            stringIdx = i % 128
            if (i % 2 != 0) {
                env.newRecorder(surface, path)
                throw NullPointerException()
            }
            val recorder = env.newRecorder(surface, path)
            stringIdx = (fromIdx + 5) % 128
            return recorder
        }

        /**
         * Sets or clears the device field; stop and CloseCameraTask pass null after closing the
         * device.
         */
        @JvmStatic
        fun setCameraDevice(env: Camera2Recorder, device: CameraDevice?) {
            val i = (stringIdx + 79) % 128
            fromIdx = i
            env.cameraDevice = device
            stringIdx = (i + 75) % 128
        }

        @JvmStatic
        private fun dispatchRelease(os: Array<Any?>): Any? {
            // os[0] must be a Camera2Recorder; the handler thread is released before the parity
            // check can throw.
            val h = os[0] as Camera2Recorder
            stringIdx = (fromIdx + 53) % 128
            h.releaseHandlerThread()
            val i = fromIdx + 69
            stringIdx = i % 128
            if (i % 2 != 0) {
                throw NullPointerException()
            }
            return null
        }

        /**
         * state and phase are stepped mod 128 by the engine's methods and by the helpers below.
         */
        private var state = 0
        private var phase = 0

        /**
         * Sends key -1527844707, whose case returns the lazy's value only when it is already
         * initialized and null otherwise; it never triggers initialization.
         */
        @JvmStatic
        fun lazyValue(environment: Camera2Recorder, lazy: Lazy<*>): Any? {
            val args = arrayOf<Any?>(environment, lazy)
            val freeMemory = Runtime.getRuntime().freeMemory().toInt()
            val totalMemory = Runtime.getRuntime().totalMemory().toInt()
            return dispatch(-1527844707, 1527844712, freeMemory, args, SystemClock.elapsedRealtime().toInt(), totalMemory,
                Runtime.getRuntime().maxMemory().toInt())
        }

        /**
         * args[0] must be a Camera2Recorder and args[1] a Lazy, or the casts throw
         * ClassCastException.
         */
        @JvmStatic
        private fun readLazyValue(args: Array<Any?>): Any? {
            args[0] as Camera2Recorder
            val lazy = args[1] as Lazy<*>
            phase = (state + 85) % 128
            // Reading through valueIfInitialized means a surface or FrameRecorder that was never
            // built stays unbuilt.
            val value = valueIfInitialized(lazy)
            val next = phase + 77
            state = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return value
        }

        /**
         * The texture-availability entry point: it opens the camera on the texture, and openCamera
         * sends any synchronous failure to onError.
         */
        @JvmStatic
        fun onTextureAvailable(environment: Camera2Recorder, texture: SurfaceTexture) {
            val next = state + 103
            phase = next % 128
            val parity = next % 2
            // openCamera returns before the device opens; the session is set up later in onOpened.
            environment.openCamera(texture)
            if (parity == 0) {
                val trap = 76 / 0
            }
            val after = phase + 59
            state = after % 128
            if (after % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * Sets or clears the recorder field; StopRecordingAction passes null after releasing the
         * recorder.
         */
        @JvmStatic
        fun assignMediaRecorder(environment: Camera2Recorder, recorder: MediaRecorder?) {
            val stateValue = state
            phase = (stateValue + 63) % 128
            environment.mediaRecorder = recorder
            val next = stateValue + 79
            phase = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Creates a HandlerThread named by a decoded string, starts it, and builds the engine's
         * handler on its looper; args[0] must be a Camera2Recorder.
         */
        @JvmStatic
        private fun startHandlerThread(args: Array<Any?>): Any? {
            val environment = args[0] as Camera2Recorder
            val complex = TypedValue.complexToFloat(0)
            val seed = ((if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 41).toByte()
            val length = 15 - TextUtils.lastIndexOf("", '0', 0)
            val decoded = arrayOfNulls<Any>(1)
            decodeByteString("", seed, length, decoded)
            val threadName = (decoded[0] as String).intern()
            val thread = HandlerThread(threadName)
            // The thread is stored before start so that releaseHandlerThread can find it.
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
            // The looper is read only after start(); HandlerThread.getLooper then waits until the
            // thread has created its looper.
            val looper = startedThread.looper
            // Every camera callback and request that receives this handler runs on the new thread.
            environment.handler = Handler(looper)
            state = (phase + 61) % 128
            return null
        }

        /**
         * Returns the lazy's value only when it is already initialized, and null otherwise.
         */
        @JvmStatic
        private fun <T> valueIfInitialized(lazy: Lazy<T>): T? {
            // isInitialized() checks without triggering the initializer, so reading value
            // afterwards cannot construct anything.
            if (lazy.isInitialized()) {
                phase = (state + 23) % 128
                val value = lazy.value
                phase = (state + 87) % 128
                return value
            }
            return null
        }

        /**
         * Sends key -1314787821 with the engine and the session; release sends the same key with a
         * null session.
         */
        @JvmStatic
        fun setCaptureSession(environment: Camera2Recorder, session: CameraCaptureSession?) {
            val args = arrayOf<Any?>(environment, session)
            val activeCount = Thread.activeCount()
            val elapsed = SystemClock.elapsedRealtime().toInt()
            dispatch(-1314787821, 1314787821, activeCount, args, Runtime.getRuntime().freeMemory().toInt(), elapsed,
                Process.myTid())
        }

        /**
         * Sends key -151823703, which releases the engine's handler thread.
         */
        @JvmStatic
        fun runEnvironmentTask(environment: Camera2Recorder) {
            val args = arrayOf<Any?>(environment)
            val pid = Process.myPid()
            val freeMemory = Runtime.getRuntime().freeMemory().toInt()
            dispatch(-151823703, 151823706, pid, args, RuntimeNoise.mix(293672460), freeMemory,
                Runtime.getRuntime().freeMemory().toInt())
        }
        /**
         * Further companion-wide tables and counters, each stepped or read only by the helpers in
         * this class.
         */
        private var stringTable: ByteArray? = null
        private var stringSeed = 0
        private var branchGuardA = 0
        private var branchGuardB = 0
        private var openGuardA = 0
        private var openGuardB = 0
        private var sharedSeedBytes: ByteArray? = null
        private var sharedSeedOffset = 0
        private var callCounter = 0
        private var callState = 0
        private var startCounter = 0
        private var startState = 0
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        private var decodeIndex = 0
        private var decodeCounter = 0
        private var flowCounter = 0
        private var flowIndex = 0

        /**
         * Returns the engine's stored device; args[0] must be a Camera2Recorder.
         */
        @JvmStatic
        private fun readCameraDevice(args: Array<Any?>): Any? {
            val engine = args[0] as Camera2Recorder
            var counter = flowCounter
            val next = counter + 81
            flowIndex = next % 128
            val parity = next % 2
            // The device is read before any counter check, and it is not changed here.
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

        /**
         * Passes the file to prepareFile, which forwards it to dispatch under key 1030340263.
         */
        @JvmStatic
        fun handleFile(engine: Camera2Recorder, file: File) {
            flowIndex = (flowCounter + 15) % 128
            engine.prepareFile(file)
            flowIndex = (flowCounter + 73) % 128
        }

        /**
         * Wraps createSurfaces for CreateCaptureSessionTask, which cannot call the private method
         * itself.
         */
        @JvmStatic
        fun surfacesFor(engine: Camera2Recorder, texture: SurfaceTexture): List<Surface> {
            flowIndex = (flowCounter + 13) % 128
            val surfaces = engine.createSurfaces(texture)
            flowCounter = (flowIndex + 45) % 128
            return surfaces
        }

        /**
         * Lets StopRecordingAction read the private flag; the result is the value of
         * isRecorderMode.
         */
        @JvmStatic
        fun needsAsyncStop(engine: Camera2Recorder): Boolean {
            flowIndex = (flowCounter + 33) % 128
            val asyncStop = engine.needsAsyncStop()
            flowCounter = (flowIndex + 3) % 128
            return asyncStop
        }

        /**
         * Stores or clears the recording object on the engine; getAnalysisListener reads it back.
         */
        @JvmStatic
        fun setAnalysisListener(engine: Camera2Recorder, listener: FrameRecorder.VideoRecording?) {
            var counter = flowCounter
            val next = counter + 1
            flowIndex = next % 128
            val parity = next % 2
            engine.currentRecording = listener
            if (parity == 0) {
                val quotient = 3 / 0
            }
            counter += 37
            flowIndex = counter % 128
        }

        /**
         * Sends key -452213014, which stores flag in the engine's analysisStatus.
         */
        @JvmStatic
        fun dispatchWithFlag(engine: Camera2Recorder, flag: Boolean) {
            val args = arrayOf<Any?>(engine, flag)
            val uptime = SystemClock.elapsedRealtime().toInt()
            val pid = android.os.Process.myPid()
            dispatch(-452213014, 452213015, uptime, args, Thread.currentThread().priority, pid,
                Thread.currentThread().priority)
        }

        /**
         * Sends key 1030340263 with the engine and the file, the same key prepareFile uses.
         */
        @JvmStatic
        fun dispatchWithFile(engine: Camera2Recorder, file: File) {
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
        // Counters stepped along the code paths
        private var branchSeed = 0
        /**
         * branchSeed and branchState are stepped mod 128 by startRepeatingRequest and
         * startSessionRecording.
         */
        private var branchState = 0

        /**
         * Read by decodeFromTable when it builds helper names for decodeString.
         */
        private var decodeTable: ByteArray? = null
        private var decodeOffset = 0

        /**
         * Builds a name of 1 - 3*s bytes, starting at 118 - b1 and subtracting one decodeTable
         * byte per further position.
         */
        private fun decodeFromTable(b1: Byte, s: Short, i: Int): String {
            var i1 = 118 - b1
            val bs = decodeTable
            var i2 = 4 - i * 4
            // s must be 0 or negative; example: s 0 gives one byte and a return before any table
            // read.
            val i3 = 1 - s * 3
            val bs1 = ByteArray(i3)
            var i4: Int
            // With no table the first value becomes length minus value and the table index moves
            // on by one.
            if (bs == null) {
                i1 = -i1 + i3
                i2++
                i4 = 0
            } else {
                i4 = 0
            }
            while (true) {
                bs1[i4] = i1.toByte()
                // The pre-increment makes the stop test count the bytes written so far.
                if (++i4 == i3) {
                    return String(bs1, Charsets.ISO_8859_1)
                }
                i1 = -bs!![i2] + i1
                i2++
            }
        }

        /**
         * Resets the decode table and offset; the companion's init block calls it.
         */
        @JvmStatic
        fun initDecodeTable() {
            decodeTable = byteArrayOf()
            decodeOffset = 95
        }
        private var flowState = 0
        private var stepCounter = 0
        private var stepState = 0
        private var charTable: CharArray? = null
        private var charKey = '\u0000'
        private var longKey = 0L

        /**
         * Companion initializers run in source order, so this block runs after every field above
         * has its declared value.
         */
        init {
            decodeOffset = 0
            // Runs after decodeOffset is set to 0, so the offset ends up 95.
            initDecodeTable()
            flowCounter = 0
            flowState = 1
            stepCounter = 0
            stepState = 1
            charTable = charArrayOf()
            charKey = '\u2374'
            longKey = 3767085687805150729L
        }
    }
}
