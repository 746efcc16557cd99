package com.zenmebex.internal

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File

/** Packs frames into one image, one under the other, saved as a JPEG in the SDK's cache folder. */
object BitmapPacker {
    fun packBitmaps(controller: SdkController, bitmaps: List<Bitmap>): File {
        val width = bitmaps.maxOf { it.width }
        val packed = Bitmap.createBitmap(width, bitmaps.sumOf { it.height }, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(packed)
        var top = 0f
        for (bitmap in bitmaps) {
            canvas.drawBitmap(bitmap, 0f, top, null)
            top += bitmap.height
        }
        val file = File.createTempFile("frames", ".jpg", controller.context.cacheDir)
        file.outputStream().use { packed.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        packed.recycle()
        return file
    }
}
