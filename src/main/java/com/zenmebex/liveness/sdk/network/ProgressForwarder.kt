/*
 * Adapts a two-argument progress callback to a one-argument function by passing the current
 * attempt count alongside each progress value.
 */
package com.zenmebex.liveness.sdk.network

class ProgressForwarder(
	@JvmField val onProgress: Function2<Any?, Any?, Any?>?,
	@JvmField val attempt: kotlin.jvm.internal.Ref.IntRef
) : kotlin.jvm.internal.Lambda<Any?>(1), Function1<Any?, Any?> {
	override fun invoke(progress: Any?): Any {
		// A non-Number argument fails the cast; fractional values are truncated by toInt.
		notifyProgress((progress as Number).toInt())
		return Unit
	}

	fun notifyProgress(progress: Int) {
		// Reads attempt.element at call time, so later updates to the shared ref are reported.
		onProgress?.invoke(attempt.element, progress)
	}
}
