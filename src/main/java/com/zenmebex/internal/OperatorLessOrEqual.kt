/*
 * LESS_OR_EQUAL's check: true when first is at most second, and false on NaN.
 */
package com.zenmebex.internal

internal object OperatorLessOrEqual : Function2<Float, Float, Boolean> {
    override operator fun invoke(
        first: Float,
        second: Float,
    ): Boolean =
        first <= second
}
