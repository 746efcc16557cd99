/*
 * Wraps an integer code as a BaseValue constructed with 0 and replaces the generated equals,
 * hashCode and toString. Every override reads and advances the companion counters sFlagA and
 * sFlagB, so all instances share that state, and the identity and type-check results depend on
 * earlier calls. toString builds its prefix by passing characters through two helpers that
 * MethodCache looks up or resolves reflectively, rotates the buffer, then appends code and a
 * closing parenthesis.
 */
package com.zenmebex.liveness.sdk.customization

import android.graphics.Color
import android.graphics.PointF
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.zenmebex.internal.CharDecodeState
import com.zenmebex.internal.MethodCache

import java.lang.reflect.Method

/**
 * Only code takes part in equality; BaseValue always receives 0 here, whatever code is.
 */
data class ResultCode(
    val code: Int
) : BaseValue(0) {

    companion object {
        /**
         * Set to an empty array by initBytes from the companion init block; toString reads it as
         * the step table when building a helper name.
         */
        var emptyBytes: ByteArray? = null
        val BASE = 1
        /**
         * Shared by all instances and kept in 0..127 by the % 128 updates; the parity of each
         * updated sum picks several results below.
         */
        var sFlagA: Int = 0
        var sFlagB: Int = 1
        val SEED = 1345649890

        fun initBytes() {
            emptyBytes = ByteArray(0)
        }

        init {
            initBytes()
        }
    }

    /**
     * The identity and wrong-type cases return the parity of the freshly advanced counter, not a
     * fixed value, so only two distinct ResultCode instances are decided by comparing code.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val i = sFlagA + 105
            sFlagB = i % 128
            return i % 2 != 0
        }
        if (other !is ResultCode) {
            val i = sFlagB + 73
            sFlagA = i % 128
            return i % 2 != 0
        }
        return code == other.code
    }

    override fun hashCode(): Int {
        val i = sFlagA + 87
        sFlagB = i % 128
        if (i % 2 == 0) {
            Integer.hashCode(code)
            throw NullPointerException()
        }
        // On this path the result is Integer.hashCode(code), which is code itself, so instances
        // with equal code hash alike.
        val hashCode = Integer.hashCode(code)
        sFlagB = (sFlagA + 101) % 128
        return hashCode
    }

    override fun toString(): String {
        val builder = StringBuilder()
        val rotation = View.combineMeasuredStates(0, 0) + 18
        val length = Color.blue(0) + 18
        val offset = Color.rgb(0, 0, 0) + 16777350
        val source = "".toCharArray()
        val state = CharDecodeState()
        val array = CharArray(length)
        state.index = 0
        // Each character is decoded by reflectively resolved helpers; the second one advances the index
        while (state.index < length) {
            val index = state.index
            state.current = source[index]
            // Each source character is shifted by offset and passed with SEED to the first helper,
            // whose returned Char overwrites the slot just filled.
            val res = (state.current.code + offset).toChar()
            array[index] = res
            val decoded = try {
                val args = arrayOf<Any?>(res.code, SEED)
                var method = MethodCache.lookup(-601151407)
                if (method == null) {
                    val methodId = TextUtils.indexOf("", "") + 1947
                    val key = (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                    val distance = PointF.length(0.0f, 0.0f)
                    val nameLength = 51 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1)
                    val zero: Byte = 0
                    var value = zero * 2 + 122
                    var keyIndex = zero * 2 + 4
                    val nameBytes = ByteArray(1 - zero * 2)
                    val last = 0 - zero * 2
                    val table = emptyBytes
                    var pos = 0
                    var step = 0
                    var pending = table == null
                    // With zero equal to 0, nameBytes has one slot and last is 0, and pending
                    // starts false because emptyBytes is non-null, so the loop stores value once
                    // and exits without reading table.
                    while (true) {
                        if (pending) {
                            value -= step
                            keyIndex++
                            pending = false
                            continue
                        }
                        nameBytes[pos] = value.toByte()
                        if (pos == last) {
                            break
                        }
                        pos++
                        step = table!![keyIndex].toInt()
                        pending = true
                    }
                    method = MethodCache.resolve(methodId, key, nameLength, -1002636794, false,
                            java.lang.String(nameBytes, 0).toString(), arrayOf<Class<*>>(Int::class.java, Int::class.java))
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException;
                // rethrowing the cause lets the helper's own exception reach the caller.
                throw e.cause ?: e
            }
            array[index] = decoded
            try {
                val args2 = arrayOf<Any?>(state, state)
                var method2 = MethodCache.lookup(-1579004574)
                if (method2 == null) {
                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    method2 = MethodCache.resolve(6844
                            - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1),
                            (28121 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                            ExpandableListView.getPackedPositionGroup(0L) + 82, -1175085259, false, "",
                            arrayOf<Class<*>>(Any::class.java, Any::class.java))
                }
                (method2 as Method).invoke(null, *args2)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Here rotation and length both evaluate to 18, so shift equals length: the first copy
        // moves all 18 chars back to index 0 and the second copies none, leaving array unchanged.
        if (rotation > 0) {
            state.shift = rotation
            val array2 = CharArray(length)
            System.arraycopy(array, 0, array2, 0, length)
            val shift = state.shift
            System.arraycopy(array2, 0, array, length - shift, shift)
            val tailShift = state.shift
            System.arraycopy(array2, tailShift, array, 0, length - tailShift)
        }
        val res = String(array)
        if ((BASE + 7) % 2 != 0) {
            throw NullPointerException()
        }
        // The result is the prefix, then code, then ')'.
        val result = builder.append(res.intern()).append(code).append(')').toString()
        val i = sFlagB + 115
        sFlagA = i % 128
        if (i % 2 != 0) {
            val crash = 47 / 0
        }
        return result
    }
}
