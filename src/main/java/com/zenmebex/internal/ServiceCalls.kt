package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.OzCallback
import com.zenmebex.liveness.sdk.core.Cancelable
import com.zenmebex.liveness.sdk.exceptions.OzException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs [block] in this scope and reports its result, or its failure as an OzException, to [callback];
 * [onComplete] runs after the block either way, with the failure if there was one.
 */
fun <T> CoroutineScope.wrapSuspension(
    block: suspend () -> T,
    callback: OzCallback<Any?>?,
    onComplete: (suspend (Throwable?) -> Unit)? = null
): Cancelable {
    val job = launch {
        val result = runCatching { block() }
        onComplete?.invoke(result.exceptionOrNull())
        result.onSuccess { callback?.onSuccess(it) }.onFailure { e ->
            callback?.onError(e as? OzException ?: OzException(e.message, e))
        }
    }
    return cancelableOf(job)
}
