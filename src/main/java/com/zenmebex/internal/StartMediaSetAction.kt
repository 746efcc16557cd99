package com.zenmebex.internal

import android.os.SystemClock
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class StartMediaSetAction(private val session: RecordingSession) : Lambda<Job>(0), Function0<Job> {

    override fun invoke(): Job {
        return RecordingSession.scope(session).launch {
            val args = arrayOfNulls<Any>(2)
            args[0] = session
            args[1] = RecordingSession.taskHandle(session)
            val free = Runtime.getRuntime().freeMemory().toInt()
            val total = Runtime.getRuntime().totalMemory().toInt()
            val task = RecordingSession.dispatch(
                -1527844707, 1527844712, free, args,
                SystemClock.elapsedRealtime().toInt(), total, Runtime.getRuntime().maxMemory().toInt()
            ) as PendingTask?
            task?.await()
        }
    }
}
