/*
 * Logs a message to journal when an OkHttp call fails with SSLPeerUnverifiedException, building
 * that message at run time rather than keeping it as a literal. callFailed asks decryptInto for
 * the text. decryptInto first runs each keyTable entry through a helper method fetched from
 * MethodCache, then passes pairs of ints from its input through a 16-round loop of xor with key
 * entries, roundFunction and further reflective helpers, writing four chars per block. adapter
 * turns slices of the encoded byte table into the names MethodCache.resolve needs. All of this
 * state lives in the companion, whose init must finish before decryptInto reads data or keyTable,
 * and each call overwrites the cursor and index counters.
 */
package com.zenmebex.internal

import okhttp3.Call
import okhttp3.EventListener

import android.graphics.Color
import android.graphics.PointF
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.io.IOException
import java.lang.reflect.Method

import javax.net.ssl.SSLPeerUnverifiedException

/**
 * Only callFailed is overridden, so every other EventListener callback keeps the base class's
 * no-op behaviour, and journal is the only place the message goes.
 */
class FailureListener(private val journal: HashHelper) : EventListener() {
    override fun callFailed(call: Call, e: IOException) {
        // Both counter updates are taken mod 128, so mediaSetIndex stays in 0..127; with toggle at
        // its initial 1 this gives 100, and the SSL branch then gives 22.
        mediaSetIndex = (toggle + 99) % 128
        // Only peer-verification failures are logged; any other IOException returns without
        // touching the journal.
        if (e is SSLPeerUnverifiedException) {
            mediaSetIndex = (toggle + 21) % 128
            // decryptInto returns its text through this one-slot array and sets out[0] as its last
            // step, so the cast below relies on that call finishing without throwing.
            val out = arrayOfNulls<Any>(1)
            decryptInto(intArrayOf(), 38 - TextUtils.getTrimmedLength(""), out)
            // intern() passes the journal the canonical String instance, so equal messages logged
            // again share one object.
            journal.logError((out[0] as String).intern())
        }
    }

    /**
     * Everything here is shared by all FailureListener instances, and callFailed and decryptInto
     * write to it without holding any lock.
     */
    companion object {
        /**
         * Read by adapter and decryptInto; it is null only until initEncodedBytes runs in init.
         */
        private var data: ByteArray? = null
        private var encodedSeed: Int = 0
        /**
         * cursorA and cursorB are rewritten throughout decryptInto, each new value taken mod 128,
         * and the parity of their sums picks between branches.
         */
        private var cursorA: Int
        private var cursorB: Int
        private var mediaSetIndex: Int
        private var toggle: Int
        /**
         * Each entry becomes one per-round key in decryptInto, so the table needs at least 18
         * entries for expandRef[16] and expandRef[17] to be indexable.
         */
        private var keyTable: IntArray?

        init {
            // Runs first so that data and encodedSeed are set before anything in the companion can
            // read them.
            initEncodedBytes()
            cursorA = 0
            cursorB = 1
            mediaSetIndex = 0
            toggle = 1
            keyTable = intArrayOf()
        }

        @JvmStatic
        fun initEncodedBytes() {
            data = byteArrayOf()
            encodedSeed = 153
        }

        // Builds a name from the encoded byte table: each next byte is the previous one minus the table entry.
        private fun adapter(first: Short, start: Short, count: Short): String {
            // Each count unit gives three bytes, and the buffer holds one more than that: count 2
            // gives len 6, a 7-byte array, with positions 0 through 6 written.
            val len = count * 3
            // first is shifted by 113 to give the first byte, and start is shifted by 4 to give
            // the read offset into data.
            var current = first + 113
            val source = data
            var offset = start + 4
            val bytes = ByteArray(len + 1)
            var position: Int
            if (source == null) {
                position = 0
                current = offset + -len
            } else {
                position = 0
            }
            // The current byte is stored before position is checked, so the last byte lands when
            // position equals len; offset advances on each pass so the next subtraction reads the
            // following table entry.
            while (true) {
                bytes[position] = current.toByte()
                offset++
                if (position == len) {
                    // This String constructor sets each char's high byte to 0, so each byte
                    // becomes the char with its unsigned value 0..255.
                    return java.lang.String(bytes, 0).toString()
                }
                position++
                current += -source!![offset]
            }
        }

        // Decodes the packed chars in [ref] with the key table through reflectively resolved helpers
        // and stores the first [length] chars in out[0].
        @JvmStatic
        private fun decryptInto(ref: IntArray, length: Int, out: Array<Any?>) {
            // tea carries the two 32-bit halves and the block index between the rounds and the
            // reflective helpers, which receive it as an argument.
            val tea = DecodeState()
            val input = CharArray(4)
            // Each int of ref holds two 16-bit chars, so output has room for twice as many chars
            // as ref has ints.
            val output = CharArray(ref.size * 2)
            var refArray = keyTable
            val classIntType = Integer.TYPE
            if (refArray != null) {
                val localRef = refArray.size
                val cur = IntArray(localRef)
                // With the initial cursorB of 1, this sets cursorA to (1 + 91) % 128 = 92.
                cursorA = (cursorB + 91) % 128
                for (i in 0 until localRef) {
                    val element = refArray[i]
                    cur[i] = try {
                        // The cache is tried first; only on a miss is the method resolved, from
                        // values computed on the spot, a name built by adapter and a single int
                        // parameter.
                        var method = MethodCache.lookup(1848292517)
                        if (method == null) {
                            val id = 2720 - Color.alpha(0)
                            val kind = (61384 - android.os.Process.getGidForName("")).toChar()
                            val size = 51 - TextUtils.getOffsetAfter("", 0)
                            val b = data!![2]
                            val b1 = (-b).toByte()
                            method = MethodCache.resolve(
                                id, kind, size, 1983735538, false,
                                adapter((b - 1).toByte().toShort(), b1.toShort(), (b1 + 1).toByte().toShort()),
                                arrayOf<Class<*>>(classIntType)
                            )
                        }
                        (method as Method).invoke(null, element) as Int
                    } catch (e: Throwable) {
                        // Reflective invoke wraps exceptions thrown by the helper; rethrowing the
                        // cause surfaces the helper's own exception, falling back to e when there
                        // is no cause.
                        throw e.cause ?: e
                    }
                }
                refArray = cur
            }
            // expandRef takes its size from the first transformed table, while its contents come
            // from the second pass below.
            val size = refArray!!.size
            val expandRef = IntArray(size)
            // The second pass starts again from keyTable, not from the first pass's result, and
            // maps entries through the same cached helper.
            var schedule = keyTable
            if (schedule != null) {
                val step = cursorA + 9
                cursorB = step % 128
                val scheduleSize: Int
                val expanded: IntArray
                if (step % 2 == 0) {
                    scheduleSize = schedule.size
                    expanded = IntArray(scheduleSize)
                } else {
                    scheduleSize = schedule.size
                    expanded = IntArray(scheduleSize)
                }
                var j = 0
                while (j < scheduleSize) {
                    val flip = cursorA + 109
                    cursorB = flip % 128
                    if (flip % 2 == 0) {
                        val element = schedule[j]
                        expanded[j] = try {
                            var method = MethodCache.lookup(1848292517)
                            if (method == null) {
                                val id = 2720 - (ViewConfiguration.getPressedStateDuration() shr 16)
                                val kind = (61384 - TextUtils.indexOf("", '0', 0)).toChar()
                                val nameSize = 51 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                                val b = data!![2]
                                val b1 = (-b).toByte()
                                method = MethodCache.resolve(
                                    id, kind, nameSize, 1983735538, false,
                                    adapter((b - 1).toByte().toShort(), b1.toShort(), (b1 + 1).toByte().toShort()),
                                    arrayOf<Class<*>>(classIntType)
                                )
                            }
                            (method as Method).invoke(null, element) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val element = schedule[j]
                        expanded[j] = try {
                            var method = MethodCache.lookup(1848292517)
                            if (method == null) {
                                val id = TextUtils.lastIndexOf("", '0', 0) + 2721
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val kind = (61385 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)).toChar()
                                val nameSize = TextUtils.getTrimmedLength("") + 51
                                val b = data!![2]
                                val b1 = (-b).toByte()
                                method = MethodCache.resolve(
                                    id, kind, nameSize, 1983735538, false,
                                    adapter((b - 1).toByte().toShort(), b1.toShort(), (b1 + 1).toByte().toShort()),
                                    arrayOf<Class<*>>(classIntType)
                                )
                            }
                            (method as Method).invoke(null, element) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        j++
                    }
                }
                schedule = expanded
            }
            // Copies size entries, which equals keyTable.size because both passes map entries one
            // to one.
            System.arraycopy(schedule, 0, expandRef, 0, size)
            tea.index = 0
            // Each pass reads ref[index] and ref[index + 1], so ref is consumed as pairs of ints,
            // each pair split into four chars.
            while (tea.index < ref.size) {
                var index = tea.index
                val packed = ref[index]
                val c1 = (packed shr 16).toChar()
                input[0] = c1
                val c2 = packed.toChar()
                input[1] = c2
                val c3 = (ref[index + 1] shr 16).toChar()
                input[2] = c3
                index++
                val c4 = ref[index].toChar()
                input[3] = c4
                // Rebuilding the halves from the chars gives back the original ints: c1 and c2
                // reproduce ref[index], and c3 and c4 reproduce ref[index + 1].
                tea.left = (c1.code shl 16) + c2.code
                tea.right = (c3.code shl 16) + c4.code
                // permuteKeys runs on expandRef before the rounds and again after them, so the key
                // order each block sees depends on that helper.
                DecodeState.permuteKeys(expandRef)
                var round = 0
                // Each round xors left with a key entry, feeds it to roundFunction, combines the
                // result reflectively, then shifts right into left and the combined value into
                // right; the plain branch steps through entries 0..15.
                while (round < 16) {
                    val flip = cursorA + 121
                    cursorB = flip % 128
                    if (flip % 2 == 0) {
                        tea.left = tea.left xor expandRef[round]
                        val mediaSet = DecodeState.roundFunction(tea.left)
                        val value = try {
                            // Uses the same cache-then-resolve pattern as the key passes, but the
                            // resolved helper takes tea, the roundFunction result and tea twice
                            // more.
                            var method = MethodCache.lookup(1402604013)
                            if (method == null) {
                                val id = ExpandableListView.getPackedPositionChild(0L) + 2997
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val kind = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val nameSize = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 41
                                val b = data!![2]
                                val b1 = (-b).toByte()
                                method = MethodCache.resolve(
                                    id, kind, nameSize, 1267588026, false,
                                    adapter(b.toShort(), b1.toShort(), (b1 + 1).toByte().toShort()),
                                    arrayOf<Class<*>>(Any::class.java, classIntType, Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, tea, mediaSet, tea, tea) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        tea.left = tea.right
                        tea.right = value
                        round += 64
                        continue
                    }
                    tea.left = tea.left xor expandRef[round]
                    val mediaSet = DecodeState.roundFunction(tea.left)
                    val value = try {
                        var method = MethodCache.lookup(1402604013)
                        if (method == null) {
                            val id = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2996
                            val complex = TypedValue.complexToFloat(0)
                            val kind = (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1).toChar()
                            val nameSize = TextUtils.lastIndexOf("", '0', 0, 0) + 42
                            val b = data!![2]
                            val b1 = (-b).toByte()
                            method = MethodCache.resolve(
                                id, kind, nameSize, 1267588026, false,
                                adapter(b.toShort(), b1.toShort(), (b1 + 1).toByte().toShort()),
                                arrayOf<Class<*>>(Any::class.java, classIntType, Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, tea, mediaSet, tea, tea) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    tea.left = tea.right
                    tea.right = value
                    round++
                }
                // After the last round the halves are swapped back and then xored with entries 16
                // and 17, which the plain-branch rounds never use.
                val previousLeft = tea.left
                val swappedLeft = tea.right
                tea.left = swappedLeft
                tea.right = previousLeft
                val finalRight = previousLeft xor expandRef[16]
                tea.right = finalRight
                val finalLeft = swappedLeft xor expandRef[17]
                tea.left = finalLeft
                // ushr splits each 32-bit half into its high and low 16 bits, so the block becomes
                // four chars in the order left-high, left-low, right-high, right-low.
                input[0] = (finalLeft ushr 16).toChar()
                input[1] = finalLeft.toChar()
                input[2] = (finalRight ushr 16).toChar()
                input[3] = finalRight.toChar()
                DecodeState.permuteKeys(expandRef)
                // The block is written from position tea.index * 2, matching the two chars that
                // each int of ref yields.
                val position = tea.index
                output[position * 2] = input[0]
                output[position * 2 + 1] = input[1]
                output[position * 2 + 2] = input[2]
                output[position * 2 + 3] = input[3]
                try {
                    // A further helper, resolved with an empty name and two Object parameters,
                    // receives tea twice after each block is written.
                    var method = MethodCache.lookup(990500625)
                    if (method == null) {
                        method = MethodCache.resolve(
                            435 - TextUtils.lastIndexOf("", '0', 0, 0),
                            TextUtils.getOffsetBefore("", 0).toChar(),
                            -16777177 - Color.rgb(0, 0, 0),
                            589169990, false, "",
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, tea, tea)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept; length must not exceed output.size, which is
            // twice ref.size, or the String constructor throws.
            out[0] = String(output, 0, length)
        }
    }
}
