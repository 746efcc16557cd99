package com.zenmebex.liveness.sdk.customization

/** The side of the face frame that a hint's gradient comes from. */
enum class DefaultColors {
    LEFT,
    RIGHT,
    BOTTOM,
}
