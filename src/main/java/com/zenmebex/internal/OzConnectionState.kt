package com.zenmebex.internal

import com.zenmebex.liveness.sdk.network.ServiceCredentials

/** The connection state that [SessionStateSource] emits: connected with stored credentials, or not. */
sealed class OzConnectionState {
    class Connected(private val connection: ServiceCredentials) : OzConnectionState() {
        fun connection() = connection
    }

    object Disconnected : OzConnectionState()
}
