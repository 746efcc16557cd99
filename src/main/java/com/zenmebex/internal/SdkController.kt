package com.zenmebex.internal

import android.content.Context
import com.zenmebex.liveness.sdk.core.OzCallback
import com.zenmebex.liveness.sdk.customization.SessionConfig2
import com.zenmebex.liveness.sdk.exceptions.OzException
import com.zenmebex.liveness.sdk.network.AnalysesUploadTask
import com.zenmebex.liveness.sdk.network.MediaUploader
import com.zenmebex.liveness.sdk.security.LicenseSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/** The SDK's running state behind [com.zenmebex.liveness.sdk.core.LivenessSdk]: the classes its init joins. */
class SdkController internal constructor(
    val context: Context,
    val journal: HashHelper,
    versionInfo: VersionInfo,
) {
    val flagStore = SdkStore(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE))
    val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val configuration: SessionConfig2 = com.zenmebex.liveness.sdk.core.LivenessSdk.configuration
    val licenseManager = LicenseManager(
        scope = coroutineScope,
        sessionConfig = configuration,
        logger = journal,
        encoder = DataEncoder(),
        versionProvider = VersionProvider(),
        storage = LicenseStorage(context.getSharedPreferences(LICENSE_PREFS, Context.MODE_PRIVATE)),
        requestFactory = LicenseRequestFactory(context.packageName),
    )
    val analysisService = AnalysisService(journal)
    private val pendingEvents = PendingEventStore(context)
    private val eventUploader = PendingEventUploader(coroutineScope, DispatcherProvider(), pendingEvents)

    /** The analysis service client (LivenessSdk.networkClient). */
    val mediaUploader = MediaUploader(configuration, coroutineScope, journal, DeviceInfo(), flagStore)

    /** The analysis API connection that the host logs in with (LivenessSdk.setApiConnection): the uploader's own. */
    internal val sessionManager: SessionManager get() = mediaUploader.primaryProvider

    /**
     * Joins the journal to the upload queue, then loads the licence and, for an online licence, checks it with its
     * server; behind the licence it starts the device-integrity checks, where one that throws ends only itself.
     */
    internal fun start(licenseSources: List<LicenseSource>, identifier: String?) {
        journal.sink = pendingEvents::add
        licenseManager.loadLicense(context, licenseSources, identifier)
        if (licenseManager.hasServer()) {
            runBlocking(Dispatchers.IO) { PreviewRotationContinuation(licenseManager).invoke(this) }.getOrThrow()
        }
        eventUploader.startUploading()
        coroutineScope.launch {
            runCatching { ConditionChecker(context).runAnalysis() }
            runCatching { FilesDirChecker(log, context).checkFilesDirPath() }
            ChallengeCheck.isFailed(context) // what a failed challenge leads to is not in the first commit
        }
    }

    /** Sends journal events to the server ([AnalysesUploadTask]) on the SDK's scope. */
    fun uploadEvents(events: List<LogEvent>, callback: OzCallback<Unit>) {
        coroutineScope.launch {
            runCatching { AnalysesUploadTask(events, mediaUploader).invoke() }
                .onSuccess { callback.onSuccess(Unit) }
                .onFailure { callback.onError(it as? OzException ?: OzException(it.message, it)) }
        }
    }

    private companion object {
        const val PREFS = "com.zenmebex.liveness.sdk"
        const val LICENSE_PREFS = "com.zenmebex.liveness.sdk.license"
    }
}
