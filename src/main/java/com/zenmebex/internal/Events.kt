package com.zenmebex.internal

/** The typed events that the SDK writes to its journal. */
object Events {
    enum class EventType { UNCAUGHT_EXCEPTION }

    data class EventData(
        val analysesCount: Int? = null,
        val sessionId: String? = null,
    )
}
