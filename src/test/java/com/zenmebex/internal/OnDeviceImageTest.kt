/*
 * Checks pixel conversion, face alignment, resizing and the scoring of classifier outputs, using
 * Robolectric's native graphics. The bitmap helper paints each pixel from a colour function. That
 * lets each test place known colours at known spots and read them back after a transform.
 */
package com.zenmebex.internal

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OnDeviceImageTest {

    /**
     * Pixels are set one at a time, which stays quick at the sizes used here, at most 200 x 100.
     */
    private fun bitmap(width: Int, height: Int, color: (Int, Int) -> Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        for (y in 0 until height) for (x in 0 until width) bitmap.setPixel(x, y, color(x, y))
        return bitmap
    }

    @Test
    fun converterGivesRgbRowByRow() {
        val source = bitmap(2, 1) { x, _ -> if (x == 0) Color.rgb(10, 20, 30) else Color.rgb(200, 150, 100) }
        // The asserts read the result as [batch][row][column] with R, G, B bytes; 200 does not fit
        // a signed byte and wraps to -56, hence toByte.
        val bytes = BitmapConverter.toRgbBytes(source)
        assertArrayEquals(byteArrayOf(10, 20, 30), bytes[0][0][0])
        assertArrayEquals(byteArrayOf(200.toByte(), 150.toByte(), 100), bytes[0][0][1])
        val tensor = BitmapConverter.toTensor(source)
        assertArrayEquals(floatArrayOf(200f, 150f, 100f), tensor[0][0]!![1], 0f)
        // One row of two pixels gives 6 floats in row order, so index 2 is the first pixel's blue
        // (30) and index 3 is the second pixel's red (200), both unscaled.
        val buffer = BitmapConverter.toInputBuffer(source).asFloatBuffer()
        assertEquals(6, buffer.remaining())
        assertEquals(30f, buffer.get(2), 0f)
        assertEquals(200f, buffer.get(3), 0f)
    }

    @Test
    fun alignerMovesTheLandmarksOntoTheTemplate() {
        // Red, green and blue marks where the eyes and the nose are, on a 200 x 100 image.
        val marks = listOf(Triple(40, 30, Color.RED), Triple(80, 30, Color.GREEN), Triple(60, 60, Color.BLUE))
        // Each mark is a 7 x 7 square (within 3 pixels of its centre), so the sampled point still
        // lands on the mark after warping.
        val source = bitmap(200, 100) { x, y ->
            marks.firstOrNull { (mx, my) -> kotlin.math.abs(x - mx) <= 3 && kotlin.math.abs(y - my) <= 3 }?.third
                ?: Color.WHITE
        }
        // Landmarks are fractions of width and height: for example, (40, 30) on 200 x 100 becomes
        // (0.2, 0.3).
        val landmarks = marks.map { (x, y) -> doubleArrayOf(x / 200.0, y / 100.0) }.toTypedArray()
        val aligned = FaceAligner.align(source, landmarks)
        assertEquals(112, aligned.width)
        assertEquals(112, aligned.height)
        // The template's points on the 112 x 112 face: left eye, right eye, nose.
        assertEquals(Color.RED, aligned.getPixel(38, 52))
        assertEquals(Color.GREEN, aligned.getPixel(74, 52))
        assertEquals(Color.BLUE, aligned.getPixel(56, 72))
    }

    @Test
    fun resizeFillsTheTargetAndKeepsTheCentre() {
        val source = bitmap(40, 20) { x, _ -> if (x < 20) Color.BLACK else Color.WHITE }
        val resized = FaceAligner.resize(source, 10, 10)
        assertEquals(10, resized.width)
        assertEquals(10, resized.height)
        // Columns 1 and 8 lie well away from the black/white boundary at column 5, so both checks
        // hold whether the width is scaled or cropped around the centre.
        assertEquals(Color.BLACK, resized.getPixel(1, 5))
        assertEquals(Color.WHITE, resized.getPixel(8, 5))
    }

    @Test
    fun classifierOutputsAreScoredThroughTheirFunctions() {
        val specs = OutputSpecs.load(RuntimeEnvironment.getApplication())
        val logits = arrayOf(floatArrayOf(2f, -1f))
        // For logits (2, -1), score is the sigmoid of 2, about 0.881, and secondary_score is the
        // sigmoid of -1, 1 / (1 + e), about 0.269.
        assertEquals(1f / (1f + kotlin.math.exp(-2f)), specs.getValue("score").parse(logits)!!.value, 1e-6f)
        assertEquals(1f / (1f + kotlin.math.exp(1f)), specs.getValue("secondary_score").parse(logits)!!.value, 1e-6f)
    }
}
