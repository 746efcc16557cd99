/*
 * Stops the session's analysis request, shuts down the executor that
 * setEventsConnection.getAnalyses returns, and then suspends on the getTag contract's getMediaSet
 * call. invokeSuspend is a resumable state machine: create builds a fresh copy bound to the same
 * session, and invoke hands the scope and continuation to getAnalyses. The companion counters are
 * shared across all instances and are rewritten on each call. Their parity decides whether create
 * and the final suspension throw NullPointerException.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package com.zenmebex.internal

import kotlinx.coroutines.CoroutineScope
import android.view.ViewConfiguration
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

class ReflectiveAnalysisProvider : SuspendLambda, Function2<Any?, Any?, Any?> {
    
    /**
     * This is the resume point for invokeSuspend. It is 0 before starting, 1 after stop suspends,
     * and 2 after getMediaSet suspends; any other value throws IllegalStateException.
     */
    private var state: Int = 0
    /**
     * This is assigned only by the constructor, and create passes it on to each copy, so every
     * copy acts on the same session.
     */
    private lateinit var session: setEventsConnection

    /**
     * Arity 2 matches the Function2 interface that invoke implements.
     */
    constructor(session: setEventsConnection, completion: Continuation<Any?>?) : super(2, completion) {
        this.session = session
    }
    
    companion object {
        // Счётчики, которые меняются при каждом вызове
        private var lastCounter: Int = 0
        /**
         * Every update takes the result modulo 128, so counter and lastCounter stay in the range 0
         * to 127.
         */
        private var counter: Int = 0
        private var keyBytesA: ByteArray? = null
        private var keyOffsetA: Int = 0
        private var keyBytesB: ByteArray? = null
        private var keyOffsetB: Int = 0
        private var marker: Long = 0L
        
        // Собирает строку из keyBytesA и кладёт её в outResult[0]
        @JvmStatic
        private fun decodeStringInto(offsetHigh: Byte, keyHigh: Byte, offsetLow: Int, outResult: Array<Any?>) {
            val keyBase = 0x72
            var startIdx = 6 - offsetLow
            var xorKey = keyBase - keyHigh
            val keys = keyBytesA
            // The loop writes one byte per pass until bufIdx equals finalOffset, the last index.
            // For example, offsetHigh 0 gives a 4-byte buffer filled at indices 0 through 3.
            val buffer = ByteArray(4 - offsetHigh)
            var finalOffset = 3 - offsetHigh
            var bufIdx = -1
            
            if (keys == null) {
                xorKey = finalOffset + -xorKey - 20
                bufIdx = -1
            }
            
            while (true) {
                bufIdx++
                buffer[bufIdx] = xorKey.toByte()
                if (bufIdx == finalOffset) {
                    // Каждый байт становится одним символом (старший байт 0)
                    outResult[0] = String(CharArray(buffer.size) { (buffer[it].toInt() and 0xFF).toChar() })
                    return
                }
                startIdx++
                xorKey = xorKey + -keys!![startIdx] - 20
            }
        }
        
        // Собирает строку из keyBytesB
        @JvmStatic
        private fun decodeString(offsetHigh: Int, count: Int, offsetLow: Short): String {
            val scaled = offsetHigh * 3
            var baseOffset = 4 - count * 4
            val keys = keyBytesB
            var finalOffset = offsetLow + 0x6C
            // The length is 1 - 3 * offsetHigh, and endIdx is its last index. For example,
            // offsetHigh -1 gives length 4 and endIdx 3.
            val buffer = ByteArray(1 - scaled)
            val endIdx = 0 - scaled
            var bufIdx = 0
            
            if (keys == null) {
                val nextOffset = baseOffset + 1
                finalOffset = -baseOffset + endIdx
                baseOffset = nextOffset
            }
            
            while (true) {
                buffer[bufIdx] = finalOffset.toByte()
                if (bufIdx == endIdx) {
                    // Каждый байт становится одним символом (старший байт 0)
                    return String(CharArray(buffer.size) { (buffer[it].toInt() and 0xFF).toChar() })
                }
                bufIdx++
                val key = keys!![baseOffset]
                baseOffset++
                finalOffset = -key + finalOffset
            }
        }
        
        @JvmStatic
        fun initKeysA() {
            keyBytesA = byteArrayOf()
            keyOffsetA = 16
        }
        
        @JvmStatic
        fun initKeysB() {
            keyBytesB = byteArrayOf()
            keyOffsetB = 128
        }
        
        @JvmStatic
        private fun rethrow(e: Throwable): java.lang.RuntimeException {
            // The declared return type lets callers write throw rethrow(e). The method itself
            // never returns normally.
            throw e
        }
    }
    
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        val clone = ReflectiveAnalysisProvider(session, completion as Continuation<Any?>)
        // If counter is 0, lastCounter becomes 83, which is odd, so the clone is returned. If
        // counter is 1, lastCounter becomes 84, which is even, so NullPointerException is thrown.
        lastCounter = (counter + 83) % 128
        val jobStatus = lastCounter % 2
        if (jobStatus == 0) {
            throw java.lang.NullPointerException()
        }
        return clone
    }

    override fun invoke(result: Any?, completion: Any?): Any? {
        counter = (lastCounter + 97) % 128
        @Suppress("UNCHECKED_CAST")
        val resume = getAnalyses(result as CoroutineScope, completion as Continuation<Unit>)
        lastCounter = (counter + 85) % 128
        return resume
    }

    // Останавливает запрос анализа, выключает исполнитель и ждёт завершения
    override fun invokeSuspend(result: Result<Any?>): Any? {
        val coroutine = COROUTINE_SUSPENDED
        when (state) {
            0 -> {
                result.throwOnFailure()
                // A null request skips stop and falls straight through to the shutdown below.
                val conn = setEventsConnection.AnalysisRequest(session)
                if (conn != null) {
                    // The state is set before stop so that a suspended call resumes in branch 1
                    // rather than restarting.
                    state = 1
                    if (conn.stop(this) == coroutine) {
                        return coroutine
                    }
                    lastCounter = (counter + 81) % 128
                }
            }
            1 -> {
                result.throwOnFailure()
                lastCounter = (counter + 81) % 128
            }
            2 -> {
                result.throwOnFailure()
                return Unit
            }
            else -> {
                val couponError = ViewConfiguration.getScrollBarFadeDuration() shr 16
                val decoded = arrayOfNulls<Any>(1)
                a("", couponError, decoded)
                val message = (decoded[0] as String).intern()
                throw IllegalStateException(message)
            }
        }
        // This is reached from state 0, either after stop finishes without suspending or when
        // there is no request, and from state 1 after resuming.
        setEventsConnection.getAnalyses(session).shutdown()
        val contract = (setEventsConnection.getMediaSet(session) as Lazy<*>).value as getTag
        // The state is set before the call so that resuming lands in branch 2, which only checks
        // the result and returns Unit.
        state = 2
        if (contract.getMediaSet(this) == coroutine) {
            // If counter is 52, lastCounter becomes 77, which is odd, so COROUTINE_SUSPENDED is
            // returned instead of throwing.
            lastCounter = (counter + 25) % 128
            val ss = lastCounter % 2
            if (ss == 0) {
                throw java.lang.NullPointerException()
            }
            return coroutine
        }
        return Unit
    }
}
