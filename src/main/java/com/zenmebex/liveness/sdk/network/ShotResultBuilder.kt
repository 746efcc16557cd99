package com.zenmebex.liveness.sdk.network

import com.zenmebex.liveness.sdk.core.model.BaseModel
import progress.UploadProgress

class ShotResultBuilder(
	@JvmField val callback: Function1<Any?, Any?>,
	@JvmField val model: BaseModel,
	@JvmField val index: Int,
	@JvmField val items: ArrayList<*>,
	@JvmField val ref: kotlin.jvm.internal.Ref.IntRef
) : kotlin.jvm.internal.Lambda<Any?>(1), Function1<Any?, Any?> {
	override fun invoke(p1: Any?): Any {
		emitResult((p1 as Number).toInt())
		return Unit
	}

	fun emitResult(i1: Int) {
		callback.invoke(
			UploadProgress(model, index, items.size, ref.element, i1)
		)
	}
}
