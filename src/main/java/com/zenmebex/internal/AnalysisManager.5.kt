package com.zenmebex.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import app.analysis2.AnalysisResult
import analysis.AnalysisStatus
import app.analysis2.AnalysisType
import analysis.MediaAnalysisResult
import app.analysis2.MediaItem
import app.analysis2.MediaRequest
import analysis.ProcessingMode
import android.os.SystemClock
import com.google.gson.Gson
import com.zenmebex.liveness.sdk.customization.SessionConfig2
import com.zenmebex.liveness.sdk.network.MediaUploader
import com.zenmebex.liveness.sdk.network.model.AnalysisResponse
import entropy.KeyMixer
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import metrics.DeviceMetrics

//::::- KIT VERSION - 8.18.2:::fullRelease - :::::::::
class AnalysisManager {
    private val mediaUploader: MediaUploader
    private val resultStore: ResultStore
    private val analysisSettings: AnalysisSettings
    private val sessionConfig: SessionConfig2
    private val scope: CoroutineScope
    private val sessionState: SessionState

    companion object {
        private var cipherTable: ByteArray? = null
        private var cipherSeed = 0
        private var decodeCounter = 0
        private var decodeCounterNext = 0
        private var branchState = 0
        private var branchSeed = 0

        @java.lang.Deprecated
        private val legacyValue: String
    }

    private suspend fun awaitAnalysisResults(
        folderId: String,
        requests: Map<String, MediaRequest>,
        mediaItems: List<MediaItem>
    ): List<AnalysisResult> = suspendCoroutineUninterceptedOrReturn { continuation ->
        // Polls every 2 s until no analysis is still processing; the whole wait is limited to 2 min
        val block: suspend CoroutineScope.() -> List<AnalysisResult> = {
            var responses: List<AnalysisResponse>?
            do {
                delay(2000L)
                val args = arrayOf<Any?>(this@AnalysisManager)
                val priority = Thread.currentThread().priority
                val sample = DeviceMetrics.sample()
                val mixed = KeyMixer.mix(646857814)
                val uploader = dispatch(
                    -561407283, sample, SystemClock.elapsedRealtime().toInt(), priority, mixed, args, 561407284
                ) as MediaUploader
                responses = uploader.fetchAnalyses(folderId).takeIf { list -> list.none { it.isProcessing } }
            } while (responses == null)

            responses.map { response ->
                val request = requests[response.analysisId]
                val status = AnalysisStatus.values().firstOrNull {
                    it.name.equals(response.status, ignoreCase = true)
                } ?: AnalysisStatus.S

                val requestMedia = request?.media
                val mediaResults = if (request != null && requestMedia != null) {
                    requestMedia.map { media ->
                        var item = mediaItems.firstOrNull { it.media == media }
                        val mediaResult = response.mediaResults?.firstOrNull {
                            it.mediaId == item?.id || it.sourceMediaId == item?.id
                        }
                        val type = request.type
                        if (item == null) {
                            item = MediaItem(media, 30)
                        }
                        MediaAnalysisResult(status, type, false, item, mediaResult?.resultsData?.confidence?.toFloat())
                    } + request.additionalResults
                } else {
                    null
                }

                val type = request?.type ?: AnalysisType.QUALITY
                val mode = request?.mode ?: ProcessingMode.DEFAULT
                val score: Number? = if (request?.type == AnalysisType.BIOMETRY) {
                    response.resultsData?.similarity
                } else {
                    response.resultsData?.confidence
                        ?: mediaResults?.mapNotNull { it.confidence }?.maxOrNull()
                }
                val confidence = score?.toFloat()
                val analysisId = response.analysisId
                val error = if (status == AnalysisStatus.S) {
                    val message = response.errorMessage
                    val code = response.errorCode
                    AnalysisResult.Error(code, message)
                } else {
                    null
                }

                val providerArgs = arrayOfNulls<Any>(0)
                val threadId = Thread.currentThread().id.toInt()
                val uid = android.os.Process.myUid()
                val rawJson = (InstanceProvider.resolve(
                    providerArgs, Runtime.getRuntime().totalMemory().toInt(), threadId, DeviceMetrics.sample(),
                    uid, -657823907, 657823907
                ) as Gson).toJson(response)

                AnalysisResult(
                    status, type, mode, mediaResults ?: emptyList(), confidence, null, analysisId, null, error,
                    rawJson, 160
                )
            }
        }
        val result = (suspend { withTimeout(120000L, block) }).startCoroutineUninterceptedOrReturn(continuation)
        val state = branchSeed + 97
        branchState = state % 128
        if (state % 2 != 0) {
            val trap = 87 / 0
        }
        result
    }
}
