/*
 * Suspends until the CameraX provider future completes, then resumes with the future's value or
 * with the cause of its failure.
 */
package com.zenmebex.internal

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope

/** Waits for the camera provider that CameraX hands out through a future. */
internal class CameraProviderBlock(
    private val future: ListenableFuture<*>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = suspendCoroutine { continuation ->
        future.addListener({
            // The listener runs only after the future completes, on the completing thread via
            // directExecutor, so get() does not block; an ExecutionException is unwrapped to its
            // cause.
            runCatching { future.get() }
                .onSuccess { continuation.resume(it) }
                .onFailure { continuation.resumeWithException(it.cause ?: it) }
        }, MoreExecutors.directExecutor())
    }
}
