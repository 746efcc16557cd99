package com.zenmebex.internal

import kotlin.math.exp

/** Functions that turn a model's raw output values into one value. */
enum class FloatFunction {
    /** The logistic function of the first value. */
    SIGMOID {
        override fun function(values: FloatArray): Float = 1f / (1f + exp(-values[0]))
    },

    /** The first value. */
    SCORE {
        override fun function(values: FloatArray): Float = values[0]
    },

    /** The second value. */
    SECONDARY_SCORE {
        override fun function(values: FloatArray): Float = values[1]
    };

    abstract fun function(values: FloatArray): Float
}
