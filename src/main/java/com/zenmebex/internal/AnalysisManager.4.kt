package com.zenmebex.internal

import android.graphics.Color
import android.view.KeyEvent
import android.view.ViewConfiguration
import app.analysis2.MediaItem
import app.analysis2.MediaRequest
import com.zenmebex.liveness.sdk.customization.SessionConfig2
import com.zenmebex.liveness.sdk.network.MediaUploader
import com.zenmebex.liveness.sdk.network.model.AnalysisRequestBody
import kotlin.math.sign

internal class AnalysisManager {

    private val apiClient: MediaUploader
    private val config: SdkConfig
    private val configState: ConfigState
    private val sessionConfig: SessionConfig2

    constructor(config: SdkConfig, sessionConfig: SessionConfig2) {
        this.configState = ConfigState.create(config)
        this.config = config
        this.sessionConfig = sessionConfig
        this.apiClient = MediaUploader(config.serverUrl(), config.accessToken(), sessionConfig)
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
        val requests = medias.mapIndexed { index, media ->
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            val keyHolder = arrayOfNulls<Any>(1)
            decodeString("", (89 - zoomControlsTimeout.sign).toByte(), 5 - KeyEvent.normalizeMetaState(0), keyHolder)
            val metaKey = (keyHolder[0] as String).intern()
            AnalysisRequestBody.Analysis(
                media.type.name,
                mapOf(metaKey to index),
                analyses.filter { media.mediaIds.contains(it.id) }.mapNotNull { item -> item.remoteId },
                media.params
            )
        }

        val records = apiClient.sendSignedRequest(
            folder,
            AnalysisRequestBody(requests)
        )

        return medias.mapIndexed { i, media ->
            val record = records.find { candidate ->
                val meta = candidate.meta
                if (meta != null) {
                    val keyHolder = arrayOfNulls<Any>(1)
                    decodeString("", (88 - Color.alpha(0)).toByte(), Color.blue(0) + 5, keyHolder)
                    meta[(keyHolder[0] as String).intern()] == i
                } else {
                    false
                }
            } ?: records.getOrNull(i)
            record?.id to media
        }.toMap()
    }

    companion object
}
