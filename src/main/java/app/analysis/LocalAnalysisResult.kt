/*
 * Holds the outcome of one analysis and flattens it into an ordered string-keyed map, turning the
 * resolution and mode enums into lower-case codes. Null fields are left out of the map, while
 * status is always present because isSuccess cannot be null.
 */
package app.analysis

import app.analysis2.AnalysisMode
import app.analysis2.Resolution

data class LocalAnalysisResult(
    val folderId: String?,
    val type: String?,
    val resolution: Resolution?,
    val errorCode: Int?,
    val errorMessage: String?,
    val mode: AnalysisMode?,
    val confidenceScore: Float?,
    val isSuccess: Boolean,
) {

    fun toMap(): LinkedHashMap<String, Any> {
        val map = mapOf(
            "folderId" to folderId,
            "type" to type,
            "resolution" to when (resolution) {
                // APPROVED and SUCCESS both become success, and ERROR and FAILED both become
                // failed, so the map cannot tell those pairs apart.
                Resolution.APPROVED, Resolution.SUCCESS -> "success"
                Resolution.DECLINED -> "declined"
                Resolution.MANUAL_REVIEW -> "operator_required"
                Resolution.ERROR, Resolution.FAILED -> "failed"
                null -> null
            },
            "errorCode" to errorCode,
            "errorMessage" to errorMessage,
            "mode" to when (mode) {
                AnalysisMode.On_Device -> "on_device"
                AnalysisMode.Server_Based -> "server_based"
                AnalysisMode.Hybrid -> "hybrid"
                null -> null
            },
            "confidenceScore" to confidenceScore,
            "status" to isSuccess,
        )
        // Only entries with a value are kept.
        val result = LinkedHashMap<String, Any>()
        // LinkedHashMap keeps the order of the mapOf above; a result with only isSuccess = false
        // set yields {status=false}.
        for ((key, value) in map) {
            if (value != null) {
                result[key] = value
            }
        }
        return result
    }

    override fun toString(): String =
        "OzLocalAnalysisResult(folderId=$folderId, type=$type, resolution=$resolution, errorCode=$errorCode, errorMessage=$errorMessage, mode=$mode, confidenceScore=$confidenceScore, isSuccess=$isSuccess)"
}
