package com.zenmebex.internal

import android.os.SystemClock
import com.google.gson.Gson

/**
 * The SDK's journal: keeps what the SDK reports for the log viewer ([content], [clear]) and hands each
 * record on to [sink] (the pending-event queue that is uploaded).
 */
class HashHelper {
    /** Where each record goes besides the viewer's text; the SDK's init joins it to the pending-event queue. */
    var sink: ((LogEvent) -> Unit)? = null

    private val lines = ArrayList<String>()
    private var level = StatusLevel.DEFAULT

    fun sendEvent(tag: String, message: String) = record(StatusLevel.INFO, tag, message)

    fun sendEvent(type: Events.EventType, data: Events.EventData) =
        record(StatusLevel.INFO, type.name, Gson().toJson(data))

    fun logError(message: String?) = record(StatusLevel.ERROR, StatusLevel.ERROR.name, message.orEmpty())

    fun logJournal(level: Journal.Level, entry: Journal.Entry) =
        record(level.status, level.name, Gson().toJson(entry))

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
