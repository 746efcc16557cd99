package com.zenmebex.internal

/** How a capture output's frame count is derived. */
enum class OutputTransformation(val function: (Int) -> Int?) {
    POSITIVE_HALF(PositiveHalf),
}
