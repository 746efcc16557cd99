/*
 * Holds one nullable activation token string, which Gson maps from the "activationToken" JSON
 * field, and gives it value semantics through equals, hashCode, copy and toString. Code creates
 * new instances only through copy$default, which chooses the value and hands it to copyOf. The
 * public members also update the shared companion counters flowCounterA and flowCounterB, so each
 * call's guarded branch depends on the calls made before it. toString builds its text prefix at
 * run time through decode. decode fetches its per-character steps by id from MethodCache, and on a
 * miss resolves them using names that decodeName builds from encodedBytes.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * The constructor is private, so code in this program creates new instances through copy$default,
 * which delegates to copyOf.
 */
class ActivationToken private constructor(
    @field:SerializedName("activationToken")
    private val activationToken: String?
) {
    companion object {
        /**
         * This is the source table that decodeName reads. The init block below replaces this null
         * default with what initData assigns.
         */
        private var encodedBytes: ByteArray? = null
        private var encodedSeed: Int = 0

        /**
         * Companion initializers run in text order, so this block runs after the two defaults
         * above are set and cannot be undone by them. If it moved above them, the null and 0
         * defaults would overwrite what initData assigns.
         */
        init {
            initData()
        }

        // Control-flow counters; their parity keeps the guarded branches unreachable.
        private var decodeCounterA: Int = 0
        private var decodeCounterB: Int = 1
        private var flowCounterA: Int = 0
        private var flowCounterB: Int = 1
        /**
         * decode reads count entries starting at offset, so offset + count must not exceed this
         * array's size.
         */
        private var encodedChars: CharArray = charArrayOf()
        /**
         * This value is passed unchanged as the third argument to the second per-character step.
         */
        private var decodeKey: Long = -7708583837725443622L

        // Rebuilds an encoded string from encodedChars; the per-character steps are resolved reflectively.
        private fun decode(offset: Int, count: Int, key: Char, out: Array<Any?>) {
            // The reflective third step receives this shared state. Nothing else in either loop
            // changes state.index after it is reset, so each loop ends only when that step moves
            // the index up to count.
            val state = DecodeState()
            val ls = LongArray(count)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= count) {
                    break
                }
                val c1 = encodedChars[offset + index]
                val os1: Array<Any?>
                var o: Any?
                try {
                    os1 = arrayOf(c1.code)
                    // On a cache hit, resolution is skipped. On a miss, resolve is called with
                    // arguments computed from platform calls. Any failure is rethrown as its
                    // cause, so callers see the underlying exception rather than the reflection
                    // wrapper.
                    o = MethodCache.lookup(-642075941)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val intType = Int::class.java
                val l: Long
                try {
                    if (o == null) {
                        val i2 = 1398 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                        val distance = PointF.length(0.0f, 0.0f)
                        val c3 = (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1).toChar()
                        val i3 = (ViewConfiguration.getTapTimeout() shr 16) + 76
                        val b1 = encodedBytes!![0]
                        val b2 = b1
                        o = MethodCache.resolve(
                            i2, c3, i3, -1045602164, false,
                            decodeName((b1 - 1).toByte(), b2.toInt(), (b2 + 1).toByte()), arrayOf<Class<*>>(intType)
                        )
                    }
                    // The first step maps the encoded character code to a long.
                    l = (o as Method).invoke(null, *os1) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val l1 = index.toLong()
                val currentKey = decodeKey
                val longValue: Long
                try {
                    val os2 = arrayOfNulls<Any>(4)
                    os2[3] = key.code
                    os2[2] = currentKey
                    os2[1] = l1
                    os2[0] = l
                    // The second step combines that long with the position, decodeKey and the
                    // caller's key to give the character's decoded value.
                    var o1: Any? = MethodCache.lookup(-1880922990)
                    if (o1 == null) {
                        val i2 = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 3486
                        val c3 = (-16762220 - Color.rgb(0, 0, 0)).toChar()
                        val i3 = TextUtils.indexOf("", '0', 0) + 51
                        val b1 = encodedBytes!![0]
                        val b2 = b1
                        val s = decodeName((b1 - 1).toByte(), b2.toInt(), (b2 + 2).toByte())
                        val longType = Long::class.java
                        val cs = arrayOf<Class<*>>(longType, longType, longType, intType)
                        o1 = MethodCache.resolve(i2, c3, i3, -1745570107, false, s, cs)
                    }
                    longValue = (o1 as Method).invoke(null, *os2) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                ls[index] = longValue
                try {
                    val os2 = arrayOfNulls<Any>(2)
                    os2[1] = state
                    os2[0] = state
                    // The third step receives the same state object as both arguments.
                    var o1: Any? = MethodCache.lookup(-425826183)
                    if (o1 == null) {
                        val i2 = (android.os.Process.myTid() shr 22) + 2674
                        val c3 = (45170 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
                        val i3 = TextUtils.indexOf("", '0') + 47
                        val b1 = encodedBytes!![0]
                        val b2 = b1
                        o1 = MethodCache.resolve(
                            i2, c3, i3, -24528338, false,
                            decodeName((b1 - 1).toByte(), b2.toInt(), b2), arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (o1 as Method).invoke(null, *os2)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // With decodeCounterB at its starting 1, decodeCounterA becomes 60 here.
                decodeCounterA = (decodeCounterB + 59) % 128
            }
            // The second pass keeps the low 16 bits of each stored long as a char, so decoded
            // values wider than a char lose their upper bits.
            val cs = CharArray(count)
            // The index must be reset because the first pass left it at count.
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= count) {
                    // decode returns nothing, so the string is handed back through out[0], which
                    // callers read and cast.
                    out[0] = String(cs)
                    return
                }
                // Trace from the starting counters: decodeCounterA is 60 after the first pass, so
                // i2 is 163, which is odd. The branch below is skipped and the path after it
                // handles the character.
                val i2 = decodeCounterA + 103
                decodeCounterB = i2 % 128
                if (i2 % 2 == 0) {
                    cs[index] = ls[index].toInt().toChar()
                    try {
                        val os1 = arrayOfNulls<Any>(2)
                        os1[1] = state
                        os1[0] = state
                        var o: Any? = MethodCache.lookup(-425826183)
                        if (o == null) {
                            val i3 = TextUtils.lastIndexOf("", '0', 0) + 2675
                            val c1 = (45170 - Color.green(0)).toChar()
                            val i4 = TextUtils.getCapsMode("", 0, 0) + 46
                            val b1 = encodedBytes!![0]
                            val b2 = b1
                            o = MethodCache.resolve(
                                i3, c1, i4, -24528338, false,
                                decodeName((b1 - 1).toByte(), b2.toInt(), b2), arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (o as Method).invoke(null, *os1)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    throw NullPointerException()
                }
                cs[index] = ls[index].toInt().toChar()
                try {
                    val os1 = arrayOfNulls<Any>(2)
                    os1[1] = state
                    os1[0] = state
                    var o: Any? = MethodCache.lookup(-425826183)
                    if (o == null) {
                        val i3 = 2674 - View.combineMeasuredStates(0, 0)
                        val c1 = (((android.os.Process.getThreadPriority(0) + 20) shr 6) + 45170).toChar()
                        val i4 = MotionEvent.axisFromString("") + 47
                        val b1 = encodedBytes!![0]
                        val b2 = b1
                        o = MethodCache.resolve(
                            i3, c1, i4, -24528338, false,
                            decodeName((b1 - 1).toByte(), b2.toInt(), b2), arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (o as Method).invoke(null, *os1)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decodeCounterB = (decodeCounterA + 55) % 128
            }
        }

        /**
         * If bit 0 of mask is set, the receiver's own token is kept instead of the argument.
         * marker is never read. From the starting counters, i2 is 83, so flowCounterB becomes 83.
         */
        @JvmStatic
        fun `copy$default`(token: ActivationToken, activationToken: String?, mask: Int, marker: Any?): ActivationToken {
            var i1 = flowCounterA
            val i2 = i1 + 83
            flowCounterB = i2 % 128
            val i3 = i2 % 2
            val i4 = mask and 1
            var value = activationToken
            // Both arms of this conditional test the same bit, so counter parity does not affect
            // which value is chosen.
            if (if (i3 == 0) i4 != 0 else i4 != 0) {
                i1 += 43
                flowCounterB = i1 % 128
                value = token.activationToken
            }
            val copy = copyOf(value)
            flowCounterB = (flowCounterA + 123) % 128
            return copy
        }

        /**
         * With flowCounterB at 83 from copy$default, i is 114, which is even. The new instance is
         * returned and flowCounterA becomes 114.
         */
        private fun copyOf(activationToken: String?): ActivationToken {
            val token = ActivationToken(activationToken)
            val i = flowCounterB + 31
            flowCounterA = i % 128
            if (i % 2 != 0) {
                throw NullPointerException()
            }
            return token
        }

        /**
         * The result has 1 - i*3 characters, so i must be zero or negative; for example, i = -1
         * gives 4 characters. The first byte is b2 + 97. Each later byte subtracts the next
         * encodedBytes entry from the running value, reading from index b1 + 5 onward.
         */
        private fun decodeName(b1: Byte, i: Int, b2: Byte): String {
            val i1 = 1 - i * 3
            val bs = encodedBytes
            var i2 = b2 + 97
            var i3 = b1 + 4
            val bs1 = ByteArray(i1)
            var i4 = 0
            if (bs == null) {
                i2 += -i1
            }
            while (true) {
                i3++
                val i5 = i4 + 1
                bs1[i4] = i2.toByte()
                if (i5 == i1) {
                    // The two-argument java.lang.String constructor sets each char's high byte to
                    // the given 0. Each byte therefore becomes one char from 0 to 255.
                    return java.lang.String(bs1, 0).toString()
                }
                i2 += -bs!![i3]
                i4 = i5
            }
        }

        /**
         * Running this again resets encodedBytes to a fresh empty array and encodedSeed to its
         * constant.
         */
        @JvmStatic
        fun initData() {
            encodedBytes = byteArrayOf()
            encodedSeed = 34
        }
    }

    /**
     * From the starting counters, i is 47, which is odd. The stored value is returned and
     * flowCounterB becomes 47.
     */
    fun token(): String? {
        val i = flowCounterA + 47
        flowCounterB = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
        return activationToken
    }

    /**
     * flowCounterA is updated first on every call, including identity matches. With flowCounterB
     * at 1, it becomes 2.
     */
    override fun equals(other: Any?): Boolean {
        flowCounterA = (flowCounterB + 1) % 128
        if (this === other) {
            return true
        }
        if (other !is ActivationToken) {
            return false
        }
        if (activationToken != other.activationToken) {
            // A mismatch returns the parity of flowCounterB + 17. At flowCounterB = 1 that sum is
            // 18, so unequal tokens give false. Two null tokens reach the final return and compare
            // equal.
            val i = flowCounterB + 17
            flowCounterA = i % 128
            return i % 2 != 0
        }
        return true
    }

    /**
     * From flowCounterB = 1, i is 18, which is even, so the else branch gives the token's hash, or
     * 0 for a null token. Then i3 is 118, also even, so that hash is returned.
     */
    override fun hashCode(): Int {
        val i = flowCounterB + 17
        flowCounterA = i % 128
        val i1 = i % 2
        var i2 = 0
        if (i1 != 0) {
            val activationToken = this.activationToken
            val i3 = 51 / 0
            if (activationToken != null) {
                i2 = this.activationToken.hashCode()
            }
        } else if (this.activationToken != null) {
            i2 = this.activationToken.hashCode()
        }
        val i3 = flowCounterB + 117
        flowCounterA = i3 % 128
        if (i3 % 2 != 0) {
            throw NullPointerException()
        }
        return i2
    }

    /**
     * The decoded prefix starts at the encodedChars offset given by
     * KeyEvent.normalizeMetaState(0). Its length is 43 plus the sign of a packed list position.
     * Its key char is 1 minus the sign of the elapsed-time clock.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        val normalizeMetaState = KeyEvent.normalizeMetaState(0)
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val i = (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 43
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val c = (1 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)).toChar()
        val os = arrayOfNulls<Any>(1)
        decode(normalizeMetaState, i, c, os)
        // The decoded prefix is interned, then the token is appended; StringBuilder appends a null
        // token as the text null. A closing parenthesis is appended last.
        val s = builder.append((os[0] as String).intern()).append(activationToken).append(')').toString()
        flowCounterB = (flowCounterA + 67) % 128
        return s
    }
}
