package com.zenmebex.internal

/** How a rule turns the values of its outputs into the one value that it compares with its threshold. */
internal enum class Transformation(val function: (FloatArray) -> Float) {
    AVERAGE(Average),
    AVERAGE_OF_TEN(AverageOfTen),
    WEIGHTED_AVERAGE(WeightedAverage),
    DIFFERENCE(Difference),
    QUOTIENT(Quotient),
    SCALED_BY_80(ScaledBy80),
    PRODUCT_MINUS_THIRD(ProductMinusThird),
    MIN(MinOfFirstTwo),
    MAX(MaxOfFirstTwo),
    FIRST(FirstValue),
    ABSOLUTE(AbsoluteFirst),
    SCORE(FloatFunction.SCORE::function),
    SECONDARY_SCORE(FloatFunction.SECONDARY_SCORE::function),
    SIGMOID(FloatFunction.SIGMOID::function),
    SIGMOID_OF_SCORE(SigmoidOfScore),
    SIGMOID_OF_SECONDARY_SCORE(SigmoidOfSecondaryScore),
}
