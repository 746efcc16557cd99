package com.zenmebex.internal

import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import com.zenmebex.liveness.sdk.core.LivenessSdk

/**
 * Runs the liveness screen's session on the main thread: the presenter and the views hand it their
 * events through [ComponentRunnable], [RunnableDispatcher], [ClickDispatcher] and [AnimationUpdateListener].
 */
class LivenessController internal constructor(
    private val presenter: LivenessPresenter,
    private val view: LivenessScreen,
) {
    private var step = 0

    /** How long one action runs. */
    private val actionMillis: Long
        get() = (LivenessSdk.configuration.timeout ?: DEFAULT_ACTION_MILLIS).toLong()

    private fun startStep() {
        val session = presenter.session ?: return
        if (step >= presenter.actions.size) {
            presenter.handler.post(ComponentRunnable(this, session, 4))
            return
        }
        presenter.log("action ${presenter.actions[step]}")
        presenter.startRecording(step)
        view.binding?.faceFrameView?.faceFitted = false
        presenter.handler.postDelayed(RunnableDispatcher(this, 0), actionMillis)
    }

    companion object {
        private const val DEFAULT_ACTION_MILLIS = 3000

        /** The session is ready: its first action starts. */
        @JvmStatic
        fun handleSession(controller: LivenessController, session: EventSession) {
            controller.view.hideProgress()
            controller.view.setInteractive(false)
            controller.step = 0
            controller.startStep()
        }

        /** The next action starts, or the session ends after the last. */
        @JvmStatic
        fun updateSession(controller: LivenessController, session: EventSession) {
            controller.startStep()
        }

        /** The running action is done. */
        @JvmStatic
        fun applySession(controller: LivenessController, session: EventSession) {
            controller.presenter.camera?.stop()
            controller.view.binding?.faceFrameView?.faceFitted = true
            controller.step++
            controller.presenter.handler.post(ComponentRunnable(controller, session, 1))
        }

        /** The session starts again from its first action. */
        @JvmStatic
        fun refreshSession(controller: LivenessController, session: EventSession) {
            controller.presenter.media.clear()
            handleSession(controller, session)
        }

        /** All actions are done: the screen ends with the session id and the media. */
        @JvmStatic
        fun closeSession(controller: LivenessController, session: EventSession) {
            controller.presenter.log("done ${session.id}")
            controller.view.finish(Activity.RESULT_OK, session.id, controller.presenter.media.toTypedArray())
        }

        /** The running action's time is up. */
        @JvmStatic
        fun runScheduled(controller: LivenessController) {
            val session = controller.presenter.session ?: return
            applySession(controller, session)
        }

        /** The session can't go on: the screen offers to retry. */
        @JvmStatic
        fun runDelayed(controller: LivenessController) {
            controller.presenter.handler.removeCallbacksAndMessages(null)
            controller.view.setInteractive(true)
        }

        /** The retry button. */
        @JvmStatic
        fun onViewClicked(controller: LivenessController, view: View) {
            controller.presenter.onRetry()
        }

        /** A step of the scan animation dims the screen around the frame. */
        @JvmStatic
        fun onAnimationStep(activity: Activity, animator: ValueAnimator) {
            (activity as? LivenessScreen)?.setDimAmount(animator.animatedValue as Float)
        }
    }
}
