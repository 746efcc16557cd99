package com.zenmebex.internal

/** Receives the events the on-device models report, such as a model that failed to load; the journal (HashHelper) is one. */
interface EventReporter {
    fun sendEvent(name: String, text: String)
}
