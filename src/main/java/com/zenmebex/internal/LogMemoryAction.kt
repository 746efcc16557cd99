package com.zenmebex.internal

import kotlin.jvm.internal.Lambda

internal class LogMemoryAction(private val session: Camera2Recorder) : Lambda<Unit>(0), Function0<Unit> {

    private fun logMemory() {
        val args = arrayOf<Any?>(session)
        val myPid = android.os.Process.myPid()
        val free = Runtime.getRuntime().freeMemory().toInt()
        Camera2Recorder.dispatch(
            -151823703, 151823706, myPid, args,
            RuntimeNoise.mix(293672460), free, Runtime.getRuntime().freeMemory().toInt()
        )
    }

    override fun invoke() {
        logMemory()
    }
}
