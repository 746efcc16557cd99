package com.zenmebex.internal

import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException

/** Gives RequestSigner the key text that it signs with when no key is stored. */
fun interface ValueProvider {
    fun currentValue(): String

    companion object {
        // The SDK's built-in key is one of its hidden strings.
        val DEFAULT = ValueProvider { throw ReflectiveCallException("ValueProvider.DEFAULT: not in this build") }
    }
}
