package com.zenmebex.internal

/** How much the journal keeps: an entry is kept when its level is at or below the current one. */
enum class StatusLevel {
    NONE, ERROR, INFO, DEBUG;

    companion object {
        @JvmField
        val DEFAULT = INFO

        /** The level named by the remote flags, or null for a name that is not a level. */
        @JvmStatic
        fun fromValue(value: String?): StatusLevel? = entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}
