package com.zenmebex.internal

/** The SDK's version and build variant. */
data class VersionInfo(val versionName: String, val variant: String)
