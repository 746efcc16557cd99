package com.zenmebex.internal

import android.os.SystemClock
import android.view.Surface
import kotlin.jvm.internal.Lambda

internal class ReleaseSurfaceAction(private val session: Camera2Recorder) : Lambda<Unit?>(0), Function0<Unit?> {

    override fun invoke(): Unit? {
        val args = arrayOfNulls<Any>(2)
        args[0] = session
        args[1] = Camera2Recorder.surfaceHandle(session)
        val free = Runtime.getRuntime().freeMemory().toInt()
        val total = Runtime.getRuntime().totalMemory().toInt()
        val surface = Camera2Recorder.dispatch(
            -1527844707, 1527844712, free, args,
            SystemClock.elapsedRealtime().toInt(), total, Runtime.getRuntime().maxMemory().toInt()
        ) as Surface?
        if (surface != null) {
            surface.release()
            return Unit
        }
        return null
    }
}
