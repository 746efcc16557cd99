package com.zenmebex.liveness.sdk.customization

import android.content.Context
import androidx.core.content.ContextCompat

/** A colour of the customization; [ResultCode] names it by its colour resource. */
abstract class BaseValue(marker: Int) {

    /** The colour as ARGB, its alpha set to [opacity] percent when one is given. */
    fun resolveColor(context: Context, opacity: Int?): Int {
        val color = when (this) {
            is ResultCode -> ContextCompat.getColor(context, code)
            else -> throw IllegalStateException(javaClass.name)
        }
        if (opacity == null) return color
        return (color and 0x00FFFFFF) or ((opacity.coerceIn(0, 100) * 255 / 100) shl 24)
    }
}
