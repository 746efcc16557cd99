package com.zenmebex.internal

import android.graphics.Bitmap
import android.graphics.Color

object BitmapConverter {
    @JvmStatic
    fun toRgbBytes(source: Bitmap): Array<Array<Array<ByteArray>>> {
        val width = source.width
        val height = source.height
        val rgb = Array(1) { Array(height) { Array(width) { ByteArray(3) } } }
        val batch = rgb[0]

        // Extract RGB values
        for (row in 0 until height) {
            val isRow = batch[row]
            for (column in 0 until width) {
                val color = source.getPixel(column, row)
                isRow[column][0] = Color.red(color).toByte()
                isRow[column][1] = Color.green(color).toByte()
                isRow[column][2] = Color.blue(color).toByte()
            }
        }

        return rgb
    }
}
