/*
 * Bridges a Media3 Transformer export to a suspended coroutine. The caller passes the target file
 * and its continuation, and the transformer's completion or error callback resumes that
 * continuation once.
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.LivenessSdk

import java.io.File

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import androidx.media3.transformer.Composition
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer

// Resumes the waiting coroutine with the exported file or with the export failure.
class VideoExportListener : Transformer.Listener {
    /**
     * Target path of the export. It is only checked on completion and never written here.
     */
    private var outputFile: File
    private var exportContinuation: Continuation<File>

    constructor(videoFile: File, continuation: Continuation<File>) {
        outputFile = videoFile
        exportContinuation = continuation
    }

    override fun onCompleted(request: Composition, result: ExportResult) {
        super.onCompleted(request, result)
        // A missing or zero-length file counts as a failure even though the transformer reported
        // completion.
        if (outputFile.exists() && outputFile.length() != 0L) {
            exportContinuation.resume(outputFile)
            return
        }
        exportContinuation.resumeWithException(IllegalStateException())
    }

    override fun onError(request: Composition, result: ExportResult, error: ExportException) {
        super.onError(request, result, error)
        // Logs the full stack trace through the SDK helper, then hands the export exception to the
        // waiting caller.
        LivenessSdk.getHashHelper().logError(error.stackTraceToString())
        exportContinuation.resumeWithException(error)
    }
}
