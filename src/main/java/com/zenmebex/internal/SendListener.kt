package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.LivenessSdk

/** Where the liveness screen's presenter sends what it logs. */
fun interface SendListener {
    fun send(tag: String, message: String)

    companion object {
        /** The SDK's journal. */
        @JvmField
        val DEFAULT = SendListener { tag, message -> LivenessSdk.getHashHelper().sendEvent(tag, message) }
    }
}
