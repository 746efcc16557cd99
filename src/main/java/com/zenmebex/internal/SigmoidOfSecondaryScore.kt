/*
 * Runs FloatFunction.SECONDARY_SCORE over the input, then passes that single result, as a Float,
 * to FloatFunction.SIGMOID.
 */
package com.zenmebex.internal

internal object SigmoidOfSecondaryScore : (FloatArray) -> Float {
    override fun invoke(values: FloatArray): Float {
        return FloatFunction.SIGMOID.function(floatArrayOf(FloatFunction.SECONDARY_SCORE.function(values).toFloat()))
    }
}
