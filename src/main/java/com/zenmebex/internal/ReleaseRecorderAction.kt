package com.zenmebex.internal

import kotlin.jvm.internal.Lambda

internal class ReleaseRecorderAction(private val session: setEnvironment) : Lambda<Unit?>(0), Function0<Unit?> {

    private fun releaseRecorder(): Unit? {
        val mediaRecorder = setEnvironment.mediaRecorder(session)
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
