package com.zenmebex.internal

import android.content.Context

/** The outputs ImageClassifier reads: the two scores of its model's first output tensor. */
object OutputSpecs {
    fun load(context: Context): Map<String, OutputSpec> = mapOf(
        "score" to OutputSpec(0, 2, SigmoidOfScore),
        "secondary_score" to OutputSpec(0, 2, SigmoidOfSecondaryScore)
    )
}
