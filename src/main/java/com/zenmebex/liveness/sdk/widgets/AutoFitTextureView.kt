/*
 * Sizes a camera-style TextureView to a fixed aspect ratio and decodes the text it reports when
 * its layout scale changes. onMeasure fits the largest aspectRatio box inside the offered space.
 * onLayout then scales the view so its height matches its parent's height. When that scale
 * changes, onLayout builds an event tag and message with decode and sends them through the SDK's
 * hash helper. decode turns each char through two methods found by reflection and cached in
 * MethodCache, then rotates the result.
 */
package com.zenmebex.liveness.sdk.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Size
import android.view.TextureView
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.MethodCache
import com.zenmebex.liveness.sdk.core.LivenessSdk

import java.lang.reflect.Method

internal class AutoFitTextureView(context: Context, attrs: AttributeSet?) : TextureView(context, attrs, 0) {
    /**
     * Width-to-height ratio used by onMeasure; the default is 3:4. Both parts are divisors in
     * onMeasure, so a zero in either part throws ArithmeticException.
     */
    @JvmField
    var aspectRatio: Size = Size(3, 4)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val availableWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val availableHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        val aspectRatio = aspectRatio
        // Compares the two ratios by cross-multiplying in integer math, which needs no float
        // division. With 1080x1920 available and 3:4, 1080*4=4320 is less than 1920*3=5760, so the
        // view is 1080 wide and 1080*4/3=1440 tall.
        if (availableWidth * aspectRatio.height < availableHeight * aspectRatio.width) {
            setMeasuredDimension(availableWidth, (availableWidth * aspectRatio.height) / aspectRatio.width)
        } else {
            setMeasuredDimension((availableHeight * aspectRatio.width) / aspectRatio.height, availableHeight)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val parent = parent
        var scale = 1.0f
        // When the parent is not a View, there is no height to match, so scale stays 1.
        val view = if ((parent is View).not()) {
            null
        } else {
            parent as View
        }
        view?.apply {
            // Ratio of the parent's height to this view's laid-out height. A 1440-tall view in a
            // 1920-tall parent gets 1920/1440 ≈ 1.33.
            scale = height.toFloat() / (bottom - top)
        }
        // The event is sent and the scale applied only when the scale differs from the current
        // one, so repeated layouts with the same size send nothing.
        if (scaleX != scale || scaleY != scale) {
            val hashHelper = LivenessSdk.getHashHelper()
            val tagOut = arrayOfNulls<Any>(1)
            // decode writes its result into tagOut[0], which is read back and interned as the
            // event tag.
            decode(
                    "",
                    283 - View.MeasureSpec.getSize(0),
                    AndroidCharacter.getMirror('0').code - 35,
                    8 - TextUtils.indexOf("", '0'),
                    tagOut
            )
            val tag = (tagOut[0] as String).intern()
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val messageOut = arrayOfNulls<Any>(1)
            decode(
                    "",
                    270 - elapsedRealtime.compareTo(0L),
                    18 - ExpandableListView.getPackedPositionGroup(0L),
                    11 - TextUtils.indexOf("", '0', 0, 0),
                    messageOut
            )
            // The decoded message is joined with the scale's string form before sending.
            hashHelper.sendEvent(tag, (messageOut[0] as String).intern() + scale)
            scaleX = scale
            scaleY = scale
        }
    }

    companion object {
        @JvmField
        val nameBytes: ByteArray? = byteArrayOf()

        /**
         * Passed as the second int argument to the reflectively resolved char transform in decode.
         */
        const val CHAR_KEY = 1345649789

        // Shifts each char of the encoded text, passes it through a reflectively resolved transform
        // and finally rotates the decoded chars by the given amount.
        @JvmStatic
        fun decode(encoded: String, offset: Int, length: Int, rotation: Int, out: Array<Any?>) {
            val source = encoded.toCharArray()
            val state = DecodeState()
            val decoded = CharArray(length)
            state.index = 0
            // The loop never advances state.index itself; it ends only because the reflectively
            // resolved "advance" method, called with the state, moves the index forward.
            while (state.index < length) {
                val position = state.index
                state.current = source[position]
                // Adds offset to the source char's code, and the result goes to the transform
                // below.
                decoded[position] = (offset + state.current.code).toChar()
                val shifted = decoded[position]
                try {
                    // The cached method is tried first; the name-building and resolve steps run
                    // only when the lookup returns null.
                    var transform = MethodCache.lookup(-601151407)
                    if (transform == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val base = 1948 - zoomControlsTimeout.compareTo(0L)
                        val marker = TextUtils.indexOf("", "").toChar()
                        val extra = Color.green(0) + 51
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        val nameLength = 1 - (minusOne + 1).toByte() * 2
                        var charCode = 122 - zero * 2
                        var keyIndex = minusOne + 4
                        val name = ByteArray(nameLength)
                        val key = nameBytes
                        // With a null key, the starting char code is lowered by keyIndex, and the
                        // loop breaks before the key is dereferenced once nameLength is reached
                        // after the first byte.
                        if (key == null) {
                            charCode -= keyIndex
                        }
                        var written = 0
                        while (true) {
                            keyIndex++
                            name[written++] = charCode.toByte()
                            if (written == nameLength) {
                                break
                            }
                            // Each later name byte is the previous code minus the next key byte,
                            // starting after keyIndex.
                            charCode -= key!![keyIndex]
                        }
                        // Each byte is masked with 0xff so it maps to a char in 0..255, not to a
                        // negative code.
                        val methodName = String(CharArray(name.size) { (name[it].toInt() and 0xff).toChar() })
                        transform = MethodCache.resolve(
                                base,
                                marker,
                                extra,
                                -1002636794,
                                false,
                                methodName,
                                arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                        )
                    }
                    // Static call with the shifted char code and CHAR_KEY; its returned Char
                    // replaces the shifted value.
                    decoded[position] = (transform as Method).invoke(null, shifted.code, CHAR_KEY) as Char

                    var advance = MethodCache.lookup(-1579004574)
                    if (advance == null) {
                        val base = (ViewConfiguration.getFadingEdgeLength() shr 16) + 6845
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        advance = MethodCache.resolve(
                                base,
                                (28122 - globalActionKeyTimeout.compareTo(0L)).toChar(),
                                82 - Drawable.resolveOpacity(0, 0),
                                -1175085259,
                                false,
                                "",
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the invoked method, so the cause is
                    // rethrown when present; otherwise the original throwable is rethrown.
                    throw e.cause ?: e
                }
            }
            // Rotates left by rotation, so "abcde" with rotation 2 becomes "cdeab". A rotation
            // larger than length makes arraycopy throw; zero or negative leaves the order
            // unchanged.
            if (rotation > 0) {
                state.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(decoded, 0, copy, 0, length)
                System.arraycopy(copy, 0, decoded, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, decoded, 0, length - state.shift)
            }
            // The caller reads the decoded string from out[0].
            out[0] = String(decoded)
        }
    }
}
