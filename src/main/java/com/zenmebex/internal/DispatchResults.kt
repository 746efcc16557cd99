package com.zenmebex.internal

/** The typed results that the dispatch hubs hand back. */
sealed class DispatchResults {
    class IntResult(private val value: Int) : DispatchResults() {
        fun value(): Int = value
    }
}
