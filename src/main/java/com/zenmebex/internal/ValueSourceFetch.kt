/*
 * A two-argument suspend lambda that, in its initial state, returns the value of a wrapped Future
 * by calling get. That call blocks the running thread until the Future completes or throws. invoke
 * goes through runSuspend, which uses create to build a fresh instance over the same Future and
 * runs its invokeSuspend at once with a successful Unit. Any other state makes invokeSuspend build
 * a message with decodeBlock and throw IllegalStateException. decodeBlock first transforms key
 * words through reflectively resolved helpers, then runs a 16-round Feistel-style loop over pairs
 * of ints, emitting four chars per pass; companion counters shared by all instances are rewritten
 * modulo 128 on each call.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package com.zenmebex.internal

import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.Future

/**
 * Only the Future is kept as a field; the continuation goes to SuspendLambda with arity 2 to match
 * Function2.
 */
internal class ValueSourceFetch(
    private val source: Future<*>,
    continuation: Continuation<in ValueSourceFetch>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {
    /**
     * invokeSuspend returns the Future's value when this is 0 and throws IllegalStateException for
     * any other value.
     */
    private var state: Int = 0

    companion object {
        private var decodeTable: ByteArray? = null
        private var decodeBase: Int = 0
        private var rotationA = 0
        private var rotationB = 0
        private var dispatchIndex = 0
        private var mediaSetIndex = 0
        private var keyWords: IntArray? = null

        /**
         * init0 runs before the other assignments, so decodeTable is set before decodeLiteralShort
         * can read it.
         */
        init {
            init0()
            rotationA = 0
            rotationB = 1
            dispatchIndex = 0
            mediaSetIndex = 1
            keyWords = intArrayOf()
        }

        // Decodes an obfuscated literal from 32-bit blocks with reflectively resolved round helpers.
        private fun decodeBlock(input: IntArray, charCount: Int, out: Array<Any?>) {
            // Builds the working key array first, then decodes input two ints at a time; out[0]
            // receives the first charCount chars of result.
            val block = DecodeState()
            val chunk = CharArray(4)
            val result = CharArray(input.size * 2)
            var keys = keyWords
            val intType = Int::class.java
            // When keyWords is set, each word goes through the helper cached under 1848292517; the
            // length of this transformed copy fixes keyCount.
            if (keys != null) {
                rotationA = (rotationB + 49) % 128
                val count = keys.size
                val decoded = IntArray(count)
                var index = 0
                while (index < count) {
                    val word = keys[index]
                    val value: Int
                    try {
                        val args = arrayOf<Any?>(word)
                        var method = MethodCache.lookup(1848292517)
                        // resolve runs only when lookup has no entry for the id; its offset,
                        // marker and size come from platform calls on zero or empty inputs.
                        if (method == null) {
                            val offset = (Process.myPid() shr 22) + 2720
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val marker = ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 61385).toChar()
                            val size = 51 - TextUtils.getOffsetAfter("", 0)
                            val first: Byte = 0
                            val second: Byte = first
                            method = MethodCache.resolve(
                                offset,
                                marker,
                                size,
                                1983735538,
                                false,
                                decodeLiteralShort(first.toInt(), second.toShort(), second.toInt()),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Unwraps the InvocationTargetException from the reflective call so the
                        // helper's own exception reaches the caller.
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                    index++
                    rotationA = (rotationB + 117) % 128
                }
                rotationA = (rotationB + 3) % 128
                keys = decoded
            }
            // keys is non-null only when keyWords was, so the !! throws NullPointerException if
            // keyWords is null.
            val keyCount = keys!!.size
            val roundKeys = IntArray(keyCount)
            // keyWords is transformed a second time, and these results are what get copied into
            // roundKeys.
            var staticKeys = keyWords
            if (staticKeys != null) {
                val count = staticKeys.size
                val decoded = IntArray(count)
                for (index in 0 until count) {
                    val word = staticKeys[index]
                    val value: Int
                    try {
                        val args = arrayOf<Any?>(word)
                        var method = MethodCache.lookup(1848292517)
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val offset = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 2721
                            val marker = (61385 - View.resolveSize(0, 0)).toChar()
                            val size = (ViewConfiguration.getTouchSlop() shr 8) + 51
                            val first: Byte = 0
                            val second: Byte = first
                            method = MethodCache.resolve(
                                offset,
                                marker,
                                size,
                                1983735538,
                                false,
                                decodeLiteralShort(first.toInt(), second.toShort(), second.toInt()),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                }
                staticKeys = decoded
            }
            // keyCount entries are copied, and roundKeys needs at least 18 of them because indices
            // 16 and 17 are read after the rounds.
            System.arraycopy(staticKeys, 0, roundKeys, 0, keyCount)
            block.blockIndex = 0
            // Each pass reads input[blockIndex] and input[blockIndex + 1]; nothing here advances
            // blockIndex, which is left to the helper cached under 990500625 at the end of the
            // pass.
            while (block.blockIndex < input.size) {
                var position = block.blockIndex
                val word = input[position]
                val high1 = (word shr 16).toChar()
                chunk[0] = high1
                val low1 = word.toChar()
                chunk[1] = low1
                val high2 = (input[position + 1] shr 16).toChar()
                chunk[2] = high2
                position++
                val low2 = input[position].toChar()
                chunk[3] = low2
                // Each int is rebuilt from its 16-bit halves: for word 0x12345678, high1 is 0x1234
                // and low1 is 0x5678, so left is 0x12345678 again.
                block.left = (high1.code shl 16) + low1.code
                block.right = (high2.code shl 16) + low2.code
                // permuteKeys is applied before the rounds and again after output, so each block
                // sees roundKeys as the previous block left it, and blocks must be processed in
                // order.
                DecodeState.permuteKeys(roundKeys)
                var round = 0
                // Each round XORs left with that round's key, passes roundFunction's result and
                // the state to the helper, then moves right into left and the helper's result into
                // right.
                while (round < 16) {
                    rotationA = (rotationB + 79) % 128
                    block.left = block.left xor roundKeys[round]
                    val roundValue = DecodeState.roundFunction(block.left)
                    val value: Int
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = block
                        args[2] = block
                        args[1] = roundValue
                        args[0] = block
                        var method = MethodCache.lookup(1402604013)
                        if (method == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val offset = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 2995
                            val minVolume = AudioTrack.getMinVolume()
                            val marker = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
                            val size = (ViewConfiguration.getTapTimeout() shr 16) + 41
                            val first: Byte = 0
                            val second = (first + 1).toByte()
                            method = MethodCache.resolve(
                                offset,
                                marker,
                                size,
                                1267588026,
                                false,
                                decodeLiteralShort(first.toInt(), second.toShort(), (second - 1).toByte().toInt()),
                                arrayOf<Class<*>>(Any::class.java, intType, Any::class.java, Any::class.java)
                            )
                        }
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block.left = block.right
                    block.right = value
                    round++
                    rotationB = (rotationA + 13) % 128
                }
                // The halves are swapped back after the last round, then the new right is XORed
                // with roundKeys[16] and the new left with roundKeys[17].
                val previousLeft = block.left
                block.left = block.right
                val swappedLeft = block.left
                block.right = previousLeft
                val finalRight = previousLeft xor roundKeys[16]
                block.right = finalRight
                val finalLeft = swappedLeft xor roundKeys[17]
                block.left = finalLeft
                // The two result ints are split into four 16-bit chars, high half first, matching
                // how the input words were read.
                chunk[0] = (finalLeft ushr 16).toChar()
                chunk[1] = finalLeft.toChar()
                chunk[2] = (finalRight ushr 16).toChar()
                chunk[3] = finalRight.toChar()
                DecodeState.permuteKeys(roundKeys)
                val blockIndex = block.blockIndex
                // Writes land at blockIndex * 2 through blockIndex * 2 + 3, so result, sized
                // input.size * 2, must have room for all four.
                result[blockIndex * 2] = chunk[0]
                result[blockIndex * 2 + 1] = chunk[1]
                result[blockIndex * 2 + 2] = chunk[2]
                result[blockIndex * 2 + 3] = chunk[3]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = block
                    args[0] = block
                    var method = MethodCache.lookup(990500625)
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val offset = 436 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                        val marker = View.MeasureSpec.getMode(0).toChar()
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        method = MethodCache.resolve(
                            offset,
                            marker,
                            (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 38,
                            589169990,
                            false,
                            "",
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first charCount chars are kept, dropping anything the last block wrote past
            // that length; charCount must not exceed result.size.
            out[0] = String(result, 0, charCount)
        }

        // Rebuilds a short literal from decodeTable; each byte maps to one character.
        private fun decodeLiteralShort(start: Int, seed: Short, count: Int): String {
            // Every call here passes count 0, so last is 0 and the loop stores one seed-derived
            // byte and returns before indexing decodeTable.
            var value = seed + 113
            val table = decodeTable
            val last = count * 3
            var position = 3 - start * 2
            val bytes = ByteArray(last + 1)
            var index = 0
            if (table == null) {
                value += last
            }
            while (true) {
                bytes[index] = value.toByte()
                position++
                val nextIndex = index + 1
                if (index == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                value += table!![position]
                index = nextIndex
            }
        }

        @JvmStatic
        fun init0() {
            decodeTable = byteArrayOf()
            decodeBase = 204
        }
    }

    /**
     * With mediaSetIndex at its initial 1, next is 60 and parity 0. invokeSuspend then sets
     * mediaSetIndex to 113, so after is 144, even, and the body's result is returned.
     */
    private fun runSuspend(scope: CoroutineScope?, continuation: Continuation<Any?>): Any? {
        val next = mediaSetIndex + 59
        dispatchIndex = next % 128
        val parity = next % 2
        val request = create(scope, continuation) as ValueSourceFetch
        val unit = Unit
        if (parity != 0) {
            request.invokeSuspend(Result.success(unit))
            throw NullPointerException()
        }
        val result = request.invokeSuspend(Result.success(unit))
        val after = mediaSetIndex + 31
        dispatchIndex = after % 128
        if (after % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * value is ignored; the new instance wraps the same Future, so the copy that runs shares
     * source with the original.
     */
    override fun create(value: Any?, continuation: Continuation<*>): Continuation<Unit> {
        val request = ValueSourceFetch(this.source, continuation as Continuation<in ValueSourceFetch>?)
        dispatchIndex = (mediaSetIndex + 15) % 128
        return request
    }

    /**
     * Both arguments are cast before delegating to runSuspend; starting from mediaSetIndex 1, next
     * is 82, so parity is 0.
     */
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        val next = mediaSetIndex + 81
        dispatchIndex = next % 128
        val parity = next % 2
        val result = runSuspend(scope as CoroutineScope?, continuation as Continuation<Any?>)
        if (parity != 0) {
            val trap = 9 / 0
        }
        return result
    }

    /**
     * The Future is read without suspending, so exceptions from get, such as ExecutionException,
     * propagate straight out of invokeSuspend.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        dispatchIndex = (mediaSetIndex + 71) % 128
        if (this.state == 0) {
            // A failed Result rethrows its exception here, before the Future is touched.
            result.throwOnFailure()
            val value = this.source.get()
            val next = dispatchIndex + 41
            mediaSetIndex = next % 128
            if (next % 2 == 0) {
                val trap = 21 / 0
            }
            return value
        }
        val input = intArrayOf()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // The sign of the scroll friction adds -1, 0 or 1, so the message length is 47, 48 or 49
        // chars.
        val length = 48 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
        val out = arrayOfNulls<Any>(1)
        decodeBlock(input, length, out)
        val message = (out[0] as String).intern()
        throw IllegalStateException(message)
    }
}
