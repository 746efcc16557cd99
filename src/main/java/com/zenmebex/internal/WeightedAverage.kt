/*
 * Weights each value by its one-based position and divides by the sum of the weights; for example,
 * [2, 4] gives (2 + 8) / 3 ≈ 3.33.
 */
package com.zenmebex.internal

internal object WeightedAverage : (FloatArray) -> Float {
    override fun invoke(values: FloatArray): Float {
        return values.mapIndexed { index, value -> (index + 1) * value }.sum() / (1..values.size step 1).sum()
    }
}
