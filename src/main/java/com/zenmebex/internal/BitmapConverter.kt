/*
 * Turns a Bitmap into model input in three shapes: nested bytes, nested floats and a flat float
 * buffer. Each one walks rows top to bottom and columns left to right with getPixel. Each keeps
 * red, green and blue and drops alpha. The nested shapes are wrapped in an outer array of one.
 */
package com.zenmebex.internal

import android.graphics.Bitmap
import android.graphics.Color
import java.nio.ByteBuffer
import java.nio.ByteOrder

object BitmapConverter {
    @JvmStatic
    fun toRgbBytes(source: Bitmap): Array<Array<Array<ByteArray>>> {
        val width = source.width
        val height = source.height
        // The shape is [1][height][width][3]; for example, a 2-wide, 3-high bitmap gives one batch
        // of 3 rows of 2 pixels of 3 bytes.
        val rgb = Array(1) { Array(height) { Array(width) { ByteArray(3) } } }
        val batch = rgb[0]

        // Extract RGB values
        for (row in 0 until height) {
            val isRow = batch[row]
            for (column in 0 until width) {
                val color = source.getPixel(column, row)
                // toByte keeps the low eight bits, so channel values 128 to 255 are stored as
                // negative bytes; for example, 200 becomes -56.
                isRow[column][0] = Color.red(color).toByte()
                isRow[column][1] = Color.green(color).toByte()
                isRow[column][2] = Color.blue(color).toByte()
            }
        }

        return rgb
    }

    /** The pixels as one batch of rows of RGB values, for a model with float input. */
    @JvmStatic
    fun toTensor(source: Bitmap): Array<Array<Array<FloatArray?>?>> {
        val width = source.width
        val height = source.height
        return Array(1) {
            Array<Array<FloatArray?>?>(height) { row ->
                Array<FloatArray?>(width) { column ->
                    val color = source.getPixel(column, row)
                    // Values stay in the range 0 to 255 with no scaling.
                    floatArrayOf(Color.red(color).toFloat(), Color.green(color).toFloat(), Color.blue(color).toFloat())
                }
            }
        }
    }

    /** The pixels' RGB values as floats in a direct buffer, row by row, for Interpreter.run. */
    @JvmStatic
    fun toInputBuffer(source: Bitmap): ByteBuffer {
        // Each pixel takes twelve bytes, three channels of four-byte floats, so a 2x2 bitmap needs
        // 48 bytes.
        val buffer = ByteBuffer.allocateDirect(source.width * source.height * 3 * 4).order(ByteOrder.nativeOrder())
        for (row in 0 until source.height) {
            for (column in 0 until source.width) {
                val color = source.getPixel(column, row)
                buffer.putFloat(Color.red(color).toFloat())
                buffer.putFloat(Color.green(color).toFloat())
                buffer.putFloat(Color.blue(color).toFloat())
            }
        }
        // Moves the position back to 0 so a reader starts at the first float; without this, reads
        // begin past the last write.
        buffer.rewind()
        return buffer
    }
}
