/*
 * Runs a success callback as a two-argument coroutine body. invoke takes a CoroutineScope and a
 * Continuation and passes them to invokeWith, which builds a fresh copy through create and starts
 * invokeSuspend on it with a successful Unit. At stage 0, invokeSuspend calls onSuccess with the
 * stored result when a callback is present and then completes with Unit; any other stage ends in
 * IllegalStateException, with a message produced by the companion's decode routine. All instances
 * share the companion counters, and the companion's init block sets the name table and key before
 * any instance runs.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package com.zenmebex.internal

import kotlinx.coroutines.CoroutineScope
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.liveness.sdk.core.OzCallback
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

internal class CallbackSuccessBlock(private val callback: OzCallback<Any?>?, private val result: Any?, continuation: Continuation<*>?) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {
    /**
     * Coroutine state: only 0 is handled as a normal run, and nothing in this class changes it.
     */
    private var stage = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // The copy keeps the same callback and result, so each start of the coroutine gets its own
        // state while still calling back into the same listener.
        val analyses = CallbackSuccessBlock(callback, result, completion)
        flowCounterNext = (flowCounter + 111) % 128
        return analyses
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        flowCounter = (flowCounterNext + 33) % 128
        // The casts throw ClassCastException unless the caller passes a CoroutineScope first and a
        // Continuation second.
        val outcome = this.invokeWith(p1 as CoroutineScope, p2 as Continuation<in Unit>)
        val i = flowCounter + 89
        flowCounterNext = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
        return outcome
    }

    private fun invokeWith(scope: CoroutineScope, continuation: Continuation<in Unit>): Any? {
        flowCounter = (flowCounterNext + 105) % 128
        // create binds a new block to this continuation, and invokeSuspend then starts with
        // Result.success(Unit), so throwOnFailure inside it lets the run go on.
        val outcome = (this.create(scope, continuation) as CallbackSuccessBlock).invokeSuspend(Result.success(Unit))
        val i = flowCounterNext + 11
        flowCounter = i % 128
        if (i % 2 != 0) {
            val quotient = 26 / 0
        }
        return outcome
    }

    override fun invokeSuspend(value: Result<Any?>): Any? {
        val i = flowCounterNext + 73
        flowCounter = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        if (this.stage == 0) {
            // Rethrows a failure carried by value before the callback is reached, so a block
            // resumed with a failed Result never calls onSuccess.
            value.throwOnFailure()
            // A null callback is allowed; the block then just completes with Unit.
            if (callback != null) {
                flowCounter = (flowCounterNext + 105) % 128
                callback.onSuccess(result)
            }
            return Unit
        }
        // A stage other than 0 is an illegal resume; decode writes the exception message into the
        // one-slot array.
        val key = 138 - TextUtils.indexOf("", '0', 0)
        val out = arrayOfNulls<Any>(1)
        decode("", key, out)
        // intern returns the pooled instance of the message, so repeated failures share one
        // String.
        val message = (out[0] as String).intern()
        throw IllegalStateException(message)
    }

    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var decodeCounter = 0
        private var decodeCounterNext = 0
        /**
         * These counters are shared by every instance; each update keeps them in 0..127 by taking
         * a non-negative sum modulo 128.
         */
        private var flowCounter = 0
        private var flowCounterNext = 0
        private var decodeKey = 0L

        /**
         * Runs once when the class loads, before any instance exists, so decode and methodName see
         * the table and key set here.
         */
        init {
            initNames()
            decodeCounter = 0
            decodeCounterNext = 1
            flowCounter = 0
            flowCounterNext = 1
            decodeKey = -2819656037864065325L
        }

        /**
         * Decodes an obfuscated string through reflectively resolved routines and stores it in out[0].
         */
        private fun decode(source: String, key: Int, out: Array<Any?>) {
            // Works in two passes over the same positions: first each character is turned into a
            // long by reflected routines, then each long is narrowed back to a char.
            val chars = source.toCharArray()
            val cursor = DecodeState()
            cursor.key = key
            val length = chars.size
            val values = LongArray(length)
            cursor.position = 0
            decodeCounterNext = (decodeCounter + 57) % 128
            try {
                // The loop never moves cursor.position itself; the reflected advance routine must
                // step it, or the loop would not end.
                while (cursor.position < chars.size) {
                    val i = cursor.position
                    decodeCounter = (decodeCounterNext + 81) % 128
                    val c = chars[i]
                    // MethodCache.lookup returns the routine cached under this id; only on a miss
                    // is it resolved from the computed arguments.
                    var transform = MethodCache.lookup(-494588736)
                    if (transform == null) {
                        val offset = (ViewConfiguration.getJumpTapTimeout() shr 16) + 59
                        val marker = (View.resolveSize(0, 0) + 56300).toChar()
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        transform = MethodCache.resolve(offset, marker,
                            44 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1), -91029865,
                            false, "", arrayOf<Class<*>>(Int::class.java, Any::class.java, Any::class.java))
                    }
                    // The routine gets the char code plus the cursor twice, and its long result is
                    // then masked with decodeKey mixed with a fixed constant.
                    val transformed = (transform as Method).invoke(null, c.code, cursor, cursor) as Long
                    values[i] = transformed xor (decodeKey xor 0xed6b163c1ba8eb6L)
                    var advance = MethodCache.lookup(-314945608)
                    if (advance == null) {
                        val offset = View.MeasureSpec.getSize(0) + 2511
                        val marker = TextUtils.indexOf("", "").toChar()
                        val count = 41 - TextUtils.indexOf("", "")
                        val b: Byte = 0
                        advance = MethodCache.resolve(offset, marker, count, -181559825, false,
                            methodName(b.toShort(), b.toShort(), b.toShort()), arrayOf<Class<*>>(Any::class.java, Any::class.java))
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                }
                // Only the low 16 bits of each long survive toInt().toChar().
                val decoded = CharArray(length)
                // The reset is needed because the first pass leaves the cursor at the end of the
                // input.
                cursor.position = 0
                while (cursor.position < chars.size) {
                    val i = cursor.position
                    decoded[i] = values[i].toInt().toChar()
                    var advance = MethodCache.lookup(-314945608)
                    if (advance == null) {
                        val offset = 2511 - KeyEvent.keyCodeFromString("")
                        val marker = Color.green(0).toChar()
                        val count = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 41
                        val b: Byte = 0
                        advance = MethodCache.resolve(offset, marker, count, -181559825, false,
                            methodName(b.toShort(), b.toShort(), b.toShort()), arrayOf<Class<*>>(Any::class.java, Any::class.java))
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                }
                out[0] = String(decoded)
            } catch (e: Throwable) {
                // Reflective calls wrap failures in InvocationTargetException, so rethrowing the
                // cause hands callers the routine's own exception, or e itself when it has no
                // cause.
                throw e.cause ?: e
            }
        }

        /**
         * Builds third * 4 + 1 bytes: the first is second * 4 + 118, and each later byte is the
         * previous one minus the next table byte, read from position first * 4 + 4 on; for
         * example, third = 1 yields five bytes using four table entries.
         */
        private fun methodName(first: Short, second: Short, third: Short): String {
            var value = second * 4 + 118
            val last = third * 4
            var pos = first * 4 + 4
            val table = nameBytes
            val out = ByteArray(last + 1)
            var step: Int
            var count: Int
            if (table == null) {
                step = value
                count = 0
                value = pos
            } else {
                out[0] = value.toByte()
                count = 1
                if (0 == last) {
                    // each byte maps to the char with the same low eight bits
                    return String(out, Charsets.ISO_8859_1)
                }
                step = table[pos].toInt()
            }
            while (true) {
                pos++
                value -= step
                val k = count
                out[k] = value.toByte()
                count = k + 1
                if (k == last) {
                    break
                }
                step = table!![pos].toInt()
            }
            return String(out, Charsets.ISO_8859_1)
        }

        @JvmStatic
        fun initNames() {
            // The table is an empty array rather than null, so methodName takes its table branch.
            nameBytes = byteArrayOf()
            nameSeed = 12
        }
    }

}
