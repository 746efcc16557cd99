package com.zenmebex.internal

/** One journal record as it is queued for upload; [timestamp] counts from the device's boot. */
data class LogEvent(
    val timestamp: Long,
    val level: StatusLevel,
    val tag: String,
    val message: String,
)
