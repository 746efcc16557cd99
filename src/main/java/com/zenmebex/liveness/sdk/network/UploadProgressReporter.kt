/*
 * Wraps a host progress callback as a one-argument function: each numeric progress it gets becomes
 * an UploadProgress with the media, its index, the media count and the shared attempt counter.
 */
package com.zenmebex.liveness.sdk.network

import com.zenmebex.liveness.sdk.core.model.BaseModel
import analysis.UploadProgress

class UploadProgressReporter(
	@JvmField val onProgress: Function1<Any?, Any?>,
	@JvmField val media: BaseModel,
	@JvmField val index: Int,
	@JvmField val medias: ArrayList<*>,
	@JvmField val attempt: kotlin.jvm.internal.Ref.IntRef
) : kotlin.jvm.internal.Lambda<Any?>(1), Function1<Any?, Any?> {
	override fun invoke(progress: Any?): Any {
		// The argument must be a Number, or the cast throws; fractions are truncated by toInt.
		reportProgress((progress as Number).toInt())
		return Unit
	}

	fun reportProgress(progress: Int) {
		// attempt.element is read on every report, so raising the shared counter on a retry shows
		// in later reports.
		onProgress.invoke(
			UploadProgress(media, index, medias.size, attempt.element, progress)
		)
	}
}
