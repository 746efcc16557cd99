package com.zenmebex.internal

import android.media.Image
import com.zenmebex.liveness.sdk.customization.VideoCustomization

/**
 * One camera frame (YUV_420_888) as bytes for the encoder: the luma rows, then the chroma as pairs. Where the
 * camera hands the chroma interleaved (pixel stride 2), the pairs are the V plane's V/U order as it lies in
 * memory and [isPlanar] is true, so the encoder input swaps them; otherwise they are built in U/V order.
 */
class VideoFrame(image: Image, customization: VideoCustomization, buffers: Buffers) {

    /** The byte array that the frames of one recorder reuse. */
    class Buffers {
        private var bytes = ByteArray(0)

        fun obtain(size: Int): ByteArray {
            if (bytes.size != size) {
                bytes = ByteArray(size)
            }
            return bytes
        }
    }

    private val width = image.width
    private val height = image.height
    private val timestampUs = image.timestamp / 1000
    private val vuOrder: Boolean
    private val bytes: ByteArray

    init {
        val lumaSize = width * height
        bytes = buffers.obtain(lumaSize * 3 / 2)
        val planes = image.planes
        copyRows(planes[0], height, width, planes[0].pixelStride, bytes, 0, 1)
        val u = planes[1]
        val v = planes[2]
        vuOrder = u.pixelStride == 2 && v.pixelStride == 2
        if (vuOrder) {
            copyRows(v, height / 2, width, 1, bytes, lumaSize, 1)
        } else {
            copyRows(u, height / 2, width / 2, u.pixelStride, bytes, lumaSize, 2)
            copyRows(v, height / 2, width / 2, v.pixelStride, bytes, lumaSize + 1, 2)
        }
    }

    private fun copyRows(plane: Image.Plane, rows: Int, count: Int, step: Int, out: ByteArray, offset: Int, outStep: Int) {
        val buffer = plane.buffer
        var target = offset
        for (row in 0 until rows) {
            val start = row * plane.rowStride
            for (i in 0 until count) {
                val index = start + i * step
                if (index < buffer.limit()) {
                    out[target] = buffer.get(index)
                }
                target += outStep
            }
        }
    }

    fun getTimestampUs(): Long = timestampUs

    fun getBytes(): ByteArray = bytes

    fun isPlanar(): Boolean = vuOrder

    fun getWidth(): Int = width

    fun getHeight(): Int = height

    /** Copies the frame into an encoder's input image, plane by plane. */
    fun copyTo(target: Image) {
        val planes = target.planes
        val lumaSize = width * height
        val uOffset = if (vuOrder) lumaSize + 1 else lumaSize
        val vOffset = if (vuOrder) lumaSize else lumaSize + 1
        OzYuvBuffers.copyPlane(bytes, 0, width, 1, planes[0], width, height)
        OzYuvBuffers.copyPlane(bytes, uOffset, width, 2, planes[1], width / 2, height / 2)
        OzYuvBuffers.copyPlane(bytes, vOffset, width, 2, planes[2], width / 2, height / 2)
    }
}
