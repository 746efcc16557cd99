/*
 * Turns a Result into display text: the reason of an SdkRuntimeException, otherwise the
 * exception's message. A success or a null message gives the text "null".
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.exceptions.SdkRuntimeException

internal object SdkControllerErrorText : (Result<Any?>) -> CharSequence {

    private fun describe(value: Result<Any?>): CharSequence {
        val exception = value.exceptionOrNull()
        val errorMessage = (exception as? SdkRuntimeException)?.reason ?: exception?.message
        return errorMessage.toString()
    }

    override fun invoke(value: Result<Any?>): CharSequence = describe(value)
}
