package com.zenmebex.internal

/** Checks a licence file's signature with the SDK's native library. */
object SignatureVerifier {
    fun verify(file: LicenseFile): Boolean = log.isLicenseValid(file)
}
