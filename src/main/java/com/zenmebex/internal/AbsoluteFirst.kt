/*
 * Returns the absolute value of the first element; empty input throws.
 */
package com.zenmebex.internal

import kotlin.math.abs

internal object AbsoluteFirst : (FloatArray) -> Float {
    override fun invoke(values: FloatArray): Float {
        return abs(values[0])
    }
}
