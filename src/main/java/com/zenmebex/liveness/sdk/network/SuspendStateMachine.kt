package com.zenmebex.liveness.sdk.network

import com.zenmebex.internal.MediaPath
import com.zenmebex.internal.ShotHash

class SuspendStateMachine(
    @JvmField val outer: MediaUploader,
    completion: p6.c_2?
) : p6.c_2(completion) {
    @JvmField var mediaPath: MediaPath? = null
    @JvmField var shotHash: ShotHash? = null
    @JvmField var ref: kotlin.jvm.internal.r_2? = null
    @JvmField var savedHost: MediaUploader? = null
    @JvmField var result: Any? = null
    @JvmField var label = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return outer.uploadMedias(null, null, null, this)
    }
}
