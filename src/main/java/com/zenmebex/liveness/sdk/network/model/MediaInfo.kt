package com.zenmebex.liveness.sdk.network.model

import com.google.gson.annotations.SerializedName

/** One media of a folder, as the API returns it after an upload or in the folder's media list. */
data class MediaInfo(
    @SerializedName("media_id") val mediaId: String? = null,
    @SerializedName("media_type") val mediaType: String? = null,
    @SerializedName("tags") val tags: List<String>? = null,
    @SerializedName("original_name") val originalName: String? = null,
)
