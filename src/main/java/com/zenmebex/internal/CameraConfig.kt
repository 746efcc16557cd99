package com.zenmebex.internal

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaRecorder
import android.util.Size
import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException
import com.zenmebex.liveness.sdk.exceptions.OzException

/** The camera that an engine records with: its id, lens and the preview and video sizes chosen for it. */
class CameraConfig(
    val cameraId: String,
    val lensFacing: Int,
    private val previewSize: Size,
    private val videoSize: Size,
) {
    fun previewSize(): Size = previewSize

    fun videoSize(): Size = videoSize

    fun targetResolution(): Resolution = Resolution(videoSize.width, videoSize.height)

    fun describe(): String = "camera $cameraId, lens $lensFacing, preview $previewSize, video $videoSize"

    companion object {
        private const val MAX_VIDEO_PIXELS = 1280 * 720

        /** Picks the first camera of the wanted lens; the sizes are the largest up to 720p that it offers. */
        @JvmStatic
        fun select(context: Context, front: Boolean): CameraConfig {
            val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val lens = if (front) CameraCharacteristics.LENS_FACING_FRONT else CameraCharacteristics.LENS_FACING_BACK
            val id = manager.cameraIdList.firstOrNull {
                manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == lens
            } ?: throw OzException(5, "no camera with lens facing $lens")
            val map = manager.getCameraCharacteristics(id).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                ?: throw OzException(5, "camera $id reports no stream sizes")
            val video = largest(map.getOutputSizes(MediaRecorder::class.java), id)
            val preview = largest(map.getOutputSizes(SurfaceTexture::class.java), id)
            return CameraConfig(id, lens, preview, video)
        }

        private fun largest(sizes: Array<Size>?, id: String): Size =
            sizes?.filter { it.width * it.height <= MAX_VIDEO_PIXELS }?.maxByOrNull { it.width * it.height }
                ?: throw OzException(5, "camera $id offers no size up to 720p")

        /** The hub of the camera-config calls; none of its case bodies is in the repo. */
        @JvmStatic
        fun dispatch(noise: Int, args: Array<Any?>, key: Int, check: Int, vararg more: Int): Any? =
            throw ReflectiveCallException("CameraConfig.dispatch case $key is not in the repo")
    }
}
