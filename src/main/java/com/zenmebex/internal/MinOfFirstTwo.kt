/*
 * Returns the smaller of the first two values; a missing second value counts as Float.MAX_VALUE.
 */
package com.zenmebex.internal

import kotlin.math.min

internal object MinOfFirstTwo : (FloatArray) -> Float {
    override fun invoke(values: FloatArray): Float {
        return min(values[0], values.getOrElse(1) { Float.MAX_VALUE })
    }
}
