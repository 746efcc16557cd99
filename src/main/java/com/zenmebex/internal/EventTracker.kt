package com.zenmebex.internal

import com.google.gson.Gson

/** Writes a named value (such as the applied remote flags) to the journal. */
class EventTracker(private val journal: HashHelper) {
    fun track(event: Pair<String, Any?>) = journal.sendEvent(event.first, Gson().toJson(event.second))
}
