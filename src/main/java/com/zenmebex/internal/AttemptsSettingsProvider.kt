package com.zenmebex.internal

/** Hands [AuthInterceptor] the current tokens and a fresh pair when the API answers 401. */
interface AttemptsSettingsProvider {
    fun currentSettings(): OzAttemptsSettings?

    suspend fun refreshSettings(): OzAttemptsSettings
}
