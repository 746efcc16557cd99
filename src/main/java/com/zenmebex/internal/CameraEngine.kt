package com.zenmebex.internal

import android.content.Context
import com.zenmebex.liveness.sdk.core.ErrorCallback
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base of the camera engines (CameraX: [CameraXRecorder]; Camera2: [Camera2Recorder]). The screen binds the
 * preview, starts and stops a recording and releases the engine through it; the engine reports frames and
 * failures to [listener] and writes its log through [logger].
 */
abstract class CameraEngine(
    protected val listener: ConnectionListener,
    protected val logger: HashHelper,
) : ErrorCallback {

    /** What the screen hears from the engine. */
    interface ConnectionListener {
        fun onFrameEvent(frame: VideoFrame)

        fun onCameraBound(config: CameraConfig)
    }

    private val recording = AtomicBoolean(false)
    private val cameraLock = Any()

    abstract override fun onError(e: Throwable)

    abstract fun release()

    abstract fun cameraConfig(): CameraConfig

    internal abstract fun bindPreview(binding: CameraPreviewBinding, context: Context)

    abstract fun stop()

    abstract fun finish(flag: Boolean, message: String?)

    abstract fun startRecording(file: File)

    fun listener(): ConnectionListener = listener

    /** Whether a recording runs. */
    fun isRecording(): AtomicBoolean = recording

    /** The engines use the front camera. */
    fun isFrontCamera(): Boolean = true

    /**
     * Runs [action] now, under the camera lock when [withCameraSync]; a failure goes to [onError].
     */
    protected fun execute(withCameraSync: Boolean, action: () -> Unit) {
        try {
            if (withCameraSync) {
                synchronized(cameraLock) { action() }
            } else {
                action()
            }
        } catch (e: Throwable) {
            onError(e)
        }
    }

    companion object {
        /** Chooses the camera of the wanted lens and its sizes. */
        @JvmStatic
        fun getCameraInfo(context: Context, front: Boolean = true): CameraConfig = CameraConfig.select(context, front)
    }
}
