package com.zenmebex.internal

import android.util.Size

/** Turns the resolution of a camera config into the size that CameraX takes. */
internal object SizeMapper {
    @JvmStatic
    fun toSize(resolution: Resolution): Size = Size(resolution.width, resolution.height)
}
