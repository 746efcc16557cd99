/*
 * Passes one SDK analysis run to Flutter. Completion and SDK errors each end in one success reply,
 * a list of maps, on the channel result. Status changes stream separately to the plugin's status
 * sink. On completion, results are flattened, with quality analyses split per media. Each result
 * is mapped to a LocalAnalysisResult and then converted with toMap. The completion and error paths
 * reply on the same Result, which Flutter lets answer only once.
 */
package app.analysis

import analysis.AnalysisListener
import analysis.AnalysisStatus
import analysis.UploadProgress
import app.analysis2.AnalysisRequest
import app.analysis2.AnalysisResult
import app.analysis2.AnalysisType
import io.flutter.plugin.common.MethodChannel
import com.zenmebex.liveness.sdk.exceptions.OzException

/**
 * Forwards SDK analysis events:
 * - [onAnalysisCompleted] and [onError] → resultCallback.onSuccess
 * - [onStatusChanged] → the status sink of [plugin]
 */
internal class LivenessResultForwarder(
    private val plugin: ContextFontResolver,
    private val resultCallback: MethodChannel.Result,
    private val requestType: String
) : AnalysisListener {

    /**
     * An SDK error is reported through onSuccess as a single result, not through onError. Its
     * folderId carries requestType instead of a folder id, and isSuccess is false.
     */
    override fun onError(error: OzException) {
        // The single-element list keeps the reply in the same shape as the completion path, a list
        // of maps, so the receiver reads both the same way.
        val results = listOf(
            LocalAnalysisResult(
                folderId = requestType,
                type = null,
                resolution = null,
                errorCode = error.code,
                errorMessage = error.message,
                mode = null,
                confidenceScore = null,
                isSuccess = false
            )
        )
        resultCallback.success(results.map { it.toMap() })
    }

    /**
     * When the request has no analyses, the callback gets an empty list.
     */
    override fun onAnalysisCompleted(request: AnalysisRequest) {
        if (request.getAnalysisResults().isNotEmpty()) {
            // The sequence is lazy and only runs at toList. A RuntimeException for an unknown type
            // therefore propagates out of this method before success is called.
            val analyses = request.getAnalysisResults()
                .asSequence()
                .flatMap { analysis ->
                    // Quality analyses are split into one result per media
                    if (analysis.resultMedia?.isNotEmpty() == true && analysis.type == AnalysisType.QUALITY) {
                        // Each copy keeps every field of its parent except resultMedia, which
                        // holds just one media. For example, a quality analysis with three media
                        // yields three results sharing the same analysisId and confidenceScore.
                        analysis.resultMedia.map { media ->
                            AnalysisResult(
                                resolution = analysis.resolution,
                                type = analysis.type,
                                mode = analysis.mode,
                                resultMedia = listOf(media),
                                confidenceScore = analysis.confidenceScore,
                                analysis = analysis.analysis,
                                analysisId = analysis.analysisId,
                                params = analysis.params,
                                error = analysis.error,
                                serverRawResponse = analysis.serverRawResponse
                            )
                        }.asSequence()
                    } else {
                        // Non-quality analyses, and quality ones whose resultMedia is null or
                        // empty, pass through unchanged as a single result.
                        sequenceOf(analysis)
                    }
                }
                .map {
                    // Only these three types get a lowercase name. Any other value reaching this
                    // when throws.
                    val typeName = when (it.type) {
                        AnalysisType.BIOMETRY -> "biometry"
                        AnalysisType.QUALITY -> "quality"
                        AnalysisType.DOCUMENTS -> "documents"
                        else -> throw RuntimeException(
                            "Incorrect Type string representation. Expected: biometry, quality or documents, was " + it.type
                        )
                    }
                    // The error code fields are null when the analysis has no error.
                    LocalAnalysisResult(
                        folderId = request.getFolderId(),
                        type = typeName,
                        resolution = it.resolution,
                        errorCode = it.error?.code,
                        errorMessage = it.error?.message,
                        mode = it.mode,
                        confidenceScore = it.confidenceScore,
                        isSuccess = true
                    )
                }
                .map { it.toMap() }
                .toList()

            // Every entry here is flagged isSuccess true, even one whose errorCode is set. Only
            // the onError path sends false.
            resultCallback.success(analyses)
        } else {
            resultCallback.success(emptyList<Any?>())
        }
    }

    override fun onStatusChanged(status: AnalysisStatus) {
        // The sink is read on each status change. When it is null, the event is dropped without
        // error. Statuses other than the two handled below are ignored.
        val sink = plugin.statusSink
        when (status) {
            is AnalysisStatus.Analysis -> {
                // An analysis status carries no data, but it still sends an empty payload map so
                // every event has the same type/payload shape.
                sink?.success(
                    mapOf(
                        "type" to "analysis",
                        "payload" to emptyMap<String, Any?>()
                    )
                )
            }
            is UploadProgress -> {
                // A null progress is sent as 0, so the upload payload never holds a null progress.
                sink?.success(
                    mapOf(
                        "type" to "upload",
                        "payload" to mapOf(
                            "index" to status.index,
                            "from" to status.from,
                            "progress" to (status.progress ?: 0)
                        )
                    )
                )
            }
            else -> {}
        }
    }
}
