/*
 * Runtime exception with a required message, also exposed as reason.
 */
package com.zenmebex.liveness.sdk.exceptions

class OzRuntimeException(override val message: String) : RuntimeException(message) {
    val reason: String get() = message
}
