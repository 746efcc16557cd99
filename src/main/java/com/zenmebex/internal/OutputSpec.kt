package com.zenmebex.internal

/** One output of ImageClassifier's model: the tensor it is read from and how its values become one value. */
class OutputSpec(
    private val index: Int,
    private val size: Int,
    private val transform: (FloatArray) -> Float
) {
    fun tensorIndex(): Int = index

    /** The buffer the interpreter writes this output into: one batch of [size] values. */
    fun createBuffer(): Any = arrayOf(FloatArray(size))

    @Suppress("UNCHECKED_CAST")
    fun parse(buffer: Any): ClassifierOutput? =
        (buffer as Array<FloatArray>).firstOrNull()?.let { ClassifierOutput(transform(it)) }
}
