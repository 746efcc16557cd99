/*
 * Default behaviour of the liveness screen that the presenter drives. The implementing activity
 * supplies the binding, presenter, locale context and customization, and these methods act on the
 * binding's views. setupViews prepares the views, then bindSession wires the retry button and the
 * camera to the presenter, so the binding must exist before either is called. Every view method
 * reads binding through a null check and does nothing once it is null. shutDown reports a
 * cancelled result through finish with no session id, while finishView closes the activity
 * directly.
 */
package com.zenmebex.internal

import android.app.Activity
import android.content.Context
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.view.View
import android.view.ViewPropertyAnimator
import com.zenmebex.liveness.sdk.core.model.BaseModel
import com.zenmebex.liveness.sdk.core.model.KeyType
import com.zenmebex.liveness.sdk.customization.CustomizationBundle
import com.zenmebex.liveness.sdk.customization.ResourceRef
import com.zenmebex.liveness.sdk.customization.SettingsHolder

/** The liveness screen as its presenter sees it; the activity holds the state, the views are the binding's. */
interface LivenessScreen : AnalysisContract.AnalysisView {
    /**
     * bindSession works only when this is a LivenessPresenter; a null or other presenter leaves
     * the retry button and camera unbound.
     */
    val presenter: AnalysisContract.AnalysisPresenter?
    val binding: ActivityLivenessBinding?
    var lowLightWasDetected: Boolean
    /**
     * updateHint reads its strings from this context and falls back to uiContext when it is null.
     */
    val localeContext: Context?
    var scanAnimator: ViewPropertyAnimator?
    var currentIcon: SettingsHolder?
    val customization: CustomizationBundle
    /**
     * Copied to faceFrameView in setupViews.
     */
    val allowDebugVisualization: Boolean
    val actions: List<KeyType>
    /**
     * Used by finishView, and cast to LifecycleOwner when the presenter builds its CameraX engine.
     */
    val activity: Activity

    /** Ends the screen with [result] and the session id and media for the host. */
    fun finish(result: Int, sessionId: String?, videos: Array<BaseModel>?)

    /** Lays the views out before the session starts. */
    fun setupViews(binding: ActivityLivenessBinding) {
        binding.faceFrameView.debugVisualization = allowDebugVisualization
        binding.actionButton.setOnClickListener(CloseClickListener(this))
        binding.titleView.addTextChangedListener(VisibilityWatcher(binding))
        // Progress, success animation and buttons start hidden; showProgress, updateHint and
        // setInteractive reveal them later.
        binding.progressAnimation.visibility = View.GONE
        binding.successAnimation.visibility = View.GONE
        binding.buttonContainer.visibility = View.GONE
    }

    /** Hands the views to the session: the retry button goes to the presenter. */
    fun bindSession(binding: ActivityLivenessBinding) {
        // Returns early without a LivenessPresenter, so the camera is bound only after the retry
        // listener is set.
        val controller = (presenter as? LivenessPresenter)?.controller ?: return
        binding.retryButton.setOnClickListener(ClickDispatcher(0, controller))
        (presenter as? LivenessPresenter)?.bindCamera(binding)
    }

    override fun showProgress() {
        // A null binding, before the views exist or after they are released, turns this into a
        // no-op.
        binding?.progressAnimation?.apply {
            visibility = View.VISIBLE
            playAnimation()
        }
    }

    /**
     * The animation is cancelled before it is hidden, so it does not keep running while gone.
     */
    override fun hideProgress() {
        binding?.progressAnimation?.apply {
            cancelAnimation()
            visibility = View.GONE
        }
    }

    override fun finishView() {
        activity.finish()
    }

    /** The screen closes before its session is done: the host gets a cancelled result, with no session id. */
    override fun shutDown(messageResId: Int, payload: List<BaseModel>?, errorCode: String?) {
        // Any payload goes to the host as an array; messageResId and errorCode are not passed on.
        finish(Activity.RESULT_CANCELED, null, payload?.toTypedArray())
    }

    /**
     * The amount sets both the overlay's alpha and its visibility: 0.4 shows it at 40% opacity,
     * while 0 or below removes it from layout.
     */
    override fun setDimAmount(amount: Float) {
        binding?.overlayView?.apply {
            alpha = amount
            visibility = if (amount > 0f) View.VISIBLE else View.GONE
        }
    }

    override fun setBlurRadius(radius: Float) {
        // RenderEffect exists from API 31, so on older devices this does nothing. A radius of 0 or
        // less passes null and clears the blur. The same effect goes on both preview surfaces
        // because either camera engine may be drawing.
        if (Build.VERSION.SDK_INT >= 31) {
            val effect = if (radius > 0f) RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP) else null
            binding?.textureView?.setRenderEffect(effect)
            binding?.previewView?.setRenderEffect(effect)
        }
    }

    override fun setInteractive(enabled: Boolean) {
        // True shows the button container; false removes it from layout.
        binding?.buttonContainer?.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    override fun updateHint(messageResId: Int, config: SettingsHolder?) {
        val binding = binding ?: return
        // The message text is set on every call, but the icon and animation below change only when
        // config differs from currentIcon.
        binding.messageView.text = (localeContext ?: uiContext).getString(messageResId)
        // Compared with equals, so an equal config leaves a running success animation alone
        // instead of restarting it.
        if (config != currentIcon) {
            currentIcon = config
            binding.faceFrameView.gradientOrientation = config?.settings
            // Only a ResourceRef carries an animation resource; any other config, or null, hides
            // the success animation.
            if (config is ResourceRef) {
                binding.successAnimation.setAnimation(config.resId)
                binding.successAnimation.visibility = View.VISIBLE
                binding.successAnimation.playAnimation()
            } else {
                binding.successAnimation.visibility = View.GONE
            }
        }
    }
}
