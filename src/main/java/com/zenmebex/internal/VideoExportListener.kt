package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.LivenessSdk

import java.io.File

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import x1.N_2
import x1.Q_2
import x1.l_2
import x1.p0_2

// Resumes the waiting coroutine with the exported file or with the export failure.
class VideoExportListener : p0_2 {
    private var outputFile: File
    private var exportContinuation: Continuation<File>

    constructor(videoFile: File, continuation: Continuation<File>) {
        outputFile = videoFile
        exportContinuation = continuation
    }

    override fun onCompleted(request: l_2, result: Q_2) {
        super.onCompleted(request, result)
        if (outputFile.exists() && outputFile.length() != 0L) {
            exportContinuation.resume(outputFile)
            return
        }
        exportContinuation.resumeWithException(IllegalStateException())
    }

    override fun onError(request: l_2, result: Q_2, error: N_2) {
        super.onError(request, result, error)
        LivenessSdk.getHashHelper().logError(error.stackTraceToString())
        exportContinuation.resumeWithException(error)
    }
}
