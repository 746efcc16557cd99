/*
 * Runs as a two-argument suspend lambda that gets an analysis request from the CameraXRecorder it
 * holds and waits for that request's finish() call to end, then completes with Unit. A caller goes
 * through invoke, which casts the scope and completion, then start, which makes a fresh copy with
 * create and runs that copy's invokeSuspend state machine. The companion keeps counters shared by
 * every instance, and each step updates them. It also builds an error message char by char, using
 * methods obtained through MethodCache.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package com.zenmebex.internal

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.coroutines.Continuation

/**
 * eventsConnection is the only per-instance input, and create hands the same recorder to each copy
 * it makes.
 */
internal class UseInstantModeBlock(
    private var eventsConnection: CameraXRecorder,
    continuation: Continuation<UseInstantModeBlock>
) : SuspendLambda(2, continuation as Continuation<Any?>),
    Function2<Any?, Any?, Any?> {
    /**
     * label is the resume point: 0 before the request is started and 1 once finish() has been
     * launched. Any other value falls into the error branch of invokeSuspend.
     */
    private var label = 0

    private fun start(
        frame: CoroutineScope,
        continuation: Continuation<Unit>
    ): Any? {
        // Parity picks the branch. With phase at its initial 1, i is 88 and parity is 0, so the
        // copy's result is returned. Each phase update shown adds an odd step to an even runIndex,
        // so phase stays odd.
        val i = phase + 87
        runIndex = i % 128
        val parity = i % 2
        // A fresh copy from create starts with label 0, so this block's own state is never touched
        // by the run.
        val block: UseInstantModeBlock = (create(frame, continuation) as UseInstantModeBlock)
        val unit: Unit = Unit
        if (parity == 0) {
            // The result is COROUTINE_SUSPENDED when finish() suspended, or Unit when it did not.
            return block.invokeSuspend(Result.success(unit))
        }
        block.invokeSuspend(Result.success(unit))
        throw NullPointerException()
    }

    override fun invoke(
        scope: Any?,
        completion: Any?
    ): Any? {
        val i = phase + 89
        runIndex = i % 128
        val parity = i % 2
        // These unchecked casts throw ClassCastException if invoke is handed anything but a
        // CoroutineScope and a Continuation.
        val frame = scope as CoroutineScope
        val continuation = completion as Continuation<Unit>
        return if (parity == 0) {
            // Trace from the initial state: invoke sets runIndex 90, start sets it to 88, create
            // sets phase 83, invokeSuspend sets runIndex 86, and this line gives phase (86 + 69) %
            // 128 = 27.
            start(frame, continuation).also { phase = (runIndex + 69) % 128 }
        } else {
            start(frame, continuation)
            throw NullPointerException()
        }
    }

    /**
     * The value argument is ignored. The new block resumes the given continuation when it
     * finishes.
     */
    override fun create(value: Any?, continuation: Continuation<*>): Continuation<Unit> {
        val block = UseInstantModeBlock(
            eventsConnection,
            continuation as Continuation<UseInstantModeBlock>
        )
        // This updates the shared counter that the caller's later steps read.
        phase = (runIndex + 123) % 128
        return block as Continuation<Unit>
    }

    /**
     * The state machine is entered once per start or resume. Each entry first derives runIndex
     * from phase.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        runIndex = (phase + 3) % 128
        val suspended = COROUTINE_SUSPENDED
        val state = label
        if (state == 0) {
            // This rethrows any failure passed in, so a cancelled or failed start does not go on
            // to fetch a request.
            result.throwOnFailure()
            // A null request ends the coroutine at once with Unit and leaves label at 0.
            val request = CameraXRecorder.analysisRequestOf(eventsConnection)
            if (request != null) {
                // label must be set before finish() starts, so that a later resume lands in state
                // 1 and not in state 0 again.
                label = 1
                // finish() runs directly on this continuation without dispatch. If it suspends, it
                // later calls invokeSuspend again, and if it returns at once, control falls
                // through to Unit.
                if ((suspend { request.finish() }).startCoroutineUninterceptedOrReturn(this) === suspended) {
                    return suspended
                }
            }
            return Unit
        }
        return if (state == 1) {
            // A failure from finish() arrives here on resume and is rethrown to the completion.
            result.throwOnFailure()
            phase = (runIndex + 101) % 128
            Unit
        } else {
            // The mask is the sign of the packed position plus one, so it can only be 0, 1 or 2.
            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
            val mask = ((if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 1).toChar()
            val shift =
                (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 1878411104
            val message = arrayOfNulls<Any>(1)
            UseInstantModeBlock.decryptString(
                "",
                "",
                mask,
                "\u0000\u0000\u0000\u0000",
                shift,
                message
            )
            // The message that decryptString leaves in slot 0 becomes the text of the exception.
            throw IllegalStateException((message[0] as String).intern())
        }
    }

    companion object {
        /**
         * keyBytes supplies the bytes that decodeKeyString subtracts. initStatics sets it before
         * any other static is assigned.
         */
        private var keyBytes: ByteArray? = null
        private var seedValue: Int = 0
        private var analysesKey: Long = 0L
        private var mediaKey: Char = '\u0000'
        /**
         * phase and runIndex are shared by every instance and thread, with no locking.
         */
        private var phase: Int = 0
        private var requestKey: Int = 0
        private var runIndex: Int = 0
        private var sequenceIndex: Int = 0
        private var sequenceStep: Int = 0

        /**
         * initStatics must run here, ahead of the other assignments, because decodeKeyString reads
         * keyBytes and seedValue.
         */
        init {
            seedValue = 0
            initStatics()
            sequenceIndex = 0
            sequenceStep = 1
            runIndex = 0
            phase = 1
            analysesKey = 4976889784764427797L
            requestKey = 864310816
            mediaKey = '\u6e15'
        }

        fun initStatics() {
            UseInstantModeBlock.keyBytes = byteArrayOf()
            UseInstantModeBlock.seedValue = 7
        }

        // Builds the lookup key for a reflective method from the key bytes.
        private fun decodeKeyString(
            base: Byte,
            start: Short,
            count: Short
        ): String {
            var i: Int
            // The first output byte is base + 100. Each later byte is the previous value minus
            // source[position], with position starting at 3 - 2 * start and rising by one per
            // byte.
            var value = base + 100
            val source = UseInstantModeBlock.keyBytes
            var position = 3 - (start * 2)
            val scaled = count * 3
            // The output length is 1 - 3 * count, and the loop stops once it has written index
            // last.
            val bytes = ByteArray(1 - scaled)
            val last = 0 - scaled
            if (source == null) {
                i = 0
                value = last + -position
            } else {
                i = 0
            }
            while (true) {
                bytes[i] = value.toByte()
                val next = i + 1
                position += 1
                if (i == last) {
                    break
                }

                value += (-source!![position])
                i = next
            }

            // Each byte is read as unsigned (0 to 255) and becomes one char.
            return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
        }

        // Decodes an obfuscated string and stores it in out[0].
        private fun decryptString(
            cipherText: String?,
            seed: String?,
            maskA: Char,
            keyText: String?,
            offset: Int,
            out: Array<Any?>
        ) {
            val keyChars: CharArray?
            if (keyText != null) {
                // keyText, seed and cipherText are each turned into char arrays, and the shared
                // sequence counters are stepped along the way.
                UseInstantModeBlock.sequenceIndex = (UseInstantModeBlock.sequenceStep + 37) % 128
                keyChars = keyText.toCharArray()
            } else {
                keyChars = null
            }

            val seedChars: CharArray?
            if (seed != null) {
                val step = UseInstantModeBlock.sequenceStep + 27
                UseInstantModeBlock.sequenceIndex = step % 128
                if (step % 2 != 0) {
                    seed.toCharArray()
                    throw NullPointerException()
                }
                seedChars = seed.toCharArray()
            } else {
                seedChars = null
            }

            val cipherChars: CharArray?
            if (cipherText != null) {
                UseInstantModeBlock.sequenceStep = (UseInstantModeBlock.sequenceIndex + 61) % 128
                cipherChars = cipherText.toCharArray()
            } else {
                cipherChars = null
            }

            // DecodeState carries the running index and currentChar between the reflective calls
            // for each position.
            val index = DecodeState()
            // The working copies are changed during the loop. seed needs at least one char and
            // keyText at least three.
            val seedCopy = CharArray(seedChars!!.size)
            val keyCopy = CharArray(keyChars!!.size)
            System.arraycopy(seedChars, 0, seedCopy, 0, seedCopy.size)
            System.arraycopy(keyChars, 0, keyCopy, 0, keyCopy.size)
            seedCopy[0] = (seedCopy[0].code xor maskA.code).toChar()
            keyCopy[2] = (keyCopy[2].code + offset).toChar()
            val cipherSize = cipherChars!!.size
            val plain = CharArray(cipherSize)
            index.index = 0
            while (index.index < cipherSize) {
                try {
                    var args = arrayOf<Any>(index)
                    // Each of the four helpers is fetched by a numeric id. When lookup returns
                    // null, resolve gets a name built by decodeKeyString and the parameter types
                    // to match.
                    var method: Any? = MethodCache.lookup(557946287)
                    if (method == null) {
                        val base = (ViewConfiguration.getWindowTouchSlop() shr 8) + 3773
                        val marker = View.resolveSizeAndState(0, 0, 0).toChar()
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val span = 58 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1)
                        val lead: Byte = 0
                        val tail: Byte = lead
                        method = MethodCache.resolve(
                            base,
                            marker,
                            span,
                            961955832,
                            false,
                            decodeKeyString(lead, tail.toShort(), tail.toShort()),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }

                    // The first helper gives keyIndex from the state, and the second gives
                    // swapIndex.
                    val keyIndex = (method as Method).invoke(null, *args) as Int
                    args = arrayOf<Any>(index)
                    method = MethodCache.lookup(-491044003)
                    if (method == null) {
                        val base = TextUtils.indexOf("", "", 0) + 1154
                        val marker = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                        val span = 38 - Drawable.resolveOpacity(0, 0)
                        val lead = (UseInstantModeBlock.seedValue ushr 2).toByte()
                        val tail = (lead - 1).toByte()
                        method = MethodCache.resolve(
                            base,
                            marker,
                            span,
                            -89353974,
                            false,
                            decodeKeyString(lead, tail.toShort(), tail.toShort()),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }

                    val swapIndex = (method as Method).invoke(null, *args) as Int
                    // The seed char at index % 4, scaled by 32718, and the key char at keyIndex go
                    // to the third helper together with the state. Its return value is discarded,
                    // and currentChar is then read from the state.
                    args = arrayOf<Any>(index, seedCopy[index.index % 4].code * 32718, keyCopy[keyIndex].code)
                    method = MethodCache.lookup(1798227334)
                    val intType = Int::class.javaPrimitiveType!!
                    if (method == null) {
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        val base = 960 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
                        val marker = (TextUtils.getOffsetBefore("", 0) + 31112).toChar()
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val span = (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 41
                        val lead = (UseInstantModeBlock.seedValue - 1).toByte()
                        val tail: Byte = 0
                        method = MethodCache.resolve(
                            base,
                            marker,
                            span,
                            1933121489,
                            false,
                            decodeKeyString(lead, tail.toShort(), tail.toShort()),
                            arrayOf<Class<*>>(Any::class.java, intType, intType)
                        )
                    }

                    (method as Method).invoke(null, *args)
                    // The fourth helper turns the scaled seed char at swapIndex and the key char
                    // into a char. That char replaces keyCopy[swapIndex], and currentChar replaces
                    // seedCopy[swapIndex], so later positions see the changed tables.
                    args = arrayOf<Any>(seedCopy[swapIndex].code * 32718, keyCopy[keyIndex].code)
                    method = MethodCache.lookup(140119719)
                    if (method == null) {
                        val base = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 811
                        val marker = (13865 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar()
                        val span = (ViewConfiguration.getScrollBarSize() shr 8) + 41
                        val lead = (-UseInstantModeBlock.keyBytes!![1]).toByte()
                        val tail = (lead - 2).toByte()
                        method = MethodCache.resolve(
                            base,
                            marker,
                            span,
                            273538288,
                            false,
                            decodeKeyString(lead, tail.toShort(), tail.toShort()),
                            arrayOf<Class<*>>(intType, intType)
                        )
                    }

                    val charValue = (method as Method).invoke(null, *args) as Char
                    keyCopy[swapIndex] = charValue
                    val current = index.currentChar
                    seedCopy[swapIndex] = current
                    val position = index.index
                    // Each output char is currentChar XOR the cipher char XOR the three companion
                    // keys, each first XORed with the same 64-bit constant. requestKey is narrowed
                    // to Int and mediaKey to Char before the XOR, and the total is cut to a Char.
                    plain[position] = (current.code.toLong() xor cipherChars[position].code.toLong() xor (UseInstantModeBlock.analysesKey xor 0x451176E3FB276E15L) xor (UseInstantModeBlock.requestKey.toLong() xor 0x451176E3FB276E15L).toInt().toLong() xor (UseInstantModeBlock.mediaKey.code.toLong() xor 0x451176E3FB276E15L).toInt().toChar().code.toLong()).toInt().toChar()
                    index.index = position + 1
                } catch (throwable: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException, so
                    // the cause is rethrown to expose the helper's own error.
                    val cause = throwable.cause
                    if (cause != null) {
                        throw cause
                    }

                    throw throwable
                }
            }

            // The result is passed back through the array slot, because this method returns
            // nothing.
            out[0] = String(plain)
        }
    }
}
