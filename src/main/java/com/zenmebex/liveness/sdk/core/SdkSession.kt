package com.zenmebex.liveness.sdk.core

/** The SDK's session as the media tags name it. */
object SdkSession {
    // The session key, which DeviceInfo.sdkSessionKey reads from the same store.
    fun currentLabel(): String = LivenessSdk.store().currentId()
}
