/*
 * Halves an integer, returning null unless the half is positive.
 */
package com.zenmebex.internal

internal object PositiveHalf : (Int) -> Int? {
    /**
     * Division truncates, so 3 gives 1, while 1 or negatives give null.
     */
    override fun invoke(i: Int): Int? = (i / 2).takeIf { it > 0 }
}
