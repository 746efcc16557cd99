package com.zenmebex.internal

import com.google.gson.annotations.SerializedName
import com.zenmebex.liveness.sdk.network.model.MediaInfo

/** Answer of the multipart upload that creates a folder with its media. */
data class MediasUploadResult(
    @SerializedName("folder_id") val folderId: String? = null,
    @SerializedName("media") val medias: List<MediaInfo>? = null,
)
