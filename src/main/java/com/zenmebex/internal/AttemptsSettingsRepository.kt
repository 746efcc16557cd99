package com.zenmebex.internal

import com.zenmebex.liveness.sdk.network.ServiceCredentials

/** Logs in with a connection and gives the tokens issued for it. */
interface AttemptsSettingsRepository {
    suspend fun loadAttemptsSettings(credentials: ServiceCredentials): OzAttemptsSettings?
}
