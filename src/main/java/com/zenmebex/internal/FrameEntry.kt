package com.zenmebex.internal

import android.graphics.Bitmap
import org.tensorflow.lite.support.image.TensorImage as FrameSource

internal data class FrameEntry(val timestamp: Long, val frameSource: FrameSource) {
    fun bitmap(): Bitmap {

        return this.frameSource.bitmap

    }
}
