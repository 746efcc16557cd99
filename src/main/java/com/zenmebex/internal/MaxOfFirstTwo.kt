/*
 * Returns the larger of the first two values; a missing second value counts as Float.MIN_VALUE.
 */
package com.zenmebex.internal

import kotlin.math.max

internal object MaxOfFirstTwo : (FloatArray) -> Float {
    override fun invoke(values: FloatArray): Float {
        return max(values[0], values.getOrElse(1) { Float.MIN_VALUE })
    }
}
