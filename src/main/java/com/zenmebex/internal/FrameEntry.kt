package com.zenmebex.internal

import android.graphics.Bitmap
import org.tensorflow.lite.support.image.TensorImage

internal data class FrameEntry(val timestamp: Long, val frameSource: TensorImage) {
    fun bitmap(): Bitmap {

        return this.frameSource.bitmap

    }
}
