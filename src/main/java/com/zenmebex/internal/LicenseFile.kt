package com.zenmebex.internal

/** A licence file as stored: the Base64 payload, its signature and the key that signed it. */
class LicenseFile(
    @JvmField val payload: String,
    @JvmField val signature: String,
    @JvmField val key: String,
) : ABFlagsRecordSettings {
    override fun getPayload(): String = payload

    override fun getSignature(): String = signature

    override fun getKey(): String = key
}
