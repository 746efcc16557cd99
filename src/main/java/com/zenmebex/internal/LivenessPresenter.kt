package com.zenmebex.internal

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zenmebex.liveness.sdk.core.model.BaseModel
import com.zenmebex.liveness.sdk.core.model.KeyType
import kotlinx.coroutines.CoroutineScope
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
    }

    internal fun log(message: String) = sendListener.send(TAG, message)

    private companion object {
        const val TAG = "LivenessPresenter"
    }
}
