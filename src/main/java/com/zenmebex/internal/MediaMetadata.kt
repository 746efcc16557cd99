package com.zenmebex.internal

import b5.b_2

class MediaMetadata(
    @field:b_2(value = "hash") private val hash: String?,
    @field:b_2(value = "hashSHA256") private val hashSha256: String?,
    @field:b_2(value = "iat") private val issuedAt: Long,
    @field:b_2(value = "tags") private val tags: List<String>,
    @field:b_2(value = "front_camera") private val frontCamera: Boolean,
    @field:b_2(value = "phone_info") private val phoneInfo: DeviceInfo.Snapshot.PhoneInfo?,
    @field:b_2(value = "event_session_id") private val eventSessionId: String,
    @field:b_2(value = "media_meta_data") private val mediaMetaData: Map<String, String>,
    @field:b_2(value = "runtime_params") private val runtimeParams: String?,
    @field:b_2(value = "on_device_liveness_confidence") private val onDeviceLivenessConfidence: Float?
)
