package com.zenmebex.liveness.sdk.core

import android.content.Context
import com.zenmebex.internal.EventTracker
import com.zenmebex.internal.AnalysisService
import com.zenmebex.internal.CrashHandlerInstaller
import com.zenmebex.internal.CrashReporter
import com.zenmebex.internal.HashHelper
import com.zenmebex.internal.SdkController
import com.zenmebex.internal.SdkStore
import com.zenmebex.internal.VersionInfo
import com.zenmebex.liveness.sdk.customization.SessionConfig2
import com.zenmebex.liveness.sdk.exceptions.OzException
import com.zenmebex.liveness.sdk.exceptions.OzRuntimeException
import com.zenmebex.liveness.sdk.network.AttemptsSettingsLoader
import com.zenmebex.liveness.sdk.network.MediaUploader
import com.zenmebex.liveness.sdk.network.ServiceCredentials
import com.zenmebex.liveness.sdk.security.LicenseSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The SDK's entry point: the host calls [init], then starts the liveness screen. */
object LivenessSdk {

    /** The intent-extra keys of the liveness screen. They are hidden strings of the SDK. */
    object StringDecoder {
        val KEY_ACTIONS: String get() = com.zenmebex.internal.StringDecoder.actionsKey()
        val KEY_SESSION_ID: String get() = com.zenmebex.internal.StringDecoder.sessionIdKey()
        val KEY_MEDIA: String get() = com.zenmebex.internal.StringDecoder.mediaKey()
    }

    /** The journal; it works before [init] too, so that early events are kept. */
    @JvmField
    val hashHelper = HashHelper()

    /** The SDK's configuration: the host sets the screen's customization, locale and timeout on it, also before [init]. */
    @JvmField
    val configuration = SessionConfig2(EventTracker(hashHelper), hashHelper, getVersionInfo())

    private var controller: SdkController? = null

    /** The SDK's running state; only an [init] that loaded and checked the licence makes it. */
    @JvmStatic
    val instance: SdkController
        get() = controller ?: throw OzRuntimeException("LivenessSdk.init has not completed")

    @JvmStatic
    fun getHashHelper(): HashHelper = hashHelper

    @JvmStatic
    fun getAppContext(): Context = instance.context

    @JvmStatic
    fun getContext(): Context = instance.context

    @JvmStatic
    fun getVersionInfo(): VersionInfo = VersionInfo("8.18.2", "fullRelease")

    @JvmStatic
    fun store(): SdkStore = instance.flagStore

    @JvmStatic
    fun analysisService(): AnalysisService = instance.analysisService

    @JvmStatic
    val networkClient: MediaUploader get() = instance.mediaUploader

    @JvmStatic
    val coroutineScope: CoroutineScope get() = instance.coroutineScope

    /**
     * Starts the SDK: installs the crash reporter, makes its classes, joins the journal to the event upload and
     * loads and checks the licence from [licenseSources]. A licence that can't be read or checked ends in the
     * SDK's own error, thrown here, and leaves the SDK uninitialised.
     */
    @JvmStatic
    @JvmOverloads
    fun init(context: Context, licenseSources: List<LicenseSource>, identifier: String? = null) {
        controller = null
        if (Thread.getDefaultUncaughtExceptionHandler() !is CrashReporter) CrashHandlerInstaller.install()
        val started = SdkController(context.applicationContext ?: context, hashHelper, getVersionInfo())
        started.start(licenseSources, identifier)
        controller = started
    }

    /**
     * Logs in to the analysis API with [connection] (host and access token, or host, login and password);
     * [callback] gets the access token, or the error.
     */
    @JvmStatic
    fun setApiConnection(connection: ServiceCredentials, callback: OzCallback<String>?) {
        val controller = instance
        controller.coroutineScope.launch {
            try {
                @Suppress("UNCHECKED_CAST")
                val login = AttemptsSettingsLoader(controller.sessionManager, connection, null) as suspend () -> String?
                callback?.onSuccess(login())
            } catch (e: Throwable) {
                callback?.onError(e as? OzException ?: OzException(e.message, e))
            }
        }
    }
}
