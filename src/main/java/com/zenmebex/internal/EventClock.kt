package com.zenmebex.internal

import android.os.SystemClock

/** Turns the boot-relative times of [LogEvent]s into wall-clock times. */
object EventClock {
    /** The wall-clock time of the device's boot, in milliseconds. */
    @JvmStatic
    fun now(): Long = System.currentTimeMillis() - SystemClock.elapsedRealtime()
}
