package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.LivenessSdk

/**
 * The client that runs the SDK, named in the request headers: the name a wrapping client (a plugin)
 * gives, else the fallback name, and the SDK's version. Empty names fall back to the SDK's own
 * (hidden) defaults in [RequestHeadersInterceptor].
 */
object ClientInfo {
    @Volatile
    var name: String = ""

    @JvmStatic
    fun primaryName(): String = name

    @JvmStatic
    fun fallbackName(): String = ""

    @JvmStatic
    fun suffix(): String = LivenessSdk.getVersionInfo().versionName
}
