/*
 * Multiplies the first value by 80; for example, 0.5 becomes 40.
 */
package com.zenmebex.internal

internal object ScaledBy80 : (FloatArray) -> Float {
    override fun invoke(values: FloatArray): Float {
        return values[0] * 80f
    }
}
