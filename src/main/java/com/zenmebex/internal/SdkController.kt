package com.zenmebex.internal

import android.content.Context
import com.zenmebex.liveness.sdk.core.OzCallback
import com.zenmebex.liveness.sdk.exceptions.OzException

/** The SDK's running state behind [com.zenmebex.liveness.sdk.core.LivenessSdk]: the classes its init joins. */
class SdkController internal constructor(
    val context: Context,
    val journal: HashHelper,
) {
    val flagStore = SdkStore(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE))

    /** Sends journal events to the server. No events endpoint is in this build, so the callback gets an error. */
    fun uploadEvents(events: List<LogEvent>, callback: OzCallback<Unit>) {
        callback.onError(OzException("no events endpoint in this build (${events.size} events kept)"))
    }

    private companion object {
        const val PREFS = "com.zenmebex.liveness.sdk"
    }
}
