/*
 * Wraps a coroutine Job as a Cancelable and holds reflective helpers that rebuild strings from
 * keyed text and byte tables, then call the methods those strings name. Each reflective step asks
 * MethodCache for a method by numeric id and resolves it only on a miss, using arguments computed
 * from platform calls. The file-level counters are shared and wrap modulo 128, and their parity
 * chooses branches, so behavior depends on how many calls came before. invokeHost ties both
 * decoders to StateRegistry.
 */
@file:JvmName("Cancelables")

package com.zenmebex.internal

import android.graphics.Color
import android.os.SystemClock
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.liveness.sdk.core.Cancelable
import kotlinx.coroutines.Job
import java.lang.reflect.Method

private var methodTable: ByteArray? = byteArrayOf()
private var methodTableKey: Int = 179
private var decodeCounterA: Int = 0
private var decodeCounterB: Int = 1
private var nameTable: ByteArray? = byteArrayOf()
private var nameTableKey: Int = 148
private var callCounterA: Int = 0
private var callCounterB: Int = 1
private var keySeed: Long = 7175507487437004807L

/**
 * Both branches cancel the job with no cause; the parity of callCounterB+71 only picks which call
 * form is used.
 */
fun cancelableOf(handle: Job): Cancelable {
    return object : Cancelable {
        override fun cancel() {
            val step = callCounterB + 71
            callCounterA = step % 128
            if (step % 2 != 0) {
                handle.cancel(null)
            } else {
                handle.cancel()
            }
        }
    }
}

// Decodes a keyed string; the first four characters only seed the key.
private fun decodeKeyed(s: String?, offset: Int, out: Array<Any?>) {
    // From the initial decodeCounterB of 1 the step is 78, so decoding proceeds; an odd step
    // throws NullPointerException before any work.
    val step = decodeCounterB + 77
    decodeCounterA = step % 128
    if (step % 2 != 0) {
        throw NullPointerException()
    }
    val chars = s?.toCharArray()
    val cursor = DecodeState()
    val decoded = DecodeState.prepare(keySeed xor 0x6fea9bdc00b8c71fL, chars, offset)
    // Indexes 0..3 hold the four seeding characters, so decoding starts at 4.
    cursor.position = 4
    decodeCounterB = (decodeCounterA + 91) % 128
    while (true) {
        val index = cursor.position
        if (index >= decoded.size) {
            break
        }
        decodeCounterA = (decodeCounterB + 17) % 128
        val position = index - 4
        cursor.offset = position
        // Each payload character is XORed with a seeding character chosen by index modulo 4, e.g.
        // index 9 pairs with index 1.
        val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
        val distance = position.toLong()
        val seed = keySeed
        val charValue: Char
        try {
            var method = MethodCache.lookup(14162608)
            if (method == null) {
                // The timeout's sign adds -1, 0 or 1 to 2828, and shr 16 leaves 0 for timeouts
                // under 65536 ms, giving 1746 and 42.
                val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                val base = (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 2828
                val keyChar = (1746 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
                val nameLength = 42 - (ViewConfiguration.getPressedStateDuration() shr 16)
                method = MethodCache.resolve(
                    base, keyChar, nameLength, 416270567, false,
                    decodeMethodName(0, 0, 0), arrayOf(Long::class.java, Long::class.java, Long::class.java)
                )
            }
            charValue = (method as Method).invoke(null, mixed, distance, seed) as Char
        } catch (e: Throwable) {
            // Reflection wraps failures in InvocationTargetException, so the cause is rethrown to
            // surface the invoked method's own exception.
            throw e.cause ?: e
        }
        decoded[index] = charValue
        try {
            // Nothing else in the loop moves cursor.position, so this call, given the cursor
            // twice, must advance it for the loop to end.
            var method = MethodCache.lookup(-1271129833)
            if (method == null) {
                val cpuTime = android.os.Process.getElapsedCpuTime()
                val base = 2324 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                val keyChar = (Color.rgb(0, 0, 0) + 16777216).toChar()
                val nameLength = View.MeasureSpec.getSize(0) + 60
                method = MethodCache.resolve(
                    base, keyChar, nameLength, -1406416064, false,
                    decodeMethodName(0, 1, 0), arrayOf(Any::class.java, Any::class.java)
                )
            }
            (method as Method).invoke(null, cursor, cursor)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }
    // Drops the four seeding characters, so n prepared characters yield a string of n-4.
    out[0] = String(decoded, 4, decoded.size - 4)
}

/**
 * Parity of callCounterB+91 picks the mix and the code sent to StateRegistry; from the initial
 * counter 1 the step is 92, giving value xor (mask shl 32) and code 905. Kotlin masks Long shift
 * counts to six bits, so ushr 106 shifts by 42.
 */
fun invokeHost(value: Long, mask: Long) {
    val step = callCounterB + 91
    callCounterA = step % 128
    val mixed: Long
    val host: Any?
    val code: Int
    if (step % 2 != 0) {
        mixed = value xor (mask ushr 106)
        host = StateRegistry::class.java.getField("getMediaSet").get(null)
        code = 4584
    } else {
        mixed = value xor (mask shl 32)
        host = StateRegistry::class.java.getField("getMediaSet").get(null)
        code = 905
    }
    callCounterB = (callCounterA + 3) % 128
    try {
        // The decoded name is a StateRegistry method taking one Int, called on the object in the
        // static getMediaSet field.
        val b = (nameTable!![1] - 1).toByte()
        val b1 = b
        val nameOut = arrayOfNulls<Any>(1)
        decodeName(b.toShort(), b1.toShort(), b1.toShort(), nameOut)
        val name = nameOut[0] as String
        val method = StateRegistry::class.java.getMethod(name, Int::class.java)
        method.isAccessible = true
        method.invoke(host, code)
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
    val target = StateRegistry::class.java.getField("getMediaSet").get(null)
    try {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val first = (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) - 1
        val firstOut = arrayOfNulls<Any>(1)
        decodeKeyed("", first, firstOut)
        val boxName = (firstOut[0] as String).intern()
        // The first decoded name is called statically on java.lang.Long with mixed, and its result
        // becomes the Long argument of the StateRegistry call below.
        val boxMethod = Long::class.javaObjectType.getMethod(boxName, Long::class.java)
        boxMethod.isAccessible = true
        val boxed = boxMethod.invoke(null, mixed)
        val cpuTime = android.os.Process.getElapsedCpuTime()
        val second = 1 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
        val secondOut = arrayOfNulls<Any>(1)
        decodeKeyed("", second, secondOut)
        val hostName = (secondOut[0] as String).intern()
        val hostMethod = StateRegistry::class.java.getMethod(
            hostName,
            StateRegistry::class.java,
            Int::class.java,
            Long::class.javaObjectType,
            Boolean::class.java,
            Int::class.java,
            Any::class.java
        )
        hostMethod.isAccessible = true
        hostMethod.invoke(null, target, 205, boxed, false, 4, null)
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
}

/**
 * Builds 1-count*4 bytes: the first is seed*9+112 and each later one subtracts the next table
 * byte. With count 0, as in both calls here, it returns one character before reading the table,
 * e.g. seed 1 gives code 121.
 */
private fun decodeMethodName(start: Short, seed: Int, count: Short): String {
    val scaled = count * 4
    var value = seed * 9 + 112
    val table = methodTable
    var index = 4 - start * 2
    val bytes = ByteArray(1 - scaled)
    val last = 0 - scaled
    var n = 0
    if (table == null) {
        val next = index + 1
        value = index + -value
        index = next
    }
    while (true) {
        bytes[n] = value.toByte()
        if (n == last) {
            return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
        }
        n++
        val b = table!![index]
        index++
        value += -b
    }
}

/**
 * Produces 15-count*4 characters starting at code start*3+65, each next one adding the following
 * nameTable byte plus 6; masking with 0xff maps bytes to codes 0..255.
 */
private fun decodeName(start: Short, count: Short, offset: Short, out: Array<Any?>) {
    val scaled = count * 4
    var value = start * 3 + 65
    val table = nameTable
    var index = 4 - offset * 3
    val bytes = ByteArray(15 - scaled)
    val last = 14 - scaled
    var n = -1
    if (table == null) {
        index++
        value = value + last + 6
    }
    while (true) {
        n++
        bytes[n] = value.toByte()
        if (n == last) {
            out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
            return
        }
        val sum = value + table!![index]
        index++
        value = sum + 6
    }
}
