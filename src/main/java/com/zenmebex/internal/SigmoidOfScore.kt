/*
 * Runs FloatFunction.SCORE over the input, then passes that single result, as a Float, to
 * FloatFunction.SIGMOID.
 */
package com.zenmebex.internal

internal object SigmoidOfScore : (FloatArray) -> Float {
    override fun invoke(values: FloatArray): Float {
        return FloatFunction.SIGMOID.function(floatArrayOf(FloatFunction.SCORE.function(values).toFloat()))
    }
}
