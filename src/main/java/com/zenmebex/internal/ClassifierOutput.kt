package com.zenmebex.internal

/** One named value that ImageClassifier read from its model's outputs. */
data class ClassifierOutput(val value: Float)
