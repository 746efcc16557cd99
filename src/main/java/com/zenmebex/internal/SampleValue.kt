package com.zenmebex.internal

/** One value that BatchCollector keeps in a batch. */
sealed class SampleValue {
    class Amount(val amount: Int) : SampleValue()

    class Scalar(val value: Float) : SampleValue()

    class QuadReading(val first: Float, val second: Float, val third: Float, val fourth: Float) : SampleValue()

    class Points(val points: List<FloatArray>) : SampleValue()
}
