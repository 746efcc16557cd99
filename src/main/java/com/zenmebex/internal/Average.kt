/*
 * Returns the arithmetic mean of all values; empty input yields NaN.
 */
package com.zenmebex.internal

internal object Average : (FloatArray) -> Float {
    override fun invoke(values: FloatArray): Float {
        return values.average().toFloat()
    }
}
