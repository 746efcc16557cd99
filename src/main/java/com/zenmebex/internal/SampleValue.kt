package com.zenmebex.internal

/** One value that BatchCollector keeps in a batch. */
sealed class SampleValue {
    class Amount(val getAmount: Int) : SampleValue()

    class Scalar(val value: Float) : SampleValue()

    class QuadReading(val first: Float, val second: Float, val third: Float, val getFourth: Float) : SampleValue()

    class Points(val points: List<FloatArray>) : SampleValue()
}
