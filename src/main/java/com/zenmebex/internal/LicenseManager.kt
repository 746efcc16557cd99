package com.zenmebex.internal

import app.analysis2.AnalysisResult
import app.analysis2.AnalysisType
import app.analysis2.MediaItem
import app.analysis2.MediaRequest
import analysis.MediaResult
import app.analysis2.Resolution
import android.media.MediaMetadataRetriever
import android.os.Process
import android.os.SystemClock
import android.view.ViewConfiguration
import com.zenmebex.liveness.sdk.core.SdkEnvironment
import com.zenmebex.liveness.sdk.core.model.ActionType
import com.zenmebex.liveness.sdk.core.model.AnalysisRequest
import com.zenmebex.liveness.sdk.core.model.BaseModel
import com.zenmebex.liveness.sdk.customization.SessionConfig2
import com.zenmebex.liveness.sdk.exceptions.OzException
import com.zenmebex.liveness.sdk.network.MediaUploader
import tasks.AnalysisStatus
import tasks.AnalysisTask
import java.io.FileInputStream
import java.util.Date
import java.util.Random
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class LicenseManager(
    private val mediaUploader: MediaUploader,
    private val mediaStore: MediaStore,
    private val analysisExecutor: AnalysisExecutor,
    private val sessionConfig: SessionConfig2,
    private val videoProcessor: VideoProcessor
) {

    // Processes the recorded video and stores the new path, signature, hash and time on the media.
    private suspend fun processRecordedVideo(media: AnalysisRequest): BaseModel {
        val file = videoProcessor.processVideo(media.file, true)
        val absolutePath = file.absolutePath
        val keyByte = ((Process.myPid() shr 22) + 46).toByte()
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val keyLength = 8 - zoomControlsTimeout.compareTo(0L)
        val os = arrayOfNulls<Any>(1)
        decodeChars("", keyByte, keyLength, os)
        val signature = signFile(file, (os[0] as String).intern())
        val hash = calculateHash(file)
        val timestamp = toUnixTime(Date())
        return media.copy(
            filePath = absolutePath,
            signature = signature,
            hash = hash,
            timestamp = timestamp
        )
    }

    // Deletes the files of the given media, ignoring any failure.
    private fun deleteMediaFiles(mediaSet: Set<BaseModel>) {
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
        return requests.map { request ->
            branchCounter = (branchState + 15) % 128
            onStatus(AnalysisStatus.RunningAnalysis)
            val outcome = runCatching {
                when (request.type) {
                    AnalysisType.BIOMETRY -> AnalysisExecutor.runBiometry(request)
                    AnalysisType.QUALITY -> {
                        val os = arrayOf<Any?>(request)
                        val myUid = Process.myUid()
                        val freeMemory = Runtime.getRuntime().freeMemory().toInt()
                        val bounded = Random().nextInt(688478315)
                        AnalysisExecutor.invokeHidden(
                            freeMemory, os, -331369195, Random().nextInt(), 331369196, bounded, myUid
                        ) as AnalysisResult
                    }
                    AnalysisType.DOCUMENTS -> {
                        val os = arrayOfNulls<Any>(1)
                        decodeString("", false, intArrayOf(), os)
                        throw OzException((os[0] as String).intern())
                    }
                }
            }
            val error = outcome.exceptionOrNull()
            if (error == null) {
                val next = branchCounter + 95
                branchState = next % 128
                if (next % 2 == 0) throw ArithmeticException("/ by zero")
                outcome.getOrThrow()
            } else {
                val type = request.type
                val scope = request.scope
                val mediaResults = request.media.map { media ->
                    MediaResult(Resolution.FAILED, request.type, true, MediaItem(media), null)
                }
                val message = error.message
                val code = (error as? OzException)?.errorCode
                val failure = AnalysisResult.Error(code, message)
                AnalysisResult(
                    Resolution.FAILED, type, scope, mediaResults,
                    request = request,
                    params = request.params,
                    error = failure
                )
            }
        }
    }

    companion object {
        private var cipherTable: CharArray? = null
        private var cipherSeed: Char = '\u0000'
        private var cipherAlphabet: CharArray? = null
        private var branchCounter = 0
        private var branchState = 0

        @JvmStatic
        suspend fun accessRunRemoteAnalyses(
            manager: LicenseManager,
            id: String,
            requests: Map<String, MediaRequest>,
            items: List<MediaItem>
        ): List<AnalysisResult> {
            val next = branchCounter + 119
            branchState = next % 128
            if (next % 2 == 0) {
                manager.runRemoteAnalyses(id, requests, items)
                throw NullPointerException()
            }
            val results = manager.runRemoteAnalyses(id, requests, items)
            branchCounter = (branchState + 35) % 128
            return results
        }

        @JvmStatic
        suspend fun accessRunAnalyses(
            manager: LicenseManager,
            requests: List<MediaRequest>,
            params: Map<String, String>,
            id: String,
            onStatus: (AnalysisStatus) -> Unit
        ): Any? {
            branchCounter = (branchState + 11) % 128
            val result = manager.runAnalyses(requests, params, id, onStatus)
            branchCounter = (branchState + 93) % 128
            return result
        }

        @JvmStatic
        fun accessDeleteMediaFiles(manager: LicenseManager, mediaSet: Set<BaseModel>) {
            branchCounter = (branchState + 115) % 128
            manager.deleteMediaFiles(mediaSet)
            branchCounter = (branchState + 17) % 128
        }

        @JvmStatic
        private fun convertTask(os: Array<Any?>): Any {
            val task = os[1] as AnalysisTask
            val next = branchState + 49
            branchCounter = next % 128
            if (next % 2 != 0) {
                toTaskReport(task)
                throw NullPointerException()
            }
            return toTaskReport(task)
        }

        // Takes three frames from the video, scales them and packs them together; null on failure.
        @JvmStatic
        private fun packVideoFrames(os: Array<Any?>): Any? {
            val media = os[1] as AnalysisRequest
            val packed = runCatching {
                val retriever = MediaMetadataRetriever()
                retriever.setDataSource(FileInputStream(media.filePath).fd)
                val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                val durationUs = (duration?.toLong() ?: 0L) * 1000
                val frames = listOf(
                    0L,
                    (durationUs / if (media.actionType != ActionType.SHIFTED_MIDPOINT) 2.0 else 2.5).toLong(),
                    durationUs
                ).mapNotNull { retriever.getFrameAtTime(it, MediaMetadataRetriever.OPTION_CLOSEST) }
                retriever.release()
                val scaled = frames.map { BitmapScaler.scale(it, 320, 240) }
                BitmapPacker.packBitmaps(SdkEnvironment.current(), scaled)
            }
            if (packed.isSuccess) {
                branchCounter = (branchState + 39) % 128
                return packed.getOrNull()
            }
            val next = branchCounter + 49
            branchState = next % 128
            if (next % 2 == 0) throw NullPointerException()
            return null
        }

        @JvmStatic
        fun accessCollectMedia(manager: LicenseManager, requests: List<MediaRequest>): List<BaseModel> {
            val next = branchState + 75
            branchCounter = next % 128
            if (next % 2 != 0) {
                manager.collectMedia(requests)
                throw NullPointerException()
            }
            val media = manager.collectMedia(requests)
            val after = branchState + 15
            branchCounter = after % 128
            if (after % 2 != 0) throw ArithmeticException("/ by zero")
            return media
        }

        @JvmStatic
        fun accessRunLocalAnalyses(
            manager: LicenseManager,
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

        @JvmStatic
        fun accessMediaUploader(manager: LicenseManager): MediaUploader {
            val os = arrayOf<Any?>(manager)
            val priority = Thread.currentThread().priority
            val noise = RuntimeNoise.sample()
            val scrambled = RuntimeNoise.mix(646857814)
            return dispatch(-561407283, noise, SystemClock.elapsedRealtime().toInt(), priority, scrambled, os, 561407284) as MediaUploader
        }

        @JvmStatic
        private fun dispatchTask(task: AnalysisTask) {
            val os = arrayOf<Any?>(task)
            val maxMemory = Runtime.getRuntime().maxMemory().toInt()
            val freeMemory = Runtime.getRuntime().freeMemory().toInt()
            val cpuTime = Process.getElapsedCpuTime().toInt()
            dispatch(-781918094, freeMemory, RuntimeNoise.sample(), maxMemory, cpuTime, os, 781918099)
        }

        @JvmStatic
        fun initCipherTables() {
            cipherTable = charArrayOf()
            cipherSeed = '\u2375'
            cipherAlphabet = charArrayOf()
        }

        @JvmStatic
        fun accessToTaskReport(manager: LicenseManager, task: AnalysisTask): StatusListenerKt.Reports.TaskReport {
            val os = arrayOf<Any?>(manager, task)
            val myTid = Process.myTid()
            val myUid = Process.myUid()
            val freeMemory = Runtime.getRuntime().freeMemory().toInt()
            return dispatch(
                1730334931, myUid, Runtime.getRuntime().totalMemory().toInt(), myTid, freeMemory, os, -1730334931
            ) as StatusListenerKt.Reports.TaskReport
        }

        @JvmStatic
        suspend fun accessPrepareRequests(
            manager: LicenseManager,
            requests: List<MediaRequest>,
            id: String,
            items: List<MediaItem>
        ): Map<String, MediaRequest> {
            val next = branchCounter + 57
            branchState = next % 128
            if (next % 2 == 0) {
                manager.prepareRequests(requests, id, items)
                throw NullPointerException()
            }
            return manager.prepareRequests(requests, id, items)
        }

        @JvmStatic
        suspend fun accessFilterMedia(
            manager: LicenseManager,
            results: List<AnalysisResult>,
            mediaSet: Set<BaseModel>
        ): List<BaseModel> {
            branchState = (branchCounter + 51) % 128
            val kept = manager.filterMedia(results, mediaSet)
            val next = branchState + 65
            branchCounter = next % 128
            if (next % 2 != 0) throw NullPointerException()
            return kept
        }

        @JvmStatic
        private fun readMediaUploader(os: Array<Any?>): Any {
            val manager = os[0] as LicenseManager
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
    }
}
