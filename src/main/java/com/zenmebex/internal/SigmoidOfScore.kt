package com.zenmebex.internal

internal object SigmoidOfScore : (FloatArray) -> Float {
    override fun invoke(values: FloatArray): Float {
        return Transformation.SIGMOID.function(floatArrayOf(Transformation.SCORE.function(values).toFloat()))
    }
}
