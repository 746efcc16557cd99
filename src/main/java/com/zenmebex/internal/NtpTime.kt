/*
 * Measures the offset between the device clock and an NTP server clock in milliseconds over UDP,
 * and keeps the last result as a fallback. When the singleton is initialized it fills its lookup
 * tables and counters, then builds its four server host names through decodeString, so those
 * tables must be set before any name is built. fetchClockOffset picks a host and calls
 * queryServer, which sends a 48-byte client packet stamped by writeNtpTimestamp. It reads three
 * timestamps back through readNtpTimestamp and readUInt32, and validateResponse checks the header
 * before the offset is derived. Most methods share the counters stateA to stateF and advance them
 * modulo 128.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress

/**
 * A singleton, so every caller shares the same lastOffset, lookup tables and counters.
 */
object NtpTime {
    // Epoch difference between NTP (1900) and Unix (1970) in seconds
    private const val NTP_EPOCH_DIFF = 2208988800L

    /**
     * Read by buildName, which walks this array with a moving index; initKeys sets it.
     */
    private var keyBytes: ByteArray? = null
    /**
     * Its low two bits become the seed byte that decodeString passes to buildName.
     */
    private var keyByte: Int = 0
    /**
     * The offset returned when a query fails; it starts at 0, so a failure before any success
     * yields 0.
     */
    private var lastOffset = 0L

    /**
     * Character grid that decodeString maps entry by entry and then indexes by row times width
     * plus column; initCharTable sets it.
     */
    private var charTable: CharArray? = null
    /**
     * decodeString passes this character's code to the reflective mapping method, and the
     * resulting char code becomes the grid width.
     */
    private var fallbackChar: Char = '\u0000'

    /**
     * Six counters that the methods below rewrite as (other counter + constant) % 128, so each
     * value stays in 0..127.
     */
    private var stateA: Int = 0
    private var stateB: Int = 0
    private var stateC: Int = 0
    private var stateD: Int = 0
    private var stateE: Int = 0
    private var stateF: Int = 0

    // Time servers, one of which is picked at random per query
    private val servers: List<String>

    /**
     * Runs once, on first access to the object, before fetchClockOffset can use the server list.
     */
    init {
        keyByte = 0
        // Must run before any decodeString call, because buildName reads keyBytes and decodeString
        // reads keyByte.
        initKeys()
        stateA = 0
        stateB = 1
        stateC = 0
        stateD = 1
        stateE = 0
        stateF = 1
        // Sets charTable and fallbackChar, which decodeString reads on every call below.
        initCharTable()

        val first = arrayOfNulls<Any>(1)
        // decodeString returns nothing and instead writes its String into slot 0 of the
        // one-element array, which is then cast and interned.
        decodeString("", (44 - Color.blue(0)).toByte(), (ViewConfiguration.getFadingEdgeLength() shr 16) + 14, first)
        val server0 = (first[0] as String).intern()

        val second = arrayOfNulls<Any>(1)
        decodeString("", (117 - Color.red(0)).toByte(), (ViewConfiguration.getFadingEdgeLength() shr 16) + 14, second)
        val server1 = (second[0] as String).intern()

        val thirdKey = (KeyEvent.getModifierMetaStateMask().toByte() + 90).toByte()
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val third = arrayOfNulls<Any>(1)
        decodeString("", thirdKey, 15 - elapsedCpuTime.compareTo(0L), third)
        val server2 = (third[0] as String).intern()

        val fourth = arrayOfNulls<Any>(1)
        decodeString(
            "",
            (AndroidCharacter.getMirror('0').code + 58).toByte(),
            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 14,
            fourth
        )
        val server3 = (fourth[0] as String).intern()

        // Fixed at four entries; servers.random() in fetchClockOffset picks among them with equal
        // chance.
        servers = listOf(server0, server1, server2, server3)
        stateD = (stateC + 83) % 128
    }

    /**
     * Queries a randomly chosen server and returns the measured clock offset in milliseconds,
     * or the last known offset if the query fails.
     */
    @JvmStatic
    fun fetchClockOffset(): Long {
        // One attempt against one randomly chosen host; there is no retry against the other hosts.
        val offset = queryServer(servers.random())
        val result: Long
        // A null offset means queryServer caught an exception or returned no value.
        if (offset != null) {
            stateF = (stateE + 115) % 128
            result = offset
        } else {
            // On failure the previous result is reused. For example, a success giving 595 followed
            // by a failure returns 595 again.
            result = lastOffset
            stateE = (stateF + 87) % 128
        }
        // Stored on both paths, so a failure keeps the old value rather than clearing it.
        lastOffset = result
        return result
    }

    private fun queryServer(host: String): Long? {
        // Any exception inside the block, including a timeout or a failed validation, is printed
        // and turned into a null result.
        val offset = try {
            // use closes the socket whether the exchange completes or throws.
            DatagramSocket().use { socket ->
                val address = InetSocketAddress(host, 123)
                socket.connect(address)
                // receive blocks for at most 15000 ms before throwing, which then surfaces as
                // null.
                socket.soTimeout = 15000

                // The same buffer carries the request out and is overwritten by the reply, so
                // header bytes read later come from the server.
                val buffer = ByteArray(48)
                val request = DatagramPacket(buffer, 48, address)

                // LI = 0, VN = 3, Mode = 3 (client)
                buffer[0] = 27

                val t1 = System.currentTimeMillis()
                // A monotonic reading taken together with t1 to measure the round trip
                // independently of wall-clock changes.
                val elapsedT1 = SystemClock.elapsedRealtime()

                // Offset 40 is the transmit timestamp field; a server copies it into the originate
                // field at offset 24 of its reply.
                writeNtpTimestamp(buffer, 40, t1)

                socket.send(request)
                socket.receive(DatagramPacket(buffer, 48))

                // The arrival time is t1 plus the elapsed monotonic time. For example, with t1 =
                // 1000 and 20 ms elapsed, t4 = 1020.
                val t4 = SystemClock.elapsedRealtime() - elapsedT1 + t1

                val header = buffer[0]
                val stratum = buffer[1].toInt() and 0xff

                val originateTime = readNtpTimestamp(buffer, 24)
                val receiveTime = readNtpTimestamp(buffer, 32)
                val transmitTime = readNtpTimestamp(buffer, 40)

                // The top two bits of byte 0 give the leap indicator and the low three bits give
                // the mode.
                validateResponse((header.toInt() shr 6) and 3, header.toInt() and 7, stratum, transmitTime)

                (transmitTime - t4 + (receiveTime - originateTime)) / 2
            }
        } catch (e: Exception) {
            // The stack trace is printed and the method returns null directly, skipping the
            // counter update below.
            e.printStackTrace()
            return null
        }
        val step = stateE + 55
        stateF = step % 128
        if (step % 2 != 0) {
            return offset
        }
        try {
            throw NullPointerException()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun readNtpTimestamp(buffer: ByteArray, offset: Int): Long {
        // Converts a 64-bit NTP timestamp at the offset (32-bit seconds since 1900, then a 32-bit
        // binary fraction) to Unix milliseconds.
        stateE = (stateF + 69) % 128
        val seconds = readUInt32(buffer, offset)
        val fraction = readUInt32(buffer, offset + 4)

        // An all-zero timestamp is returned as a small constant instead of being shifted by the
        // epoch difference, which would produce a large negative value.
        if (seconds == 0L) {
            var counter = stateF
            stateE = (counter + 7) % 128
            if (fraction == 0L) {
                counter += 31
                stateE = counter % 128
                if (counter % 2 != 0) {
                    return 1L
                }
                return 0L
            }
        }
        // Convert NTP seconds to Unix millis
        val millis = (seconds - NTP_EPOCH_DIFF) * 1000
        // The fraction counts units of 1/2^32 second. For example, seconds = NTP_EPOCH_DIFF + 1
        // and fraction = 2^31 gives 1000 + 500 = 1500 ms.
        return fraction * 1000L / 4294967296L + millis
    }

    private fun validateResponse(leapIndicator: Int, mode: Int, stratum: Int, transmitTime: Long) {
        // A leap indicator of 3 goes straight to the final throw.
        if (leapIndicator != 3) {
            // Modes 4 and 5 pass; any other mode throws, with the mode number appended to the
            // message.
            if (mode != 4) {
                stateE = (stateF + 109) % 128
                if (mode != 5) {
                    val message = arrayOfNulls<Any>(1)
                    decodeString(
                        "",
                        (69 - TextUtils.indexOf("", "")).toByte(),
                        15 - TextUtils.indexOf("", '0', 0),
                        message
                    )
                    throw Exception((message[0] as String).intern() + mode)
                }
            }
            // Stratum 0 skips this block and reaches the throw that appends the stratum.
            if (stratum != 0) {
                var counter = stateE
                val step = counter + 33
                stateF = step % 128
                if (if (step % 2 == 0) stratum <= 113 else stratum <= 15) {
                    // A zero transmit time fails validation with its own message.
                    if (transmitTime != 0L) {
                        counter += 83
                        stateF = counter % 128
                        if (counter % 2 == 0) {
                            throw NullPointerException()
                        }
                        return
                    }
                    val message = arrayOfNulls<Any>(1)
                    decodeString(
                        "",
                        (122 - (ViewConfiguration.getPressedStateDuration() shr 16)).toByte(),
                        17 - (ViewConfiguration.getTouchSlop() shr 8),
                        message
                    )
                    throw Exception((message[0] as String).intern())
                }
            }
            // Reached when the stratum is 0 or above the accepted limit.
            val message = arrayOfNulls<Any>(1)
            decodeString(
                "",
                (111 - MotionEvent.axisFromString("")).toByte(),
                18 - TextUtils.lastIndexOf("", '0'),
                message
            )
            throw Exception((message[0] as String).intern() + stratum)
        }
        // Reached only when the leap indicator is 3.
        val message = arrayOfNulls<Any>(1)
        decodeString(
            "",
            ((KeyEvent.getMaxKeyCode() shr 16) + 5).toByte(),
            21 - TextUtils.indexOf("", "", 0, 0),
            message
        )
        throw Exception((message[0] as String).intern())
    }

    /**
     * Writes a Unix time in milliseconds as an 8-byte NTP timestamp at the offset.
     */
    private fun writeNtpTimestamp(buffer: ByteArray, offset: Int, timeMs: Long) {
        var counter = stateF
        stateE = (counter + 121) % 128
        // Time 0 is written as eight zero bytes rather than as the epoch difference.
        if (timeMs == 0L) {
            counter += 59
            stateE = counter % 128
            buffer.fill(0, offset, offset + 8)
            return
        }

        // For example, timeMs = 1500 gives seconds = 1, which is written as 2208988801, and a
        // fraction of 500 * 2^32 / 1000 = 0x80000000.
        val seconds = timeMs / 1000L
        // The fraction's low byte is replaced with a value from 0 to 254, which changes the
        // encoded time by less than 1/2^24 second.
        writeInt32(buffer, offset, seconds + NTP_EPOCH_DIFF)
        // Random low byte in the fraction field
        writeInt32(
            buffer,
            offset + 4,
            ((timeMs - seconds * 1000L) * 4294967296L / 1000L and 0xffffff00L) or
                    ((Math.random() * 255.0).toLong() and 0xffL)
        )
    }

    private fun writeInt32(buffer: ByteArray, offset: Int, value: Long) {
        val step = stateE + 21
        stateF = step % 128
        if (step % 2 == 0) {
            buffer[offset] = (value ushr 50).toByte()
            buffer[0] = (value shl 85).toByte()
            buffer[offset shr 5] = (value shl 45).toByte()
            buffer[offset / 2] = value.toByte()
            return
        }
        // Writes the low 32 bits in big-endian order, as NTP packets use.
        buffer[offset] = (value shr 24).toByte()
        buffer[offset + 1] = (value shr 16).toByte()
        buffer[offset + 2] = (value shr 8).toByte()
        buffer[offset + 3] = value.toByte()
    }

    private fun readUInt32(buffer: ByteArray, offset: Int): Long {
        val counter = stateF
        stateE = (counter + 59) % 128
        // The first byte becomes a Long before the 24-bit shift, so values of 0x80 or more stay
        // positive. For example, bytes 83 AA 7E 80 give 0x83AA7E80 = 2208988800.
        val value = ((buffer[offset].toInt() and 0xff).toLong() shl 24) +
                ((buffer[offset + 1].toInt() and 0xff) shl 16) +
                ((buffer[offset + 2].toInt() and 0xff) shl 8) +
                (buffer[offset + 3].toInt() and 0xff)
        val step = counter + 79
        stateE = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * Public and also called from init; calling it again resets the grid and fallback character
     * that later decodeString calls use.
     */
    @JvmStatic
    fun initCharTable() {
        charTable = charArrayOf()
        fallbackChar = '\u2374'
    }

    /**
     * Public and also called from init; calling it again resets keyBytes and keyByte for later
     * buildName and decodeString calls.
     */
    @JvmStatic
    fun initKeys() {
        keyBytes = byteArrayOf()
        keyByte = 85
    }

    // Builds a reflective method name from the key bytes
    private fun buildName(seed: Byte, start: Short, count: Short): String {
        // The output has 1 - 2 * count bytes. Each byte is the running value, which is then
        // reduced by the next table entry.
        val table = keyBytes
        var index = start + 4
        var value = 105 - seed
        val doubled = count * 2
        val bytes = ByteArray(1 - doubled)
        val last = 0 - doubled
        var position = 0
        if (table == null) {
            value += -last
        }
        while (true) {
            bytes[position] = value.toByte()
            index++
            if (position == last) {
                // Each byte is masked to 0..255 before widening to a char, so negative bytes
                // become Latin-1 characters rather than sign-extended code points.
                return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
            }
            position++
            value += -table!![index]
        }
    }

    // Decodes an obfuscated string constant and stores it in output[0]
    private fun decodeString(encoded: String, key: Byte, length: Int, output: Array<Any?>) {
        // The decoded result has `length` characters, built from the first `length` characters of
        // `encoded`.
        val data = encoded.toCharArray()
        val state = DecodeState()
        var table = charTable
        val intClass = Int::class.javaPrimitiveType!!

        // When a grid is present, each cell is passed through the reflectively invoked static
        // method, and the decoded copy replaces the grid for this call only.
        if (table != null) {
            val decoded = CharArray(table.size)
            for (index in table.indices) {
                val entry = table[index]
                val decodedChar = try {
                    // A method cached under this id is reused; otherwise MethodCache.resolve is
                    // called with a name from buildName.
                    var method = MethodCache.lookup(1378506639)
                    if (method == null) {
                        val nameKey = (keyByte and 3).toByte()
                        val nameOffset = (-nameKey).toByte()
                        method = MethodCache.resolve(
                            TextUtils.lastIndexOf("", '0', 0) + 1076,
                            (View.MeasureSpec.getSize(0) + 57598).toChar(),
                            KeyEvent.normalizeMetaState(0) + 39,
                            1245545944,
                            false,
                            buildName(nameKey, nameOffset.toShort(), (nameOffset + 1).toByte().toShort()),
                            arrayOf<Class<*>>(intClass)
                        )
                    }
                    (method as Method).invoke(null, entry.code) as Char
                } catch (e: Throwable) {
                    // Invoke wraps exceptions thrown by the target; rethrowing the cause passes
                    // the original exception to the caller.
                    throw e.cause ?: e
                }
                decoded[index] = decodedChar
            }
            table = decoded
        }

        // The same cached method is applied to fallbackChar, and the returned char code is used as
        // the grid row width.
        val width = try {
            var method = MethodCache.lookup(1378506639)
            if (method == null) {
                val nameBase = 1075 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                val nameChar = ((ViewConfiguration.getWindowTouchSlop() shr 8) + 57598).toChar()
                val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                val nameLength = 39 - packedPosition.compareTo(0L)
                val nameKey = (keyByte and 3).toByte()
                val nameOffset = (-nameKey).toByte()
                method = MethodCache.resolve(
                    nameBase,
                    nameChar,
                    nameLength,
                    1245545944,
                    false,
                    buildName(nameKey, nameOffset.toShort(), (nameOffset + 1).toByte().toShort()),
                    arrayOf<Class<*>>(intClass)
                )
            }
            ((method as Method).invoke(null, fallbackChar.code) as Char).code
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val result = CharArray(length)

        val pairLength: Int
        // With an odd length, the last character has no partner, so it is decoded alone by
        // subtracting the key. For example, length 15 leaves index 14 single and pairs indices
        // 0..13.
        if (length % 2 != 0) {
            pairLength = length - 1
            result[pairLength] = (data[pairLength].code - key).toChar()
        } else {
            pairLength = length
        }

        if (pairLength > 1) {
            stateB = (stateA + 33) % 128
            state.position = 0
            while (true) {
                var position = state.position
                if (position >= pairLength) {
                    break
                }
                val step = stateA + 75
                stateB = step % 128
                state.firstChar = data[position]
                state.secondChar = if (step % 2 == 0) data[position] else data[position + 1]
                // Identical pair members are each decoded by subtracting the key, with no grid
                // lookup.
                if (state.firstChar == state.secondChar) {
                    result[position] = (state.firstChar.code - key).toChar()
                    position++
                    result[position] = (state.secondChar.code - key).toChar()
                } else {
                    val objectClass = Any::class.java
                    val firstColumn = try {
                        // This reflective call receives `state` and `width`, and fills the row and
                        // column fields read below; its Int result is the first character's
                        // column.
                        var method = MethodCache.lookup(368793849)
                        if (method == null) {
                            val nameBase = TextUtils.getCapsMode("", 0, 0) + 2511
                            val nameChar = (MotionEvent.axisFromString("") + 1).toChar()
                            val nameLength = View.resolveSizeAndState(0, 0, 0) + 41
                            val nameKey: Byte = 2
                            val nameOffset = (nameKey - 3).toByte()
                            val name = buildName(nameKey, nameOffset.toShort(), (nameOffset + 1).toByte().toShort())
                            method = MethodCache.resolve(
                                nameBase,
                                nameChar,
                                nameLength,
                                233605806,
                                false,
                                name,
                                arrayOf<Class<*>>(
                                    objectClass, objectClass, intClass,
                                    objectClass, objectClass, intClass,
                                    objectClass, objectClass, intClass,
                                    objectClass, objectClass, intClass,
                                    objectClass
                                )
                            )
                        }
                        (method as Method).invoke(
                            null,
                            state, state, width,
                            state, state, width,
                            state, state, width,
                            state, state, width,
                            state
                        ) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondColumn = state.secondColumn
                    // Same column: the first cell index comes from another reflective call, and
                    // the second is secondRow * width + secondColumn.
                    if (firstColumn == secondColumn) {
                        val firstIndex = try {
                            var method = MethodCache.lookup(-1224004659)
                            if (method == null) {
                                val nameBase = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 2911
                                val nameChar = (56841 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar()
                                val nameLength = TextUtils.indexOf("", "") + 41
                                val nameKey: Byte = 0
                                val nameOffset = (nameKey - 1).toByte()
                                val name = buildName(nameKey, nameOffset.toShort(), (nameOffset + 1).toByte().toShort())
                                method = MethodCache.resolve(
                                    nameBase,
                                    nameChar,
                                    nameLength,
                                    -1357055590,
                                    false,
                                    name,
                                    arrayOf<Class<*>>(
                                        objectClass, objectClass, intClass,
                                        intClass, objectClass, objectClass,
                                        intClass, intClass, objectClass,
                                        intClass, objectClass
                                    )
                                )
                            }
                            (method as Method).invoke(
                                null,
                                state, state, width,
                                width, state, state,
                                width, width, state,
                                width, state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondIndex = state.secondRow * width + state.secondColumn
                        val current = state.position
                        result[current] = table!![firstIndex]
                        result[current + 1] = table!![secondIndex]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // Same row: each column is moved via MathUtils.wrap within the width, and
                        // the cells at the new columns are read.
                        if (firstRow == secondRow) {
                            val shiftedFirst = MathUtils.wrap(state.firstColumn, width, 1, width)
                            state.firstColumn = shiftedFirst
                            val shiftedSecond = MathUtils.wrap(secondColumn, width, 1, width)
                            state.secondColumn = shiftedSecond
                            val current = state.position
                            result[current] = table!![firstRow * width + shiftedFirst]
                            result[current + 1] = table!![secondRow * width + shiftedSecond]
                        } else {
                            // Different rows and columns: each character takes the cell in its own
                            // row at the other character's column.
                            val secondIndex = secondRow * width + state.firstColumn
                            val current = state.position
                            result[current] = table!![firstRow * width + secondColumn]
                            result[current + 1] = table!![secondIndex]
                        }
                    }
                }
                // Advances past both characters of the pair, whichever branch decoded them.
                state.position += 2
            }
        }

        stateA = (stateB + 19) % 128
        for (index in 0 until length) {
            stateA = (stateB + 97) % 128
            // Every character, including the single trailing one, is finally XORed with 0x359a.
            result[index] = (result[index].code xor 0x359a).toChar()
        }

        // The result is written to slot 0 for the caller to cast and intern.
        output[0] = String(result)
    }
}
