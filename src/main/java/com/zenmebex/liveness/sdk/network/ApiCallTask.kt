package com.zenmebex.liveness.sdk.network

import com.zenmebex.internal.SessionManager
import com.zenmebex.liveness.sdk.exceptions.ServiceNotReadyException
import kotlin.coroutines.Continuation

/** MediaUploader.execute's task: waits for the provider's API and runs [call] on it. */
internal class ApiCallTask(
    private val provider: SessionManager,
    private val call: ApiCall?,
    completion: Continuation<*>?
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = call?.call(provider.awaitApi() ?: throw ServiceNotReadyException())
}
