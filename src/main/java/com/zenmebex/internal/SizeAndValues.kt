/*
 * Holds an optional size, an optional list of floats and an optional list of entries, and gives
 * copy, accessors, value equality, hashing and a text form over them. Every member steps the two
 * shared companion counters, flowCounter and flowState, modulo 128, and which branch it takes
 * depends on the parity the counters were left at by earlier calls. toString gets its labels from
 * decode, which maps a character table, a seed and an encoded input through methods fetched from
 * MethodCache. decodeName builds the lookup names for those methods from keyBytes, which the
 * companion's init sets through initKeys.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.util.SizeF
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * All three fields are nullable and default to null. equals and hashCode use these same fields, so
 * two instances that are equal also hash the same.
 */
class SizeAndValues(
    private val size: SizeF? = null,
    private val values: List<Float>? = null,
    private val analyses: List<RequestBodies.Group.Section.Entry>? = null,
) {

    /**
     * Default arguments are evaluated only when the argument is omitted, so copiedValues and
     * copiedAnalyses, and their counter steps, run only for the parameters a caller leaves out.
     * The new instance is built through the companion's create.
     */
    fun copy(
        size: SizeF? = this.size,
        values: List<Float>? = copiedValues(),
        analyses: List<RequestBodies.Group.Section.Entry>? = copiedAnalyses(),
    ): SizeAndValues = create(size, values, analyses)

    /**
     * Steps flowState from flowCounter and returns the values field. With flowCounter at 0, i is
     * 13, flowState becomes 13, and the odd branch returns values.
     */
    private fun copiedValues(): List<Float>? {
        val i = flowCounter + 13
        flowState = i % 128
        return if (i % 2 == 0) {
            val result = values
            val trap = 27 / 0
            result
        } else {
            values
        }
    }

    /**
     * Steps flowCounter from flowState. With flowState at 1, i is 44, flowCounter becomes 44, and
     * the even sum falls through to return analyses.
     */
    private fun copiedAnalyses(): List<RequestBodies.Group.Section.Entry>? {
        val i = flowState + 43
        flowCounter = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        return analyses
    }

    /**
     * Writes flowCounter twice, and both writes start from the flowState read on entry. With state
     * 1, the first write gives 120, which is even, and the second gives 124.
     */
    fun size(): SizeF? {
        var state = flowState
        val i = state + 119
        flowCounter = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        val result = size
        state += 123
        flowCounter = state % 128
        return result
    }

    /**
     * Checks identity first, then type, then compares size, values and analyses in that order with
     * ==.
     */
    override fun equals(other: Any?): Boolean {
        var i = (flowState + 81) % 128
        flowCounter = i
        if (this === other) {
            i += 55
            flowState = i % 128
            if (i % 2 == 0) {
                val trap = 88 / 0
            }
            return true
        }
        if (other !is SizeAndValues) {
            i += 103
            flowState = i % 128
            return i % 2 == 0
        }
        // A differing size or values ends the comparison at once, so later fields are not read.
        if (size != other.size) {
            flowCounter = (flowState + 51) % 128
            return false
        }
        if (values != other.values) {
            flowState = (flowCounter + 31) % 128
            return false
        }
        // Kotlin == treats two null lists as equal, so instances with no analyses on either side
        // match here.
        if (analyses == other.analyses) {
            return true
        }
        val i1 = flowCounter + 25
        flowState = i1 % 128
        return i1 % 2 == 0
    }

    /**
     * With flowCounter at 0, i is 123, flowState becomes 123, and the odd sum returns the analyses
     * field.
     */
    fun analyses(): List<RequestBodies.Group.Section.Entry>? {
        val i = flowCounter + 123
        flowState = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
        return analyses
    }

    /**
     * With flowState at 1, i is 36, flowCounter becomes 36, and the even sum passes. i1 then
     * becomes 133, flowState becomes 5, and the odd result returns values.
     */
    fun values(): List<Float>? {
        val i = flowState + 35
        var i1 = i % 128
        flowCounter = i1
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        val result = values
        i1 += 97
        flowState = i1 % 128
        if (i1 % 2 == 0) {
            val trap = 87 / 0
        }
        return result
    }

    /**
     * Combines the field hashes as (h(size) * 31 + h(values)) * 31 + h(analyses), with a null
     * field counting as 0. For example, hashes 2, 3 and 5 give (62 + 3) * 31 + 5 = 2020.
     */
    override fun hashCode(): Int {
        var state = flowState
        flowCounter = (state + 33) % 128
        val currentSize = size
        var i = 0
        val i1: Int
        if (currentSize == null) {
            state += 11
            flowCounter = state % 128
            i1 = 0
        } else {
            i1 = currentSize.hashCode()
        }
        val i2 = i1 * 31
        val currentValues = values
        val i3 = (i2 + (currentValues?.hashCode() ?: 0)) * 31
        val currentAnalyses = analyses
        if (currentAnalyses == null) {
            flowState = (flowCounter + 83) % 128
        } else {
            i = currentAnalyses.hashCode()
        }
        return i3 + i
    }

    /**
     * Each label is produced by decode into a one-element array and then interned. The cast
     * requires that decode has written a String into out[0]. The three fields are appended after
     * their labels, followed by a closing parenthesis.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        val i = 127 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
        val out = arrayOfNulls<Any>(1)
        decode(null, i, null, "", out)
        val builder1 = builder.append((out[0] as String).intern()).append(size)
        val i1 = 127 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
        val out1 = arrayOfNulls<Any>(1)
        decode(null, i1, null, "", out1)
        val builder2 = builder1.append((out1[0] as String).intern()).append(values)
        val i2 = ExpandableListView.getPackedPositionType(0L) + 127
        val out2 = arrayOfNulls<Any>(1)
        decode(null, i2, null, "", out2)
        val s = builder2.append((out2[0] as String).intern()).append(analyses).append(')').toString()
        val i3 = flowCounter + 39
        flowState = i3 % 128
        if (i3 % 2 == 0) {
            val trap = 12 / 0
        }
        return s
    }

    companion object {
        /**
         * Read by decodeName as the table of byte steps.
         */
        private var keyBytes: ByteArray? = null
        private var keyBase: Int = 0

        /**
         * Companion initialisers run in textual order, so this init runs after keyBytes and
         * keyBase get their initial values, and initKeys replaces them.
         */
        init {
            initKeys()
        }

        // Counters stepped by the string decoder
        private var decodeCounter: Int = 0
        private var decodeState: Int = 1

        // Counters stepped by the members of the class
        private var flowCounter: Int = 0
        private var flowState: Int = 1

        /**
         * decode maps this array only when it is non-null. Because it is empty, the mapping loop
         * runs zero times.
         */
        private var charTable: CharArray? = charArrayOf()
        /**
         * Passed to a reflected method whose Int result becomes the key that decode subtracts from
         * every output character.
         */
        private var seed: Int = 1512724379
        /**
         * As initialised, decodeFromBytes is true, so decode takes the byte path and returns
         * before it reaches this flag.
         */
        private var decodeFromChars: Boolean = true
        private var decodeFromBytes: Boolean = true

        /**
         * Public and static, so it can be called again. Each call resets keyBytes and keyBase to
         * these values.
         */
        @JvmStatic
        fun initKeys() {
            keyBytes = byteArrayOf()
            keyBase = 66
        }

        /**
         * Steps flowCounter from flowState after constructing. With flowState at 1, i is 8, which
         * is even, and the instance is returned.
         */
        private fun create(
            size: SizeF?,
            values: List<Float>?,
            analyses: List<RequestBodies.Group.Section.Entry>?,
        ): SizeAndValues {
            val result = SizeAndValues(size, values, analyses)
            val i = flowState + 7
            flowCounter = i % 128
            if (i % 2 != 0) {
                val trap = 18 / 0
            }
            return result
        }

        // Decodes an obfuscated string and stores it in out[0]
        private fun decode(
            codes: IntArray?,
            offset: Int,
            chars: String?,
            encoded: String?,
            out: Array<Any?>,
        ) {
            // A null encoded gives null bytes. The byte path then fails at bytes!!.
            val bytes = encoded?.toByteArray(charset(""))
            val input: CharArray?
            if (chars != null) {
                decodeCounter = (decodeState + 87) % 128
                input = chars.toCharArray()
            } else {
                input = null
            }
            // The cursor carries index and length through the loops. In the byte and char paths,
            // index is advanced only by the reflected method that receives the cursor. The codes
            // path advances it directly.
            val cursor = DecodeState()
            var table = charTable
            val intType = Int::class.javaPrimitiveType
            // Each table character is passed as an Int to a reflected method, and the returned
            // Char replaces it in a new array of the same length.
            if (table != null) {
                decodeState = (decodeCounter + 109) % 128
                val length = table.size
                val mapped = CharArray(length)
                for (index in 0 until length) {
                    val c = table[index]
                    val mappedChar = try {
                        val args = arrayOf<Any?>(c.code)
                        // The method is fetched by a fixed id and is resolved through
                        // MethodCache.resolve only when the lookup returns null.
                        var method = MethodCache.lookup(-846999388)
                        if (method == null) {
                            val i2 = 2771 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                            val c2 = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 3611).toChar()
                            val i3 = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 58
                            val b: Byte = 0
                            method = MethodCache.resolve(
                                i2, c2, i3, -711720205, false,
                                decodeName(b.toInt(), (b.toInt() or 0x1b).toShort(), b.toShort()),
                                arrayOf(intType),
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException. Rethrowing the cause passes the underlying
                        // exception to the caller.
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                }
                table = mapped
            }
            val seedValue = seed
            val key = try {
                val args = arrayOf<Any?>(seedValue)
                var method = MethodCache.lookup(-27569825)
                if (method == null) {
                    val i1 = ImageFormat.getBitsPerPixel(0) + 3582
                    val c1 = (35167 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar()
                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    val i2 = 35 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
                    val b: Byte = 0
                    method = MethodCache.resolve(
                        i1, c1, i2, -431193336, false,
                        decodeName(b.toInt(), (b.toInt() or 0x1a).toShort(), b.toShort()),
                        arrayOf(intType),
                    )
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Reads the input back to front. For a length of 3, index 0 uses bytes[2] and index 2
            // uses bytes[0]. Each byte plus offset selects a table character, and key is
            // subtracted from that character.
            if (decodeFromBytes) {
                cursor.length = bytes!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var end = cursor.length
                    if (index >= end) {
                        out[0] = String(result)
                        return
                    }
                    end--
                    result[index] = (table!![bytes[end - index] + offset].code - key).toChar()
                    // This loop has no increment of its own. Without the reflected call advancing
                    // cursor.index, the same index would be rewritten on every pass and the loop
                    // would not end.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = MethodCache.lookup(-679834271)
                        if (method == null) {
                            val i2 = -16774833 - Color.rgb(0, 0, 0)
                            val c1 = (49445 - TextUtils.indexOf("", "", 0)).toChar()
                            val i3 = 41 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                            val b: Byte = 0
                            val b1: Byte = b
                            method = MethodCache.resolve(
                                i2, c1, i3, -814915786, false,
                                decodeName(b.toInt(), b1.toShort(), b1.toShort()),
                                arrayOf(Any::class.java, Any::class.java),
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Same reversed walk as the byte path, except that offset is subtracted from each
            // input character's code instead of added.
            if (decodeFromChars) {
                cursor.length = input!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var end = cursor.length
                    if (index >= end) {
                        out[0] = String(result)
                        return
                    }
                    decodeState = (decodeCounter + 21) % 128
                    end--
                    result[index] = (table!![input[end - index].code - offset].code - key).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = MethodCache.lookup(-679834271)
                        if (method == null) {
                            val uptime = SystemClock.uptimeMillis()
                            val i2 = 2384 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val c1 = ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 49444).toChar()
                            val i3 = 41 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                            val b: Byte = 0
                            val b1: Byte = b
                            method = MethodCache.resolve(
                                i2, c1, i3, -814915786, false,
                                decodeName(b.toInt(), b1.toShort(), b1.toShort()),
                                arrayOf(Any::class.java, Any::class.java),
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Fallback path that reads the int codes. It requires codes to be non-null, because
            // codes!! fails otherwise.
            cursor.length = codes!!.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            decodeCounter = (decodeState + 25) % 128
            while (true) {
                var index = cursor.index
                var end = cursor.length
                if (index >= end) {
                    break
                }
                decodeCounter = (decodeState + 79) % 128
                end--
                result[index] = (table!![codes[end - index] - offset].code - key).toChar()
                // Unlike the other two paths, this one advances the cursor itself.
                index++
                cursor.index = index
            }
            out[0] = String(result)
        }

        // Builds a reflection lookup name from the key bytes
        private fun decodeName(
            offset: Int,
            base: Short,
            count: Short,
        ): String {
            // Produces count * 4 + 1 bytes. The first byte is base * 2 + 65, and each later byte
            // subtracts keyBytes[keyIndex], where keyIndex starts at 4 - offset * 3. With count 0,
            // last is 0, so the loop returns the single first byte without reading keyBytes.
            val last = count * 4
            var keyIndex = 4 - offset * 3
            var value = base * 2 + 65
            val key = keyBytes
            val result = ByteArray(last + 1)
            var index: Int
            // With no key table, the start value is lowered by last and reading begins one index
            // later.
            if (key == null) {
                index = 0
                value += -last
                keyIndex++
            } else {
                index = 0
            }
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    // Each byte is masked with 0xff and taken as a character code from 0 to 255,
                    // so values that became negative as bytes still map to a valid character.
                    return String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                }
                index++
                value += -key!![keyIndex]
                keyIndex++
            }
        }
    }
}
