package com.zenmebex.liveness.sdk.network

import com.zenmebex.internal.AnalysisApi

/** A call to the analysis API that MediaUploader.execute runs against the API of its provider. */
fun interface ApiCall {
    suspend fun call(api: AnalysisApi): Any?
}
