package com.zenmebex.liveness.sdk.core.model

/** Kind of a media: what it holds or where it comes from. */
enum class ActionType {
    ORIGINAL,
    SHIFTED_MIDPOINT,
    URL;

    /** The value that stands for this kind in the SDK's settings. */
    fun key(): String = name
}
