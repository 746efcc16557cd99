package com.zenmebex.internal

import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException

object MathUtils {
    // The column step of the pair-table decoders: part of the hidden cipher, not in this build.
    @JvmStatic
    fun wrap(column: Int, width: Int, step: Int, modulus: Int): Int =
        throw ReflectiveCallException("pair-table step: the cipher is not in this build")

    // One step of a generated hashCode: (hash + result) * multiplier.
    @JvmStatic
    fun hashStep(hash: Int, result: Int, multiplier: Int): Int = (hash + result) * multiplier

    // The tail of a generated toString: appends the last value and the closing char.
    @JvmStatic
    fun appendSuffix(builder: StringBuilder, value: Any?, suffix: Char): String =
        builder.append(value).append(suffix).toString()
}
