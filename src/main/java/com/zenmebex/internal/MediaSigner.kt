package com.zenmebex.internal

import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException

/** Signs a media's hash and time for its tag; MediaUploader builds the tag without it when this fails. */
object MediaSigner {
    // The signing itself is not in this build.
    fun sign(hash: String, timestamp: Long, isFirst: Boolean, signatureInfo: String?): String =
        throw ReflectiveCallException("MediaSigner.sign: not in this build")
}
