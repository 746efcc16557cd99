/*
 * Runs a runner's media analyses on a coroutine and reports the outcome to an AnalysisListener as
 * an AnalysisRequest bundle of AnalysisResult values. execute launches a job in the shared scope;
 * the job forwards the runner, hands its entries and options to analyzeRequests, and reports
 * SUCCESS only when every result succeeded. Server work goes through the MediaUploader
 * (runAnalyses, requestAnalyses, awaitAnalysisResults), on-device work through AnalysisService
 * (runLocalAnalyses), and applyAnalysisResults and derivedMedia reshape the media lists between
 * steps. Several steps are reached only through the companion's dispatch, which picks a body from
 * its six integer keys, or through its access helpers that call the private members. Companion
 * counters are mutable state shared by all instances and read by many methods. decodeString and
 * decodeChars read the cipher tables that initCipherTables fills when the companion loads.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.customization.SessionConfig2
import com.zenmebex.liveness.sdk.customization.SessionConfig2 as SdkSettings
import com.zenmebex.liveness.sdk.network.MediaUploader
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope
import android.util.Base64
import com.zenmebex.liveness.sdk.core.model.AnalysisRequest as LocalMedia
import com.zenmebex.liveness.sdk.core.model.BaseModel as Media
import com.zenmebex.liveness.sdk.core.model.ActionType as MediaType
import com.zenmebex.liveness.sdk.core.model.SessionConfig as UrlMedia
import com.zenmebex.liveness.sdk.exceptions.OzException
import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException
import com.zenmebex.liveness.sdk.core.Cancelable
import analysis.AnalysisListener
import app.analysis2.AnalysisRequest as ResultsBundle
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import app.analysis2.AnalysisResult
import app.analysis2.MediaRequest
import app.analysis2.Resolution
import analysis.AnalysisRunner
import app.analysis2.AnalysisType
import app.analysis2.AnalysisResult2 as ResultItem
import app.analysis2.MediaItem as SourceMedia
import android.os.SystemClock
import android.util.TypedValue
import com.zenmebex.liveness.sdk.core.model.ActionType
import com.zenmebex.liveness.sdk.core.model.AnalysisRequest
import com.zenmebex.liveness.sdk.core.model.BaseModel
import com.zenmebex.liveness.sdk.core.model.LivenessSession
import com.zenmebex.liveness.sdk.core.model.SessionConfig as ReferenceMedia
import com.zenmebex.liveness.sdk.exceptions.NotReadyException
import com.zenmebex.liveness.sdk.network.model.AnalysisRecord as AnalysisResponse
import java.io.File
import app.analysis2.MediaItem
import com.zenmebex.liveness.sdk.network.model.AnalysisRequestBody
import kotlin.math.sign
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import analysis.AnalysisStatus
import app.analysis2.AnalysisResult2 as MediaAnalysisResult
import app.analysis2.AnalysisMode
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import app.analysis2.AnalysisResult2 as MediaResult
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.zenmebex.liveness.sdk.core.LivenessSdk
import java.io.FileInputStream
import java.util.Date
import java.util.Random
import com.zenmebex.internal.RequestBodies.RequestModels
import java.util.ArrayList
import kotlin.coroutines.Continuation

// The analysis pipeline; AnalysisRunner creates it with the SDK's network client, on-device analysis
// service, defaults, configuration, scope and mode.
class AnalysisExecutor(
    private val mediaUploader: MediaUploader,
    private val analysisService: AnalysisService,
    private val defaultSettings: DefaultSettings,
    private val sessionConfig: SessionConfig2,
    private val scope: CoroutineScope,
    private val executionMode: ExecutionMode
) {

    /**
     * Runs the runner's analyses in the SDK's scope and reports their progress, their results or
     * the first error to [request]; the returned Cancelable stops the run.
     */
    fun execute(runner: AnalysisRunner, request: AnalysisListener): Cancelable {
        // The job belongs to the injected scope, so cancelling that scope also ends the run; the
        // returned Cancelable is the only handle this method gives the caller.
        val job = scope.launch {
            try {
                // forwardRequest runs before any analysis, so if it throws, nothing is analysed
                // and the exception goes straight to the catch blocks below.
                forwardRequest(this@AnalysisExecutor, runner)
                // Both casts are unchecked: a wrong element type only surfaces as
                // ClassCastException when an element is read later, and the generic catch then
                // reports it wrapped in OzException.
                @Suppress("UNCHECKED_CAST")
                val results = analyzeRequests(
                    runner.entries as List<MediaRequest>, runner.options as Map<String, String>
                ) { request.onStatusChanged(it) }
                // One non-SUCCESS result marks the whole bundle FAILED: results SUCCESS, FAILED,
                // SUCCESS give FAILED. An empty result list gives SUCCESS, because any() on an
                // empty list is false.
                val failed = results.any { it.resolution != Resolution.SUCCESS }
                request.onAnalysisCompleted(
                    ResultsBundle(runner.name, if (failed) Resolution.FAILED else Resolution.SUCCESS, results)
                )
            } catch (error: OzException) {
                // An OzException already carries its own message and code, so it goes to the
                // listener unchanged.
                request.onError(error)
            } catch (error: CancellationException) {
                // This catch must stay ahead of the generic one: without it a cancellation would
                // be reported to onError as a failure instead of ending the coroutine as
                // cancelled.
                throw error
            } catch (error: Exception) {
                // Any other exception is wrapped, keeping its message and the original as cause,
                // so the listener only ever receives OzException.
                request.onError(OzException(error.message, error))
            }
        }
        // Cancelling the job stops the run at its next suspension point, such as the polling
        // delay; the listener gets no callback for a cancellation.
        return Cancelable { job.cancel() }
    }

    // Applies each stage's analysis mode to its media; media not named in the results are appended as they are.
    private suspend fun applyAnalysisResults(
        response: List<AnalysisResult>,
        models: MutableSet<Media>
    ): List<Media> {
        // The output is built stage by stage, so media keep the order of the stages and of the
        // results within each stage.
        val uniqueModels = ArrayList<Media>()
        // Each element is one stage's AnalysisResult; its resultMedia list holds one entry per
        // media the stage looked at.
        for (singleStageResult in response) {
            val singleStageResultModels = ArrayList<Media>()
            for (result in singleStageResult.resultMedia) {
                // The counter assignments in this loop only feed the branch conditions beside
                // them; none of their values reaches the returned list.
                predicateCounter = (predicateSeed + 35) % 128
                var model: Media? = null
                // A stage without its request leaves model null: the media is neither removed from
                // models nor added here, so it comes back only in the trailing append.
                val request = singleStageResult.analysis
                if (request != null) {
                    predicateSeed = (predicateCounter + 123) % 128
                    val requestCheck = MediaRequest.predicateCounter + 67
                    MediaRequest.predicateSeed = requestCheck % 128
                    if (requestCheck % 2 != 0) {
                        throw NullPointerException()
                    }
                    // The request's status field decides what happens to the media; when it is
                    // null the media is skipped in the same way as a missing request.
                    val mode = request.status
                    if (mode != null) {
                        // A result without source media has nothing to map back to and is skipped.
                        val item = result.sourceMedia
                        if (item != null) {
                            predicateSeed = (predicateCounter + 115) % 128
                            model = item.getMedia()
                            if (model != null) {
                                // Removal happens before the mode is applied, so even a media that
                                // the mode drops is no longer in models and cannot reappear in the
                                // trailing append.
                                models.remove(model)
                                // The mode is applied only to local media whose own result is
                                // SUCCESS while the whole stage is not FAILED; any other media
                                // keeps its current form.
                                val isLocal = model is LocalMedia
                                var applyMode = false
                                if (isLocal && result.resolution == Resolution.SUCCESS) {
                                    val stageCheck = predicateCounter + 79
                                    predicateSeed = stageCheck % 128
                                    val stageFailed: Boolean
                                    if (stageCheck % 2 == 0) {
                                        val status = singleStageResult.resolution
                                        val failed = Resolution.FAILED
                                        44 / 0
                                        stageFailed = status == failed
                                    } else {
                                        stageFailed = singleStageResult.resolution == Resolution.FAILED
                                    }
                                    applyMode = !stageFailed
                                }
                                if (applyMode) {
                                    // The branch goes by the enum ordinal, so reordering the
                                    // status constants changes behaviour: 0 keeps the media, 1
                                    // reprocesses the recorded video, 2 swaps in a URL media, and
                                    // 3 drops it.
                                    when (mode.ordinal) {
                                        0 -> {}
                                        // The cast cannot fail here, because a mode is applied
                                        // only when isLocal is true.
                                        1 -> model = processRecordedVideo(model as LocalMedia)
                                        2 -> {
                                            val local = if (isLocal) model as LocalMedia else null
                                            if (local != null) {
                                                Media.predicateCounter = (Media.predicateSeed + 67) % 128
                                                // Only a local media that already has a videoUrl is
                                                // converted; without one the branch leaves the media
                                                // as it was.
                                                val uploadedUrl = local.videoUrl
                                                val converted: Media?
                                                if (uploadedUrl != null) {
                                                    // The URL media keeps the local media's type and
                                                    // points at the uploaded address, with the local
                                                    // label and tag passed on.
                                                    converted = UrlMedia(local.type, uploadedUrl,
                                                        url = local.label, subtitle = local.tag)
                                                    Media.predicateSeed = (Media.predicateCounter + 29) % 128
                                                } else {
                                                    converted = null
                                                }
                                                if (converted != null) {
                                                    model = converted
                                                }
                                            }
                                        }
                                        // A null model is not added below and was already removed
                                        // from models, so a media with this mode is absent from
                                        // the result.
                                        3 -> model = null
                                        else -> throw NoWhenBranchMatchedException()
                                    }
                                } else {
                                    predicateSeed = (predicateCounter + 31) % 128
                                }
                            }
                        }
                    }
                }
                // The surviving media receives the stage's confidence score on cachedFloat; the
                // object is changed in place, so every holder of it sees the new score.
                if (model != null) {
                    val confidenceCheck = predicateCounter + 91
                    predicateSeed = confidenceCheck % 128
                    val confidence = singleStageResult.confidenceScore
                    val mediaCheck = Media.predicateSeed + 73
                    Media.predicateCounter = mediaCheck % 128
                    model.cachedFloat = confidence
                    if (confidenceCheck % 2 == 0 || mediaCheck % 2 == 0) {
                        throw NullPointerException()
                    }
                    singleStageResultModels.add(model)
                }
            }
            // A media named by results in two stages is added once for each, so the returned list
            // can contain the same media twice.
            uniqueModels.addAll(singleStageResultModels)
        }

        // Media that no result could be matched to follow the matched ones, in the set's iteration
        // order. Example: models {a, b, c} and one stage naming a with the first mode give [a, b,
        // c]; with the last mode they give [b, c].
        return uniqueModels + models
    }

    // Builds the additional media sent with a model: a reference to its original file and an
    // extracted file, each only when enabled in the session config.
    private fun derivedMedia(model: BaseModel): List<BaseModel> {
        // A null option counts as disabled, so original media are attached only when the option is
        // explicitly true.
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
            // uploadId is set when processRecordedVideo copies the media, so only a processed
            // local recording gets a reference to its original file.
            if (model is AnalysisRequest && model.uploadId != null) {
                // The original reference takes the ORIGINAL action type and the model's sessionId
                // as its path.
                val type = ActionType.ORIGINAL
                val path = model.sessionId
                val keyOut = arrayOfNulls<Any>(1)
                // The metadata key is not stored as a literal; it is decoded from the companion's
                // key table at run time, and the result is interned.
                decodeString("", false, intArrayOf(), keyOut)
                val metadataKey = (keyOut[0] as String).intern()
                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                // The seed and length for decodeChars are computed from platform calls at run time
                // rather than written as constants.
                val seed = (125 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toByte()
                val length = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 13
                val valueOut = arrayOfNulls<Any>(1)
                decodeChars("", seed, length, valueOut)
                val metadataValue = (valueOut[0] as String).intern()
                val metadata = mapOf(metadataKey to metadataValue)
                val tagCheck = BaseModel.flowSeed + 41
                BaseModel.flowIndex = tagCheck % 128
                val tag = if (tagCheck % 2 != 0) {
                    val value = model.tag
                    64 / 0
                    value
                } else {
                    model.tag
                }
                BaseModel.flowIndex = (BaseModel.flowSeed + 115) % 128
                val caption = model.label
                val captionCheck = BaseModel.flowIndex + 15
                BaseModel.flowSeed = captionCheck % 128
                if (captionCheck % 2 == 0) {
                    42 / 0
                }
                // The reference carries an empty list, the one-entry metadata map, the model's
                // label as caption and its tag; the remaining slots stay null.
                original = ReferenceMedia(type, path, emptyList(), metadata, null, null, null, caption, null, tag)
            } else {
                original = null
            }
        } else {
            original = null
        }

        SessionConfig2.flowIndex = (SessionConfig2.flowSeed + 29) % 128
        // As with the original media, a null extracted-media option counts as disabled.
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
        // Only local recordings can yield an extracted file; other media get at most the original
        // reference.
        if (extractedEnabled && model is AnalysisRequest) {
            val check = flowIndex + 105
            flowSeed = check % 128
            if (check % 2 != 0) {
                val args = arrayOf<Any?>(this, model)
                val maxMemory = Runtime.getRuntime().maxMemory().toInt()
                val uptime = SystemClock.elapsedRealtime().toInt()
                val probe = RuntimeNoise.sample()
                dispatch(-1767925119, uptime, android.os.Process.getElapsedCpuTime().toInt(), maxMemory,
                    probe, args, 1767925121) as File?
                throw NullPointerException()
            }
            val args = arrayOf<Any?>(this, model)
            val maxMemory = Runtime.getRuntime().maxMemory().toInt()
            val uptime = SystemClock.elapsedRealtime().toInt()
            val probe = RuntimeNoise.sample()
            // The extracted file comes from dispatch with the same key pair that getMediaSet uses;
            // here the cast allows null, and a null result attaches nothing.
            var mediaFile = dispatch(-1767925119, uptime, android.os.Process.getElapsedCpuTime().toInt(),
                maxMemory, probe, args, 1767925121) as File?
            if (mediaFile != null) {
                // The file is checked for existence and then for a non-zero length; a missing or
                // empty file leaves mediaFile null, so no extracted media is attached.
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
                    val type = model.type
                    val path = mediaFile.absolutePath
                    val keyOut = arrayOfNulls<Any>(1)
                    decodeString("", false, intArrayOf(), keyOut)
                    val metadataKey = (keyOut[0] as String).intern()
                    val valueOut = arrayOfNulls<Any>(1)
                    decodeString("", true, intArrayOf(), valueOut)
                    val metadataValue = (valueOut[0] as String).intern()
                    // The extracted entry reuses the model's action type, the file's absolute
                    // path, an empty list and a one-entry metadata map whose key and value are
                    // both decoded at run time.
                    extracted = LivenessSession(type, path, emptyList(), mapOf(metadataKey to metadataValue))
                }
            }
        }
        // The list holds zero, one or two entries, with the original reference always ahead of the
        // extracted file.
        return listOfNotNull<BaseModel>(original, extracted)
    }

    // Sends the requests for analysis and maps each server response onto its request.
    private suspend fun runAnalyses(
        requests: List<MediaRequest>,
        metadata: Map<String, String>,
        onProgress: (AnalysisStatus) -> Unit
    ): List<AnalysisResult> {
        // An empty request list returns before the readiness check, so no upload call is made and
        // no status is reported.
        if (requests.isEmpty()) {
            return emptyList()
        }
        // The uploader must report ready before anything is sent; otherwise the call fails with
        // NotReadyException.
        if (!mediaUploader.isReady()) {
            throw NotReadyException()
        }
        // The Analysis status is reported once before the upload, and the same callback is handed
        // to the uploader for its own progress updates.
        onProgress(AnalysisStatus.Analysis)
        val responses = mediaUploader.analyze(requests, metadata, onProgress)
        // A null response list yields no results rather than an error.
        if (responses == null) {
            val check = flowSeed + 71
            flowIndex = check % 128
            if (check % 2 == 0) {
                35 / 0
            }
            return emptyList()
        }
        // Responses are paired with requests purely by position, and zip stops at the shorter
        // list: three requests with two responses give two results.
        return requests.zip(responses).map { (request, response) ->
            val resolution = Resolution.values().firstOrNull { it.name.equals(response.status, ignoreCase = true) }
                ?: run {
                    flowSeed = (flowIndex + 39) % 128
                    Resolution.FAILED
                }
            val analysisType = request.type
            val analysisMode = request.mode
            // Each media result becomes a ResultItem; a response without media results yields an
            // empty list.
            val items: List<ResultItem> = response.mediaResults?.map { entry ->
                val check = flowSeed + 31
                flowIndex = check % 128
                if (check % 2 == 0) {
                    request.type
                    response.sourceMedia
                    throw NullPointerException()
                }
                val itemType = request.type
                val sourceEntries = response.sourceMedia
                val sourceMedia: SourceMedia?
                if (sourceEntries != null) {
                    val entriesCheck = flowIndex + 9
                    flowSeed = entriesCheck % 128
                    if (entriesCheck % 2 != 0) {
                        sourceEntries.iterator()
                        throw NullPointerException()
                    }
                    // The first source entry whose id equals the media result's sourceMediaId is
                    // taken; later entries with the same id are ignored.
                    var match: AnalysisResponse.SourceMediaEntry? = null
                    for (candidate in sourceEntries) {
                        if (entry.sourceMediaId == candidate.id) {
                            flowIndex = (flowSeed + 113) % 128
                            match = candidate
                            break
                        }
                    }
                    if (match != null) {
                        flowIndex = (flowSeed + 75) % 128
                        var matchedModel: BaseModel? = null
                        // The request's media are matched to the source entry by bare file name,
                        // so two files with the same name in different folders would match the
                        // first of them.
                        for (candidate in request.media) {
                            if (candidate.file.name == match.fileName) {
                                flowSeed = (flowIndex + 113) % 128
                                matchedModel = candidate
                                break
                            }
                        }
                        // When no request media has that file name, the source media is still
                        // built, but with a null model.
                        sourceMedia = SourceMedia(matchedModel, match.id, match.mediaType, match.tags, match.fileName)
                    } else {
                        flowIndex = (flowSeed + 93) % 128
                        sourceMedia = null
                    }
                } else {
                    flowIndex = (flowSeed + 93) % 128
                    sourceMedia = null
                }
                // A missing resultsData, or a missing confidence inside it, leaves the item's
                // score null.
                val confidence = entry.resultsData
                val score: Float?
                if (confidence != null) {
                    flowSeed = (flowIndex + 49) % 128
                    score = confidence.confidence?.toFloat()
                } else {
                    score = null
                }
                // Every item takes the response's overall resolution rather than a status of its
                // own, and its flag is false.
                ResultItem(resolution, itemType, false, sourceMedia, score)
            } ?: emptyList()
            val overallScore: Double?
            if (request.type == AnalysisType.BIOMETRY) {
                val confidence = response.resultsData
                if (confidence != null) {
                    val check = flowSeed + 31
                    flowIndex = check % 128
                    if (check % 2 == 0) {
                        confidence.similarity
                        throw NullPointerException()
                    }
                    overallScore = confidence.similarity
                } else {
                    overallScore = null
                }
            } else {
                overallScore = response.resultsData?.confidence
            }
            val score = overallScore?.toFloat()
            val analysisId = response.analysisId
            val requestMetadata = request.params
            val errorMessage = response.errorMessage
            val errorCode = response.errorCode
            // The error details are always built, but they are attached below only when the
            // resolution is FAILED.
            val errorInfo = AnalysisResult.ErrorDetails(errorCode, errorMessage)
            // The last argument stays null here; awaitAnalysisResults fills that slot with the
            // response serialised as JSON.
            AnalysisResult(
                resolution, analysisType, analysisMode, items, score, request, analysisId, requestMetadata,
                if (resolution == Resolution.FAILED) errorInfo else null, null
            )
        }
    }

    // Collects the media of all requests, one per file name, each followed by its derived media.
    private fun collectUniqueModels(requests: List<MediaRequest>): List<BaseModel> {
        // All media are gathered in request order before deduplication, so the first request that
        // lists a file decides which object is kept.
        val allModels = ArrayList<BaseModel>()
        for (request in requests) {
            allModels.addAll(request.media)
        }
        val seenNames = HashSet<String>()
        val uniqueModels = ArrayList<BaseModel>()
        for (model in allModels) {
            flowIndex = (flowSeed + 45) % 128
            // Deduplication goes by file name alone: a.mp4 listed by two requests is kept once, in
            // the position of its first appearance.
            if (seenNames.add(model.file.name)) {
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
            // The dispatch result is cast unchecked to a list of BaseModel; whether the model
            // itself is included depends only on what that call returns.
            val ownMedia = dispatch(-133060048, secondProbe, Thread.currentThread().priority, firstProbe, uptime,
                args, 133060052) as List<BaseModel>
            // Each kept model contributes the dispatched list followed by its derived media, so
            // media derived from one file stay next to it.
            result.addAll(ownMedia + derivedMedia(model))
        }
        return result
    }

    /**
     * Sends one analysis request per media and pairs each media with the id of the
     * returned record that carries its index, or else of the record at its position.
     *
     * @param medias   medias to request analyses for
     * @param folder   target passed along with the request
     * @param analyses items whose remote ids are attached to the media that lists them
     */
    private suspend fun requestAnalyses(
        medias: List<MediaRequest>,
        folder: String,
        analyses: List<MediaItem>
    ): Map<String?, MediaRequest> {
        // One request body is built per media request, in input order; its index goes into the
        // meta map so that records can be matched back below.
        val requests = medias.mapIndexed { index, media ->
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            val keyHolder = arrayOfNulls<Any>(1)
            // The meta key is decoded at run time from platform values, and matching below works
            // only if the key decoded there is the same string.
            decodeChars("", (89 - zoomControlsTimeout.sign).toByte(), 5 - KeyEvent.normalizeMetaState(0), keyHolder)
            val metaKey = (keyHolder[0] as String).intern()
            AnalysisRequestBody.Analysis(
                media.type.name,
                mapOf(metaKey to index),
                analyses.filter { media.media.contains(it.getMedia()) }.mapNotNull { item -> item.getMediaId() },
                media.params
            )
        }

        // All request bodies go to the server in one call for the given folder.
        val records = mediaUploader.requestAnalysis(
            folder,
            AnalysisRequestBody(requests)
        )

        // A record matches when its meta value under the decoded key equals the index. The
        // comparison is on boxed values, so an index delivered as another numeric type does not
        // match and the positional fallback applies.
        return medias.mapIndexed { i, media ->
            val record = records.find { candidate ->
                val meta = candidate.meta
                if (meta != null) {
                    val keyHolder = arrayOfNulls<Any>(1)
                    decodeChars("", (88 - Color.alpha(0)).toByte(), Color.blue(0) + 5, keyHolder)
                    meta[(keyHolder[0] as String).intern()] == i
                } else {
                    false
                }
            } ?: records.getOrNull(i)
            // Records without an analysisId map to a null key, and toMap keeps only the last pair
            // for each key, so two media that both lack an id leave just the second one.
            record?.analysisId to media
        }.toMap()
    }

    /**
     * Polls the folder's analyses until none is processing, then turns each response into an
     * AnalysisResult using the requests keyed by analysis id and the known media items; it runs
     * through startCoroutineUninterceptedOrReturn, so it may return COROUTINE_SUSPENDED to its
     * caller.
     */
    private suspend fun awaitAnalysisResults(
        folderId: String,
        requests: Map<String, MediaRequest>,
        mediaItems: List<MediaItem>
    ): List<AnalysisResult> = suspendCoroutineUninterceptedOrReturn { continuation ->
        // Polls every 2 s until no analysis is still processing; the whole wait is limited to 2 min
        val block: suspend CoroutineScope.() -> List<AnalysisResult> = {
            var responses: List<AnalysisResponse>?
            do {
                // The delay comes before the first fetch, so results are never read sooner than 2
                // s after the call.
                delay(2000L)
                val args = arrayOf<Any?>(this@AnalysisExecutor)
                val priority = Thread.currentThread().priority
                val sample = RuntimeNoise.sample()
                val mixed = RuntimeNoise.mix(646857814)
                // The uploader is fetched through dispatch on every round, with the same key pair
                // that accessMediaUploader uses.
                val uploader = dispatch(
                    -561407283, sample, SystemClock.elapsedRealtime().toInt(), priority, mixed, args, 561407284
                ) as MediaUploader
                // takeIf gives null while any analysis is processing, which repeats the loop; an
                // empty list passes, because none() on an empty list is true, and ends polling
                // with no results.
                responses = uploader.fetchAnalyses(folderId).takeIf { list -> list.none { it.isProcessing } }
            } while (responses == null)

            responses.map { response ->
                val request = requests[response.analysisId]
                // Status text is matched to Resolution in the same way as in runAnalyses: case is
                // ignored, and unknown text gives FAILED.
                val status = Resolution.values().firstOrNull {
                    it.name.equals(response.status, ignoreCase = true)
                } ?: Resolution.FAILED

                val requestMedia = request?.media
                // Per-media results exist only for known requests; for an unknown id mediaResults
                // stays null and an empty list is used below.
                val mediaResults = if (request != null && requestMedia != null) {
                    requestMedia.map { media ->
                        var item = mediaItems.firstOrNull { it.getMedia() == media }
                        val mediaResult = response.mediaResults?.firstOrNull {
                            it.mediaId == item?.getMediaId() || it.sourceMediaId == item?.getMediaId()
                        }
                        val type = request.type
                        if (item == null) {
                            // A media with no item gets a fresh MediaItem so that every per-media
                            // result carries one.
                            item = MediaItem(media)
                        }
                        MediaAnalysisResult(status, type, false, item, mediaResult?.resultsData?.confidence?.toFloat())
                    }
                } else {
                    null
                }

                // An unknown request defaults to QUALITY and Server_Based.
                val type = request?.type ?: AnalysisType.QUALITY
                val mode = request?.mode ?: AnalysisMode.Server_Based
                // Biometry uses similarity. Other types use confidence, falling back to the
                // highest per-media score: with confidence null and media scores 0.4 and 0.9, the
                // result is 0.9.
                val score: Number? = if (request?.type == AnalysisType.BIOMETRY) {
                    response.resultsData?.similarity
                } else {
                    response.resultsData?.confidence
                        ?: mediaResults?.mapNotNull { it.confidenceScore }?.maxOrNull()
                }
                val confidence = score?.toFloat()
                val analysisId = response.analysisId
                // Error details are attached only to FAILED results.
                val error = if (status == Resolution.FAILED) {
                    val message = response.errorMessage
                    val code = response.errorCode
                    AnalysisResult.ErrorDetails(code, message)
                } else {
                    null
                }

                val providerArgs = arrayOfNulls<Any>(0)
                val threadId = Thread.currentThread().id.toInt()
                val uid = android.os.Process.myUid()
                // The whole response is serialised with the Gson instance from provideGson and
                // stored on the result as raw JSON.
                val rawJson = provideGson(
                    providerArgs, Runtime.getRuntime().totalMemory().toInt(), threadId, RuntimeNoise.sample(),
                    uid, -657823907, 657823907
                ).toJson(response)

                // Unlike runAnalyses, this result leaves the request and params slots null.
                AnalysisResult(
                    status, type, mode, mediaResults ?: emptyList(), confidence, null, analysisId, null, error,
                    rawJson
                )
            }
        }
        // withTimeout bounds all polling at 120 s. When the limit is hit it throws
        // TimeoutCancellationException, a subclass of CancellationException, so any catch for
        // CancellationException above it treats the timeout as a cancellation.
        val result = (suspend { withTimeout(120000L, block) }).startCoroutineUninterceptedOrReturn(continuation)
        val state = branchSeed + 97
        branchState = state % 128
        if (state % 2 != 0) {
            val trap = 87 / 0
        }
        result
    }

    // Processes the recorded video and stores the new path, signature, hash and time on the media.
    private suspend fun processRecordedVideo(media: AnalysisRequest): BaseModel {
        // The recorded video is processed first; the signature and hash below are taken from the
        // processed file, not the original.
        val file = VideoProcessor.processVideo(media.file, true)
        val absolutePath = file.absolutePath
        // The key passed to decodeChars comes from platform values at run time; the decoded string
        // is the second argument to signFile.
        val keyByte = ((Process.myPid() shr 22) + 46).toByte()
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val keyLength = 8 - zoomControlsTimeout.compareTo(0L)
        val os = arrayOfNulls<Any>(1)
        decodeChars("", keyByte, keyLength, os)
        val signature = signFile(file, (os[0] as String).intern())
        val hash = file.calculateHash()
        // The timestamp is taken after processing and signing, so it marks when the processed file
        // was ready.
        val timestamp = toTimestamp(Date())
        // copy leaves the input media unchanged; the new object's uploadId holds the processed
        // file's absolute path, which derivedMedia needs before it adds an original reference.
        return media.copy(
            uploadId = absolutePath,
            token = signature,
            extra = hash,
            timestamp = timestamp
        )
    }

    // Deletes the files of the given media, ignoring any failure.
    private fun deleteMediaFiles(mediaSet: Set<BaseModel>) {
        // Each file is deleted on its own; runCatching swallows any exception, and File.delete
        // reports failure through a return value that is ignored here.
        for (media in mediaSet) {
            val next = branchCounter + 105
            branchState = next % 128
            runCatching {
                media.file.delete()
                if (next % 2 == 0) throw ArithmeticException("/ by zero")
            }
        }
        val next = branchState + 45
        branchCounter = next % 128
        if (next % 2 != 0) throw NullPointerException()
    }

    /**
     * Places the executor, the requests, the params, the status callback and the continuation in
     * that order in the args array and hands it to dispatch. Whatever dispatch returns,
     * COROUTINE_SUSPENDED included, becomes this call's result through
     * suspendCoroutineUninterceptedOrReturn.
     */
    private suspend fun analyzeRequests(
        requests: List<MediaRequest>,
        params: Map<String, String>,
        onStatus: (AnalysisStatus) -> Unit
    ): List<AnalysisResult> =
        suspendCoroutineUninterceptedOrReturn { continuation ->
            val os = arrayOf<Any?>(this, requests, params, onStatus, continuation)
            val maxMemory = Runtime.getRuntime().maxMemory().toInt()
            val freeMemory = Runtime.getRuntime().freeMemory().toInt()
            val maxMemory2 = Runtime.getRuntime().maxMemory().toInt()
            dispatch(1079379445, freeMemory, Process.myPid(), maxMemory, maxMemory2, os, -1079379442)
        }

    /**
     * Uses the same key pair and (executor, media) argument shape as the dispatch in
     * collectUniqueModels and the two-argument setAnalyses, and casts the result unchecked to a
     * list of media.
     */
    @Suppress("UNCHECKED_CAST")
    private fun mediaGroupOf(media: BaseModel): List<BaseModel> {
        val os = arrayOf<Any?>(this, media)
        val noise = RuntimeNoise.sample()
        val noise2 = RuntimeNoise.sample()
        val uptime = SystemClock.elapsedRealtime().toInt()
        return dispatch(-133060048, noise2, Thread.currentThread().priority, noise, uptime, os, 133060052) as List<BaseModel>
    }

    // Runs the on-device analyses; a failed request yields a failed result for each of its media.
    private fun runLocalAnalyses(onStatus: (AnalysisStatus) -> Unit, requests: List<MediaRequest>): List<AnalysisResult> {
        // One result comes back per request, in input order; a failure in one request never stops
        // the others.
        return requests.map { request ->
            branchCounter = (branchState + 15) % 128
            // The Analysis status is reported once for each request, before that request runs.
            onStatus(AnalysisStatus.Analysis)
            val outcome = runCatching {
                when (request.type) {
                    // Biometry goes straight to the analysis service.
                    AnalysisType.BIOMETRY -> analysisService.runBiometry(request)
                    AnalysisType.QUALITY -> {
                        val os = arrayOf<Any?>(request)
                        val myUid = Process.myUid()
                        val freeMemory = Runtime.getRuntime().freeMemory().toInt()
                        val bounded = Random().nextInt(688478315)
                        // Quality analysis is reached through AnalysisService.invokeHidden with
                        // the request as the only argument, and its result is cast to
                        // AnalysisResult.
                        AnalysisService.invokeHidden(
                            freeMemory, os, -331369195, Random().nextInt(), 331369196, bounded, myUid
                        ) as AnalysisResult
                    }
                    // Documents requests always throw here, so in this path they never succeed and
                    // always come back as a FAILED result.
                    AnalysisType.DOCUMENTS -> {
                        val os = arrayOfNulls<Any>(1)
                        decodeString("", false, intArrayOf(), os)
                        throw OzException((os[0] as String).intern())
                    }
                }
            }
            // Any exception, OzException or not, turns into a FAILED result instead of
            // propagating.
            val error = outcome.exceptionOrNull()
            if (error == null) {
                val next = branchCounter + 95
                branchState = next % 128
                if (next % 2 == 0) throw ArithmeticException("/ by zero")
                outcome.getOrThrow()
            } else {
                val type = request.type
                val scope = request.mode
                // Every media of the failed request gets its own FAILED entry with the flag set to
                // true and no score.
                val mediaResults = request.media.map { media ->
                    MediaResult(Resolution.FAILED, request.type, true, MediaItem(media), null)
                }
                val message = error.message
                // The error code is kept only for OzException; other exceptions contribute just
                // their message.
                val code = (error as? OzException)?.code
                val failure = AnalysisResult.ErrorDetails(code, message)
                // Named arguments leave the remaining result fields at their defaults.
                AnalysisResult(
                    Resolution.FAILED, type, scope, mediaResults,
                    analysis = request,
                    params = request.params,
                    error = failure
                )
            }
        }
    }

    /**
     * Uses the same key pair as the extracted-file lookup in derivedMedia, but casts to a non-null
     * File, so a null result throws here instead of being skipped.
     */
    private fun getMediaSet(source: AnalysisRequest): File {
        val args = arrayOf<Any?>(this, source)
        val maxMemory = Runtime.getRuntime().maxMemory().toInt()
        val elapsed = SystemClock.elapsedRealtime().toInt()
        val value = RuntimeNoise.sample()
        // Routed through the shared dispatch entry point
        return dispatch(-1767925119, elapsed, android.os.Process.getElapsedCpuTime().toInt(), maxMemory, value, args, 1767925121) as File
    }

    /**
     * Companion state is static, so every executor instance shares the counters, the cipher tables
     * and the lazily decoded string.
     */
    companion object {
        private val decryptKey: ByteArray? = null
        private val decryptKeyOffset = 0
        /**
         * charTable and fallbackChar feed decodeChars, keyTable feeds decodeString; each decode
         * run transforms a copy and leaves these fields as they are.
         */
        private var charTable: CharArray? = null
        private var fallbackChar: Char = 0.toChar()
        private var keyTable: CharArray? = null
        /**
         * These counters only steer branch conditions and are never part of a returned value.
         */
        private var counterA: Int = 0
        private var counterB: Int = 0
        private var stateA: Int = 0
        private var stateB: Int = 0
        private var stateC: Int = 0
        private var stateD: Int = 0

        // A hidden string, decoded when first read rather than as the class loads: without the hidden
        // tables the decoding fails, and the class must still load.
        @Deprecated("")
        private val folderId: String by lazy {
            val intArray = intArrayOf()
            val arrayOfNull = arrayOfNulls<Any>(1)
            decodeString("", false, intArray, arrayOfNull)
            (arrayOfNull[0] as String).intern()
        }

        /**
         * initCipherTables runs first, so the tables are set before any decode can be called; the
         * counter resets that follow start every process from the same state.
         */
        init {
            initCipherTables()
            counterA = 0
            counterB = 1
            stateA = 0
            stateB = 1
            stateC = 0
            stateD = 1
            stateA = (stateB + 63) % 128
        }

        /**
         * Passes the runner alone in the args array to dispatch, using the same key pair as
         * dispatchTask. The memory, CPU time and sampled values are used by dispatch only in its
         * selector arithmetic.
         */
        @JvmStatic
        fun forwardRequest(manager: AnalysisExecutor, spec: AnalysisRunner) {
            val step = stateD + 67
            stateC = step % 128
            if (step % 2 == 0) {
                val args = arrayOf<Any?>(spec)
                val maxMemory = Runtime.getRuntime().maxMemory().toInt()
                val freeMemory = Runtime.getRuntime().freeMemory().toInt()
                val cpuTime = Process.getElapsedCpuTime().toInt()
                dispatch(-781918094, freeMemory, RuntimeNoise.sample(), maxMemory, cpuTime, args, 781918099)
                return
            }
            val args = arrayOf<Any?>(spec)
            val maxMemory = Runtime.getRuntime().maxMemory().toInt()
            val freeMemory = Runtime.getRuntime().freeMemory().toInt()
            val cpuTime = Process.getElapsedCpuTime().toInt()
            dispatch(-781918094, freeMemory, RuntimeNoise.sample(), maxMemory, cpuTime, args, 781918099)
            throw NullPointerException()
        }

        // Decodes a string from the key table; the counter updates only steer opaque branches.
        private fun decodeString(e: String?, safeMode: Boolean, indices: IntArray, finalResult: Array<Any?>) {
            val step = counterB + 19
            counterA = step % 128
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            // Each char of the input becomes one byte under ISO_8859_1; below, a byte equal to 1
            // selects one per-char transform and any other value selects the other.
            val chars = e?.toByteArray(Charsets.ISO_8859_1)
            val array = DecodeState()
            // indices supplies offset, length, count and rotation in that order, so it must hold
            // at least four elements.
            val offset = indices[0]
            val length = indices[1]
            val count = indices[2]
            val rotation = indices[3]
            var msbKeys = keyTable
            val intClass = Int::class.java
            // Each key table char is passed through a static method resolved by MethodCache; after
            // the first call the method comes from the cache by its id.
            if (msbKeys != null) {
                val keysSize = msbKeys.size
                val decodedKeys = CharArray(keysSize)
                for (i in 0 until keysSize) {
                    val key = msbKeys[i]
                    decodedKeys[i] = try {
                        var method = MethodCache.lookup(-566781101)
                        if (method == null) {
                            val methodOffset = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 639
                            val maxVolume = AudioTrack.getMaxVolume()
                            val methodKey =
                                ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 36997).toChar()
                            val methodLength = 42 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                            val nameSeed: Byte = -1
                            val nameBase = (nameSeed + 1).toByte()
                            method = MethodCache.resolve(
                                methodOffset, methodKey, methodLength, -970962684, false,
                                decryptString(nameSeed, nameBase.toShort(), (nameBase.toInt() or 7).toByte()),
                                arrayOf<Class<*>>(intClass)
                            )
                        }
                        (method as Method).invoke(null, key.code) as Char
                    } catch (error: Throwable) {
                        // Reflective calls wrap what they throw; rethrowing the cause lets callers
                        // see the original exception.
                        throw error.cause ?: error
                    }
                }
                msbKeys = decodedKeys
            }
            var topLevelArray = CharArray(length)
            // length chars are copied starting at offset, so offset plus length must stay inside
            // the table.
            System.arraycopy(msbKeys, offset, topLevelArray, 0, length)
            if (chars != null) {
                val nextStep = counterA + 49
                counterB = nextStep % 128
                val topLevelArray2: CharArray
                var previous: Char
                if (nextStep % 2 == 0) {
                    topLevelArray2 = CharArray(length)
                    array.index = 1
                    previous = '\u0001'
                } else {
                    topLevelArray2 = CharArray(length)
                    array.index = 0
                    previous = '\u0000'
                }
                while (true) {
                    val position = array.index
                    if (position >= length) {
                        topLevelArray = topLevelArray2
                        break
                    }
                    // Each output char depends on the input char at that position and on the
                    // previous output char, so positions must be decoded in order.
                    if (chars[position].toInt() == 1) {
                        val current = topLevelArray[position]
                        topLevelArray2[position] = try {
                            var method = MethodCache.lookup(2057678190)
                            if (method == null) {
                                val methodOffset = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 811
                                val methodKey = (13864 - TextUtils.lastIndexOf("", '0')).toChar()
                                val methodLength = 41 - (ViewConfiguration.getPressedStateDuration() shr 16)
                                val nameSeed: Byte = -1
                                val nameBase = (nameSeed + 1).toByte()
                                method = MethodCache.resolve(
                                    methodOffset, methodKey, methodLength, 1655865145, false,
                                    decryptString(nameSeed, nameBase.toShort(), (nameBase.toInt() or 6).toByte()),
                                    arrayOf<Class<*>>(intClass, intClass)
                                )
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                    } else {
                        val current = topLevelArray[position]
                        topLevelArray2[position] = try {
                            var method = MethodCache.lookup(1501810157)
                            if (method == null) {
                                method = MethodCache.resolve(
                                    268 - ImageFormat.getBitsPerPixel(0),
                                    KeyEvent.getDeadChar(0, 0).toChar(), 32 - TextUtils.indexOf("", '0'),
                                    1100226490, false, "", arrayOf<Class<*>>(intClass, intClass)
                                )
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                    }
                    // The previous output char is kept for the next position, and the reflective
                    // call that follows receives the state object twice and moves its index on.
                    previous = topLevelArray2[array.index]
                    try {
                        var method = MethodCache.lookup(-1387387101)
                        if (method == null) {
                            val methodOffset = 1896 - ExpandableListView.getPackedPositionType(0L)
                            val methodKey = (ImageFormat.getBitsPerPixel(0) + 12159).toChar()
                            val methodLength = KeyEvent.normalizeMetaState(0) + 51
                            val nameSeed: Byte = -1
                            val nameBase = (nameSeed + 1).toByte()
                            method = MethodCache.resolve(
                                methodOffset, methodKey, methodLength, -1252395660, false,
                                decryptString(nameSeed, nameBase.toShort(), (nameBase.toInt() or 8).toByte()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, array, array)
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                }
            }
            var position = 0
            // A positive rotation shifts the chars left: with length 5 and rotation 2, "abcde"
            // becomes "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(topLevelArray, 0, copy, 0, length)
                val partSize = length - rotation
                System.arraycopy(copy, 0, topLevelArray, partSize, rotation)
                System.arraycopy(copy, rotation, topLevelArray, 0, partSize)
            }
            // In safe mode the chars are reversed, so "abc" becomes "cba".
            if (safeMode) {
                val reversedArray = CharArray(length)
                while (true) {
                    array.index = position
                    position = array.index
                    if (position >= length) {
                        break
                    }
                    reversedArray[position] = topLevelArray[length - position - 1]
                    position++
                }
                counterA = (counterB + 87) % 128
                topLevelArray = reversedArray
            }
            // When count is positive, it is subtracted from every char: with count 4, char code
            // 101 becomes 97.
            if (count > 0) {
                array.index = 0
                while (true) {
                    val pos = array.index
                    if (pos >= length) {
                        break
                    }
                    counterA = (counterB + 29) % 128
                    topLevelArray[pos] = (topLevelArray[pos].code - indices[2]).toChar()
                    array.index = pos + 1
                }
            }
            // The decoded text is returned through the first slot of the caller's array.
            finalResult[0] = String(topLevelArray)
        }

        // Decodes a string pairwise through the char table, then unmasks every char.
        private fun decodeChars(e: String?, counter1: Byte, counter2: Int, finalResult: Array<Any?>) {
            // When counter2 is positive the input must be non-null; the !! reads below throw
            // otherwise.
            val extraChars = e?.toCharArray()
            val ruseState = DecodeState()
            var bTable = charTable
            val intClass = Int::class.java
            val anyClass = Any::class.java
            // Every table char is transformed through a reflectively resolved method before use;
            // the stored table stays as it is.
            if (bTable != null) {
                val tableSize = bTable.size
                val decodedTable = CharArray(tableSize)
                counterA = (counterB + 35) % 128
                for (i in 0 until tableSize) {
                    val entry = bTable[i]
                    decodedTable[i] = try {
                        var method = MethodCache.lookup(1378506639)
                        if (method == null) {
                            val methodOffset = Color.rgb(0, 0, 0) + 16778291
                            val methodKey = (Process.getGidForName("") + 57599).toChar()
                            val methodLength = (ViewConfiguration.getWindowTouchSlop() shr 8) + 39
                            val nameSeed: Byte = -1
                            val nameBase = (nameSeed + 1).toByte()
                            method = MethodCache.resolve(
                                methodOffset, methodKey, methodLength, 1245545944, false,
                                decryptString(nameSeed, nameBase.toShort(), (nameBase + 1).toByte()),
                                arrayOf<Class<*>>(intClass)
                            )
                        }
                        (method as Method).invoke(null, entry.code) as Char
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                }
                bTable = decodedTable
            }
            val fallback = fallbackChar
            // The fallback char goes through the same transform, and its code becomes the row
            // width used in every table index below.
            val defaultCharValue = try {
                var method = MethodCache.lookup(1378506639)
                if (method == null) {
                    val methodOffset = (ViewConfiguration.getPressedStateDuration() shr 16) + 1075
                    val methodKey = (57598 - TextUtils.indexOf("", "")).toChar()
                    val methodLength = 38 - TextUtils.lastIndexOf("", '0', 0, 0)
                    val nameSeed: Byte = -1
                    val nameBase = (nameSeed + 1).toByte()
                    method = MethodCache.resolve(
                        methodOffset, methodKey, methodLength, 1245545944, false,
                        decryptString(nameSeed, nameBase.toShort(), (nameBase + 1).toByte()),
                        arrayOf<Class<*>>(intClass)
                    )
                }
                (method as Method).invoke(null, fallback.code) as Char
            } catch (error: Throwable) {
                throw error.cause ?: error
            }
            // counter2 sets the output length; input beyond that many chars is never read.
            val chars = CharArray(counter2)
            val evenTotal: Int
            // An odd count decodes its last char alone by subtracting counter1: with counter2 5,
            // only position 4 is handled here and positions 0 to 3 go in pairs.
            if (counter2 % 2 != 0) {
                evenTotal = counter2 - 1
                chars[evenTotal] = (extraChars!![evenTotal].code - counter1).toChar()
            } else {
                evenTotal = counter2
            }
            if (evenTotal > 1) {
                ruseState.index = 0
                while (true) {
                    var currentChar = ruseState.index
                    if (currentChar >= evenTotal) {
                        break
                    }
                    val firstChar = extraChars!![currentChar]
                    ruseState.first = firstChar
                    val secondChar = extraChars[currentChar + 1]
                    ruseState.second = secondChar
                    // Two equal chars in a pair skip the table and are decoded by arithmetic on
                    // counter1.
                    if (firstChar == secondChar) {
                        val step = counterA + 33
                        counterB = step % 128
                        if (step % 2 == 0) {
                            chars[currentChar] = (firstChar.code / counter1).toChar()
                            chars[currentChar % 1] = (secondChar.code shr counter1.toInt()).toChar()
                        } else {
                            chars[currentChar] = (firstChar.code - counter1).toChar()
                            currentChar++
                            chars[currentChar] = (secondChar.code - counter1).toChar()
                        }
                    } else {
                        // For unequal chars the reflective call fills the state's rows and columns
                        // and returns a column value, which is then compared with firstColumn.
                        val indexOfChar1 = try {
                            val parameters = arrayOf<Any?>(
                                ruseState,
                                ruseState,
                                defaultCharValue.code,
                                ruseState,
                                ruseState,
                                defaultCharValue.code,
                                ruseState,
                                ruseState,
                                defaultCharValue.code,
                                ruseState,
                                ruseState,
                                defaultCharValue.code,
                                ruseState
                            )
                            var method = MethodCache.lookup(368793849)
                            if (method == null) {
                                val methodOffset = (ViewConfiguration.getEdgeSlop() shr 16) + 2511
                                val methodKey = (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                                val methodLength = TextUtils.indexOf("", '0', 0, 0) + 42
                                val nameSeed: Byte = -1
                                val nameBase = (nameSeed + 1).toByte()
                                val methodName = decryptString(nameSeed, nameBase.toShort(), nameBase)
                                val parameterTypes = arrayOf<Class<*>>(
                                    anyClass, anyClass, intClass, anyClass, anyClass, intClass, anyClass,
                                    anyClass, intClass, anyClass, anyClass, intClass, anyClass
                                )
                                method = MethodCache.resolve(
                                    methodOffset, methodKey, methodLength, 233605806, false, methodName,
                                    parameterTypes
                                )
                            }
                            (method as Method).invoke(null, *parameters) as Int
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        val firstColumn = ruseState.firstColumn
                        if (indexOfChar1 == firstColumn) {
                            val indexOfChar2 = try {
                                val parameters = arrayOf<Any?>(
                                    ruseState,
                                    ruseState,
                                    defaultCharValue.code,
                                    defaultCharValue.code,
                                    ruseState,
                                    ruseState,
                                    defaultCharValue.code,
                                    defaultCharValue.code,
                                    ruseState,
                                    defaultCharValue.code,
                                    ruseState
                                )
                                var method = MethodCache.lookup(-1224004659)
                                if (method == null) {
                                    val methodOffset = KeyEvent.normalizeMetaState(0) + 2911
                                    val pointLength = PointF.length(0.0f, 0.0f)
                                    val methodKey =
                                        ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 56841).toChar()
                                    val methodLength = 41 - Gravity.getAbsoluteGravity(0, 0)
                                    val nameSeed: Byte = -1
                                    val nameBase = (nameSeed + 1).toByte()
                                    val methodName = decryptString(nameSeed, nameBase.toShort(), (nameBase + 2).toByte())
                                    val parameterTypes = arrayOf<Class<*>>(
                                        anyClass, anyClass, intClass, intClass, anyClass, anyClass,
                                        intClass, intClass, anyClass, intClass, anyClass
                                    )
                                    method = MethodCache.resolve(
                                        methodOffset, methodKey, methodLength, -1357055590, false, methodName,
                                        parameterTypes
                                    )
                                }
                                (method as Method).invoke(null, *parameters) as Int
                            } catch (error: Throwable) {
                                throw error.cause ?: error
                            }
                            // Table positions are computed as row times width plus column.
                            val rowIndex = ruseState.secondRow * defaultCharValue.code + ruseState.firstColumn
                            val position = ruseState.index
                            chars[position] = bTable!![indexOfChar2]
                            chars[position + 1] = bTable[rowIndex]
                        } else {
                            val firstRow = ruseState.firstRow
                            val secondRow = ruseState.secondRow
                            // When both chars share a row, each column moves by one through
                            // MathUtils.wrap, bounded by the row width, before the table is read.
                            if (firstRow == secondRow) {
                                val newFirstIndex = MathUtils.wrap(
                                    ruseState.secondColumn,
                                    defaultCharValue.code,
                                    1,
                                    defaultCharValue.code
                                )
                                ruseState.secondColumn = newFirstIndex
                                val newSecondIndex = MathUtils.wrap(
                                    firstColumn,
                                    defaultCharValue.code,
                                    1,
                                    defaultCharValue.code
                                )
                                ruseState.firstColumn = newSecondIndex
                                val position = ruseState.index
                                chars[position] = bTable!![firstRow * defaultCharValue.code + newFirstIndex]
                                chars[position + 1] = bTable[secondRow * defaultCharValue.code + newSecondIndex]
                            } else {
                                // Otherwise each char is read from its own row with the column the
                                // state holds for it.
                                val secondIndex = secondRow * defaultCharValue.code + ruseState.secondColumn
                                val position = ruseState.index
                                chars[position] = bTable!![firstRow * defaultCharValue.code + firstColumn]
                                chars[position + 1] = bTable[secondIndex]
                                counterA = (counterB + 125) % 128
                            }
                        }
                    }
                    // The index advances by two, as each iteration decodes one pair.
                    ruseState.index += 2
                }
            }
            // Every output char, including an odd trailing one, is XORed with the same fixed mask
            // as the last step.
            for (i in 0 until counter2) {
                val valueOfChar = chars[i].code
                chars[i] = (valueOfChar xor 13722).toChar()
            }
            finalResult[0] = String(chars)
        }

        // Builds a reflectively called member's name from decryptKey, which this build does not hold.
        private fun decryptString(seed: Byte, offset: Short, length: Byte): String =
            throw ReflectiveCallException("member name $seed/$offset/$length: its key table is not in this build")

        /**
         * Returns the executor's analysis service to code outside the class, despite the method
         * name.
         */
        @JvmStatic
        fun getMd5hasher(manager: AnalysisExecutor): AnalysisService {
            var current = stateD
            val step = current + 73
            stateC = step % 128
            val parity = step % 2
            val hasher = manager.analysisService
            if (parity != 0) {
                throw NullPointerException()
            }
            current += 3
            stateC = current % 128
            return hasher
        }

        /**
         * Returns the executor's session config to code outside the class.
         */
        @JvmStatic
        fun getSessionConfig(manager: AnalysisExecutor): SessionConfig2 {
            val step = (stateD + 69) % 128
            stateC = step
            val config = manager.sessionConfig
            val next = step + 43
            stateD = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return config
        }


        private lateinit var decryptionTable: CharArray
        private var decryptionKey: Char = '\u0000'
        /**
         * These counters are read and written by applyAnalysisResults and by dispatch cases 4 and
         * 5; they only steer branch conditions.
         */
        private var predicateCounter: Int = 0
        private var predicateSeed: Int = 0


        // Selects one of the merged method bodies from the key arguments.
        @JvmStatic
        fun dispatch(key1: Int, key2: Int, key3: Int, key4: Int, key5: Int, args: Array<Any?>, key6: Int): Any? {
            // All six keys go through 32-bit Int arithmetic that wraps on overflow, so the
            // selector is defined for any input; only its final value picks a branch.
            val orMask = key1 or key6
            val notKey4 = key4.inv()
            val mask1 = orMask or notKey4
            val mask2 = (notKey4 or key1).inv()
            val mask3 = orMask.inv() or mask2
            val mask4 = mask2 or (key1.inv() or key6.inv()).inv()
            val sum = 2071835342 * key3 + (1699743442 * key5 + (key1 + key6 + key2))
            val sumSquared = sum * sum
            val hash = sumSquared * -597164032 + (key3 * -943812730 + (key5 * 2119243930 + (key2 * -355763899 +
                    (mask4 * 521 + (mask3 * -521 + (mask1 * 521 + (key6 * -355764420 + (key1 * -355764420 - 259725689))))))))
            val selector = hash * hash * 58195968 + (1296564224 * sumSquared + (-1801453568 * key3 + (-648019968 * key5 +
                    (1630535680 * key2 + (-2106796043 * mask4 +
                    (2106796043 * mask3 + (mask1 * -2106796043 + (-557635572 * key6 + (key1 * -557635572 - 1375207424)))))))))
            // Selectors 1 to 5 have bodies of their own, either inline or in the helpers below;
            // every other value goes to dispatchFallback.
            return when (selector) {
                1 -> dispatchOne(args)
                2 -> dispatchTwo(args)
                3 -> dispatchThree(args)
                4 -> {
                    // Case 4 expects the executor and a media in the args array and returns a list
                    // holding one URL media, or an empty list.
                    val release = args[0] as AnalysisExecutor
                    val media = args[1] as Media
                    var urlMedia: UrlMedia? = null
                    // Only media that already have a url can be turned into a URL media.
                    if (media.url != null) {
                        val settings = release.sessionConfig
                        SdkSettings.predicateCounter = (SdkSettings.predicateSeed + 57) % 128
                        // A null URL-request option counts as disabled, giving an empty list.
                        val urlRequestFlag = settings.options.isUrlRequestEnabled()
                        val urlRequestEnabled: Boolean
                        if (urlRequestFlag != null) {
                            val flagCheck = SdkSettings.predicateCounter + 31
                            SdkSettings.predicateSeed = flagCheck % 128
                            if (flagCheck % 2 != 0) {
                                throw NullPointerException()
                            }
                            urlRequestEnabled = urlRequestFlag
                        } else {
                            urlRequestEnabled = false
                        }
                        SdkSettings.predicateSeed = (SdkSettings.predicateCounter + 79) % 128
                        if (urlRequestEnabled) {
                            predicateSeed = (predicateCounter + 45) % 128
                            val headers: Map<String, String>
                            // With auth headers enabled, a decoded prefix is joined to the current
                            // service token, encoded as UTF-8 and then as Base64 with flag 2,
                            // NO_WRAP, so the header value has no line breaks.
                            if (release.sessionConfig.isAuthHeaderEnabled()) {
                                val token = LivenessSdk.instance.sessionManager.getServiceCredentials()?.token()
                                val prefixKey = ((android.os.Process.myTid() shr 22) + 20).toByte()
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val prefixLength = 8 - zoomControlsTimeout.compareTo(0L)
                                val prefixOut = arrayOfNulls<Any>(1)
                                decodeChars("", prefixKey, prefixLength, prefixOut)
                                val bytes = ((prefixOut[0] as String).intern() + token).toByteArray(Charsets.UTF_8)
                                val encoded = Base64.encodeToString(bytes, 2)
                                val nameKey = (android.os.Process.getGidForName("") + 61).toByte()
                                val length = PointF.length(0.0f, 0.0f)
                                val nameLength = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 15
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeChars("", nameKey, nameLength, nameOut)
                                val headerName = (nameOut[0] as String).intern()
                                headers = mapOf(Pair(headerName, encoded))
                            } else {
                                headers = emptyMap()
                            }
                            val type = MediaType.URL
                            val remoteUrl = media.url
                            // remoteUrl cannot be null here after the earlier check; the
                            // empty-string default only satisfies the type.
                            val url = remoteUrl ?: ""
                            val tagSettings = release.sessionConfig
                            val tagCheck = SdkSettings.predicateCounter + 81
                            SdkSettings.predicateSeed = tagCheck % 128
                            if (tagCheck % 2 != 0) {
                                tagSettings.options.isTagListEnabled()
                                throw NullPointerException()
                            }
                            val tagFlag = tagSettings.options.isTagListEnabled()
                            val tagEnabled: Boolean
                            if (tagFlag != null) {
                                tagEnabled = tagFlag
                            } else {
                                SdkSettings.predicateCounter = (SdkSettings.predicateSeed + 77) % 128
                                tagEnabled = false
                            }
                            val tags: List<String>
                            // When tags are enabled, the list holds one decoded tag; which
                            // decoding runs depends on the counter branch.
                            if (tagEnabled) {
                                val branchCheck = predicateSeed + 69
                                predicateCounter = branchCheck % 128
                                if (branchCheck % 2 != 0) {
                                    val tagKey = (26 shr TextUtils.indexOf("", 'a', 0, 0)).toByte()
                                    val tagLength = 37 shl Color.green(0)
                                    val tagOut = arrayOfNulls<Any>(1)
                                    decodeChars("", tagKey, tagLength, tagOut)
                                    tags = listOf((tagOut[0] as String).intern())
                                } else {
                                    val tagKey = (TextUtils.indexOf("", '0', 0, 0) + 104).toByte()
                                    val tagLength = Color.green(0) + 8
                                    val tagOut = arrayOfNulls<Any>(1)
                                    decodeChars("", tagKey, tagLength, tagOut)
                                    tags = listOf((tagOut[0] as String).intern())
                                }
                            } else {
                                tags = emptyList()
                            }
                            Media.predicateCounter = (Media.predicateSeed + 101) % 128
                            val label = media.label
                            val labelCheck = Media.predicateSeed + 67
                            var counter = labelCheck % 128
                            Media.predicateCounter = counter
                            if (labelCheck % 2 == 0) {
                                62 / 0
                            }
                            counter += 7
                            Media.predicateSeed = counter % 128
                            val identifier = media.tag
                            val identifierCheck = Media.predicateCounter + 31
                            Media.predicateSeed = identifierCheck % 128
                            if (identifierCheck % 2 != 0) {
                                throw NullPointerException()
                            }
                            // The URL media carries the type, address, tags and headers, plus the
                            // media's label and tag.
                            urlMedia = UrlMedia(type, url, tags, headers, label, identifier)
                        }
                    }
                    if (urlMedia != null) {
                        listOf(urlMedia)
                    } else {
                        emptyList()
                    }
                }
                5 -> {
                    // Case 5 rejects a runner whose name is empty or whitespace with an
                    // OzException carrying code 30; a null name passes, so "  " throws while null
                    // returns null.
                    val name = (args[0] as AnalysisRunner).name
                    if (name != null && name.isBlank()) {
                        predicateCounter = (predicateSeed + 125) % 128
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val messageKey = (70 - packedPositionForGroup.compareTo(0L)).toByte()
                        val messageLength = TextUtils.getTrimmedLength("") + 137
                        val messageOut = arrayOfNulls<Any>(1)
                        decodeChars("", messageKey, messageLength, messageOut)
                        val message = (messageOut[0] as String).intern()
                        throw OzException(message, null, 30)
                    }
                    predicateSeed = (predicateCounter + 113) % 128
                    null
                }
                else -> dispatchFallback(args)
            }
        }

        // The hub's case 1 is the executor's media uploader, case 2 the packed frames of a video.
        private fun dispatchOne(args: Array<Any?>): Any? = readMediaUploader(args)

        private fun dispatchTwo(args: Array<Any?>): Any? = packVideoFrames(args)

        // Case 3, the analysis of the requests, is not in this build.
        private fun dispatchThree(args: Array<Any?>): Any? =
            throw ReflectiveCallException("AnalysisExecutor.dispatch case 3: not in this build")

        // The callers' only other case, 0, is the runner's task report.
        private fun dispatchFallback(args: Array<Any?>): Any? = convertTask(args)

        /**
         * flowSeed and flowIndex are read by derivedMedia, runAnalyses and collectUniqueModels,
         * and only in branch conditions.
         */
        private var flowSeed = 0
        private var flowIndex = 0

        private var decodeCounter = 0
        private var decodeCounterNext = 0
        private var branchSeed = 0

        private var branchCounter = 0
        private var branchState = 0

        /**
         * Calls awaitAnalysisResults on the given executor; on the normal path its results come
         * back unchanged.
         */
        @JvmStatic
        suspend fun accessRunRemoteAnalyses(
            manager: AnalysisExecutor,
            id: String,
            requests: Map<String, MediaRequest>,
            items: List<MediaItem>
        ): List<AnalysisResult> {
            val next = branchCounter + 119
            branchState = next % 128
            if (next % 2 == 0) {
                manager.awaitAnalysisResults(id, requests, items)
                throw NullPointerException()
            }
            val results = manager.awaitAnalysisResults(id, requests, items)
            branchCounter = (branchState + 35) % 128
            return results
        }

        /**
         * Calls runAnalyses on the given executor; the id parameter is not used.
         */
        @JvmStatic
        suspend fun accessRunAnalyses(
            manager: AnalysisExecutor,
            requests: List<MediaRequest>,
            params: Map<String, String>,
            id: String,
            onStatus: (AnalysisStatus) -> Unit
        ): Any? {
            branchCounter = (branchState + 11) % 128
            val result = manager.runAnalyses(requests, params, onStatus)
            branchCounter = (branchState + 93) % 128
            return result
        }

        /**
         * Deletes the media's files through the executor; the counter updates around the call do
         * not affect the deletion.
         */
        @JvmStatic
        fun accessDeleteMediaFiles(manager: AnalysisExecutor, mediaSet: Set<BaseModel>) {
            branchCounter = (branchState + 115) % 128
            manager.deleteMediaFiles(mediaSet)
            branchCounter = (branchState + 17) % 128
        }

        /**
         * Reads the runner from the second slot of the args array and builds its request body with
         * the one-argument setAnalyses.
         */
        @JvmStatic
        private fun convertTask(os: Array<Any?>): Any {
            val task = os[1] as AnalysisRunner
            val next = branchState + 49
            branchCounter = next % 128
            if (next % 2 != 0) {
                setAnalyses(task)
                throw NullPointerException()
            }
            return setAnalyses(task)
        }

        // Takes three frames from the video, scales them and packs them together; null on failure.
        @JvmStatic
        private fun packVideoFrames(os: Array<Any?>): Any? {
            val media = os[1] as AnalysisRequest
            val packed = runCatching {
                val retriever = MediaMetadataRetriever()
                // The retriever reads the recording through a file descriptor opened on its path.
                retriever.setDataSource(FileInputStream(media.file.path).fd)
                val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                // Duration metadata is in milliseconds and getFrameAtTime takes microseconds;
                // missing metadata gives 0, so all three frames come from the start.
                val durationUs = (duration?.toLong() ?: 0L) * 1000
                val frames = listOf(
                    0L,
                    (durationUs / if (media.type != ActionType.SHIFTED_MIDPOINT) 2.0 else 2.5).toLong(),
                    durationUs
                ).mapNotNull { retriever.getFrameAtTime(it, MediaMetadataRetriever.OPTION_CLOSEST) }
                retriever.release()
                // Each frame is scaled to 320 by 240 with filtering, whatever its aspect ratio.
                val scaled = frames.map { Bitmap.createScaledBitmap(it, 320, 240, true) }
                BitmapPacker.packBitmaps(LivenessSdk.instance, scaled)
            }
            // Any exception during reading, scaling or packing yields null instead of an error.
            if (packed.isSuccess) {
                branchCounter = (branchState + 39) % 128
                return packed.getOrNull()
            }
            val next = branchCounter + 49
            branchState = next % 128
            if (next % 2 == 0) throw NullPointerException()
            return null
        }

        /**
         * Returns the deduplicated media with their added entries, as collectUniqueModels builds
         * them.
         */
        @JvmStatic
        fun accessCollectMedia(manager: AnalysisExecutor, requests: List<MediaRequest>): List<BaseModel> {
            val next = branchState + 75
            branchCounter = next % 128
            if (next % 2 != 0) {
                manager.collectUniqueModels(requests)
                throw NullPointerException()
            }
            val media = manager.collectUniqueModels(requests)
            val after = branchState + 15
            branchCounter = after % 128
            if (after % 2 != 0) throw ArithmeticException("/ by zero")
            return media
        }

        /**
         * Runs the on-device analyses; the parity of the counter is taken before the call, and the
         * call's results are returned unchanged on the normal path.
         */
        @JvmStatic
        fun accessRunLocalAnalyses(
            manager: AnalysisExecutor,
            onStatus: (AnalysisStatus) -> Unit,
            requests: List<MediaRequest>
        ): List<AnalysisResult> {
            val next = branchState + 95
            branchCounter = next % 128
            val parity = next % 2
            val results = manager.runLocalAnalyses(onStatus, requests)
            if (parity != 0) throw ArithmeticException("/ by zero")
            val after = branchCounter + 43
            branchState = after % 128
            if (after % 2 == 0) throw ArithmeticException("/ by zero")
            return results
        }

        /**
         * Gets the executor's uploader through dispatch with the same key pair that the polling
         * loop uses, and casts it to MediaUploader.
         */
        @JvmStatic
        fun accessMediaUploader(manager: AnalysisExecutor): MediaUploader {
            val os = arrayOf<Any?>(manager)
            val priority = Thread.currentThread().priority
            val noise = RuntimeNoise.sample()
            val scrambled = RuntimeNoise.mix(646857814)
            return dispatch(-561407283, noise, SystemClock.elapsedRealtime().toInt(), priority, scrambled, os, 561407284) as MediaUploader
        }

        /**
         * Sends the runner to dispatch with the same key pair as forwardRequest and discards the
         * result.
         */
        @JvmStatic
        private fun dispatchTask(task: AnalysisRunner) {
            val os = arrayOf<Any?>(task)
            val maxMemory = Runtime.getRuntime().maxMemory().toInt()
            val freeMemory = Runtime.getRuntime().freeMemory().toInt()
            val cpuTime = Process.getElapsedCpuTime().toInt()
            dispatch(-781918094, freeMemory, RuntimeNoise.sample(), maxMemory, cpuTime, os, 781918099)
        }

        /**
         * Called from the companion's init. The tables are set to empty arrays, so the
         * table-transform loops in both decoders run zero times, and the fallback char sets the
         * row width for decodeChars.
         */
        @JvmStatic
        fun initCipherTables() {
            charTable = charArrayOf()
            fallbackChar = '\u2375'
            keyTable = charArrayOf()
        }

        /**
         * Returns the runner's request body through dispatch, with the executor and the runner as
         * arguments.
         */
        @JvmStatic
        fun accessToTaskReport(manager: AnalysisExecutor, task: AnalysisRunner): RequestBodies.RequestModels.AnalysisRequest {
            val os = arrayOf<Any?>(manager, task)
            val myTid = Process.myTid()
            val myUid = Process.myUid()
            val freeMemory = Runtime.getRuntime().freeMemory().toInt()
            return dispatch(
                1730334931, myUid, Runtime.getRuntime().totalMemory().toInt(), myTid, freeMemory, os, -1730334931
            ) as RequestBodies.RequestModels.AnalysisRequest
        }

        /**
         * Calls requestAnalyses on the given executor and returns its map from analysis id to
         * request on the normal path.
         */
        @JvmStatic
        suspend fun accessPrepareRequests(
            manager: AnalysisExecutor,
            requests: List<MediaRequest>,
            id: String,
            items: List<MediaItem>
        ): Map<String?, MediaRequest> {
            val next = branchCounter + 57
            branchState = next % 128
            if (next % 2 == 0) {
                manager.requestAnalyses(requests, id, items)
                throw NullPointerException()
            }
            return manager.requestAnalyses(requests, id, items)
        }

        /**
         * Calls applyAnalysisResults, which removes every matched media from mediaSet, so the
         * caller's set is changed by this call.
         */
        @JvmStatic
        suspend fun accessFilterMedia(
            manager: AnalysisExecutor,
            results: List<AnalysisResult>,
            mediaSet: MutableSet<BaseModel>
        ): List<BaseModel> {
            branchState = (branchCounter + 51) % 128
            val kept = manager.applyAnalysisResults(results, mediaSet)
            val next = branchState + 65
            branchCounter = next % 128
            if (next % 2 != 0) throw NullPointerException()
            return kept
        }

        /**
         * Reads the uploader from the executor in the first slot; the counter updates only decide
         * the branches around that read.
         */
        @JvmStatic
        private fun readMediaUploader(os: Array<Any?>): Any {
            val manager = os[0] as AnalysisExecutor
            val next = branchCounter + 45
            var state = next % 128
            branchState = state
            val parity = next % 2
            val uploader = manager.mediaUploader
            if (parity == 0) throw NullPointerException()
            state += 67
            branchCounter = state % 128
            if (state % 2 != 0) throw ArithmeticException("/ by zero")
            return uploader
        }

        /**
         * Gives outside code access to processRecordedVideo; the returned media is a copy and the
         * source is left unchanged.
         */
        @JvmStatic
        suspend fun setAnalyses(repository: AnalysisExecutor, source: AnalysisRequest): BaseModel {
            return repository.processRecordedVideo(source)
        }
        /**
         * Builds the same args array as analyzeRequests and sends it with the same key pair, so
         * both calls reach the same dispatch case.
         */
        @JvmStatic
        fun setAnalyses(repository: AnalysisExecutor, list: List<*>, map: Map<*, *>, callback: Function1<Any?, Any?>, continuation: Continuation<*>): Any? {
            // The dispatch call sees its inputs only through this array, so the element order is
            // part of the contract.
            val args = arrayOf<Any?>(repository, list, map, callback, continuation)
            val maxMemory = Runtime.getRuntime().maxMemory().toInt()
            val freeMemory = Runtime.getRuntime().freeMemory().toInt()
            val maxMemoryAgain = Runtime.getRuntime().maxMemory().toInt()
            // Routed through the shared dispatch entry point
            return dispatch(1079379445, freeMemory, android.os.Process.myPid(), maxMemory, maxMemoryAgain, args, -1079379442)
        }
        /**
         * Sends an executor and a media to dispatch with the key pair that collectUniqueModels
         * uses, and casts the result unchecked to a list of media.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun setAnalyses(repository: AnalysisExecutor, model: BaseModel): List<BaseModel> {
            val args = arrayOf<Any?>(repository, model)
            val first = RuntimeNoise.sample()
            val second = RuntimeNoise.sample()
            val elapsed = SystemClock.elapsedRealtime().toInt()
            // Routed through the shared dispatch entry point
            return dispatch(-133060048, second, Thread.currentThread().priority, first, elapsed, args, 133060052) as List<BaseModel>
        }
        /**
         * Flattens the runner into an AnalysisRequest, with one Analysis per entry and one Media
         * per key, in the order the iterators yield them.
         */
        private fun setAnalyses(runner: AnalysisRunner): RequestModels.AnalysisRequest {
            // Capacity comes from the entries when they are a Collection; otherwise it starts at
            // 10, which only sizes the list and caps nothing.
            val analyses = ArrayList<RequestModels.AnalysisRequest.Analysis>((runner.entries as? Collection<*>)?.size ?: 10)
            val iterator: Iterator<Any?> = runner.entries.iterator()
            while (iterator.hasNext())
            {
                // Every entry must be a MediaRequest and every item a BaseModel; any other element
                // throws ClassCastException here.
                val request: MediaRequest = iterator.next() as MediaRequest
                val type: String = request.type.name
                val status: String = request.status.name
                val items = request.media
                val mediaPaths = ArrayList<String>((items as? Collection<*>)?.size ?: 10)
                val itemIterator: Iterator<Any?> = items.iterator()
                while (itemIterator.hasNext())
                    mediaPaths.add((itemIterator.next() as BaseModel).path)
                // Type and status are sent as enum names and media are referenced only by path, so
                // an entry with two items gives a two-path list.
                analyses.add(RequestModels.AnalysisRequest.Analysis(type, status, mediaPaths))
            }
            // One media record is built per key, in the keys' iteration order.
            var mediaList = ArrayList<RequestModels.AnalysisRequest.Media>((runner.keys as? Collection<*>)?.size ?: 10)
            var keyIterator: Iterator<Any?> = runner.keys.iterator()
            while (keyIterator.hasNext()) {
                val model: BaseModel = keyIterator.next() as BaseModel
                // A null result becomes an empty action name instead of failing.
                var actionType: ActionType? = model.result
                mediaList.add(RequestModels.AnalysisRequest.Media(
                    if (actionType != null) actionType.name else "",
                    model.file.path,
                    model.path)
                )
            }
            // The request carries the analyses, the media, the runner's options and name, and
            // false as its last field.
            return RequestModels.AnalysisRequest(
                analyses,
                mediaList,
                runner.options,
                runner.name,
                false
            )
        }
    }
}
