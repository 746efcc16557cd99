package com.zenmebex.internal

/** A signed record: the payload, its signature and the public key that the native check verifies it with. */
interface ABFlagsRecordSettings {
    fun getPayload(): String

    fun getSignature(): String

    fun getKey(): String
}
