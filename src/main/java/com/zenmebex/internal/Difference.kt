/*
 * Subtracts the second value from the first; needs two elements.
 */
package com.zenmebex.internal

internal object Difference : (FloatArray) -> Float {
    override fun invoke(values: FloatArray): Float {
        return values[0] - values[1]
    }
}
