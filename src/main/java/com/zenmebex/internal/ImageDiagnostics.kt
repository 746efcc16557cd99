package com.zenmebex.internal

import android.util.Log

/** Logs how the camera's frames are laid out, for the recorder's diagnostics. */
object ImageDiagnostics {
    private const val TAG = "ImageDiagnostics"

    @JvmStatic
    fun logTrace(trace: String) {
        Log.d(TAG, trace)
    }

    @JvmStatic
    fun logPlaneSizes(pixels: Int, ySize: Int, uSize: Int, vSize: Int, yStride: Int) {
        Log.d(TAG, "pixels=$pixels y=$ySize u=$uSize v=$vSize yStride=$yStride")
    }
}
