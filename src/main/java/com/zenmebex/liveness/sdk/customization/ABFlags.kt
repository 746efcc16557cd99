/*
 * Holds remote feature flags as nullable fields that all default to null, so an absent value reads
 * as unset rather than false or zero. Nested data classes group the model size, media, record and
 * camera settings, while frameSettings and payload stay as raw Gson JsonElement trees.
 */
package com.zenmebex.liveness.sdk.customization

import com.google.gson.JsonElement

/** The remote A/B configuration (`api/ab-testings-configs`) that [SessionConfig2.applyFlags] applies. */
data class ABFlags(
    val enabled: Boolean? = null,
    val flagSet: Boolean? = null,
    val modelSize: ModelSize? = null,
    val statusLevel: Int? = null,
    val audioEnabled: Boolean? = null,
    val mediaEnabled: Boolean? = null,
    val frameSettings: JsonElement? = null,
    val mediaSettings: MediaSettings? = null,
    val recordSettings: RecordSettings? = null,
    val debugMode: Boolean? = null,
    val encryptionEnabled: Boolean? = null,
    val payload: JsonElement? = null,
    private val cameraFlags: CameraFlags? = null,
) {
    /** The camera part: the rotation of the Camera2 preview. */
    fun getCameraFlags(): CameraFlags? = cameraFlags

    /**
     * Rotation is private and read only through getRotation, which gives null when no rotation was
     * supplied.
     */
    data class CameraFlags(private val rotation: Int? = null) {
        fun getRotation(): Int? = rotation
    }

    /**
     * Unlike the other settings, width and height are non-null, so a ModelSize always carries
     * both.
     */
    data class ModelSize(val width: Int, val height: Int)

    data class MediaSettings(val recordingAllowed: Boolean? = null, val uploadAllowed: Boolean? = null)

    data class RecordSettings(val maxDuration: Int? = null)
}
