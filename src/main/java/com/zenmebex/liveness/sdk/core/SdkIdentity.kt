package com.zenmebex.liveness.sdk.core

/** This installation of the SDK, named in the client-token request header: a key and the installation's id. */
object SdkIdentity {
    /** The key the installation is known by; no file of this commit sets it, so it stays empty. */
    @Volatile
    @JvmStatic
    var key: String = ""

    @JvmStatic
    fun rawId(): String = LivenessSdk.store().currentId()
}
