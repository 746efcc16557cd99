package com.zenmebex.liveness.sdk.security

/** A licence file on the device. */
data class LicenseFileSource(val path: String) : LicenseSource(0)
