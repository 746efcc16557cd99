package com.zenmebex.internal

/** Takes a failure status from the camera and recording code (message, whether it is fatal). */
fun interface StatusReporter {
    fun report(message: String, fatal: Boolean)
}
