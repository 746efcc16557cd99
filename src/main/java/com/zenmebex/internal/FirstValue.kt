/*
 * Returns the first value unchanged; an empty array throws.
 */
package com.zenmebex.internal

internal object FirstValue : (FloatArray) -> Float {
    override fun invoke(values: FloatArray): Float {
        return values[0]
    }
}
