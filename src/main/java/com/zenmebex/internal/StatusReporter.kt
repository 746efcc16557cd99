package com.zenmebex.internal

/**
 * Takes a failure status from the camera and recording code (message, whether it is fatal), and says whether
 * the camera may run.
 */
interface StatusReporter {
    fun report(message: String, fatal: Boolean)

    fun isEnabled(): Boolean
}
