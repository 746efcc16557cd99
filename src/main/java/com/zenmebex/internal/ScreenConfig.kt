/*
 * Holds a screen density and a resolution, which Gson maps from the "density" and "resolution"
 * JSON fields, and gives the pair value semantics through equals, hashCode, copy and toString.
 * copy$default picks each field from the receiver or from the arguments according to mask bits,
 * and copyOf builds the instance. toString builds two text segments at run time through decode,
 * whose per-character steps come by id from MethodCache. On a cache miss, each step is resolved
 * using a name that decodeName builds from encodedBytes. The companion counters flowCounterA and
 * flowCounterB are shared by all instances, and copy, hashCode, toString and some equals paths
 * update them.
 */
package com.zenmebex.internal

import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * The constructor is not private, so code in the module can create instances directly without
 * copy$default.
 */
internal class ScreenConfig(
    @field:SerializedName("density")
    private val density: Int,
    @field:SerializedName("resolution")
    private val resolution: ScreenResolution
) {
    companion object {
        /**
         * This is the table that decodeName reads. The init block below assigns it through
         * initData.
         */
        private var encodedBytes: ByteArray? = null
        private var encodedSeed: Int = 0

        /**
         * This block runs after the two defaults above and before the counters below, because
         * companion initializers run in text order.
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
         * decode combines this key with a fixed mask and XORs the result into every character's
         * value, so changing either constant changes every decoded character.
         */
        private var decodeKey: Long = 7571245752210548583L

        // Rebuilds an encoded string; the per-character steps are resolved reflectively.
        private fun decode(s: String, key: Int, out: Array<Any?>) {
            // key is stored in state, which both reflective steps receive. The length of s sets
            // how many characters are produced; an empty s skips both loops.
            decodeCounterB = (decodeCounterA + 95) % 128
            val cs = s.toCharArray()
            val state = DecodeState()
            state.key = key
            val length = cs.size
            val ls = LongArray(length)
            state.index = 0
            while (true) {
                val i = state.index
                if (i >= cs.size) {
                    break
                }
                decodeCounterB = (decodeCounterA + 109) % 128
                val c = cs[i]
                val longValue: Long
                try {
                    val os1 = arrayOfNulls<Any>(3)
                    os1[2] = state
                    os1[1] = state
                    os1[0] = c.code
                    // The first step receives the character code and the state twice, and returns
                    // a long.
                    var o: Any? = MethodCache.lookup(-494588736)
                    if (o == null) {
                        o = MethodCache.resolve(
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 59,
                            (56300 - View.resolveSize(0, 0)).toChar(), 44 - TextUtils.indexOf("", ""), -91029865,
                            false, "", arrayOf<Class<*>>(Int::class.java, Any::class.java, Any::class.java)
                        )
                    }
                    longValue = (o as Method).invoke(null, *os1) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The same combined mask is applied to every position, so this step does not
                // depend on the index.
                ls[i] = longValue xor (decodeKey xor 0xed6b163c1ba8eb6L)
                try {
                    val os1 = arrayOfNulls<Any>(2)
                    os1[1] = state
                    os1[0] = state
                    // The second step receives only the state. Nothing else in this loop changes
                    // state.index, so the loop ends only when that step moves the index to the end
                    // of cs.
                    var o: Any? = MethodCache.lookup(-314945608)
                    if (o == null) {
                        val i1 = 2510 - TextUtils.lastIndexOf("", '0', 0)
                        val c1 = (AndroidCharacter.getMirror('0').code - 48).toChar()
                        val i2 = 41 - TextUtils.getCapsMode("", 0, 0)
                        val b1 = encodedBytes!![0]
                        val b2 = b1
                        o = MethodCache.resolve(
                            i1, c1, i2, -181559825, false, decodeName(b1.toInt(), b2.toInt(), b2),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (o as Method).invoke(null, *os1)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Each result char keeps the low 16 bits of its stored long.
            val cs1 = CharArray(length)
            state.index = 0
            while (true) {
                val i1 = state.index
                if (i1 >= cs.size) {
                    // decode returns nothing, so the string is handed back through out[0].
                    out[0] = String(cs1)
                    return
                }
                // Trace from the starting counters: decodeCounterB is 109 after the first pass, so
                // i2 is 154, which is even. The else branch therefore handles each character, and
                // decodeCounterA is then reset to 12.
                val i2 = decodeCounterB + 45
                decodeCounterA = i2 % 128
                if (i2 % 2 != 0) {
                    cs1[i1] = ls[i1].toInt().toChar()
                    try {
                        val os1 = arrayOfNulls<Any>(2)
                        os1[1] = state
                        os1[0] = state
                        var o: Any? = MethodCache.lookup(-314945608)
                        if (o == null) {
                            val i3 = TextUtils.indexOf("", '0') + 2512
                            val c = (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                            val i4 = KeyEvent.keyCodeFromString("") + 41
                            val b1 = encodedBytes!![0]
                            val b2 = b1
                            o = MethodCache.resolve(
                                i3, c, i4, -181559825, false, decodeName(b1.toInt(), b2.toInt(), b2),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (o as Method).invoke(null, *os1)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val i3 = 70 / 0
                } else {
                    cs1[i1] = ls[i1].toInt().toChar()
                    try {
                        val os1 = arrayOfNulls<Any>(2)
                        os1[1] = state
                        os1[0] = state
                        var o: Any? = MethodCache.lookup(-314945608)
                        if (o == null) {
                            val i3 = 2511 - View.MeasureSpec.getSize(0)
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val c = (-1
                                    - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)).toChar()
                            val i4 = 41 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                            val b1 = encodedBytes!![0]
                            val b2 = b1
                            o = MethodCache.resolve(
                                i3, c, i4, -181559825, false, decodeName(b1.toInt(), b2.toInt(), b2),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (o as Method).invoke(null, *os1)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                decodeCounterA = (decodeCounterB + 31) % 128
            }
        }

        /**
         * If bit 1 of mask is set, the receiver's resolution is kept; otherwise resolution must be
         * non-null, or !! throws NullPointerException. Bit 0 keeps the receiver's density only
         * when i2 is odd. From flowCounterA = 0, i2 is 49, so bit 0 is honoured and flowCounterB
         * becomes 49.
         */
        @JvmStatic
        fun `copy$default`(
            config: ScreenConfig,
            density: Int,
            resolution: ScreenResolution?,
            mask: Int,
            marker: Any?
        ): ScreenConfig {
            val i2 = flowCounterA + 49
            flowCounterB = i2 % 128
            val copy = copyOf(
                if (i2 % 2 != 0 && (mask and 1) != 0) config.density else density,
                if ((mask and 2) != 0) config.resolution else resolution!!
            )
            flowCounterB = (flowCounterA + 25) % 128
            return copy
        }

        /**
         * With flowCounterB at 49 from copy$default, i1 is 114, which is even. The instance is
         * returned and flowCounterA becomes 114.
         */
        private fun copyOf(density: Int, resolution: ScreenResolution): ScreenConfig {
            val config = ScreenConfig(density, resolution)
            val i1 = flowCounterB + 65
            flowCounterA = i1 % 128
            if (i1 % 2 != 0) {
                throw NullPointerException()
            }
            return config
        }

        /**
         * The result has 1 - b1*2 characters, so b1 must be zero or negative; for example, b1 = -2
         * gives 5 characters. The first byte is 118 - i*2. Each later byte subtracts the next
         * encodedBytes entry, reading from index i1*4 + 4 onward.
         */
        private fun decodeName(i: Int, i1: Int, b1: Byte): String {
            val bs = encodedBytes
            var i2 = 118 - i * 2
            var i3 = i1 * 4 + 4
            val i4 = 1 - b1 * 2
            val bs1 = ByteArray(i4)
            var i5 = 0
            if (bs == null) {
                i2 += -i3
                i3++
            }
            while (true) {
                bs1[i5] = i2.toByte()
                if (++i5 == i4) {
                    // The hibyte argument of 0 maps each byte to a single char from 0 to 255.
                    return java.lang.String(bs1, 0).toString()
                }
                i2 += -bs!![i3]
                i3++
            }
        }

        /**
         * Running this again resets encodedBytes to a fresh empty array and encodedSeed to its
         * constant.
         */
        @JvmStatic
        fun initData() {
            encodedBytes = byteArrayOf()
            encodedSeed = 216
        }
    }

    /**
     * Two configs are equal only when the densities match and the resolutions compare equal
     * through ScreenResolution.equals. The counters change only on the type-mismatch and
     * resolution-mismatch paths.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ScreenConfig) {
            flowCounterA = (flowCounterB + 81) % 128
            return false
        }
        if (density != other.density) {
            return false
        }
        if (resolution == other.resolution) {
            return true
        }
        flowCounterB = (flowCounterA + 71) % 128
        return false
    }

    /**
     * From flowCounterA = 0, i is 17, which is odd, so the result is density * 31 plus the
     * resolution's hash. For example, density 2 with a resolution hash of 10 gives 72.
     * flowCounterB is left at 17.
     */
    override fun hashCode(): Int {
        val i = flowCounterA + 17
        flowCounterB = i % 128
        if (i % 2 == 0) {
            return (density.hashCode() shl 1) shr resolution.hashCode()
        }
        return density.hashCode() * 31 + resolution.hashCode()
    }

    /**
     * Each segment's decode key is a platform call result plus a constant. The text is assembled
     * as the first segment, then the density, then the second segment, then the resolution's own
     * toString.
     */
    override fun toString(): String {
        val i = KeyEvent.getDeadChar(0, 0) + 58379
        val os = arrayOfNulls<Any>(1)
        decode("", i, os)
        val s = (os[0] as String).intern()
        val density = this.density
        val i1 = 43391 - Gravity.getAbsoluteGravity(0, 0)
        val os1 = arrayOfNulls<Any>(1)
        decode("", i1, os1)
        val s1 = s + density + (os1[0] as String).intern() + resolution + ""
        // From flowCounterB at its starting 1, i2 is 72, which is even, so the guarded block is
        // skipped and the string is returned.
        val i2 = flowCounterB + 71
        flowCounterA = i2 % 128
        if (i2 % 2 != 0) {
            val i3 = 31 / 0
        }
        return s1
    }
}
