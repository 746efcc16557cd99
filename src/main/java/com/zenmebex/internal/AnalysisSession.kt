package com.zenmebex.internal

/** A running liveness session: its id and how many analyses it has started. */
class AnalysisSession(private val sessionId: String, private val analysesCount: Int = 0) {
    fun getSessionId(): String = sessionId

    fun getAnalysesCount(): Int = analysesCount
}
