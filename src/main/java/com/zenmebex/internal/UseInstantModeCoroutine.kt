/*
 * Runs one coroutine step that, when the environment has an instant-mode object, calls its
 * suspending stop(), then clears the environment's analyses and sets its active flag to false. If
 * stop() suspends, the same cleanup runs when the coroutine resumes with label 1. The companion
 * holds counters kept modulo 128 that every entry point updates. It also holds a string-decoding
 * routine that passes characters through static helpers resolved reflectively through MethodCache
 * by integer id, then slices, rotates, reverses and shifts the result.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package com.zenmebex.internal

import kotlinx.coroutines.CoroutineScope

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

import kotlin.coroutines.Continuation

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Arity 2 matches the (scope, continuation) pair passed to invoke, which is unpacked and handed to
 * invokeInternal.
 */
internal class UseInstantModeCoroutine(
    private val environment: SdkEnvironment,
    continuation: Continuation<in UseInstantModeCoroutine>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * State-machine position: 0 on first entry, 1 once stop() has been called and may have
     * suspended.
     */
    private var label = 0

    /**
     * Builds a fresh instance bound to the given continuation through create() and runs its first
     * step with a successful Unit result. The return value is either Unit or COROUTINE_SUSPENDED.
     */
    private fun invokeInternal(frame: CoroutineScope?, continuation: Continuation<in Unit>): Any? {
        // Shared counters advance on each call and stay within 0..127 because of the modulo.
        nextState = (stateIndex + 75) % 128
        val result = (create(frame, continuation) as UseInstantModeCoroutine).invokeSuspend(Result.success(Unit))
        stateIndex = (nextState + 71) % 128
        return result
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Each run gets its own instance with label 0, so this object's label is never reused
        // across launches.
        val coroutine = UseInstantModeCoroutine(environment, completion as Continuation<in UseInstantModeCoroutine>)
        val i = nextState + 37
        stateIndex = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        return coroutine
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val i = nextState + 73
        stateIndex = i % 128
        val parity = i % 2
        // The first argument is taken as a nullable scope; the second must be a continuation or
        // the cast throws ClassCastException.
        val frame = p1 as CoroutineScope?
        val continuation = p2 as Continuation<in Unit>
        if (parity != 0) {
            invokeInternal(frame, continuation)
            throw NullPointerException()
        }
        return invokeInternal(frame, continuation)
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val coroutineSuspended = COROUTINE_SUSPENDED
        // A nonzero label means this is a resumption after stop() suspended.
        val currentLabel = this.label
        if (currentLabel != 0) {
            if (currentLabel != 1) {
                val params = intArrayOf()
                val out = arrayOfNulls<Any>(1)
                decryptString(params, false, "", out)
                val message = (out[0] as String).intern()
                throw IllegalStateException(message)
            }
            // On resumption, throwOnFailure rethrows any exception stop() completed with, skipping
            // cleanup. Otherwise control falls through to the cleanup at the end.
            result.throwOnFailure()
        } else {
            // The first entry also rethrows a failed input result before doing any work.
            result.throwOnFailure()
            // A null instant-mode object skips stop() and goes straight to the cleanup below.
            val instantMode = SdkEnvironment.getUseInstantMode(environment)
            if (instantMode != null) {
                val i = nextState + 67
                stateIndex = i % 128
                if (i % 2 != 0) {
                    // The label is set before calling stop() so that a later resume takes the
                    // label-1 path rather than starting over.
                    this.label = 1
                    // A return other than COROUTINE_SUSPENDED means stop() finished synchronously,
                    // so cleanup runs inline and the coroutine completes with Unit.
                    if (instantMode.stop(this) != coroutineSuspended) {
                        SdkEnvironment.setAnalyses(environment, null)
                        environment.activeFlag().set(false)
                        return Unit
                    }
                } else {
                    // This branch matches the one above. The counter parity only decides which
                    // copy runs.
                    this.label = 1
                    if (instantMode.stop(this) != coroutineSuspended) {
                        SdkEnvironment.setAnalyses(environment, null)
                        environment.activeFlag().set(false)
                        return Unit
                    }
                }
                val i2 = nextState + 51
                stateIndex = i2 % 128
                if (i2 % 2 != 0) {
                    @Suppress("DIVISION_BY_ZERO")
                    val unused = 11 / 0
                }
                // Returning COROUTINE_SUSPENDED hands control back to the caller. The cleanup then
                // runs on resume through the label-1 path.
                return coroutineSuspended
            }
        }
        // Cleanup order: analyses are cleared first, then the active flag is reset to false.
        SdkEnvironment.setAnalyses(environment, null)
        environment.activeFlag().set(false)
        return Unit
    }

    companion object {
        /**
         * Byte table read by buildDecodedName when it builds names longer than one byte.
         */
        private var decodeTable: ByteArray? = null
        private var decodeSeed = 0
        private var stateA = 0
        private var stateB = 0
        /**
         * stateIndex and nextState are the counters the coroutine methods update on every call.
         */
        private var stateIndex = 0
        private var nextState = 0
        /**
         * Source characters for decryptString. Its contents are rewritten character by character
         * before slicing.
         */
        private var encodedChars: CharArray? = null

        init {
            // initTables runs before the fixed starting values below are assigned.
            initTables()
            stateA = 0
            stateB = 1
            stateIndex = 0
            nextState = 1
            encodedChars = charArrayOf()
        }

        @JvmStatic
        fun initTables() {
            decodeTable = byteArrayOf()
            decodeSeed = 248
        }

        // Decodes an obfuscated string from the shared char table and stores it in out[0].
        private fun decryptString(params: IntArray, reverse: Boolean, mask: String?, out: Array<Any?>) {
            // params is read as [offset, length, shift, rotation], so it needs at least four
            // entries or an index exception is thrown. mask selects, per position, which chaining
            // helper transforms that character.
            val maskBytes = mask?.toByteArray(Charsets.ISO_8859_1)
            val counter = DecodeState()
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var source = encodedChars
            val intType = Int::class.java
            // Each source character is replaced by the result of a one-int static helper. The
            // helper is fetched from MethodCache by id and resolved with computed arguments only
            // on a cache miss.
            if (source != null) {
                val sourceLength = source.size
                val decoded = CharArray(sourceLength)
                for (i in 0 until sourceLength) {
                    val ch = source[i]
                    val value: Char
                    try {
                        val args = arrayOf<Any?>(ch.code)
                        var method: Any? = MethodCache.lookup(-566781101)
                        if (method == null) {
                            val first = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 639
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val key = (36998 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)).toChar()
                            val third = 42 - Color.green(0)
                            val one: Byte = 1
                            val zero = (one - 1).toByte()
                            method = MethodCache.resolve(first, key, third, -970962684, false,
                                    buildDecodedName(one.toInt(), zero.toShort(), zero.toInt()),
                                    arrayOf<Class<*>>(intType))
                        }
                        value = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps helper exceptions in InvocationTargetException.
                        // Rethrowing the cause surfaces the helper's own exception.
                        throw e.cause ?: e
                    }
                    decoded[i] = value
                }
                source = decoded
            }
            var chars = CharArray(length)
            // Takes length characters starting at offset. This throws if offset + length exceeds
            // the source size.
            System.arraycopy(source, offset, chars, 0, length)
            if (maskBytes != null) {
                val masked = CharArray(length)
                counter.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = counter.index
                    if (index >= length) {
                        chars = masked
                        break
                    }
                    var state = stateA
                    stateB = (state + 75) % 128
                    // A mask byte of 1 picks the helper with id 2057678190; any other value picks
                    // the one with id 1501810157.
                    if (maskBytes[index].toInt() == 1) {
                        state += 29
                        stateB = state % 128
                        if (state % 2 == 0) {
                            val current = chars[index]
                            val value: Char
                            try {
                                val args = arrayOf<Any?>(current.code, previous.code)
                                var method: Any? = MethodCache.lookup(2057678190)
                                if (method == null) {
                                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                    val first = (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 810
                                    val key = (TextUtils.indexOf("", '0', 0) + 13866).toChar()
                                    val maxVolume = AudioTrack.getMaxVolume()
                                    val third = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 40
                                    val two: Byte = 2
                                    val zero = (two - 2).toByte()
                                    method = MethodCache.resolve(first, key, third, 1655865145, false,
                                            buildDecodedName(two.toInt(), zero.toShort(), zero.toInt()),
                                            arrayOf<Class<*>>(intType, intType))
                                }
                                value = (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            masked[index] = value
                            throw NullPointerException()
                        }
                        val current = chars[index]
                        val value: Char
                        try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            var method: Any? = MethodCache.lookup(2057678190)
                            if (method == null) {
                                val first = 811 - View.combineMeasuredStates(0, 0)
                                val key = (TextUtils.getOffsetAfter("", 0) + 13865).toChar()
                                val third = 40 - TextUtils.indexOf("", '0', 0, 0)
                                val two: Byte = 2
                                val zero = (two - 2).toByte()
                                method = MethodCache.resolve(first, key, third, 1655865145, false,
                                        buildDecodedName(two.toInt(), zero.toShort(), zero.toInt()),
                                        arrayOf<Class<*>>(intType, intType))
                            }
                            value = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        masked[index] = value
                    } else {
                        val current = chars[index]
                        val value: Char
                        try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            var method: Any? = MethodCache.lookup(1501810157)
                            if (method == null) {
                                method = MethodCache.resolve(TextUtils.getOffsetBefore("", 0) + 269,
                                        (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                                        TextUtils.getOffsetBefore("", 0) + 33, 1100226490, false, "",
                                        arrayOf<Class<*>>(intType, intType))
                            }
                            value = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        masked[index] = value
                    }
                    // The character just written becomes the chaining input for the next position.
                    previous = masked[counter.index]
                    // Advances the counter through a reflectively loaded helper.
                    try {
                        // The loop only moves forward if this helper updates counter.index; it
                        // receives the same counter object twice.
                        val args = arrayOf<Any?>(counter, counter)
                        var method: Any? = MethodCache.lookup(-1387387101)
                        if (method == null) {
                            val first = View.resolveSizeAndState(0, 0, 0) + 1896
                            val key = (Color.green(0) + 12158).toChar()
                            val third = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 51
                            val zero: Byte = 0
                            val same = zero
                            method = MethodCache.resolve(first, key, third, -1252395660, false,
                                    buildDecodedName(zero.toInt(), same.toShort(), same.toInt()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Rotates left by rotation places. For example, "abcde" with rotation 2 gives split 3:
            // "ab" is copied to positions 3–4 and "cde" to positions 0–2, producing "cdeab". A
            // rotation larger than length makes split negative, and arraycopy then throws.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Writes characters in mirror order into a new array. For example, length 3 maps index
            // 0 to 2, 1 to 1 and 2 to 0.
            if (reverse) {
                val reversed = CharArray(length)
                counter.index = 0
                while (true) {
                    var index = counter.index
                    if (index >= length) {
                        break
                    }
                    reversed[index] = chars[length - index - 1]
                    index++
                    counter.index = index
                }
                chars = reversed
            }
            if (shift > 0) {
                counter.index = 0
                while (true) {
                    var index = counter.index
                    if (index >= length) {
                        break
                    }
                    // stateB does not change inside this loop, so every character takes the same
                    // branch. For example, 'd' (100) with shift 3 becomes 97 on the subtract path
                    // and 800 on the left-shift path.
                    val state = stateB + 7
                    stateA = state % 128
                    if (state % 2 != 0) {
                        chars[index] = (chars[index].code shl params[2]).toChar()
                    } else {
                        chars[index] = (chars[index].code - params[2]).toChar()
                    }
                    index++
                    counter.index = index
                }
            }
            // The final characters are wrapped in a new String and returned through the
            // single-slot out array.
            out[0] = String(chars)
        }

        // Builds a short name from the decode table, used for the reflective lookups.
        private fun buildDecodedName(seed: Int, start: Short, count: Int): String {
            // Produces 1 - 3 * count bytes. The first byte is 111 - seed, and each later byte adds
            // the next table entry, starting at index start * 3 + 4.
            var tableIndex = start * 3 + 4
            var value = 111 - seed
            val scaled = count * 3
            val table = decodeTable
            // A positive count gives a negative size, and the allocation throws
            // NegativeArraySizeException.
            val bytes = ByteArray(1 - scaled)
            val last = 0 - scaled
            var position = -1
            // With a null table the starting value is offset by last and the table index moves
            // forward one. With count 0, last is 0, so only the index changes.
            if (table == null) {
                value = last + value
                tableIndex++
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                // With count 0, as in every call in this file, the loop writes one byte, 111 -
                // seed, and returns before the table is read.
                if (position == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                // The table is only read when more than one byte is produced. In that case a null
                // table throws here.
                value += table!![tableIndex]
                tableIndex++
            }
        }
    }
}
