/*
 * Checks two scalar functions over float arrays, on an emulated platform whose API level the first
 * test pins at 35.
 */
package com.zenmebex.internal

import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RuleFunctionsTest {
    @Test
    fun weightedAverageWeighsLaterValuesMore() {
        assertEquals(35, Build.VERSION.SDK_INT)
        // Weights 1, 2 and 3 give (1·1 + 2·2 + 3·3) / (1 + 2 + 3) = 14 / 6.
        assertEquals(14f / 6f, WeightedAverage(floatArrayOf(1f, 2f, 3f)), 1e-6f)
    }

    @Test
    fun averageOfTenNeedsExactlyTenValues() {
        // A two-value array gives 0, while ten values 0 to 9 average to 4.5.
        assertEquals(0f, AverageOfTen(floatArrayOf(1f, 2f)), 0f)
        assertEquals(4.5f, AverageOfTen(FloatArray(10) { it.toFloat() }), 1e-6f)
    }
}
