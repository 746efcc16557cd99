/*
 * Divides the first value by the second, following IEEE float rules for zero divisors.
 */
package com.zenmebex.internal

internal object Quotient : (FloatArray) -> Float {
    override fun invoke(values: FloatArray): Float {
        return values[0] / values[1]
    }
}
