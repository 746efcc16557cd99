package com.zenmebex.internal

/** The level and the entry of a structured journal record. */
object Journal {
    enum class Level(val status: StatusLevel) { ERROR(StatusLevel.ERROR), INFO(StatusLevel.INFO), DEBUG(StatusLevel.DEBUG) }

    data class Entry(
        val message: String? = null,
        val error: ErrorDetails? = null,
    ) {
        data class ErrorDetails(val code: Int? = null)
    }
}
