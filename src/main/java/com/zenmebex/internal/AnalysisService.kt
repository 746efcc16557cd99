package com.zenmebex.internal

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import app.analysis2.AnalysisResult
import app.analysis2.AnalysisResult2
import app.analysis2.MediaItem
import app.analysis2.MediaRequest
import app.analysis2.Resolution
import com.zenmebex.liveness.sdk.core.model.BaseModel
import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException

/**
 * The on-device analyses. Its models are made once, on first use, and each loads its encrypted
 * asset in the background; [reporter] hears the models that fail to load.
 */
class AnalysisService(private val reporter: EventReporter) {

    private val pairScorer: BitmapPairScorer by lazy { BitmapPairScorer(reporter) }

    /** Compares the faces of the request's first two media; the similarity is the confidence. */
    fun runBiometry(request: MediaRequest): AnalysisResult {
        val faces = request.media.take(2).map { FaceAligner.resize(frameOf(it), FACE_SIZE, FACE_SIZE) }
        val score = pairScorer.process(Pair(faces[0], faces[1]))
        val mediaResults = request.media.map { media ->
            AnalysisResult2(Resolution.SUCCESS, request.type, true, MediaItem(media), score)
        }
        return AnalysisResult(
            resolution = Resolution.SUCCESS, type = request.type, mode = request.mode, resultMedia = mediaResults,
            confidenceScore = score, analysis = request, params = request.params
        )
    }

    // A photo is decoded as it is; of a video, the first frame is taken.
    private fun frameOf(media: BaseModel): Bitmap {
        val path = media.file.path
        media.file.inputStream().use { BitmapFactory.decodeStream(it) }?.let { return it }
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            return retriever.getFrameAtTime(0L) ?: throw IllegalArgumentException(path)
        } finally {
            retriever.release()
        }
    }

    companion object {
        // The side of the square face images that FaceAligner makes.
        private const val FACE_SIZE = 112

        /** The other on-device analyses; their bodies are not in this build. */
        @JvmStatic
        fun invokeHidden(noise1: Int, args: Array<Any?>, key1: Int, noise2: Int, key2: Int, noise3: Int, noise4: Int): Any? =
            throw ReflectiveCallException("on-device analysis ${key1 + key2}: not in this build")
    }
}
