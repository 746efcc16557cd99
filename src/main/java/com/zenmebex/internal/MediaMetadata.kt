/*
 * Holds the fields sent with one captured media item: content hashes, issue time, tags, camera
 * facing, device info, session id, extra metadata, runtime params and an optional on-device
 * liveness confidence. Each private field is written to JSON under its SerializedName key.
 */
package com.zenmebex.internal

import com.google.gson.annotations.SerializedName

/**
 * With Gson's default settings, null nullable fields are left out of the JSON.
 */
internal class MediaMetadata(
    @field:SerializedName(value = "hash") private val hash: String?,
    @field:SerializedName(value = "hashSHA256") private val hashSha256: String?,
    @field:SerializedName(value = "iat") private val issuedAt: Long,
    @field:SerializedName(value = "tags") private val tags: List<String>,
    @field:SerializedName(value = "front_camera") private val frontCamera: Boolean,
    @field:SerializedName(value = "phone_info") private val phoneInfo: DeviceReport.Payload.Meta?,
    @field:SerializedName(value = "event_session_id") private val eventSessionId: String,
    @field:SerializedName(value = "media_meta_data") private val mediaMetaData: Map<String, String>,
    @field:SerializedName(value = "runtime_params") private val runtimeParams: String?,
    @field:SerializedName(value = "on_device_liveness_confidence") private val onDeviceLivenessConfidence: Float?
)
