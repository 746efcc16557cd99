package com.zenmebex.liveness.sdk.network

import com.zenmebex.liveness.sdk.core.model.BaseModel
import progress.UploadProgress

class ShotResultBuilder(
	@JvmField val callback: w6.l_2,
	@JvmField val model: BaseModel,
	@JvmField val index: Int,
	@JvmField val items: ArrayList<*>,
	@JvmField val ref: kotlin.jvm.internal.r_2
) : kotlin.jvm.internal.k_2(1), w6.l_2 {
	override fun invoke(p1: Any?): Any {
		emitResult((p1 as Number).toInt())
		return i6.r_2.a
	}

	fun emitResult(i1: Int) {
		callback.invoke(
			UploadProgress(model, index, items.size, ref.Q, i1)
		)
	}
}
