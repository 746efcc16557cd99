/*
 * Acts as the continuation for MediaUploader.uploadMedias. It keeps that call's saved locals in
 * its public fields across a suspension. On resumption it stores the incoming result and sets the
 * top bit of label, then calls uploadMedias again with itself as the continuation.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package com.zenmebex.liveness.sdk.network

import com.zenmebex.internal.MediaPath
import com.zenmebex.internal.ShotHash
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendStateMachine(
    @JvmField val outer: MediaUploader,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    @JvmField var mediaPath: MediaPath? = null
    @JvmField var shotHash: ShotHash? = null
    @JvmField var ref: kotlin.jvm.internal.Ref.IntRef? = null
    @JvmField var savedHost: MediaUploader? = null
    @JvmField var result: Any? = null
    @JvmField var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Sets the sign bit while leaving the low bits of label, the resume point, unchanged.
        label = label or Int.MIN_VALUE
        return outer.uploadMedias(null, null, null, this)
    }
}
