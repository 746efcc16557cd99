package com.zenmebex.liveness.sdk.network

class ProgressForwarder(
	@JvmField val contract: Function2<Any?, Any?, Any?>?,
	@JvmField val ref: kotlin.jvm.internal.Ref.IntRef
) : kotlin.jvm.internal.Lambda<Any?>(1), Function1<Any?, Any?> {
	override fun invoke(p1: Any?): Any {
		notifyProgress((p1 as Number).toInt())
		return Unit
	}

	fun notifyProgress(i1: Int) {
		contract?.invoke(ref.element, i1)
	}
}
