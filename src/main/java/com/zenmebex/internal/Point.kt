/*
 * Point holds an x/y float pair that Gson reads and writes under the keys "x" and "y", and its
 * toString joins a prefix, x, a separator, y and a closing parenthesis. The prefix and separator
 * are not stored as literals: decodeString rebuilds them from packed int arrays with a 16-round
 * block transform. Its round keys come from keyTable, with each entry mapped through a method
 * found by reflection. decodeName supplies the short names used in those reflective lookups,
 * reading scrambleKey, which the companion init fills through initTables before any call. The
 * counters in the companion are shared mutable state, changed on every decode and toString call.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * A data class, so equals, hashCode, copy and componentN come from x and y, while toString is
 * written by hand below.
 */
internal data class Point constructor(
    @field:SerializedName(value = "x")
    val x: Float,
    @field:SerializedName(value = "y")
    val y: Float
) {
    companion object {

        /**
         * Read by decodeName; while it is null, decodeName skips the branch that seeds its first
         * output byte.
         */
        private var scrambleKey: ByteArray? = null

        private var scrambleSeed = 0

        /**
         * Companion properties and init blocks run in textual order, so this must stay below
         * scrambleKey and scrambleSeed; if it moved above them, their own initializers would
         * overwrite what initTables set.
         */
        init {
            initTables()
        }

        /**
         * These counters are always stored modulo 128, and the parity of a counter plus an offset
         * chooses between branches that give the same result.
         */
        private var decodeCounterA = 0

        private var decodeCounterB = 1

        private var flowCounterA = 0

        private var flowCounterB = 1

        /**
         * Holds the source round keys; each entry is passed through the reflective int-to-int
         * method before use, and a null table skips that mapping.
         */
        private var keyTable: IntArray? = intArrayOf()

        // Decrypts a string packed as pairs of ints using the key table and stores it in out[0].
        private fun decodeString(indices: IntArray, seed: Int, out: Array<Any?>) {
            // Carries the left and right halves and the block index, and is passed to the
            // reflective round and step methods.
            val block = DecodeState()
            val cache = CharArray(4)
            // Each input int becomes two chars, so the output buffer has two slots per int.
            val chars = CharArray(indices.size * 2)
            var table = keyTable
            val intType: Class<*> = Int::class.javaPrimitiveType!!
            if (table != null) {
                val length = table.size
                val mapped = IntArray(length)
                var i = 0
                while (i < length) {
                    val probe = decodeCounterB + 125
                    decodeCounterA = probe % 128
                    if (probe % 2 != 0) {
                        val entry = table[i]
                        val value = try {
                            // Looks the method up by id first and resolves it only on a miss; the
                            // resolve arguments come from platform calls whose results are fixed,
                            // for example Color.red(0) is 0, so typeId is 2720.
                            var method = MethodCache.lookup(1848292517)
                            if (method == null) {
                                val typeId = Color.red(0) + 2720
                                val marker = ((Process.myTid() shr 22) + 61385).toChar()
                                val slot = 51 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                                method = MethodCache.resolve(
                                    typeId, marker, slot, 1983735538, false,
                                    decodeName(0, 0, 1), arrayOf<Class<*>>(intType)
                                )
                            }
                            (method as Method).invoke(null, entry) as Int
                        } catch (error: Throwable) {
                            // Reflection wraps exceptions thrown by the target in
                            // InvocationTargetException; rethrowing the cause surfaces the
                            // original exception.
                            throw error.cause ?: error
                        }
                        mapped[i] = value
                        i = 0
                        continue
                    }
                    val entry = table[i]
                    val value = try {
                        var method = MethodCache.lookup(1848292517)
                        if (method == null) {
                            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                            // With a positive zoom timeout the sign term is 1, giving 2721 - 1 =
                            // 2720, the same typeId as the other branch.
                            val typeId = 2721 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)
                            val cpuTime = Process.getElapsedCpuTime()
                            val marker = (61386 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar()
                            val uptime = SystemClock.uptimeMillis()
                            val slot = 52 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
                            method = MethodCache.resolve(
                                typeId, marker, slot, 1983735538, false,
                                decodeName(0, 0, 1), arrayOf<Class<*>>(intType)
                            )
                        }
                        (method as Method).invoke(null, entry) as Int
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                    mapped[i] = value
                    i++
                }
                table = mapped
            }
            // keys is sized from the mapped table, and the second pass below maps keyTable again
            // into source before copying.
            val length = table!!.size
            val keys = IntArray(length)
            var source = keyTable
            if (source != null) {
                var counter = decodeCounterA
                val probe = counter + 45
                decodeCounterB = probe % 128
                val size: Int
                val mapped: IntArray
                if (probe % 2 == 0) {
                    size = source.size
                    mapped = IntArray(size)
                } else {
                    size = source.size
                    mapped = IntArray(size)
                }
                counter += 19
                decodeCounterB = counter % 128
                for (i in 0 until size) {
                    val entry = source[i]
                    val value = try {
                        var method = MethodCache.lookup(1848292517)
                        if (method == null) {
                            val distance = PointF.length(0.0f, 0.0f)
                            val typeId = 2720 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1)
                            val marker = (((Process.getThreadPriority(0) + 20) shr 6) + 61385).toChar()
                            val slot = Color.alpha(0) + 51
                            method = MethodCache.resolve(
                                typeId, marker, slot, 1983735538, false,
                                decodeName(0, 0, 1), arrayOf<Class<*>>(intType)
                            )
                        }
                        (method as Method).invoke(null, entry) as Int
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                    mapped[i] = value
                }
                source = mapped
            }
            // keys is the working copy that permuteKeys changes in place for each block, so source
            // itself stays unchanged.
            System.arraycopy(source, 0, keys, 0, length)
            block.index = 0
            // Consumes indices two ints at a time, so an odd length would read past the end at
            // position + 1.
            while (block.index < indices.size) {
                val position = block.index
                val first = indices[position]
                cache[0] = (first shr 16).toChar()
                cache[1] = first.toChar()
                cache[2] = (indices[position + 1] shr 16).toChar()
                cache[3] = indices[position + 1].toChar()
                block.left = (cache[0].code shl 16) + cache[1].code
                block.right = (cache[2].code shl 16) + cache[3].code
                // The keys are permuted once before the rounds and once after them, so the state
                // differs for each block.
                DecodeState.permuteKeys(keys)
                decodeCounterB = (decodeCounterA + 67) % 128
                // Each round XORs the left half with its key, derives a mixed value, gets the new
                // right half from the reflective method, and moves the old right half to the left.
                for (round in 0 until 16) {
                    block.left = block.left xor keys[round]
                    val mixed = DecodeState.roundFunction(block.left)
                    val result = try {
                        var method = MethodCache.lookup(1402604013)
                        if (method == null) {
                            val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val typeId = (if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1) + 2995
                            val marker = (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                            val friction = ViewConfiguration.getScrollFriction()
                            val slot = 42 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)
                            method = MethodCache.resolve(
                                typeId, marker, slot, 1267588026, false, decodeName(0, 0, 0),
                                arrayOf<Class<*>>(Any::class.java, intType, Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, block, mixed, block, block) as Int
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                    block.left = block.right
                    block.right = result
                }
                // Undoes the last round's swap, then XORs with keys[16] and keys[17], so keys
                // needs at least 18 entries.
                val previousLeft = block.left
                val swapped = block.right
                block.left = swapped
                block.right = previousLeft
                val newRight = previousLeft xor keys[16]
                block.right = newRight
                val newLeft = swapped xor keys[17]
                block.left = newLeft
                cache[0] = (newLeft ushr 16).toChar()
                cache[1] = newLeft.toChar()
                cache[2] = (newRight ushr 16).toChar()
                cache[3] = newRight.toChar()
                DecodeState.permuteKeys(keys)
                val at = block.index
                // block.index counts ints, so the two ints at index i fill the chars from 2*i to
                // 2*i+3.
                chars[at * 2] = cache[0]
                chars[at * 2 + 1] = cache[1]
                chars[at * 2 + 2] = cache[2]
                chars[at * 2 + 3] = cache[3]
                try {
                    // Nothing else in this loop changes block.index, so the loop ends only if this
                    // call advances it.
                    var method = MethodCache.lookup(990500625)
                    if (method == null) {
                        val typeId = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 436
                        val cpuTime = Process.getElapsedCpuTime()
                        method = MethodCache.resolve(
                            typeId,
                            ((if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) - 1).toChar(),
                            Color.green(0) + 39, 589169990, false, "",
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, block, block)
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
            }
            // seed is the number of chars kept; in toString the separator call passes 4 -
            // Drawable.resolveOpacity(0, 0) = 4, which covers all four chars from its two ints.
            val decoded = String(chars, 0, seed)
            val probe = decodeCounterB + 27
            decodeCounterA = probe % 128
            if (probe % 2 != 0) {
                @Suppress("UNUSED_VARIABLE", "DIVISION_BY_ZERO")
                val unused = 98 / 0
                out[0] = decoded
                return
            }
            // The result goes back through the caller's one-element array instead of a return
            // value.
            out[0] = decoded
        }

        // Rebuilds a short name from the scramble table.
        private fun decodeName(count: Int, offset: Short, shift: Byte): String {
            // The output length is 1 - 4*count, so count 0 gives a single byte and last is 0.
            val bytes = scrambleKey
            var value = 4 - offset * 2
            val span = count * 4
            val result = ByteArray(1 - span)
            val last = 0 - span
            // The first output byte is 114 - shift, and each later byte subtracts the next
            // scrambleKey byte from the running value.
            var step = 114 - shift
            var written: Int
            var source: Int
            if (bytes == null) {
                written = 0
                source = value
            } else {
                source = value
                value = step
                result[0] = value.toByte()
                written = 1
                if (0 == last) {
                    // The two-argument java.lang.String constructor builds each char as the high
                    // byte times 256 plus the unsigned byte; with high byte 0, every byte maps to
                    // a char from 0 to 255.
                    return java.lang.String(result, 0).toString()
                }
                step = bytes[source].toInt()
            }
            while (true) {
                value -= step
                source++
                result[written] = value.toByte()
                // The post-increment compares the count before adding one, so the loop stops once
                // the slot at index last has been written.
                if (written++ == last) {
                    break
                }
                step = bytes!![source].toInt()
            }
            return java.lang.String(result, 0).toString()
        }

        @JvmStatic
        fun initTables() {
            scrambleKey = byteArrayOf()
            scrambleSeed = 43
        }
    }

    /**
     * Decodes the prefix and separator again on every call, so each call costs two runs of the
     * block transform and the reflective lookups.
     */
    override fun toString(): String {
        val prefixOut = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), TextUtils.indexOf("", '0') + 15, prefixOut)
        // Interning makes equal decoded texts share one String instance across calls.
        val prefix = (prefixOut[0] as String).intern()
        val separatorOut = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(-1283062836, 1584776935), 4 - Drawable.resolveOpacity(0, 0), separatorOut)
        val separator = (separatorOut[0] as String).intern()
        // With the decoded parts, a point (1.0, 2.0) prints as prefix + "1.0" + separator + "2.0"
        // + ")".
        val text = buildString {
            append(prefix)
            append(x)
            append(separator)
            append(y)
            append(')')
        }
        // flowCounterB is kept as flowCounterA + 1 modulo 128 and is shared by every Point
        // instance.
        val probe = flowCounterA + 1
        flowCounterB = probe % 128
        if (probe % 2 == 0) {
            throw NullPointerException()
        }
        return text
    }
}
