package com.zenmebex.internal

/** A signed licence as the native check reads it: the payload, its signature and the signing key (Base64). */
class ABFlagsRecordSettings(
    private val payload: String,
    private val signature: String,
    private val key: String,
) {
    fun getPayload(): String = payload

    fun getSignature(): String = signature

    fun getKey(): String = key
}
