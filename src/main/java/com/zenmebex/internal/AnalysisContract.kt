/*
 * Declares the two sides of an analysis screen. The presenter side receives loading, key, session,
 * timeout, retry, enable and reset events. The view side exposes the UI context and lifecycle and
 * takes progress, dim, blur, interactivity, hint and shutdown commands.
 */
package com.zenmebex.internal

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.zenmebex.liveness.sdk.core.model.BaseModel
import com.zenmebex.liveness.sdk.core.model.KeyType
import com.zenmebex.liveness.sdk.customization.SettingsHolder

interface AnalysisContract {

    interface AnalysisPresenter {

        fun onTimeout(timeout: Long)

        fun onLoading()

        fun onKeysLoaded(
            context: Context,
            keyTypes: List<KeyType>,
        )

        fun onFinished()

        fun onRetry()

        fun onSessionReady(
            eventSessionId: EventSession,
            context: Context,
        )

        fun isReady(): Boolean

        fun onEnabled(enabled: Boolean)

        fun onReset()
    }

    /**
     * Extends LifecycleOwner, so a presenter holding an AnalysisView can observe its lifecycle as
     * well as drive it.
     */
    interface AnalysisView : LifecycleOwner {
        val uiContext: Context
        override val lifecycle: Lifecycle get
        fun showProgress()
        fun hideProgress()
        fun finishView()

        /**
         * payload and errorCode default to null, so a plain shutdown needs only a message
         * resource.
         */
        fun shutDown(messageResId: Int, payload: List<BaseModel>? = null, errorCode: String? = null)

        fun setDimAmount(amount: Float)
        fun setBlurRadius(radius: Float)
        fun setInteractive(enabled: Boolean)
        fun updateHint(messageResId: Int, config: SettingsHolder? = null)
    }
}
