package com.zenmebex.internal

import com.zenmebex.liveness.sdk.network.ServiceCredentials

/** The connection state that [SessionStateSource] emits: connected with stored credentials, or not. */
sealed class OzAbstractMediaOzDocumentPhoto {
    class Connected(private val connection: ServiceCredentials) : OzAbstractMediaOzDocumentPhoto() {
        fun connection() = connection
    }

    object Disconnected : OzAbstractMediaOzDocumentPhoto()
}
