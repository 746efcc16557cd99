package com.zenmebex.liveness.sdk.network

import com.zenmebex.internal.ApiConnectionKind
import kotlin.coroutines.Continuation

/**
 * What MediaUploader.execute runs when a call on the [type] provider has ended; the first commit gives
 * it no body, so it does nothing with the outcome.
 */
class ApiCallCompletion(
    private val type: ApiConnectionKind,
    private val uploader: MediaUploader,
    completion: Continuation<*>?
) : suspend (Throwable?) -> Unit {
    override suspend fun invoke(error: Throwable?) {}
}
