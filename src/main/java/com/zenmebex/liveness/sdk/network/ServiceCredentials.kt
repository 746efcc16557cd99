package com.zenmebex.liveness.sdk.network

import com.zenmebex.internal.OzAttemptsSettings

/**
 * A connection to the analysis API that the host hands in: the API's base URL with either an access
 * token or a login and password, and optional certificate pins. Stored (encrypted) once logged in,
 * together with the tokens the API issued.
 */
data class ServiceCredentials(
    private val host: String,
    private val authMethod: AuthMethod,
    private val token: String? = null,
    private val login: String? = null,
    private val password: String? = null,
    private val sslPins: List<HashWithExpiry> = emptyList(),
    private val attemptsSettings: OzAttemptsSettings? = null,
) {
    fun host() = host

    // Retrofit resolves the endpoints' relative paths against a base URL that ends in a slash.
    fun getBaseUrl() = host.trimEnd('/') + "/"

    fun authMethod() = authMethod

    fun token() = token

    fun login() = login

    fun password() = password

    fun getSslPins() = sslPins

    fun attemptsSettings() = attemptsSettings

    // The token that RequestSigner puts in its header: the one handed in, else the one the API issued.
    fun identifier() = token

    fun withSettings(settings: OzAttemptsSettings?) = copy(attemptsSettings = settings)

    companion object {
        @JvmStatic
        fun withToken(host: String, token: String, sslPins: List<HashWithExpiry> = emptyList()) =
            ServiceCredentials(host, AuthMethod.TOKEN, token = token, sslPins = sslPins)

        @JvmStatic
        fun withCredentials(host: String, login: String, password: String, sslPins: List<HashWithExpiry> = emptyList()) =
            ServiceCredentials(host, AuthMethod.CREDENTIALS, login = login, password = password, sslPins = sslPins)
    }
}
