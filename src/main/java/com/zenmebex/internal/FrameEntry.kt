package com.zenmebex.internal

import android.graphics.Bitmap
import frame.FrameSource

internal data class FrameEntry(val timestamp: Long, val frameSource: FrameSource) {
    fun bitmap(): Bitmap {

        return this.frameSource.bitmap

    }
}
