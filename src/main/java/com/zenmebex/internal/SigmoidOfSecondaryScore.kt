package com.zenmebex.internal

internal object SigmoidOfSecondaryScore : (FloatArray) -> Float {
    override fun invoke(values: FloatArray): Float {
        return Transformation.SIGMOID.function(floatArrayOf(Transformation.SECONDARY_SCORE.function(values).toFloat()))
    }
}
