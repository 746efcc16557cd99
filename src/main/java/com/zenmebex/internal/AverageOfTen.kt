/*
 * Averages the values only when exactly ten are given, otherwise returns zero.
 */
package com.zenmebex.internal

internal object AverageOfTen : (FloatArray) -> Float {
    override fun invoke(values: FloatArray): Float {
        return if (values.size == 10) values.average().toFloat() else 0f
    }
}
