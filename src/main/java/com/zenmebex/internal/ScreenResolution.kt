package com.zenmebex.internal

import com.google.gson.annotations.SerializedName

/** The display's size in pixels, as the device report's [ScreenConfig] gives it. */
internal data class ScreenResolution(
    @field:SerializedName("width") val width: Int,
    @field:SerializedName("height") val height: Int,
)
