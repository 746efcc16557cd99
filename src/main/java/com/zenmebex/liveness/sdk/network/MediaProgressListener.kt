package com.zenmebex.liveness.sdk.network

import com.zenmebex.liveness.sdk.core.model.Media
import kotlin.jvm.internal.Ref

/**
 * Hears the per-cent progress of one media's part ([index] of [medias]) and hands on the progress of the
 * whole upload, in per cent, to [onProgress].
 */
class MediaProgressListener(
    private val onProgress: ((Float) -> Unit)?,
    private val media: Media,
    private val index: Int,
    private val medias: List<Media>,
    private val attempt: Ref.IntRef
) : (Any?) -> Any? {
    override fun invoke(percent: Any?): Any? {
        onProgress?.invoke((index * 100f + (percent as Number).toFloat()) / medias.size)
        return Unit
    }
}
