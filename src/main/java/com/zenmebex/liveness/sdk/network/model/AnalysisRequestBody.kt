package com.zenmebex.liveness.sdk.network.model

import com.google.gson.annotations.SerializedName

/** The analyses to run on the media of a folder. */
data class AnalysisRequestBody(@SerializedName("analyses") val analyses: List<Analysis>) {

    data class Analysis(
        @SerializedName("type") val type: String,
        @SerializedName("meta") val meta: Map<String, Any?>,
        @SerializedName("source_media") val sourceIds: List<String>,
        @SerializedName("params") val params: Map<String, Any?>
    )
}
