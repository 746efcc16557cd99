package com.zenmebex.internal

import android.view.View
import androidx.camera.view.PreviewView
import com.zenmebex.liveness.sdk.widgets.AutoFitTextureView

/** The views of the liveness screen that a camera engine shows its preview in. */
internal class CameraPreviewBinding(
    val previewView: PreviewView,
    val textureView: AutoFitTextureView,
    val placeholderView: View,
)
