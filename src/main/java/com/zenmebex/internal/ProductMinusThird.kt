/*
 * Multiplies the first two values and subtracts the third; needs three elements.
 */
package com.zenmebex.internal

internal object ProductMinusThird : (FloatArray) -> Float {
    override fun invoke(values: FloatArray): Float {
        return values[0] * values[1] - values[2]
    }
}
