/*
 * Holds a non-negative timestamp and a version from 1 to 5, and compares and hashes on both
 * fields. toString joins these values with two strings that decrypt produces from seeds taken from
 * platform values. decrypt rewrites a char buffer in place by calling methods that MethodCache
 * looks up or resolves reflectively. decodeBytes builds text from running differences in table and
 * passes it to MethodCache.resolve. The companion init calls loadTable before these are used.
 */
package com.zenmebex.liveness.sdk.customization

import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.ViewConfiguration

import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.MethodCache

import java.lang.reflect.Method

class ChallengeToken(val timestamp: Long, val version: Int) {

    init {
        // A version of 0 or 6 throws, while a timestamp of 0 passes; the exception carries no
        // message.
        if (timestamp < 0 || version > 5 || version < 1) {
            throw IllegalArgumentException()
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChallengeToken) return false

        // Tokens are equal only when both version and timestamp match.
        if (version != other.version) return false
        if (timestamp != other.timestamp) return false

        return true
    }

    override fun hashCode(): Int {
        // Example: version 2 and timestamp 10 give 2 * 31 + 10 = 72; large values wrap in Int
        // arithmetic.
        return version.hashCode() * 31 + timestamp.hashCode()
    }

    override fun toString(): String {
        val minVolume = AudioTrack.getMinVolume()
        val prefixOut = arrayOfNulls<Any>(1)
        // The seed is 1 minus the sign of the minimum volume, so positive gives 0, zero gives 1
        // and negative gives 2.
        decrypt("", 1 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1), prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val separatorOut = arrayOfNulls<Any>(1)
        // Here the seed is the sign of the scroll friction itself: 1, 0 or -1.
        decrypt("", if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1, separatorOut)
        return prefix + version + (separatorOut[0] as String).intern() + timestamp + ""
    }

    fun copy(version: Int = this.version, timestamp: Long = this.timestamp): ChallengeToken {
        // Parameters come in the order version then timestamp, the reverse of the constructor, and
        // the copy passes the same range checks.
        return ChallengeToken(timestamp, version)
    }

    companion object {
        const val KEY: Long = -5789922157469399928L

        @JvmStatic
        var table: ByteArray? = null

        init {
            loadTable()
        }

        @JvmStatic
        fun loadTable() {
            table = byteArrayOf()
        }

        // Builds a string from the running differences stored in the table.
        @JvmStatic
        fun decodeBytes(start: Int, length: Short, seed: Byte): String {
            // Example: seed 2, start 1 and length 1 begin with value 103, last 4 and position 1,
            // then fill five bytes.
            var value = 121 - seed * 9
            val last = length * 4
            var position = 4 - start * 3
            val bytes = ByteArray(last + 1)
            val data = table
            var index = -1
            // With no table, the read position shifts by one and the value is mirrored around
            // last.
            if (data == null) {
                position++
                value = -value + last
                index = -1
            }
            while (true) {
                index++
                bytes[index] = value.toByte()
                // The result always has length * 4 + 1 chars, and the first char is the starting
                // value.
                if (index == last) {
                    // Each byte becomes one char with a zero high byte.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                // Each later byte is the previous one minus the next signed table byte, wrapping
                // modulo 256.
                val step = data!![position]
                position++
                value = -step + value
            }
        }

        // Decrypts an encoded string; the result is stored in out[0].
        @JvmStatic
        fun decrypt(encoded: String, seed: Int, out: Array<Any?>) {
            val chars = encoded.toCharArray()
            val state = DecodeState()
            val key = KEY
            val buffer = DecodeState.prepare(0x6fea9bdc00b8c71fL xor key, chars, seed)
            // The first four buffer chars form a header; decoding starts after them.
            state.position = 4
            while (true) {
                val position = state.position
                if (position >= buffer.size) {
                    break
                }
                state.offset = position - 4
                val offset = state.offset
                val current = buffer[position]
                // The header chars are reused in turn as the position advances.
                val previous = buffer[position % 4]
                val decoded: Char
                try {
                    // The current char is XORed with its header char and passed with its offset
                    // and the key as three longs.
                    val args = arrayOf<Any?>((current.code xor previous.code).toLong(), offset.toLong(), key)
                    var method: Any? = MethodCache.lookup(14162608)
                    // A cache miss resolves the method, and later calls with the same id reuse it.
                    if (method == null) {
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val longType = Long::class.javaPrimitiveType!!
                        method = MethodCache.resolve(
                            TextUtils.getOffsetAfter("", 0) + 2829,
                            (1747 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)).toChar(),
                            Drawable.resolveOpacity(0, 0) + 42,
                            416270567,
                            false,
                            decodeBytes(0, 0.toShort(), 1.toByte()),
                            arrayOf<Class<*>>(longType, longType, longType)
                        )
                    }
                    decoded = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // The cause of a reflective failure is rethrown so callers see the invoked
                    // method's own exception.
                    throw e.cause ?: e
                }
                buffer[position] = decoded
                try {
                    val args = arrayOf<Any?>(state, state)
                    // The loop never changes state.position itself, so whether it ends depends on
                    // this call.
                    var method: Any? = MethodCache.lookup(-1271129833)
                    if (method == null) {
                        val length = PointF.length(0.0f, 0.0f)
                        method = MethodCache.resolve(
                            (Process.myPid() shr 22) + 2323,
                            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar(),
                            TextUtils.indexOf("", '0', 0) + 61,
                            -1406416064,
                            false,
                            decodeBytes(0, 0.toShort(), 0.toByte()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The header is dropped, so a 9-char buffer yields a 5-char string.
            out[0] = String(buffer, 4, buffer.size - 4)
        }
    }

}
