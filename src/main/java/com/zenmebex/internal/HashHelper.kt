package com.zenmebex.internal

import java.util.concurrent.ConcurrentLinkedQueue

/** The SDK's journal: the events, errors and messages recorded while it runs, one line each. */
open class HashHelper {
    private val entries = ConcurrentLinkedQueue<String>()

    fun logJournal(type: Events.EventType, data: Events.EventData, time: Long = System.currentTimeMillis()) {
        entries.add("$time $type $data")
    }

    fun logError(message: String?, details: Events.EventData.ErrorDetails? = null) {
        entries.add("${System.currentTimeMillis()} ERROR $message ${details ?: ""}")
    }

    fun logResponseError(body: String?, details: Events.EventData.ErrorDetails, time: Long) {
        entries.add("$time ERROR $details $body")
    }

    fun logMessage(tag: String, message: String) {
        entries.add("${System.currentTimeMillis()} $tag $message")
    }

    fun content(): CharSequence = entries.joinToString("\n")

    fun clear() = entries.clear()
}
