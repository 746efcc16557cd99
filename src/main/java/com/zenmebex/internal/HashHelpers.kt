package com.zenmebex.internal

/** The event log that the camera engines write to (name of the event, message). */
fun interface HashHelpers {
    fun sendEvent(name: String, message: String)
}
