package com.zenmebex.internal

/** What the SDK does until the remote A/B flags say otherwise. */
object SdkDefaults {
    @JvmStatic
    fun defaultEnabled(version: VersionInfo): Boolean = true

    /** The full build records and sends media. */
    @JvmStatic
    fun defaultMediaEnabled(version: VersionInfo): Boolean = version.variant.startsWith("full")

    /** Videos are recorded without sound. */
    @JvmStatic
    fun defaultAudioDisabled(): Boolean = true
}
