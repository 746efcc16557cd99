/*
 * Formats a byte as text by passing it to String.format with a pattern that decipher produces. The
 * companion's init fills the name table, counters and key fields before it creates the shared
 * instance, so decipher and cipherMethodName find them set on first use. decipher rebuilds each
 * output char by driving a DecodeState cursor through four methods taken from MethodCache.
 * Alongside these calls, several counters are stepped modulo 128.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.Locale
import kotlin.jvm.internal.Lambda

internal class ByteFormatter : Lambda<Any?>(1), Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        // Every counter update takes a sum modulo 128, so the counters stay in 0..127. From the
        // initial formatCounterNext of 1, this sets formatCounter to 74.
        formatCounter = (formatCounterNext + 73) % 128
        // A non-Number argument fails the cast with ClassCastException. A Number outside the byte
        // range keeps only its low eight bits, so 300 is formatted as 44.
        val formatted = this.formatByte((p1 as Number).toByte())
        formatCounterNext = (formatCounter + 37) % 128
        return formatted
    }

    private fun formatByte(p1: Byte): CharSequence {
        formatCounterNext = (formatCounter + 19) % 128
        // Color.rgb(0, 0, 0) is opaque black, -16777216, so the mask char has code 54468.
        val mask = (-16722748 - Color.rgb(0, 0, 0)).toChar()
        // getMaxKeyCode is far below 65536, so shifting it right by 16 gives 0 and leaves the
        // table char at index 2 unchanged.
        val shift = KeyEvent.getMaxKeyCode() shr 16
        val out = arrayOfNulls<Any>(1)
        decipher("", "", mask, "\u0000\u0000\u0000\u0000", shift, out)
        val pattern = (out[0] as String).intern()
        // Locale.ROOT keeps the text independent of device locale digits. Any conversion in the
        // pattern must accept a Byte, otherwise String.format throws
        // IllegalFormatConversionException.
        val charSequence = String.format(Locale.ROOT, pattern, p1)
        formatCounterNext = (formatCounter + 67) % 128
        return charSequence
    }

    companion object {
        /**
         * cipherMethodName reads this table. Every call site subtracts 3 from the seed before
         * passing it, and initCipherNames sets both.
         */
        private var cipherNameBytes: ByteArray? = null
        private var cipherNameSeed = 0
        /**
         * Only decipher reads these three, and it xors each with the same 64-bit constant first;
         * initKeys sets them.
         */
        private var cipherKey = 0L
        private var cipherSalt = 0
        private var cipherChar = '\u0000'
        /**
         * Step counter pairs for decipher, the companion init, and invoke with formatByte. Each
         * pair advances by adding a constant modulo 128.
         */
        private var cipherCounter = 0
        private var cipherCounterNext = 0
        private var setupCounter = 0
        private var setupCounterNext = 0
        private var formatCounter = 0
        private var formatCounterNext = 0

        @JvmField
        val instance: ByteFormatter

        /**
         * Order matters: table and seed first, then counters and keys, and the shared instance
         * last. The instance is therefore published only after every field is set.
         */
        init {
            cipherNameSeed = 0
            initCipherNames()
            cipherCounter = 0
            cipherCounterNext = 1
            setupCounter = 0
            setupCounterNext = 1
            formatCounter = 0
            formatCounterNext = 1
            initKeys()
            instance = ByteFormatter()
            val i = setupCounter + 83
            setupCounterNext = i % 128
            // setupCounter was just set to 0, so i is 83, which is odd, and this branch never runs
            // during init.
            if (i % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Deciphers an obfuscated string through reflectively resolved routines and stores it in out[0].
         */
        private fun decipher(source: String, keyText: String, mask: Char, tableText: String, shift: Int, out: Array<Any?>) {
            // Precondition: tableText needs at least three chars and keyText at least four,
            // because keys[0], tableCopy[2] and keys[index % 4] are read.
            val table = tableText.toCharArray()
            val keyChars = keyText.toCharArray()
            val sourceChars = source.toCharArray()
            cipherCounter = (cipherCounterNext + 13) % 128
            val cursor = DecodeState()
            val keyLength = keyChars.size
            val keys = CharArray(keyLength)
            val tableLength = table.size
            val tableCopy = CharArray(tableLength)
            System.arraycopy(keyChars, 0, keys, 0, keyLength)
            System.arraycopy(table, 0, tableCopy, 0, tableLength)
            // Only the first key char is masked, and only the third table char is shifted, once
            // before the loop.
            keys[0] = (keys[0].code xor mask.code).toChar()
            tableCopy[2] = (tableCopy[2].code + shift).toChar()
            val length = sourceChars.size
            val decoded = CharArray(length)
            cursor.index = 0
            try {
                while (cursor.index < length) {
                    // Each method is looked up by id first. resolve runs only on a cache miss,
                    // with arguments built from platform calls and cipherNameSeed.
                    var readIndex = MethodCache.lookup(557946287)
                    if (readIndex == null) {
                        val offset = 3772 - TextUtils.lastIndexOf("", '0', 0, 0)
                        val cpuTime = android.os.Process.getElapsedCpuTime()
                        // The sign of the CPU time minus 1 becomes the char: a positive time gives
                        // code 0, zero gives 0xFFFF and a negative time gives 0xFFFE.
                        val marker = ((if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) - 1).toChar()
                        val count = 57 - KeyEvent.normalizeMetaState(0)
                        val b = (cipherNameSeed - 3).toByte()
                        readIndex = MethodCache.resolve(offset, marker, count, 961955832, false,
                            cipherMethodName(b, b.toShort(), b.toInt()), arrayOf<Class<*>>(Any::class.java))
                    }
                    // tableIndex and swapIndex come from the cursor and then index tableCopy and
                    // keys, so they must fall inside those arrays.
                    val tableIndex = (readIndex as Method).invoke(null, cursor) as Int
                    var readSwap = MethodCache.lookup(-491044003)
                    if (readSwap == null) {
                        val offset = 1154 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        val marker = (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                        val count = 38 - TextUtils.getCapsMode("", 0, 0)
                        val b = (cipherNameSeed - 3).toByte()
                        val b1 = (b + 1).toByte()
                        readSwap = MethodCache.resolve(offset, marker, count, -89353974, false,
                            cipherMethodName(b, b1.toShort(), (b1 - 1).toByte().toInt()), arrayOf<Class<*>>(Any::class.java))
                    }
                    val swapIndex = (readSwap as Method).invoke(null, cursor) as Int
                    // The key position cycles over the first four keys; at index 6 it reads
                    // keys[2].
                    val keyValue = keys[cursor.index % 4].code * 32718
                    val tableChar = tableCopy[tableIndex]
                    var mix = MethodCache.lookup(1798227334)
                    if (mix == null) {
                        val offset = 960 - TextUtils.indexOf("", "", 0, 0)
                        val marker = ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 31112).toChar()
                        val count = 41 - TextUtils.indexOf("", '0', 0, 0)
                        val seed = cipherNameSeed
                        val b = (seed - 3).toByte()
                        mix = MethodCache.resolve(offset, marker, count, 1933121489, false,
                            cipherMethodName(b, (b.toInt() or 6).toByte().toShort(), (seed - 3).toByte().toInt()),
                            arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java))
                    }
                    (mix as Method).invoke(null, cursor, keyValue, tableChar.code)
                    val swapKey = keys[swapIndex].code * 32718
                    // Reads tableCopy at tableIndex and writes the swap result at swapIndex, so
                    // one table slot is replaced for each char.
                    val swapChar = tableCopy[tableIndex]
                    var swap = MethodCache.lookup(140119719)
                    if (swap == null) {
                        val realtime = SystemClock.elapsedRealtimeNanos()
                        // The sign of elapsedRealtimeNanos plus 810, so 811 whenever the clock
                        // reads positive.
                        val offset = (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) + 810
                        val uptime = SystemClock.uptimeMillis()
                        val marker = (13866 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)).toChar()
                        val count = ExpandableListView.getPackedPositionChild(0L) + 42
                        val b = (cipherNameSeed - 3).toByte()
                        val b1 = (b + 2).toByte()
                        swap = MethodCache.resolve(offset, marker, count, 273538288, false,
                            cipherMethodName(b, b1.toShort(), (b1 - 2).toByte().toInt()),
                            arrayOf<Class<*>>(Int::class.java, Int::class.java))
                    }
                    tableCopy[swapIndex] = (swap as Method).invoke(null, swapKey, swapChar.code) as Char
                    val current = cursor.current
                    // The cursor's current char replaces the key at swapIndex, and later
                    // iterations read it through index % 4 or swapIndex.
                    keys[swapIndex] = current
                    val position = cursor.index
                    // Each output char is the cursor char xor the source char, xored further with
                    // the three key fields, each first xored with the same constant. toChar keeps
                    // only the low 16 bits.
                    decoded[position] = ((current.code xor sourceChars[position].code).toLong() xor
                            (cipherKey xor 0x451176e3fb276e15L) xor
                            (cipherSalt.toLong() xor 0x451176e3fb276e15L).toInt().toLong() xor
                            (cipherChar.code.toLong() xor 0x451176e3fb276e15L).toInt().toChar().code.toLong()).toInt().toChar()
                    // Advancing the cursor here ends the loop after the last source char; an empty
                    // source skips the loop and yields an empty string.
                    cursor.index = position + 1
                }
            } catch (e: Throwable) {
                // Method.invoke wraps a failure in InvocationTargetException. Rethrowing its cause
                // surfaces the underlying exception, or the throwable itself when it has no cause.
                throw e.cause ?: e
            }
            val text = String(decoded)
            // cipherCounterNext starts at 1 and only ever receives odd values, so cipherCounter is
            // always even and i always odd, and nothing is thrown. On the first call cipherCounter
            // is 14 and i is 119.
            val i = cipherCounter + 105
            cipherCounterNext = i % 128
            if (i % 2 == 0) {
                throw NullPointerException()
            }
            out[0] = text
        }

        @JvmStatic
        fun initKeys() {
            // decipher reads these fields directly, so this must run before it does; the companion
            // init calls it before creating the instance.
            cipherKey = 4976889784764427797L
            cipherSalt = -81301995
            cipherChar = '\u0b46'
        }

        private fun cipherMethodName(seed: Byte, offset: Short, count: Int): String {
            // The output holds 1 - 2*seed bytes, and the loop stops when k reaches -2*seed, so
            // seed must be zero or negative. With seed 0, one byte is written and the table is
            // never read. With seed -1, three bytes are written, and each byte after the first
            // adds table[pos] to the running value.
            var value = offset + 100
            var pos = 3 - count * 2
            val twice = seed * 2
            val table = cipherNameBytes
            val out = ByteArray(1 - twice)
            val last = 0 - twice
            var k: Int
            // A null table makes the starting value pos + last instead of offset + 100. Only the
            // seed-0 case, which reads no table entry, can then complete.
            if (table == null) {
                value = pos + last
                k = 0
            } else {
                k = 0
            }
            while (true) {
                out[k] = value.toByte()
                val next = k + 1
                if (k == last) {
                    // each byte maps to the char with the same low eight bits
                    return String(out, Charsets.ISO_8859_1)
                }
                pos++
                value += table!![pos]
                k = next
            }
        }

        @JvmStatic
        fun initCipherNames() {
            // Call sites pass cipherNameSeed - 3, so the value 3 here makes that seed 0.
            cipherNameBytes = byteArrayOf()
            cipherNameSeed = 3
        }
    }

}
