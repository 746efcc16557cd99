/*
 * Maps a face in a bitmap onto a fixed 112×112 layout by matching three landmark points to a
 * template, and also provides a resize that fills a target size. align first pads the input onto a
 * square whose side is the longer input side. It then scales the template from the 112-pixel frame
 * to that side and warps the square with the affine transform that takes the landmarks to the
 * template. Finally it scales the result to 112 pixels and recycles both intermediate bitmaps.
 * warpToSquare multiplies the landmarks by the input width and height, so they must be given as
 * fractions.
 */
package com.zenmebex.internal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import kotlin.math.max

object FaceAligner {

    fun align(input: Bitmap, landmarks: Array<DoubleArray>): Bitmap {
        val maxSize = max(input.width, input.height)

        // Three target points in a 112-pixel frame; landmarks must hold the same three points in
        // the same order, since they are paired by index.
        val alignmentTemplate = arrayOf(
            doubleArrayOf(38.2946, 51.6963),
            doubleArrayOf(73.5318, 51.5014),
            doubleArrayOf(56.0252, 71.7366)
        )

        // Example: with a longer side of 224 each coordinate doubles, so 38.2946 becomes 76.5892.
        scaleLandmarks(
            alignmentTemplate,
            maxSize.toDouble(),
            112.0
        )

        val square = copyToSquare(input, maxSize)
        val aligned = warpToSquare(
            square,
            input.width,
            input.height,
            landmarks,
            alignmentTemplate,
            maxSize
        )
        val resized = scaleTo(aligned, 112)
        // Only the intermediates are recycled; the input bitmap stays with the caller.
        square.recycle()
        aligned.recycle()
        return resized
    }

    /**
     * Scales by the larger ratio so the image covers the whole target, centered, with the overflow
     * cropped. Example: a 100×200 input into 50×50 gives factor 0.5, and the scaled 50×100 image
     * is drawn from top -25.
     */
    fun resize(input: Bitmap, height: Int, width: Int): Bitmap {
        val deltaX = width.toFloat() / input.width
        val deltaY = height.toFloat() / input.height
        val scaleFactor = max(deltaX, deltaY)

        val outputWidth = input.width * scaleFactor
        val outputHeight = input.height * scaleFactor
        val leftOffset = (width - outputWidth) / 2f
        val topOffset = (height - outputHeight) / 2f

        val resd = RectF(leftOffset, topOffset, leftOffset + outputWidth, topOffset + outputHeight)

        // Reuses the input's config, so the !! throws if the input bitmap reports no config.
        val resized = Bitmap.createBitmap(width, height, input.config!!)
        val canvas = Canvas(resized)
        canvas.drawBitmap(input, null, resd, null)
        return resized
    }

    private fun scaleLandmarks(
        template: Array<DoubleArray>,
        maxSize: Double,
        imageSize: Double
    ) {
        // Changes the template in place and expects exactly three points of two coordinates each.
        for (i in 0..2) {
            for (j in 0..1) {
                template[i][j] = template[i][j] / imageSize * maxSize
            }
        }
    }

    private fun copyToSquare(input: Bitmap, size: Int): Bitmap {
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        // The input sits at the top-left, and the part of the square it does not cover stays
        // transparent.
        canvas.drawBitmap(input, 0f, 0f, null)
        return output
    }

    private fun warpToSquare(
        copy: Bitmap,
        width: Int,
        height: Int,
        landmarks: Array<DoubleArray>,
        alignmentTemplate: Array<DoubleArray>,
        sizeY: Int
    ): Bitmap {
        val output = Bitmap.createBitmap(sizeY, sizeY, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val faceSrc = floatArrayOf(
            landmarks[0][0].toFloat() * width, landmarks[0][1].toFloat() * height,
            landmarks[1][0].toFloat() * width, landmarks[1][1].toFloat() * height,
            landmarks[2][0].toFloat() * width, landmarks[2][1].toFloat() * height
        )
        val faceAligned = floatArrayOf(
            alignmentTemplate[0][0].toFloat(), alignmentTemplate[0][1].toFloat(),
            alignmentTemplate[1][0].toFloat(), alignmentTemplate[1][1].toFloat(),
            alignmentTemplate[2][0].toFloat(), alignmentTemplate[2][1].toFloat()
        )
        val transform = Matrix()
        // With three point pairs, setPolyToPoly solves the affine map that sends each landmark
        // onto its template point.
        transform.setPolyToPoly(faceSrc, 0, faceAligned, 0, 3)
        canvas.drawBitmap(copy, transform, null)
        return output
    }

    private fun scaleTo(aligned: Bitmap, scale: Int): Bitmap {
        // filter=false samples without smoothing when scaling to scale×scale.
        return Bitmap.createScaledBitmap(aligned, scale, scale, false)
    }
}
