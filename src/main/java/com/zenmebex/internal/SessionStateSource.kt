/*
 * Keeps one API connection's login state in connectionState. load restores stored credentials,
 * authorize logs in by token or by login and password, and refreshSettings swaps in new settings
 * through the refresh call. Both of the last two end in connect, which stores the credentials
 * before it publishes Connected, so getCredentials and currentSettings read what connect last set.
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.network.AuthMethod
import com.zenmebex.liveness.sdk.network.ServiceCredentials
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Holds one API connection of [SessionManager]: logs in, keeps the issued tokens with the stored
 * (encrypted) credentials, refreshes them for [AuthInterceptor], and emits the connection state.
 */
internal class SessionStateSource(
    private val internalMetaData: ApiConnectionKind,
    private val companion: OzCredentialStore,
    private val factory: ApiFactory,
    private val md5Hash: HashHelper,
) : AttemptsSettingsProvider {

    val connectionState = MutableStateFlow<OzConnectionState>(OzConnectionState.Disconnected)

    // Reconnects with the credentials stored by an earlier login, if any.
    fun load() {
        // When nothing is stored for this connection kind, the state stays Disconnected.
        companion.loadCredentials(internalMetaData)?.let { connectionState.value = OzConnectionState.Connected(it) }
    }

    fun getCredentials(): ServiceCredentials? =
        (connectionState.value as? OzConnectionState.Connected)?.connection()

    suspend fun authorize(credentials: ServiceCredentials): OzAttemptsSettings {
        // A token login builds its settings from the token alone, with no request; a null token
        // gives an empty value.
        val settings = if (credentials.authMethod() == AuthMethod.TOKEN) {
            OzAttemptsSettings(credentials.token().orEmpty())
        } else {
            nonAuthApi(credentials).authorize(AuthRequest(credentials.login(), credentials.password())).toSettings()
        }
        connect(credentials.withSettings(settings))
        return settings
    }

    override fun currentSettings(): OzAttemptsSettings? = getCredentials()?.attemptsSettings()

    override suspend fun refreshSettings(): OzAttemptsSettings {
        // Only a Connected state has settings to refresh, so any other state throws here.
        val credentials = getCredentials() ?: throw TokenRefreshFailedException()
        val current = credentials.attemptsSettings()
        // Sends the current access token and value; both fall back to empty or null when the
        // credentials hold no settings.
        val settings = nonAuthApi(credentials)
            .refreshAuthorization(current?.getAccessToken().orEmpty(), RefreshTokenRequest(current?.value))
            .toSettings()
        connect(credentials.withSettings(settings))
        return settings
    }

    private fun nonAuthApi(credentials: ServiceCredentials) =
        factory.createNonAuthApi(credentials.getBaseUrl(), md5Hash, credentials.getSslPins())

    private fun connect(credentials: ServiceCredentials) {
        companion.storeCredentials(internalMetaData, credentials)
        connectionState.value = OzConnectionState.Connected(credentials)
    }
}
