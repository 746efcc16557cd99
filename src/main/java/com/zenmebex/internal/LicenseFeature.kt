package com.zenmebex.internal

/** One named value that a licence token allows. */
data class LicenseFeature(val name: String, val value: String)
