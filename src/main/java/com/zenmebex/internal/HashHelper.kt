package com.zenmebex.internal

import android.os.SystemClock
import com.google.gson.Gson

/**
 * The SDK's journal: the events, errors and messages recorded while it runs, one line each, for the log
 * viewer ([content], [clear]); each record is also handed on to [sink] (the pending-event queue that is uploaded).
 */
open class HashHelper : EventReporter {
    private val lines = ArrayList<String>()
    private val gson = Gson()
    private var level = StatusLevel.DEFAULT

    /** Where each record goes besides the viewer's text; the SDK's init joins it to the pending-event queue. */
    var sink: ((LogEvent) -> Unit)? = null

    override fun sendEvent(tag: String, message: String) = record(StatusLevel.INFO, tag, message)

    fun sendEvent(type: Events.EventType, data: Events.EventData) =
        record(StatusLevel.INFO, type.name, gson.toJson(data))

    fun logJournal(type: Events.EventType, data: Events.EventData, time: Long = System.currentTimeMillis()) =
        record(StatusLevel.INFO, type.name, "$time $data")

    fun logJournal(level: Journal.Level, entry: Journal.Entry) =
        record(level.status, level.name, gson.toJson(entry))

    fun logError(message: String?, details: Events.EventData.ErrorDetails? = null) =
        record(StatusLevel.ERROR, StatusLevel.ERROR.name, "$message ${details ?: ""}".trimEnd())

    fun logResponseError(body: String?, details: Events.EventData.ErrorDetails, time: Long) =
        record(StatusLevel.ERROR, StatusLevel.ERROR.name, "$time $details $body")

    fun logMessage(tag: String, message: String) = record(StatusLevel.INFO, tag, message)

    fun applyStatusLevel(level: StatusLevel) {
        this.level = level
    }

    fun content(): CharSequence = synchronized(lines) { lines.joinToString("\n") }

    fun clear() = synchronized(lines) { lines.clear() }

    private fun record(status: StatusLevel, tag: String, message: String) {
        if (status == StatusLevel.NONE || status > level) return
        synchronized(lines) { lines.add("$tag: $message") }
        runCatching { sink?.invoke(LogEvent(SystemClock.elapsedRealtime(), status, tag, message)) }
    }
}
