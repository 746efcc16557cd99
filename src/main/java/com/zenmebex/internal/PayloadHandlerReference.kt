/*
 * Wraps a bound EventHandlers.PayloadHandler as a one-argument Kotlin function reference: invoke
 * casts its argument to HandlerPayload, hands it to the receiver's handle method and returns Unit.
 * The name and signature strings given to FunctionReferenceImpl come from decryptString.
 * decryptString walks the input characters twice with two helpers fetched from MethodCache and one
 * shared CharDecodeState. Companion counters are static, so every instance shares them, and invoke
 * and dispatchToReceiver rewrite them modulo 128 on each call. The companion init calls init0
 * first, so decodeTable is set before the constructor decodes its strings.
 */
package com.zenmebex.internal

import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arguments follow FunctionReferenceImpl's constructor order: arity 1, bound receiver, owner
 * class, name, signature, flags 0; each string is decoded into a one-element array, then interned.
 */
internal class PayloadHandlerReference(boundReceiver: Any?) : FunctionReferenceImpl(
    1,
    boundReceiver,
    EventHandlers.PayloadHandler::class.java,
    (arrayOfNulls<Any>(1).also {
        /**
         * Thread priorities lie in -20..19, so adding 20 and shifting right by 6 gives 0 and the
         * key is 4943 for any valid priority.
         */
        decryptString("", (Process.getThreadPriority(0) + 20 shr 6) + 4943, it)
    }[0] as String).intern(),
    (arrayOfNulls<Any>(1).also {
        // Long.signum adds -1, 0 or 1, so the key falls in 64431..64433.
        decryptString("", java.lang.Long.signum(Process.getElapsedCpuTime()) + 64432, it)
    }[0] as String).intern(),
    0
), Function1<Any?, Any?> {

    // The receiver must be an EventHandlers.PayloadHandler or the cast throws ClassCastException.
    // With lookupFlagStatic at its initial 1, next is 98, so handle runs once on the lower path,
    // and after is 181, leaving lookupFlagStatic at 53 for the next call.
    private fun dispatchToReceiver(payload: HandlerPayload) {
        val next = lookupFlagStatic + 97
        dispatchIndex = next % 128
        if (next % 2 != 0) {
            (receiver as EventHandlers.PayloadHandler).handle(payload)
            throw NullPointerException()
        }
        (receiver as EventHandlers.PayloadHandler).handle(payload)
        val after = dispatchIndex + 83
        lookupFlagStatic = after % 128
        if (after % 2 == 0) {
            val trap = 43 / 0
        }
    }

    // The parity is taken before dispatch, from lookupFlagStatic as it was on entry; starting from
    // 1 the sum is 26, parity is 0 and Unit is returned.
    override fun invoke(argument: Any?): Any? {
        val next = lookupFlagStatic + 25
        dispatchIndex = next % 128
        val parity = next % 2
        dispatchToReceiver(argument as HandlerPayload)
        val unit = Unit
        if (parity != 0) {
            throw NullPointerException()
        }
        return unit
    }

    companion object {
        private var decodeTable: ByteArray? = null
        private var decodeBase = 0
        private var rotationA = 0
        private var rotationB = 0
        private var dispatchIndex = 0
        private var lookupFlagStatic = 0
        private var lookupStaticRef = 0L

        init {
            init0()
            rotationA = 0
            rotationB = 1
            dispatchIndex = 0
            lookupFlagStatic = 1
            lookupStaticRef = 5236723170093728435L
        }

        // Decodes an obfuscated literal character by character through reflectively resolved helpers.
        private fun decryptString(cipherText: String, key: Int, out: Array<Any?>) {
            // Nothing in this method increments state.position, so both loops rely on the helper
            // resolved for -314945608 to move it forward.
            val chars = cipherText.toCharArray()
            val state = CharDecodeState()
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.position = 0
            rotationA = (rotationB + 99) % 128
            while (state.position < chars.size) {
                val position = state.position
                val current = chars[position]
                val decoded: Long
                try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = state
                    args[1] = state
                    args[0] = current.code
                    var method = MethodCache.lookup(-494588736)
                    if (method == null) {
                        method = MethodCache.resolve(
                            TextUtils.getTrimmedLength("") + 59,
                            (Gravity.getAbsoluteGravity(0, 0) + 56300).toChar(),
                            (ViewConfiguration.getEdgeSlop() shr 16) + 44,
                            -91029865,
                            false,
                            "",
                            arrayOf<Class<*>>(Int::class.java, Any::class.java, Any::class.java)
                        )
                    }
                    decoded = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    // Reflective invoke wraps a thrown exception in InvocationTargetException, so
                    // its cause is rethrown to surface the helper's own error.
                    throw e.cause ?: e
                }
                // lookupStaticRef is only assigned in init, so this XOR mask is the same for every
                // character and every call.
                values[position] = decoded xor (lookupStaticRef xor 0xed6b163c1ba8eb6L)
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = MethodCache.lookup(-314945608)
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val offset = (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 2510
                        val marker = View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                        val size = (ViewConfiguration.getEdgeSlop() shr 16) + 41
                        val first: Byte = 0
                        val second = (first - 1).toByte()
                        method = MethodCache.resolve(
                            offset,
                            marker,
                            size,
                            -181559825,
                            false,
                            decodeLiteral(first, second, (second + 1).toByte()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = CharArray(length)
            state.position = 0
            while (state.position < chars.size) {
                val position = state.position
                // Only the low 16 bits of each Long survive the toInt and toChar conversions.
                result[position] = values[position].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = MethodCache.lookup(-314945608)
                    if (method == null) {
                        val offset = (ViewConfiguration.getLongPressTimeout() shr 16) + 2511
                        val marker = (-1 - MotionEvent.axisFromString("")).toChar()
                        val size = TextUtils.getOffsetBefore("", 0) + 41
                        val first: Byte = 0
                        val second = (first - 1).toByte()
                        method = MethodCache.resolve(
                            offset,
                            marker,
                            size,
                            -181559825,
                            false,
                            decodeLiteral(first, second, (second + 1).toByte()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val text = String(result)
            rotationB = (rotationA + 49) % 128
            out[0] = text
        }

        // Rebuilds a short literal from decodeTable; each byte maps to one character.
        private fun decodeLiteral(count: Byte, start: Byte, seed: Byte): String {
            var value = seed * 3 + 118
            val table = decodeTable
            val last = count * 4
            var position = start + 4
            val bytes = ByteArray(last + 1)
            var index = 0
            if (table == null) {
                value = position + last
            }
            while (true) {
                bytes[index] = value.toByte()
                position++
                if (index == last) {
                    // ISO-8859-1 maps each byte to the character with the same code, so the string
                    // has exactly last + 1 characters.
                    return String(bytes, Charsets.ISO_8859_1)
                }
                val delta = table!![position]
                index++
                value += delta
            }
        }

        @JvmStatic
        fun init0() {
            decodeTable = byteArrayOf()
            decodeBase = 128
        }
    }
}
