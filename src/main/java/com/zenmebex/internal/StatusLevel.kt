package com.zenmebex.internal

/** How much the journal keeps: an entry is kept when its level is at or below the current one. */
enum class StatusLevel {
    NONE, ERROR, INFO, DEBUG;

    companion object {
        @JvmField
        val DEFAULT = INFO

        /** The level numbered by the remote flags (0 = NONE ... 3 = DEBUG), or null for a number that is not a level. */
        @JvmStatic
        fun fromValue(value: Int): StatusLevel? = entries.getOrNull(value)
    }
}
