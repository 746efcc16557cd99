/*
 * Draws the face-capture overlay: a filled background with a transparent frame cut out, a fading
 * tint inside that frame, and an outline around it. onSizeChanged computes frameRect, the frame
 * path (oval or rounded rectangle) and the outline's scale matrix. onDraw uses these in a fixed
 * order. Setters for relativeWidth, gradientOrientation and faceFitted change this shared geometry
 * or these paints and then redraw. flashFrame swaps the whole overlay for a green fill for 150 ms.
 */
package com.zenmebex.liveness.sdk.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

import androidx.core.graphics.withMatrix

import com.zenmebex.internal.ResourceHelper
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.customization.DefaultColors
import com.zenmebex.liveness.sdk.customization.HighScaleSetting
import com.zenmebex.liveness.sdk.customization.LowScaleSetting
import com.zenmebex.liveness.sdk.customization.SpoofCodeDecoder
import com.zenmebex.liveness.sdk.customization.SpoofCodeDecoderB

import kotlin.math.roundToInt

internal class FaceFrameView(context: Context, attributeSet: AttributeSet) : View(context, attributeSet, 0) {
    /**
     * Style settings are read once, at construction; later configuration changes don't reach an
     * existing view.
     */
    private val frameStyle = LivenessSdk.configuration.getSettings().frameStyle
    private val gradientStyle = LivenessSdk.configuration.getSettings().gradientStyle
    /**
     * Share of the view height used as the reference height when sizing the frame in
     * onSizeChanged.
     */
    private val frameScale = 0.75f
    private val bounds = RectF()
    val frameRect = RectF()
    private val framePath = Path()
    private val frameMatrix = Matrix()
    /**
     * The CLEAR mode erases pixels along the frame path, so whatever lies beneath this view shows
     * through the cut-out.
     */
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.TRANSPARENT
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    var backgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        val style = LivenessSdk.configuration.getSettings().backgroundStyle
        this.style = Paint.Style.FILL
        color = style.source.resolveColor(context, style.level)
    }
    private val flashPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GREEN
    }
    val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // Outline width is frameStyle.retryCount converted by ResourceHelper.toPx; the same value
        // also decides in onSizeChanged whether the outline matrix collapses to zero.
        strokeWidth = ResourceHelper.toPx(frameStyle.retryCount.toFloat(), context)
        val startColor = frameStyle.startColor
        color = startColor.resolveColor(context, frameStyle.maxWidth)
    }
    private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.TRANSPARENT
    }

    private var flashing = false
    internal var relativeWidth: Float? = null
        set(value) {
            if (value == field) return
            field = value
            onSizeChanged(width, height, width, height)
            invalidate()
        }

    var gradientOrientation: DefaultColors? = null
        set(value) {
            if (field == value) return
            field = value
            val colorSource = gradientStyle.source
            val context = context
            val gradientColors = intArrayOf(colorSource.resolveColor(context, gradientStyle.threshold), android.graphics.Color.TRANSPARENT)
            gradientPaint.apply {
                reset()
                // A two-stop gradient fades from the style colour to transparent over 30% of the
                // frame's width or height, starting at the named edge; null and any other value
                // start from the top. Coordinates come from frameRect as it is now, and equal
                // values return early, so a later resize does not move the shader.
                shader = when (value) {
                    DefaultColors.LEFT -> LinearGradient(
                            frameRect.left,
                            0f,
                            frameRect.left + frameRect.width() * 0.3f,
                            0f,
                            gradientColors,
                            null,
                            Shader.TileMode.CLAMP
                    )
                    DefaultColors.RIGHT -> LinearGradient(
                            frameRect.right,
                            0f,
                            frameRect.right - frameRect.width() * 0.3f,
                            0f,
                            gradientColors,
                            null,
                            Shader.TileMode.CLAMP
                    )
                    DefaultColors.BOTTOM -> LinearGradient(
                            0f,
                            frameRect.bottom,
                            0f,
                            frameRect.bottom - frameRect.height() * 0.3f,
                            gradientColors,
                            null,
                            Shader.TileMode.CLAMP
                    )
                    else -> LinearGradient(
                            0f,
                            frameRect.top,
                            0f,
                            frameRect.top + frameRect.height() * 0.3f,
                            gradientColors,
                            null,
                            Shader.TileMode.CLAMP
                    )
                }
            }
            invalidate()
        }
    var faceFitted = false
        set(value) {
            if (value != field) {
                // Outline colour switches between the style's end colour (fitted) and start colour
                // (not fitted); the redraw happens only on a real change.
                strokePaint.color = if (value) {
                    frameStyle.endColor.resolveColor(context, frameStyle.maxWidth)
                } else {
                    frameStyle.startColor.resolveColor(context, frameStyle.maxWidth)
                }
                invalidate()
            }
            field = value
        }

    init {
        // Without this, onDraw is not called for this View.
        setWillNotDraw(false)
        // An offscreen hardware layer lets CLEAR erase just this view's pixels, not draw black.
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    override fun onSizeChanged(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight)

        val scaleFactor = 1.5f
        val radiusStartPx = ResourceHelper.scaleByDensity(frameStyle.padding, context) * scaleFactor
        val radiusMultiplier = 0.9f

        // Frame geometry is recomputed only once relativeWidth is set; until then frameRect keeps
        // its previous value, empty at first.
        relativeWidth?.let {
            val frameHeight = height * frameScale
            val offset = (frameHeight - width) / 2
            // Uses relativeWidth times the reference height unless that reaches 95% of the view
            // width; otherwise it falls back to 90% of the width.
            val estimatedWidth = (it * frameHeight).let { w ->
                if (w < width * 0.95f) w else null
            } ?: (width * radiusMultiplier)
            val radiusEnd = (estimatedWidth / 2).roundToInt()
            val radius = (radiusEnd * frameStyle.settings.scale).roundToInt()
            // frameHeight/2 - (frameHeight - width)/2 simplifies to width/2, so the frame is
            // centred horizontally.
            val centerH = (frameHeight / 2 - offset).roundToInt()
            // maxHeight is a percentage of the free vertical space. With a 1000x2000 view,
            // relativeWidth 0.5, scale 1 and maxHeight 50: radius 375, imageTop =
            // 0.5*(2000-750)+375 = 1000, so frameRect spans about 125..875 by 625..1375 before
            // stroke padding.
            val imageTop = (frameStyle.maxHeight / 100f * (height - radius * 2) + radius).toInt()

            bounds.set(0f, 0f, newWidth.toFloat(), newHeight.toFloat())
            // The horizontal extent uses radiusEnd and the vertical extent uses radius, so
            // settings.scale stretches only the height; stroke width is added so the outline sits
            // outside the cut-out.
            frameRect.set(
                    centerH - radiusEnd - strokePaint.strokeWidth,
                    imageTop - radius - strokePaint.strokeWidth,
                    centerH + radiusEnd + strokePaint.strokeWidth,
                    imageTop + radius + strokePaint.strokeWidth
            )
        }

        val radiusEndPx = frameStyle.retryCount
        // A zero value collapses the outline to nothing; otherwise the outline grows around the
        // frame centre by radiusStartPx on each axis, e.g. 30px on a 770px-wide frame gives scaleX
        // ≈ 1.039.
        if (radiusEndPx == 0) {
            frameMatrix.setScale(0f, 0f)
        } else {
            val scaleX = 1f + radiusStartPx / frameRect.width()
            val scaleY = 1f + radiusStartPx / frameRect.height()
            frameMatrix.setScale(scaleX, scaleY, frameRect.centerX(), frameRect.centerY())
        }

        framePath.reset()
        val frameSettings = frameStyle.settings
        when {
            // Any other settings type leaves the path empty, so nothing is cut out or outlined.
            frameSettings is LowScaleSetting || frameSettings is HighScaleSetting -> framePath.addOval(frameRect, Path.Direction.CW)
            frameSettings is SpoofCodeDecoderB || frameSettings is SpoofCodeDecoder -> {
                framePath.addRoundRect(frameRect, frameStyle.settings.level.toFloat(), frameStyle.settings.level.toFloat(), Path.Direction.CW)
            }
        }
    }

    fun flashFrame() {
        setFlash(true)
        // Each call posts its own reset on the main looper, so with overlapping flashes the first
        // timer ends the flash early.
        Handler(Looper.getMainLooper()).postDelayed({
            setFlash(false)
            invalidate()
        }, 150)
    }

    private fun setFlash(mode: Boolean) {
        flashing = mode
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (flashing) {
            canvas.drawRect(bounds, flashPaint)
        } else {
            canvas.drawRect(bounds, backgroundPaint)
            // Order matters: the cut-out must follow the background fill, and the tint and outline
            // must follow the cut-out or they would be erased.
            canvas.drawPath(framePath, clearPaint)
            canvas.drawPath(framePath, gradientPaint)

            canvas.withMatrix(frameMatrix) {
                canvas.drawPath(framePath, strokePaint)
            }
        }
    }

    internal var faceRect: RectF? = null

    internal var debugVisualization: Boolean = false
}
