/*
 * Gson model of one analysis record from the server; every field is nullable, so JSON without a
 * key leaves that field null. isProcessing compares state with PROCESSING while ignoring case, and
 * a null state gives false. Nested classes hold the scores, the per-media results and the source
 * media entries.
 */
package com.zenmebex.liveness.sdk.network.model

import com.google.gson.annotations.SerializedName

/** An analysis as the server reports it. */
data class AnalysisRecord(
    @SerializedName("analysis_id") val analysisId: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("state") val state: String? = null,
    @SerializedName("resolution_status") val status: String? = null,
    @SerializedName("meta") val meta: Map<String, Any?>? = null,
    @SerializedName("results_data") val resultsData: ResultsData? = null,
    @SerializedName("results_media") val mediaResults: List<MediaResult>? = null,
    @SerializedName("source_media") val sourceMedia: List<SourceMediaEntry>? = null,
    @SerializedName("error_code") val errorCode: Int? = null,
    @SerializedName("error_message") val errorMessage: String? = null
) {
    /** The server has not finished this analysis yet. */
    val isProcessing: Boolean
        get() = state.equals(PROCESSING, ignoreCase = true)

    /**
     * Score pair used by the record and by each MediaResult; either value may be absent.
     */
    data class ResultsData(
        @SerializedName("confidence_spoofing") val confidence: Double? = null,
        @SerializedName("similarity") val similarity: Double? = null
    )

    /**
     * One entry of results_media, with its own scores in the same ResultsData shape.
     */
    data class MediaResult(
        @SerializedName("media_id") val mediaId: String? = null,
        @SerializedName("source_media_id") val sourceMediaId: String? = null,
        @SerializedName("results_data") val resultsData: ResultsData? = null
    )

    /**
     * One entry of source_media; the key original_name maps to fileName and media_id maps to id.
     */
    data class SourceMediaEntry(
        @SerializedName("media_id") val id: String? = null,
        @SerializedName("original_name") val fileName: String? = null,
        @SerializedName("media_type") val mediaType: String? = null,
        @SerializedName("tags") val tags: List<String>? = null
    )

    companion object {
        // isProcessing ignores case, so "processing" also counts as processing.
        const val PROCESSING = "PROCESSING"
    }
}
