package com.zenmebex.internal

/** Whether the SDK asks the API for its remote A/B flags (FlagsCheckCoroutine). */
enum class CheckMode {
    ENABLED,
    DISABLED,
}
