package com.zenmebex.liveness.sdk.network

import analysis.AnalysisStatus
import com.zenmebex.liveness.sdk.core.model.Media
import kotlin.jvm.internal.Ref

// MediaUploader's progress listener of one media's part is UploadProgressReporter; none without a listener.
@Suppress("FunctionName", "UNCHECKED_CAST")
internal fun MediaProgressListener(
    onProgress: ((AnalysisStatus) -> Unit)?,
    media: Media,
    index: Int,
    medias: ArrayList<Media>,
    attempt: Ref.IntRef
): Function1<Any?, Any?>? = onProgress?.let { UploadProgressReporter(it as Function1<Any?, Any?>, media, index, medias, attempt) }
