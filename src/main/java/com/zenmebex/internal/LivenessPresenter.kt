package com.zenmebex.internal

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zenmebex.liveness.sdk.core.model.ActionType
import com.zenmebex.liveness.sdk.core.model.BaseModel
import com.zenmebex.liveness.sdk.core.model.KeyType
import com.zenmebex.liveness.sdk.core.model.LivenessSession
import androidx.lifecycle.LifecycleOwner
import com.zenmebex.liveness.sdk.core.ErrorCallback
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.customization.VideoCustomization
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.util.UUID

/**
 * The liveness screen's presenter: it opens an event session for the actions the host asked for, lets
 * [controller] take the screen through them one after another, and ends the screen with the session id
 * and the media. The activity starts it ([onKeysLoaded]), stops ([onReset]), restarts ([onRetry]) and
 * releases it ([onFinished]).
 */
class LivenessPresenter(
    private val view: LivenessScreen,
    private val context: Context,
    internal val scope: CoroutineScope,
    private val sendListener: SendListener,
) : AnalysisContract.AnalysisPresenter {

    internal val controller = LivenessController(this, view)
    internal val handler = Handler(Looper.getMainLooper())
    internal var actions: List<KeyType> = emptyList()
        private set
    internal var session: EventSession? = null
        private set
    internal val media = ArrayList<BaseModel>()
    private var enabled = true
    private var stoppedAt: Long? = null

    override fun onKeysLoaded(context: Context, keyTypes: List<KeyType>) {
        actions = keyTypes
        media.clear()
        sendListener.send(TAG, "start ${keyTypes.joinToString()}")
        onLoading()
        onSessionReady(EventSession(UUID.randomUUID().toString()), context)
    }

    override fun onLoading() {
        view.showProgress()
    }

    override fun onSessionReady(eventSessionId: EventSession, context: Context) {
        session = eventSessionId
        sendListener.send(TAG, "session ${eventSessionId.id}")
        handler.post(ComponentRunnable(controller, eventSessionId, 0))
    }

    override fun isReady(): Boolean = session != null && enabled

    override fun onEnabled(enabled: Boolean) {
        this.enabled = enabled
        view.setInteractive(!enabled)
    }

    /** The screen stopped at [timeout] (elapsed realtime). */
    override fun onTimeout(timeout: Long) {
        stoppedAt = timeout
    }

    /** The screen stops: the running action ends and starts again when it comes back. */
    override fun onReset() {
        handler.removeCallbacksAndMessages(null)
    }

    /** The screen comes back (or the user retries): the session runs from its first action again. */
    override fun onRetry() {
        val session = session ?: return
        stoppedAt = null
        handler.removeCallbacksAndMessages(null)
        handler.post(ComponentRunnable(controller, session, 3))
    }

    override fun onFinished() {
        handler.removeCallbacksAndMessages(null)
        session = null
        camera?.release()
    }

    /** The camera engine (CameraX, else Camera2) that shows the preview and records each action. */
    internal var camera: CameraEngine? = null
        private set

    private val cameraEvents = object : CameraEngine.ConnectionListener, StatusReporter {
        override fun onFrameEvent(frame: VideoFrame) {}

        override fun onCameraBound(config: CameraConfig) = log("camera ${config.describe()}")

        override fun report(message: String, fatal: Boolean) = log("camera status $message")

        override fun isEnabled(): Boolean = enabled
    }

    /**
     * The screen hands its views over: the engine starts and shows its preview. CameraX shows it on the preview
     * view; when it can't be made or bound, the Camera2 engine shows it on the texture view.
     */
    internal fun bindCamera(binding: ActivityLivenessBinding) {
        val views = CameraPreviewBinding(binding.previewView, binding.textureView, binding.textureView)
        camera?.let { return it.bindPreview(views, context) }
        val errors = ErrorCallback { log("camera error $it") }
        camera = bound(views) {
            CameraXRecorder(context, cameraEvents, errors, LivenessSdk.getHashHelper(), scope,
                VideoCustomization(), cameraEvents, view.activity as LifecycleOwner)
        } ?: bound(views) {
            Camera2Recorder(context, cameraEvents, LivenessSdk.getHashHelper(), cameraEvents, LivenessSdk.configuration,
                scope, errors, VideoCustomization())
        }
    }

    /** Makes an engine and binds its preview to [views]; null, and the engine released, when either fails. */
    private fun bound(views: CameraPreviewBinding, make: () -> CameraEngine): CameraEngine? {
        var engine: CameraEngine? = null
        return runCatching { make().also { engine = it }.apply { bindPreview(views, context) } }
            .onFailure { log("camera error $it"); engine?.release() }.getOrNull()
    }

    /** Records the action at [step] of the session into the cache; the recording joins the media for the host. */
    internal fun startRecording(step: Int) {
        val id = session?.id ?: return
        val file = File(context.cacheDir, "${id}_$step.mp4")
        camera?.startRecording(file) ?: return
        media += LivenessSession(ActionType.ORIGINAL, file.path, emptyList(), emptyMap())
    }

    internal fun log(message: String) = sendListener.send(TAG, message)

    private companion object {
        const val TAG = "LivenessPresenter"
    }
}
