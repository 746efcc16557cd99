package com.zenmebex.liveness.sdk.customization

/**
 * How the recorder feeds the video encoder: semi-planar input first, the encoders it must not use, and the
 * bit rate (0: the encoder's own).
 */
class VideoCustomization(
    val preferSemiPlanar: Boolean = false,
    val encoderSettings: EncoderSettings = EncoderSettings(),
    private val bitRate: Int = 0,
) {
    fun recordingLimit(): Int = bitRate

    class EncoderSettings(private val blocked: List<String>? = null) {
        fun blockedEncoders(): List<String>? = blocked
    }
}
