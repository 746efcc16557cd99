package com.zenmebex.internal

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.math.sign

internal class AnalysesObserver(target: Any?) : FunctionReferenceImpl(
    1,
    target,
    AnalysisEvents.Receiver::class.java,
    referenceName(),
    referenceSignature(),
    0
), Function1<AnalysisEvent, Unit> {

    private fun forward(event: AnalysisEvent) {
        invokeCounterA = (invokeCounterB + 95) % 128
        (receiver as AnalysisEvents.Receiver).onEvent(event)
        invokeCounterB = (invokeCounterA + 19) % 128
    }

    override fun invoke(event: AnalysisEvent) {
        val i = invokeCounterA + 69
        invokeCounterB = i % 128
        val parity = i % 2
        forward(event)
        // Opaque checks: the counters keep these sums odd, so the divisions never run.
        if (parity == 0) {
            22 / 0
        }
        val i2 = invokeCounterA + 107
        invokeCounterB = i2 % 128
        if (i2 % 2 == 0) {
            9 / 0
        }
    }

    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var decodeCounterA = 0
        private var decodeCounterB = 1
        private var invokeCounterA = 0
        private var invokeCounterB = 1
        private var decodeKey = 1345649751

        init {
            initTables()
        }

        @JvmStatic
        fun initTables() {
            nameBytes = byteArrayOf()
            nameSeed = 143
        }

        private fun referenceName(): String {
            val offset = TextUtils.getTrimmedLength("") + 245
            val length = 20 - (ViewConfiguration.getWindowTouchSlop() shr 8)
            val rotation = 6 - TextUtils.indexOf("", '0', 0, 0)
            val result = arrayOfNulls<Any>(1)
            decode("", offset, length, true, rotation, result)
            return (result[0] as String).intern()
        }

        private fun referenceSignature(): String {
            val offset = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 238
            val length = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 69
            val uptimeMillis = SystemClock.uptimeMillis()
            val rotation = 18 - uptimeMillis.sign
            val result = arrayOfNulls<Any>(1)
            decode("", offset, length, false, rotation, result)
            return (result[0] as String).intern()
        }

        /**
         * Decodes an obfuscated string: shifts each char, maps it through a reflectively loaded
         * method, then optionally rotates and reverses the result.
         */
        private fun decode(
            source: String?,
            offset: Int,
            length: Int,
            reverse: Boolean,
            rotation: Int,
            out: Array<Any?>
        ) {
            val step = decodeCounterB + 77
            var counter = step % 128
            decodeCounterA = counter
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            val chars: CharArray?
            if (source != null) {
                counter += 71
                decodeCounterB = counter % 128
                chars = source.toCharArray()
            } else {
                chars = null
            }
            val state = DecodeState()
            var output = CharArray(length)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= length) {
                    break
                }
                decodeCounterB = (decodeCounterA + 81) % 128
                state.current = chars!![index]
                val c = (offset + state.current.code).toChar()
                output[index] = c
                val key = decodeKey
                val mapped: Char
                try {
                    var method = MethodCache.lookup(-601151407)
                    if (method == null) {
                        val i4 = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1947
                        val c1 = KeyEvent.keyCodeFromString("").toChar()
                        val i5 = 51 - View.MeasureSpec.getSize(0)
                        val b: Byte = 0
                        val name = buildName(b.toShort(), b.toInt(), b.toShort())
                        method = MethodCache.resolve(
                            i4, c1, i5, -1002636794, false, name,
                            arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    }
                    mapped = (method as Method).invoke(null, c.code, key) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                output[index] = mapped
                try {
                    var method = MethodCache.lookup(-1579004574)
                    if (method == null) {
                        val i4 = 6845 - (ViewConfiguration.getEdgeSlop() shr 16)
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        method = MethodCache.resolve(
                            i4,
                            (packedPositionForGroup.sign + 28121).toChar(),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 82,
                            -1175085259, false, "",
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            if (rotation > 0) {
                state.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(output, 0, copy, 0, length)
                val shift1 = state.shift
                System.arraycopy(copy, 0, output, length - shift1, shift1)
                val shift2 = state.shift
                System.arraycopy(copy, shift2, output, 0, length - shift2)
                decodeCounterA = (decodeCounterB + 89) % 128
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                decodeCounterA = (decodeCounterB + 3) % 128
                while (true) {
                    val index = state.index
                    if (index >= length) {
                        output = reversed
                        break
                    }
                    reversed[index] = output[length - index - 1]
                    try {
                        var method = MethodCache.lookup(-1579004574)
                        if (method == null) {
                            method = MethodCache.resolve(
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 6845,
                                (View.MeasureSpec.makeMeasureSpec(0, 0) + 28121).toChar(),
                                Color.blue(0) + 82,
                                -1175085259, false, "",
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            out[0] = String(output)
        }

        private fun buildName(s: Short, i: Int, s1: Short): String {
            val last = i * 4
            var position = s * 2 + 4
            var value = 122 - s1 * 3
            val bytes = nameBytes
            val result = ByteArray(last + 1)
            var index = -1
            if (bytes == null) {
                value = position + last
                position++
            }
            while (true) {
                index++
                result[index] = value.toByte()
                if (index == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                value += bytes!![position]
                position++
            }
        }
    }
}
