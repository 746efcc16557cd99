package com.zenmebex.liveness.sdk.customization

/** What the analyses send with the media; null where nothing was set. */
data class AnalysisOptions(
    var originalMedia: Boolean? = null,
    var extractedMedia: Boolean? = null,
    var urlRequest: Boolean? = null,
    var tagList: Boolean? = null,
    var authHeader: Boolean? = null
) {
    fun attachOriginalMedia(): Boolean? = originalMedia

    fun attachExtractedMedia(): Boolean? = extractedMedia

    fun isUrlRequestEnabled(): Boolean? = urlRequest

    fun isTagListEnabled(): Boolean? = tagList
}
