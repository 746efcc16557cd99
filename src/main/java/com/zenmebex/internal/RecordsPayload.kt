/*
 * Holds a Gson-mapped JSON "records" element and builds its text form from a prefix recovered at
 * run time. toString passes an int array and a character count to decodeChars, which converts the
 * codeTable entries into round keys through reflected methods found via MethodCache. It then runs
 * each pair of ints through sixteen Feistel rounds and two final key XORs, and writes the
 * resulting chars into a buffer cut to the count. buildString supplies method names for those
 * lookups from the keys table that initConstants sets. The companion's counters are shared by all
 * calls and rewritten on each one.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import com.google.gson.JsonElement
import java.lang.reflect.Method

/**
 * SerializedName on the backing field makes Gson read and write this property under the JSON key
 * "records".
 */
data class RecordsPayload(@field:SerializedName("records") val records: JsonElement) {

    /**
     * The decoded prefix comes first, then records, then a closing parenthesis.
     */
    override fun toString(): String {
        // decodeChars reads these ints two at a time as one block, so the length must be even.
        val codes = intArrayOf()
        val length = 28 - MotionEvent.axisFromString("")
        // A one-slot array serves as an out-parameter, because decodeChars returns nothing and
        // stores its string in slot 0.
        val results = arrayOfNulls<Any>(1)
        decodeChars(codes, length, results)
        val text = (results[0] as String).intern() + records + ')'
        // Taking the result modulo 128 keeps the shared counter in 0..127; toString itself does
        // not read it back.
        stateCursor = (stateIndex + 91) % 128
        return text
    }

    companion object {
        private var keyOffset = 0
        /**
         * Byte table that buildString reads; initConstants assigns it.
         */
        private var keys: ByteArray? = null
        private var stepA = 0
        private var stepB: Int = 1
        private var stateIndex = 0
        private var stateCursor: Int = 1

        /**
         * Source of the round keys; each entry is passed through a reflected int method before
         * use.
         */
        private var codeTable: IntArray? = IntArray(0)

        /**
         * Runs once when the companion is loaded. initConstants comes first so that keys is set
         * before buildString can read it.
         */
        init {
            initConstants()
            stepA = 0
            stepB = 1
            stateIndex = 0
            stateCursor = 1

            codeTable = IntArray(0)
        }

        /**
         * Treats each int in codes as two 16-bit chars and each pair of ints as one 64-bit block.
         * Output holds two chars per int, and only the first count chars go into results[0].
         */
        private fun decodeChars(codes: IntArray, count: Int, results: Array<Any?>) {
            val block = DecodeState()
            val chars = CharArray(4)
            val output = CharArray(codes.size * 2)
            val intType = Int::class.javaPrimitiveType!!

            // Only the size of this first pass is used
            var keyArr: IntArray? = codeTable
            // The cache is checked first, and resolve is called only on a miss, so the
            // platform-derived arguments are built at most once per cached method.
            if (keyArr != null) {
                stepB = (stepA + 115) % 128
                val decoded = IntArray(keyArr.size)
                for (k in keyArr.indices) {
                    stepA = (stepB + 119) % 128
                    val key = keyArr[k]
                    decoded[k] = try {
                        var method = MethodCache.lookup(1848292517)
                        if (method == null) {
                            val first = 2719 - ExpandableListView.getPackedPositionChild(0L)
                            val second = (61384 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            // The nested if yields the sign of the CPU time, so third is 53, 52 or
                            // 51. For example, 1200 ms gives sign 1 and third 51.
                            val third = 52 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
                            val b1: Byte = -1
                            // With b1 = -1, b2 is 1 and b2 - 1 is 0. buildString gets b2 = 0, so
                            // its length 1 - 0 * 4 is 1.
                            val b2 = (-b1).toByte()
                            method = MethodCache.resolve(
                                first, second, third, 1983735538, false,
                                buildString(b1.toInt(), b2.toInt(), (b2 - 1).toByte()),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (th: Throwable) {
                        // Method.invoke wraps the target's exception in InvocationTargetException;
                        // rethrowing the cause surfaces the original error, or the throwable
                        // itself if there is no cause.
                        throw th.cause ?: th
                    }
                }
                keyArr = decoded
            }

            // roundKeys has the same length as codeTable, and the rounds read indices 0 to 17, so
            // the table needs at least 18 entries.
            val size = keyArr!!.size
            val roundKeys = IntArray(size)
            var source: IntArray? = codeTable
            if (source != null) {
                stepB = (stepA + 41) % 128
                val decoded = IntArray(source.size)
                for (k in source.indices) {
                    val key = source[k]
                    decoded[k] = try {
                        var method = MethodCache.lookup(1848292517)
                        if (method == null) {
                            val first = 2720 - (Process.myTid() shr 22)
                            val second = (61385 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
                            val third = (ViewConfiguration.getEdgeSlop() shr 16) + 51
                            val b1: Byte = -1
                            val b2 = (-b1).toByte()
                            method = MethodCache.resolve(
                                first, second, third, 1983735538, false,
                                buildString(b1.toInt(), b2.toInt(), (b2 - 1).toByte()),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (th: Throwable) {
                        throw th.cause ?: th
                    }
                }
                source = decoded
            }
            // Both passes start from codeTable, so source has the same size as keyArr and the copy
            // fills roundKeys exactly.
            System.arraycopy(source, 0, roundKeys, 0, size)

            // Each block of two ints goes through 16 Feistel rounds
            block.index = 0
            // No statement in this method writes block.index after the initial zero; the last
            // reflected call in each pass receives block.
            while (block.index < codes.size) {
                stepA = (stepB + 81) % 128
                val index = block.index

                // Each int is split into its high and low 16 bits. For example, 0x00410042 gives
                // chars 0x0041 and 0x0042, and the next two lines rebuild the same ints.
                chars[0] = (codes[index] shr 16).toChar()
                chars[1] = codes[index].toChar()
                chars[2] = (codes[index + 1] shr 16).toChar()
                chars[3] = codes[index + 1].toChar()

                block.left = (chars[0].code shl 16) + chars[1].code
                block.right = (chars[2].code shl 16) + chars[3].code

                // permuteKeys runs twice per block, once before the rounds and once after the
                // output step.
                DecodeState.permuteKeys(roundKeys)

                // Each round XORs the left half with the round key, mixes it, and takes the new
                // right half from the reflected call; the old right half becomes the left.
                for (j in 0 until 16) {
                    block.left = block.left xor roundKeys[j]
                    val mixed = DecodeState.roundFunction(block.left)
                    val value = try {
                        var method = MethodCache.lookup(1402604013)
                        if (method == null) {
                            val first = 2995 - KeyEvent.getModifierMetaStateMask().toByte()
                            val second = (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                            val third = TextUtils.getTrimmedLength("") + 41
                            val b1: Byte = -1
                            val b2 = (b1 + 1).toByte()
                            method = MethodCache.resolve(
                                first, second, third, 1267588026, false,
                                buildString(b1.toInt(), b2.toInt(), b2),
                                arrayOf<Class<*>>(Any::class.java, intType, Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, block, mixed, block, block) as Int
                    } catch (th: Throwable) {
                        throw th.cause ?: th
                    }
                    block.left = block.right
                    block.right = value
                }
                // This undoes the swap from the last round. If left is a and right is b, the block
                // ends as right = a xor K16 and left = b xor K17.
                val left = block.left
                block.left = block.right
                val swapped = block.left
                block.right = left
                val right = left xor roundKeys[16]
                block.right = right
                val newLeft = swapped xor roundKeys[17]
                block.left = newLeft
                // ushr avoids sign extension in the high char, and toChar keeps only the low 16
                // bits.
                chars[0] = (newLeft ushr 16).toChar()
                chars[1] = newLeft.toChar()
                chars[2] = (right ushr 16).toChar()
                chars[3] = right.toChar()

                DecodeState.permuteKeys(roundKeys)

                val position = block.index
                // Four chars are written starting at position * 2; two ints give four chars, which
                // matches the buffer size of codes.size * 2.
                output[position * 2] = chars[0]
                output[position * 2 + 1] = chars[1]
                output[position * 2 + 2] = chars[2]
                output[position * 2 + 3] = chars[3]

                try {
                    var method = MethodCache.lookup(990500625)
                    if (method == null) {
                        // Color.argb with all components zero packs to 0, so first is 436.
                        val first = Color.argb(0, 0, 0, 0) + 436
                        val second = TextUtils.indexOf("", "", 0, 0).toChar()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        method = MethodCache.resolve(
                            first, second,
                            (if (scrollFriction > 0f) 1 else if (scrollFriction == 0f) 0 else -1) + 38,
                            589169990, false, "",
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, block, block)
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
            }

            // count must not exceed output.size, or the String constructor throws
            // IndexOutOfBoundsException.
            results[0] = String(output, 0, count)
        }

        /**
         * Builds bLen = 1 - 4 * b2 bytes, so b2 = 0 gives one byte and b2 = -1 gives five. The
         * first byte is 114 - b1, or j + bLen when keys is null; each later byte adds the next
         * keys entry.
         */
        private fun buildString(b: Int, b1: Int, b2: Byte): String {
            var j = b + 4
            var value = 114 - b1
            val bLen = 1 - b2 * 4
            val source = keys
            val result = ByteArray(bLen)

            if (source == null) {
                value = j + bLen
            }
            var i = 0
            while (true) {
                val next = i + 1
                result[i] = value.toByte()
                j++
                if (next == bLen) {
                    // The hibyte constructor sets each char's high byte to 0 and its low byte to
                    // the byte value unsigned.
                    return java.lang.String(result, 0) as String
                }
                // j is incremented before this read, so the first entry read is keys[b + 5].
                value += source!![j]
                i = next
            }
        }

        /**
         * With an empty keys table, buildString can only return without indexing it when the
         * requested length is 1.
         */
        fun initConstants() {
            keys = ByteArray(0)
            keyOffset = 164
        }
    }

}
