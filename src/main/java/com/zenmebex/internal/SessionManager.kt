/*
 * Holds the current AnalysisApi and rebuilds it whenever SessionStateSource emits a new connection
 * state. The init block starts collecting that flow in the given scope, and ConnectionCollector
 * replaces api on each emission. Loading, credential lookup and authorization go straight to the
 * same state source, which is also handed to the API built for non-token connections.
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.network.AuthMethod
import com.zenmebex.liveness.sdk.network.ServiceCredentials
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

internal class SessionManager(
    scope: CoroutineScope,
    companion: OzCredentialStore,
    private val internalMetaData: ApiConnectionKind,
    private val apiFactory: ApiFactory,
    private val md5Hash: HashHelper,
) : AttemptsSettingsRepository {
    /**
     * Written only by ConnectionCollector; it is null whenever the latest emitted state is not
     * Connected, which is what hasApi and awaitApi observe.
     */
    private var api: AnalysisApi? = null

    val hasApi get() = api != null

    private val stateSource: SessionStateSource = SessionStateSource(internalMetaData, companion, apiFactory, md5Hash)

    init {
        // Collection lasts as long as scope does; until the first Connected state arrives, api
        // stays null.
        scope.launch {
            stateSource.connectionState.collect(ConnectionCollector())
        }
    }

    // Polls every 200 ms until the API is available, giving up with null after two seconds.
    suspend fun awaitApi(): AnalysisApi? =
        withTimeoutOrNull(2000) {
            while (!hasApi) {
                delay(200)
            }
            api
        }

    fun loadAnalyses(){
        stateSource.load()
    }

    fun getServiceCredentials() = stateSource.getCredentials()

    suspend fun authorize(credentials: ServiceCredentials): OzAttemptsSettings =
        stateSource.authorize(credentials)

    /**
     * Delegates to authorize, whose return type is non-null, so this never returns null here
     * despite its nullable signature.
     */
    override suspend fun loadAttemptsSettings(credentials: ServiceCredentials): OzAttemptsSettings? = authorize(credentials)

    internal inner class ConnectionCollector : FlowCollector<OzConnectionState> {

        override suspend fun emit(value: OzConnectionState) {
            updateApi(value)
        }

        private suspend fun updateApi(state: OzConnectionState) {
            // A Connected state with any auth method other than TOKEN gets an API built from the
            // whole connection plus stateSource and the flag true. A TOKEN connection gets one
            // built from only the host and token. Every other state clears api.
            api = when (state) {
                is OzConnectionState.Connected -> {
                    if (state.connection().authMethod() != AuthMethod.TOKEN) apiFactory.create(
                        internalMetaData,
                        state.connection(),
                        stateSource,
                        true,
                        md5Hash
                    )
                    else {
                        apiFactory.create(
                            state.connection().host(),
                            md5Hash,
                            state.connection().token(),
                        )
                    }
                }
                else -> null
            }
        }
    }

    companion object {
        /**
         * Builds the same object as the constructor, with the scope passed last instead of first.
         */
        internal fun create(
            store: OzCredentialStore,
            internalMetaData: ApiConnectionKind,
            apiFactory: ApiFactory,
            md5Hash: HashHelper,
            scope: CoroutineScope,
        ): SessionManager = SessionManager(scope, store, internalMetaData, apiFactory, md5Hash)
    }
}
