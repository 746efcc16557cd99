package com.zenmebex.internal

import app.analysis2.AnalysisResult
import app.analysis2.AnalysisType
import app.analysis2.MediaRequest
import app.analysis2.Resolution
import analysis.ResultItem
import com.zenmebex.liveness.sdk.network.model.SourceMedia
import android.os.SystemClock
import android.util.TypedValue
import android.view.ViewConfiguration
import com.zenmebex.liveness.sdk.core.model.ActionType
import com.zenmebex.liveness.sdk.core.model.AnalysisRequest
import com.zenmebex.liveness.sdk.core.model.BaseModel
import com.zenmebex.liveness.sdk.core.model.LivenessSession
import com.zenmebex.liveness.sdk.core.model.ReferenceMedia
import com.zenmebex.liveness.sdk.customization.SessionConfig2
import com.zenmebex.liveness.sdk.exceptions.NotReadyException
import com.zenmebex.liveness.sdk.network.MediaUploader
import com.zenmebex.liveness.sdk.network.model.AnalysisResponse
import java.io.File
import progress.AnalysisProgress

class AnalysisManager(
    private val mediaUploader: MediaUploader,
    private val md5Hash: Md5Hash,
    private val sdkDefaults: SdkDefaults,
    private val sessionConfig: SessionConfig2
) {

    companion object {
        private var flowSeed = 0
        private var flowIndex = 0
    }

    // Builds the additional media sent with a model: a reference to its original file and an
    // extracted file, each only when enabled in the session config.
    private fun derivedMedia(model: BaseModel): List<BaseModel> {
        val originalFlag = sessionConfig.options.attachOriginalMedia()
        val originalEnabled: Boolean
        if (originalFlag != null) {
            originalEnabled = originalFlag
            SessionConfig2.flowIndex = (SessionConfig2.flowSeed + 43) % 128
        } else {
            originalEnabled = false
        }
        SessionConfig2.flowIndex = (SessionConfig2.flowSeed + 71) % 128
        val original: ReferenceMedia?
        if (originalEnabled) {
            val check = flowSeed + 115
            flowIndex = check % 128
            if (check % 2 == 0) {
                model is AnalysisRequest
                throw NullPointerException()
            }
            if (model is AnalysisRequest && model.originalPath() != null) {
                val type = ActionType.ORIGINAL
                val path = model.originalPath()
                val keyOut = arrayOfNulls<Any>(1)
                decodeWithFlag("", false, intArrayOf(), keyOut)
                val metadataKey = (keyOut[0] as String).intern()
                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val seed = (125 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toByte()
                val length = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 13
                val valueOut = arrayOfNulls<Any>(1)
                decodeWithSeed("", seed, length, valueOut)
                val metadataValue = (valueOut[0] as String).intern()
                val metadata = mapOf(metadataKey to metadataValue)
                val tagCheck = BaseModel.flowSeed + 41
                BaseModel.flowIndex = tagCheck % 128
                val tag = if (tagCheck % 2 != 0) {
                    val value = model.tag()
                    64 / 0
                    value
                } else {
                    model.tag()
                }
                BaseModel.flowIndex = (BaseModel.flowSeed + 115) % 128
                val caption = model.caption()
                val captionCheck = BaseModel.flowIndex + 15
                BaseModel.flowSeed = captionCheck % 128
                if (captionCheck % 2 == 0) {
                    42 / 0
                }
                original = ReferenceMedia(type, path, metadata = metadata, tag = tag, caption = caption)
            } else {
                original = null
            }
        } else {
            original = null
        }

        SessionConfig2.flowIndex = (SessionConfig2.flowSeed + 29) % 128
        val extractedFlag = sessionConfig.options.attachExtractedMedia()
        val extractedEnabled: Boolean
        if (extractedFlag != null) {
            val flagCheck = SessionConfig2.flowIndex + 15
            SessionConfig2.flowSeed = flagCheck % 128
            if (flagCheck % 2 == 0) {
                throw NullPointerException()
            }
            extractedEnabled = extractedFlag
        } else {
            extractedEnabled = false
        }
        val enabledCheck = SessionConfig2.flowSeed + 103
        SessionConfig2.flowIndex = enabledCheck % 128
        if (enabledCheck % 2 != 0) {
            88 / 0
        }
        var extracted: LivenessSession? = null
        if (extractedEnabled && model is AnalysisRequest) {
            val check = flowIndex + 105
            flowSeed = check % 128
            if (check % 2 != 0) {
                val args = arrayOf<Any?>(this, model)
                val maxMemory = Runtime.getRuntime().maxMemory().toInt()
                val uptime = SystemClock.elapsedRealtime().toInt()
                val probe = RuntimeNoise.sample()
                invokeMember(-1767925119, uptime, android.os.Process.getElapsedCpuTime().toInt(), maxMemory,
                    probe, args, 1767925121) as File?
                throw NullPointerException()
            }
            val args = arrayOf<Any?>(this, model)
            val maxMemory = Runtime.getRuntime().maxMemory().toInt()
            val uptime = SystemClock.elapsedRealtime().toInt()
            val probe = RuntimeNoise.sample()
            var mediaFile = invokeMember(-1767925119, uptime, android.os.Process.getElapsedCpuTime().toInt(),
                maxMemory, probe, args, 1767925121) as File?
            if (mediaFile != null) {
                if (mediaFile.exists()) {
                    flowSeed = (flowIndex + 95) % 128
                    if (mediaFile.length() > 0L) {
                        val lengthCheck = flowIndex + 21
                        var state = lengthCheck % 128
                        flowSeed = state
                        if (lengthCheck % 2 == 0) {
                            state += 115
                            flowIndex = state % 128
                            if (state % 2 == 0) {
                                throw NullPointerException()
                            }
                        } else {
                            mediaFile = null
                        }
                    } else {
                        mediaFile = null
                    }
                } else {
                    mediaFile = null
                }
                if (mediaFile != null) {
                    val type = model.actionType()
                    val path = mediaFile.absolutePath
                    val keyOut = arrayOfNulls<Any>(1)
                    decodeWithFlag("", false, intArrayOf(), keyOut)
                    val metadataKey = (keyOut[0] as String).intern()
                    val valueOut = arrayOfNulls<Any>(1)
                    decodeWithFlag("", true, intArrayOf(), valueOut)
                    val metadataValue = (valueOut[0] as String).intern()
                    extracted = LivenessSession(type, path, emptyList(), mapOf(metadataKey to metadataValue))
                }
            }
        }
        return listOfNotNull<BaseModel>(original, extracted)
    }

    // Sends the requests for analysis and maps each server response onto its request.
    private suspend fun runAnalyses(
        requests: List<MediaRequest>,
        metadata: Map<String, String>,
        onProgress: (AnalysisProgress) -> Unit
    ): List<AnalysisResult> {
        if (requests.isEmpty()) {
            return emptyList()
        }
        if (!mediaUploader.isReady()) {
            throw NotReadyException()
        }
        onProgress(AnalysisProgress.Started)
        val responses = mediaUploader.analyze(requests, metadata, onProgress)
        if (responses == null) {
            val check = flowSeed + 71
            flowIndex = check % 128
            if (check % 2 == 0) {
                35 / 0
            }
            return emptyList()
        }
        return requests.zip(responses).map { (request, response) ->
            val resolution = Resolution.values().firstOrNull { it.name.equals(response.resolution(), ignoreCase = true) }
                ?: run {
                    flowSeed = (flowIndex + 39) % 128
                    Resolution.FAILED
                }
            val analysisType = request.analysisType()
            val analysisMode = request.analysisMode()
            val items: List<ResultItem> = response.results()?.map { entry ->
                val check = flowSeed + 31
                flowIndex = check % 128
                if (check % 2 == 0) {
                    request.analysisType()
                    response.sourceMedia()
                    throw NullPointerException()
                }
                val itemType = request.analysisType()
                val sourceEntries = response.sourceMedia()
                val sourceMedia: SourceMedia?
                if (sourceEntries != null) {
                    val entriesCheck = flowIndex + 9
                    flowSeed = entriesCheck % 128
                    if (entriesCheck % 2 != 0) {
                        sourceEntries.iterator()
                        throw NullPointerException()
                    }
                    var match: AnalysisResponse.SourceMediaEntry? = null
                    for (candidate in sourceEntries) {
                        if (entry.sourceMediaId() == candidate.id()) {
                            flowIndex = (flowSeed + 113) % 128
                            match = candidate
                            break
                        }
                    }
                    if (match != null) {
                        flowIndex = (flowSeed + 75) % 128
                        var matchedModel: BaseModel? = null
                        for (candidate in request.media()) {
                            if (candidate.mediaFile().name == match.fileName()) {
                                flowSeed = (flowIndex + 113) % 128
                                matchedModel = candidate
                                break
                            }
                        }
                        sourceMedia = SourceMedia(matchedModel, match.id(), match.mediaType(), match.tags(), match.fileName())
                    } else {
                        flowIndex = (flowSeed + 93) % 128
                        sourceMedia = null
                    }
                } else {
                    flowIndex = (flowSeed + 93) % 128
                    sourceMedia = null
                }
                val confidence = entry.confidence()
                val score: Float?
                if (confidence != null) {
                    flowSeed = (flowIndex + 49) % 128
                    score = confidence.score()?.toFloat()
                } else {
                    score = null
                }
                ResultItem(resolution, itemType, false, sourceMedia, score)
            } ?: emptyList()
            val overallScore: Double?
            if (request.analysisType() == AnalysisType.BIOMETRY) {
                val confidence = response.confidence()
                if (confidence != null) {
                    val check = flowSeed + 31
                    flowIndex = check % 128
                    if (check % 2 == 0) {
                        confidence.biometryScore()
                        throw NullPointerException()
                    }
                    overallScore = confidence.biometryScore()
                } else {
                    overallScore = null
                }
            } else {
                overallScore = response.confidence()?.score()
            }
            val score = overallScore?.toFloat()
            val analysisId = response.analysisId()
            val requestMetadata = request.metadata()
            val errorMessage = response.errorMessage()
            val errorCode = response.errorCode()
            val errorInfo = AnalysisResult.ErrorInfo(errorCode, errorMessage)
            AnalysisResult(
                resolution, analysisType, analysisMode, items, score, request, analysisId, requestMetadata,
                if (resolution == Resolution.FAILED) errorInfo else null, null
            )
        }
    }

    // Collects the media of all requests, one per file name, each followed by its derived media.
    private fun collectUniqueModels(requests: List<MediaRequest>): List<BaseModel> {
        val allModels = ArrayList<BaseModel>()
        for (request in requests) {
            allModels.addAll(request.media())
        }
        val seenNames = HashSet<String>()
        val uniqueModels = ArrayList<BaseModel>()
        for (model in allModels) {
            flowIndex = (flowSeed + 45) % 128
            if (seenNames.add(model.mediaFile().name)) {
                uniqueModels.add(model)
            }
        }
        val result = ArrayList<BaseModel>()
        flowIndex = (flowSeed + 117) % 128
        for (model in uniqueModels) {
            flowSeed = (flowIndex + 117) % 128
            val args = arrayOf<Any?>(this, model)
            val firstProbe = RuntimeNoise.sample()
            val secondProbe = RuntimeNoise.sample()
            val uptime = SystemClock.elapsedRealtime().toInt()
            val ownMedia = invokeMember(-133060048, secondProbe, Thread.currentThread().priority, firstProbe, uptime,
                args, 133060052) as List<BaseModel>
            result.addAll(ownMedia + derivedMedia(model))
        }
        return result
    }
}
