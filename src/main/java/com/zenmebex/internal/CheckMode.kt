package com.zenmebex.internal

/** Whether the SDK asks the API for its remote A/B flags (KeyExchangeCoroutine). */
enum class CheckMode {
    ENABLED,
    DISABLED,
}
