package com.zenmebex.liveness.sdk.network

class ProgressForwarder(
	@JvmField val contract: w6.p_2?,
	@JvmField val ref: kotlin.jvm.internal.r_2
) : kotlin.jvm.internal.k_2(1), w6.l_2 {
	override fun invoke(p1: Any?): Any {
		notifyProgress((p1 as Number).toInt())
		return i6.r_2.a
	}

	fun notifyProgress(i1: Int) {
		contract?.invoke(ref.Q, i1)
	}
}
