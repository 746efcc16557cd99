package com.zenmebex.internal

import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException

/** The cipher that CipherHelper runs, named by its transformation. */
interface CipherConfig {
    fun transformation(): String
}

/** The payload cipher of the encrypted device report (ABFlagsCameraConfiguration); its key, algorithm and
 * transformation are among the hidden strings. */
object CipherProvider : CipherConfig {
    override fun transformation(): String =
        throw ReflectiveCallException("CipherProvider: its transformation is not in this build")
}
