package com.zenmebex.internal

/**
 * The client that runs the SDK, named in the request headers: the name a wrapping client (a plugin)
 * gives, else the fallback name, and a version suffix. Empty values fall back to the SDK's own
 * (hidden) defaults in [RequestHeadersInterceptor].
 */
class ClientInfo(private val name: String = "", private val version: String = "") {
    companion object {
        @Volatile
        var current: ClientInfo = ClientInfo()

        @JvmStatic
        fun primaryName(): String = current.name

        @JvmStatic
        fun fallbackName(): String = ""

        @JvmStatic
        fun suffix(): String = current.version
    }
}
