package com.zenmebex.internal

import kotlin.jvm.internal.Lambda

internal class ReleaseRecorderAction(private val session: Camera2Recorder) : Lambda<Unit?>(0), Function0<Unit?> {

    private fun releaseRecorder(): Unit? {
        val mediaRecorder = Camera2Recorder.mediaRecorder(session)
        if (mediaRecorder != null) {
            mediaRecorder.release()
            return Unit
        }
        return null
    }

    override fun invoke(): Unit? {
        return releaseRecorder()
    }
}
