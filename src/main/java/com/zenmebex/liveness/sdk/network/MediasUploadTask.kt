/*
 * Runs MediaUploader.uploadMedias for a fixed list of analyses, and is handed over as a suspend
 * task that returns the uploaded media info or null.
 */
package com.zenmebex.liveness.sdk.network

import app.analysis2.MediaRequest as Analysis
import com.zenmebex.liveness.sdk.network.model.MediaInfo
import kotlin.coroutines.Continuation

/** MediaUploader.startMediasUpload's task: uploads the media of [analyses] in one request. */
class MediasUploadTask(
    private val analyses: List<Analysis>,
    private val uploader: MediaUploader,
    completion: Continuation<*>?
) : suspend () -> List<MediaInfo>? {
    /**
     * The other two arguments of uploadMedias are passed as null.
     */
    override suspend fun invoke(): List<MediaInfo>? = uploader.uploadMedias(analyses, null, null)
}
