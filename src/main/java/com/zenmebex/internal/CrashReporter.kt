package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.LivenessSdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * Handler for uncaught exceptions that reports the crash and passes it on to the previous handler.
 */
internal class CrashReporter(
    private val defaultHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun uncaughtException(thread: Thread, e: Throwable) {
        SessionHolder.getCurrentSession()?.let {
            scope.launch { reportUncaught(it, thread, e) }
        } ?: defaultHandler?.uncaughtException(thread, e)
    }

    private suspend fun reportUncaught(session: AnalysisSession?, thread: Thread, e: Throwable) {
        try {
            // The report only gets a short time before the crash is handed on
            withTimeout(200) {
                LivenessSdk.getHashHelper().sendEvent(
                    Events.EventType.UNCAUGHT_EXCEPTION,
                    Events.EventData(
                        analysesCount = session?.getAnalysesCount(),
                        sessionId = session?.getSessionId()
                    )
                )
                defaultHandler?.uncaughtException(thread, e)
            }
        } catch (error: Exception) {
            defaultHandler?.uncaughtException(thread, e)
        }
    }
}
