package com.zenmebex.internal

import android.content.Context
import com.zenmebex.liveness.sdk.core.OzCallback
import com.zenmebex.liveness.sdk.customization.SessionConfig2
import com.zenmebex.liveness.sdk.exceptions.OzException
import com.zenmebex.liveness.sdk.network.MediaUploader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The SDK's running state behind [com.zenmebex.liveness.sdk.core.LivenessSdk]: the classes its init joins. */
class SdkController internal constructor(
    val context: Context,
    val journal: HashHelper,
    versionInfo: VersionInfo,
) {
    val flagStore = SdkStore(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE))
    val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val configuration = SessionConfig2(EventTracker(journal), journal, versionInfo)
    private val pendingEvents = PendingEventStore(context)
    private val eventUploader = PendingEventUploader(coroutineScope, DispatcherProvider(), pendingEvents)

    /** The analysis API connection that the host logs in with (LivenessSdk.setApiConnection). */
    internal val sessionManager: SessionManager by lazy {
        SessionManager.create(OzAbstractMediaCompanion(log, flagStore), InternalMetaData.DEFAULT, ApiFactory, journal, coroutineScope)
    }

    /** The on-device analyses and the analysis API's upload client, which AnalysisRunner runs through. */
    val analysisService: AnalysisService by lazy { AnalysisService(journal) }
    val networkClient: MediaUploader by lazy { MediaUploader(configuration, coroutineScope, journal, DeviceInfo(), flagStore) }

    /** Joins the journal to the upload queue and starts the uploader. */
    internal fun startEvents() {
        journal.sink = pendingEvents::add
        eventUploader.startAnalysisFetch()
    }

    /** Sends journal events to the server. No events endpoint is in this build, so the callback gets an error. */
    fun uploadEvents(events: List<LogEvent>, callback: OzCallback<Unit>) {
        callback.onError(OzException("no events endpoint in this build (${events.size} events kept)"))
    }

    private companion object {
        const val PREFS = "com.zenmebex.liveness.sdk"
    }
}
