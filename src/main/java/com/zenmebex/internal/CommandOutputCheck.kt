/*
 * Runs a shell command, splits each line of its output into a key and a value, and reports true
 * when any key is in a flagged set or carries the value mapped to it in an expected-value map. The
 * command text, the split separator, the keys and the values all come from two decoders in the
 * companion object. The decoders read static tables and round keys set by initNameTable and
 * initKeys in the first init block, so that block must run before the set and map initialisers.
 * Both decoders fetch helper methods from MethodCache by integer id and call them through
 * reflection, calling resolve only when lookup returns null.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.reflect.Method

/**
 * Implements BooleanCheck: check() returns true on the first matching line and false otherwise,
 * including when the command prints nothing.
 */
class CommandOutputCheck : BooleanCheck {

    // Runs a command and reports whether its output holds a flagged key or a key with its expected value.
    override fun check(): Boolean {
        // Only stdout is read; an exception thrown by exec itself propagates out of check().
        val inputStream = Runtime.getRuntime()
            .exec(decryptPairs("", 7 - ((Process.getThreadPriority(0) + 20) shr 6)).intern())
            .inputStream
        // use closes the reader, and with it the process stream, even when the body throws; the
        // lambda's last expression, found, becomes check()'s return value.
        return BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use { reader ->
            val lines = ArrayList<String>()
            // All lines are buffered before any matching starts, so check() blocks here until the
            // command's output ends.
            reader.forEachLine { lines.add(it) }
            // mapNotNull keeps key-value pairs only from lines that split into two or more parts
            // and whose first part is a known key; a line "k<sep>v<sep>w" with k flagged yields
            // (k, v) and drops w, and a line with no separator yields nothing.
            val matches = lines.mapNotNull { line ->
                val parts = line.split(
                    decryptIndexed(null, null, ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 127, "").intern()
                )
                // split returns a single-element list when the separator is absent, so size > 1
                // means the separator occurred at least once.
                if (parts.size > 1) {
                    checkState = (checkSeed + 59) % 128
                    val key = parts[0]
                    val value = parts[1]
                    // A pair is kept if its key is flagged or present in the map; the value is not
                    // compared until the scan below, and then only after trimming.
                    if (flaggedKeys.contains(key) || expectedValues.keys.contains(key)) key to value else null
                } else {
                    null
                }
            }
            val step = checkSeed + 123
            checkState = step % 128
            if (step % 2 != 0) {
                matches.isEmpty()
                throw NullPointerException()
            }
            // Scans the kept pairs in output order and stops at the first hit: a flagged key
            // matches whatever its value, while a mapped key matches only when its trimmed value
            // equals the mapped value exactly, so " 1 " equals a mapped "1" but "1x" does not.
            var found = false
            if (!matches.isEmpty()) {
                for ((key, value) in matches) {
                    // expectedValues[key] is null for a key that is only flagged, and null never
                    // equals a trimmed String, so the flaggedKeys test alone decides those keys.
                    if (flaggedKeys.contains(key) || expectedValues[key] == value.trim()) {
                        checkState = (checkSeed + 17) % 128
                        found = true
                        break
                    }
                }
            }
            found
        }
    }

    /**
     * Holds the decoding state shared by every instance; Kotlin runs these property initialisers
     * and init blocks in text order when the class is first loaded.
     */
    companion object {
        /**
         * Byte table that decodeName reads; initNameTable sets it.
         */
        private var nameTable: ByteArray? = null
        private var nameTableSeed: Int = 0
        /**
         * The four round keys read by decryptPairs: A and C mix the left and right halves, and B
         * and D are passed to the reflective round helper.
         */
        private var roundKeyD: Char = '\u0000'
        /**
         * Passed through a reflective helper, whose result is the amount subtracted from each
         * looked-up char.
         */
        private var tableShift: Int = 0
        /**
         * Enables the char-input branch of decryptIndexed.
         */
        private var useCharInput: Boolean = false
        private var roundKeyC: Char = '\u0000'
        /**
         * Char table that decryptIndexed maps through a helper before indexing it.
         */
        private var charTable: CharArray? = null
        private var roundKeyB: Char = '\u0000'
        /**
         * Enables the byte-input branch, which is tested first and therefore wins when both flags
         * are true.
         */
        private var useByteInput: Boolean = false
        private var roundKeyA: Char = '\u0000'
        /**
         * Counters that the decoders read and rewrite; some branches in decryptIndexed depend on
         * their parity.
         */
        private var branchSeed: Int = 0
        private var branchState: Int = 1
        private var initSeed: Int = 0
        private var initState: Int = 1
        /**
         * check() rewrites checkState, while the branch after its scan tests checkSeed's parity.
         */
        private var checkState: Int = 0
        private var checkSeed: Int = 1

        /**
         * Must stay above flaggedKeys and expectedValues, because those initialisers call the
         * decoders, which read the tables and keys that this block sets.
         */
        init {
            initNameTable()
            initKeys()
        }

        /**
         * The keys whose presence alone counts as a hit; a set drops any duplicate decoded key.
         */
        private val flaggedKeys: Set<String> = setOf(
            decryptIndexed(null, null, 127 - KeyEvent.getDeadChar(0, 0), "").intern(),
            decryptIndexed(null, null, SystemClock.currentThreadTimeMillis().compareTo(-1L) + 126, "").intern()
        )

        /**
         * Maps each key to the one value that counts as a hit. The length and offset arguments are
         * fixed expressions, e.g. 2 - TextUtils.indexOf("", '0') is 2 - (-1) = 3 because indexOf
         * finds nothing in an empty string, and -16777215 - Color.rgb(0, 0, 0) is -16777215 -
         * (-16777216) = 1. If two entries share a key, HashMap keeps the later value.
         */
        private val expectedValues: HashMap<String, String> = hashMapOf(
            decryptPairs("", (ViewConfiguration.getDoubleTapTimeout() shr 16) + 15).intern() to
                decryptPairs("", 2 - TextUtils.indexOf("", '0')).intern(),
            decryptPairs("", 11 - View.combineMeasuredStates(0, 0)).intern() to
                decryptPairs("", 3 - TextUtils.getOffsetAfter("", 0)).intern(),
            decryptIndexed(null, null, 126 - TextUtils.indexOf("", '0'), "").intern() to
                decryptPairs("", (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 10).intern(),
            decryptIndexed(null, null, 127 - TextUtils.getOffsetBefore("", 0), "").intern() to
                decryptIndexed(null, null, TextUtils.getCapsMode("", 0, 0) + 127, "").intern(),
            decryptIndexed(
                null, null,
                CdmaCellLocation.convertQuartSecToDecDegrees(0).let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 } + 127,
                ""
            ).intern() to
                decryptIndexed(
                    null, null,
                    CdmaCellLocation.convertQuartSecToDecDegrees(0).let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 } + 127,
                    ""
                ).intern(),
            decryptPairs("", TextUtils.getCapsMode("", 0, 0) + 15).intern() to
                decryptIndexed(null, null, 127 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L), "").intern(),
            decryptPairs(
                "",
                14 - CdmaCellLocation.convertQuartSecToDecDegrees(0).let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 }
            ).intern() to
                decryptPairs("", -16777215 - Color.rgb(0, 0, 0)).intern()
        )

        /**
         * Runs after both collections are built, because init blocks and initialisers execute in
         * text order; it only updates a counter.
         */
        init {
            initState = (initSeed + 83) % 128
        }

        // Decodes a string from pairs of chars, each pair run through 16 reflective rounds.
        private fun decryptPairs(input: String?, length: Int): String {
            // input must be non-null, since the !! below throws otherwise.
            var source: CharArray? = null
            if (input != null) {
                source = input.toCharArray()
                branchState = (branchSeed + 93) % 128
            }
            val chars = source!!
            // The loop never advances cursor.position itself, so moving to the next pair depends
            // on the helper that receives the cursor at the end of each pass.
            val cursor = DecodeState()
            val result = CharArray(chars.size)
            cursor.position = 0
            val pair = CharArray(2)
            branchState = (branchSeed + 83) % 128
            val intType = Int::class.javaPrimitiveType!!
            // Each pass reads the chars at position and position + 1, so an odd-length source
            // throws on its last pass.
            while (cursor.position < chars.size) {
                val start = cursor.position
                pair[0] = chars[start]
                pair[1] = chars[start + 1]
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds (58224,
                // 17721, -22782, ...); the last value used is 58224 - 15 * 40503 = -549321, well
                // within Int range.
                var sum = 58224
                for (round in 0 until 16) {
                    branchSeed = (branchState + 59) % 128
                    val right = pair[1]
                    val left = pair[0]
                    // Each round mixes one half into the other: the left char, offset by sum and
                    // combined with its own shift and a key term, feeds the new right half, and
                    // then the new right half feeds the new left half the same way with the other
                    // pair of keys. XORing the key with the 64-bit constant, truncating to Int and
                    // masking with 0xFFFF keeps only the low 16 bits.
                    val mixedLeft = (left.code + sum) xor
                        ((left.code shl 4) + ((roundKeyA.code.toLong() xor 0x76b1e987dd1e8951L).toInt() and 0xFFFF))
                    val shiftedLeft = left.code ushr 5
                    val newRight = try {
                        val args = arrayOf<Any?>(right.code, mixedLeft, shiftedLeft, roundKeyB.code)
                        // The same id, -1476571571, is used for both halves of a round.
                        var method: Any? = MethodCache.lookup(-1476571571)
                        if (method == null) {
                            method = MethodCache.resolve(
                                (Process.myTid() shr 22) + 811,
                                (ExpandableListView.getPackedPositionChild(0L) + 13866).toChar(),
                                KeyEvent.normalizeMetaState(0) + 41,
                                -1075143654,
                                false,
                                decodeName(0, 0xb, 0),
                                arrayOf<Class<*>>(intType, intType, intType, intType)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps the callee's exception in InvocationTargetException;
                        // rethrowing its cause passes on the helper's own exception, or the
                        // original exception when there is no cause.
                        throw e.cause ?: e
                    }
                    // The right half is replaced before the left half is mixed, so the second step
                    // uses this round's new right half.
                    pair[1] = newRight
                    val currentLeft = pair[0]
                    val mixedRight = (newRight.code + sum) xor
                        ((newRight.code shl 4) + ((roundKeyC.code.toLong() xor 0x76b1e987dd1e8951L).toInt() and 0xFFFF))
                    val shiftedRight = newRight.code ushr 5
                    val newLeft = try {
                        val args = arrayOf<Any?>(currentLeft.code, mixedRight, shiftedRight, roundKeyD.code)
                        var method: Any? = MethodCache.lookup(-1476571571)
                        if (method == null) {
                            method = MethodCache.resolve(
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 811,
                                ((KeyEvent.getMaxKeyCode() shr 16) + 13865).toChar(),
                                41 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                -1075143654,
                                false,
                                decodeName(0, 0xb, 0),
                                arrayOf<Class<*>>(intType, intType, intType, intType)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = newLeft
                    sum -= 40503
                }
                // After 16 rounds the pair is written back at the same offset it was read from.
                val position = cursor.position
                result[position] = pair[0]
                result[position + 1] = pair[1]
                // This helper receives the cursor as both arguments; it is the only code in the
                // loop that could move position to the next pair.
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    var method: Any? = MethodCache.lookup(425828588)
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        method = MethodCache.resolve(
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 3880,
                            ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                            43 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                            24539835,
                            false,
                            decodeName(0, 3, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept, so a length larger than the source throws, and
            // a smaller length drops the trailing chars.
            return String(result, 0, length)
        }

        // Decodes a string by looking up a shifted char table with bytes, chars or ints as indices.
        private fun decryptIndexed(indices: IntArray?, input: String?, offset: Int, encoded: String?): String {
            val bytes = encoded?.toByteArray(charset(""))
            var source: CharArray? = null
            if (input != null) {
                val step = branchSeed + 19
                branchState = step % 128
                if (step % 2 == 0) {
                    input.toCharArray()
                    throw NullPointerException()
                }
                source = input.toCharArray()
            }
            val chars = source
            val cursor = DecodeState()
            // When charTable is set, each of its chars is passed through a reflective helper, and
            // the resulting copy is used as the table for this call only; charTable itself is left
            // unchanged.
            var table = charTable
            val intType = Int::class.javaPrimitiveType!!
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                for (i in 0 until size) {
                    val c = table[i]
                    decoded[i] = try {
                        val args = arrayOf<Any?>(c.code)
                        var method: Any? = MethodCache.lookup(-846999388)
                        if (method == null) {
                            method = MethodCache.resolve(
                                Color.green(0) + 2771,
                                (3611 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                58 - KeyEvent.keyCodeFromString(""),
                                -711720205,
                                false,
                                decodeName(0, 0, 0),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                branchState = (branchSeed + 9) % 128
                table = decoded
            }
            val lookup = table
            // The subtracted shift is the helper's result for tableShift, not tableShift itself.
            val shift = try {
                val args = arrayOf<Any?>(tableShift)
                var method: Any? = MethodCache.lookup(-27569825)
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    method = MethodCache.resolve(
                        3581 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                        (35167 - Color.alpha(0)).toChar(),
                        Color.red(0) + 36,
                        -431193336,
                        false,
                        decodeName(0, 2, 0),
                        arrayOf<Class<*>>(intType)
                    )
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Three input modes are tried in order, each returning when finished: bytes of
            // encoded, then chars of input, then indices. With both flags true, only the byte
            // branch runs.
            if (useByteInput) {
                val step = branchState + 125
                branchSeed = step % 128
                val out: CharArray
                if (step % 2 != 0) {
                    cursor.length = bytes!!.size
                    out = CharArray(cursor.length)
                    cursor.index = 1
                } else {
                    cursor.length = bytes!!.size
                    out = CharArray(cursor.length)
                    cursor.index = 0
                }
                while (true) {
                    val index = cursor.index
                    var last = cursor.length
                    if (index >= last) {
                        return String(out)
                    }
                    branchState = (branchSeed + 25) % 128
                    last--
                    out[index] = (lookup!![bytes[last - index] + offset].code - shift).toChar()
                    // The loop never increments cursor.index itself; moving to the next char
                    // depends on this helper receiving the cursor.
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        var method: Any? = MethodCache.lookup(-679834271)
                        if (method == null) {
                            method = MethodCache.resolve(
                                2383 - (ViewConfiguration.getTouchSlop() shr 8),
                                ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 49445).toChar(),
                                41 - TextUtils.getOffsetBefore("", 0),
                                -814915786,
                                false,
                                decodeName(0, 0x36, 0),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            if (useCharInput) {
                cursor.length = chars!!.size
                val out = CharArray(cursor.length)
                cursor.index = 0
                branchSeed = (branchState + 19) % 128
                while (true) {
                    val index = cursor.index
                    var last = cursor.length
                    if (index >= last) {
                        return String(out)
                    }
                    last--
                    out[index] = (lookup!![chars[last - index].code - offset].code - shift).toChar()
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        var method: Any? = MethodCache.lookup(-679834271)
                        if (method == null) {
                            method = MethodCache.resolve(
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2383,
                                (TextUtils.indexOf("", "", 0) + 49445).toChar(),
                                ImageFormat.getBitsPerPixel(0) + 42,
                                -814915786,
                                false,
                                decodeName(0, 0x36, 0),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Like the other branches, the int-array branch reverses the input order, but it
            // advances its own cursor inline instead of through a helper; indices must be
            // non-null.
            cursor.length = indices!!.size
            val out = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                var index = cursor.index
                var last = cursor.length
                if (index >= last) {
                    break
                }
                last--
                out[index] = (lookup!![indices[last - index] - offset].code - shift).toChar()
                index++
                cursor.index = index
                branchState = (branchSeed + 119) % 128
            }
            return String(out)
        }

        @JvmStatic
        fun initKeys() {
            roundKeyC = '\u7580'
            roundKeyD = '\ueaf3'
            roundKeyA = '\u209f'
            roundKeyB = '\u786e'
            // An empty table is non-null, so decryptIndexed still runs its table-mapping loop,
            // over zero chars.
            charTable = charArrayOf()
            tableShift = 1512724367
            useCharInput = true
            useByteInput = true
        }

        // Builds a method name from the name table.
        private fun decodeName(first: Int, second: Int, third: Byte): String {
            // value starts at 119 - second, and each later byte adds the next table entry. With
            // first = 0 the array holds one byte and the loop returns on its first pass, so the
            // table is never indexed and the result is the single byte 119 - second, or 123 -
            // second when nameTable is null and third is 0.
            var value = 119 - second
            var position = 4 - third * 2
            val table = nameTable
            val doubled = first * 2
            val out = ByteArray(1 - doubled)
            val end = 0 - doubled
            var index: Int
            if (table == null) {
                value += position
                position++
                index = 0
            } else {
                index = 0
            }
            while (true) {
                out[index] = value.toByte()
                // end is the last index, 0 - 2 * first; a positive first gives a negative array
                // size, so only first <= 0 is usable.
                if (index == end) {
                    // Each byte becomes the char with high byte 0.
                    return String(out, Charsets.ISO_8859_1)
                }
                index++
                value += table!![position]
                position++
            }
        }

        @JvmStatic
        fun initNameTable() {
            nameTable = byteArrayOf()
            nameTableSeed = 64
        }
    }
}
