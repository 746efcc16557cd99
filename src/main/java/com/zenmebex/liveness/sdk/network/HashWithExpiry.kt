/*
 * Holds a hash string and its expiry date, filled by Gson from the JSON keys "hash" and
 * "expired_at" into private fields and read through the public getters. Each getter, equals,
 * hashCode and toString also steps two counters in the companion, flowCounter and flowIndex, kept
 * in 0..127 by mod 128 and shared by every instance. toString builds its text from two strings
 * produced by decrypt. decrypt transforms its input two chars at a time over 16 rounds. The round
 * function and the cursor step are Method objects obtained through MethodCache, with names built
 * by decodeName from nameTable.
 */
package com.zenmebex.liveness.sdk.network

import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.ViewConfiguration
import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.MethodCache
import java.lang.reflect.Method
import java.util.Date
import com.google.gson.annotations.SerializedName

data class HashWithExpiry(
	@field:SerializedName("hash")
	private val hashValue: String,

	@field:SerializedName("expired_at")
	private val expiredAtValue: java.util.Date
) {

    /**
     * Returns the stored date unchanged; only the shared counters move, e.g. flowCounter 0 gives
     * flowIndex 67 and then flowCounter (67 + 57) % 128 = 124.
     */
    val expiredAt: Date
            get() {
                val step = (flowCounter + 67) % 128
                flowIndex = step
                val value = expiredAtValue
                flowCounter = (step + 57) % 128
                return value
            }

    /**
     * Returns the stored hash; e.g. flowIndex 1 gives flowCounter 120, then flowIndex 193 % 128 =
     * 65.
     */
    val hash: String
		get() {
			val step = (flowIndex + 119) % 128
			flowCounter = step
			val value = hashValue
			val next = step + 73
			flowIndex = next % 128
			if (next % 2 == 0) {
				val trap = 89 / 0
			}
			return value
		}

	override fun equals(other: Any?): Boolean {
		val step = flowCounter + 85
		flowIndex = step % 128
		if (step % 2 == 0) {
			throw NullPointerException()
		}
		// Identity first, then type, then both fields by value: the same two fields hashCode
		// combines, so equal objects hash alike.
		if (this === other) {
			return true
		}
		if (other !is HashWithExpiry) {
			return false
		}
		if (hashValue != other.hashValue) {
			return false
		}
		if (expiredAtValue != other.expiredAtValue) {
			val next = flowCounter + 27
			flowIndex = next % 128
			if (next % 2 == 0) {
				throw NullPointerException()
			}
			return false
		}
		return true
	}

	override fun hashCode(): Int {
		flowCounter = (flowIndex + 9) % 128
		// Result is 31 * hash.hashCode() + expiredAt.hashCode().
		val partial = hashValue.hashCode() * 31
		val result = expiredAtValue.hashCode() + partial
		val next = flowCounter + 97
		flowIndex = next % 128
		if (next % 2 == 0) {
			throw NullPointerException()
		}
		return result
	}

    override fun toString(): String {
		// Any edge slop below 65536 shifts to 0, giving a length of 12.
		val prefixLength = (ViewConfiguration.getEdgeSlop() shr 16) + 12
		val prefixOut = arrayOfNulls<Any>(1)
		decrypt("", prefixLength, prefixOut)
		val prefix = (prefixOut[0] as String).intern()
		val hash = hashValue
		val separatorLength = 12 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
		val separatorOut = arrayOfNulls<Any>(1)
		decrypt("", separatorLength, separatorOut)
		// The date is appended through Date.toString via string concatenation.
		val text = prefix + hash + (separatorOut[0] as String).intern() + expiredAtValue + ""
		flowCounter = (flowIndex + 67) % 128
		return text
	}

	companion object {
		// Table from which decodeName rebuilds reflective method names.
		@JvmField
		var nameTable: ByteArray? = null

		/**
		 * With the value 1, (1 + 19) % 2 and (1 + 21) % 2 are both 0, which fixes which branches
		 * decrypt takes.
		 */
		@JvmField
		val flowSeed = 1

		// Counters driving opaque branch checks.
		@JvmField
		var flowCounter = 0

		@JvmField
		var flowIndex = 1

		/**
		 * roundKey0 and roundKey2 enter the shifted terms of the round mix after a XOR and
		 * truncation to Char; roundKey1 and roundKey3 go to the reflected round function.
		 */
		@JvmField
		val roundKey0 = '\u0ada'

		@JvmField
		val roundKey1 = '\ufaad'

		@JvmField
		val roundKey2 = '\uf27d'

		@JvmField
		val roundKey3 = '\ubd14'

		init {
			resetNameTable()
		}

		@JvmStatic
		fun resetNameTable() {
			// Called from the companion's init, so nameTable is non-null once the class is loaded.
			nameTable = byteArrayOf()
		}

		// Builds a short method name from nameTable; bytes become chars with a zero high byte.
		@JvmStatic
		fun decodeName(s: Short, i: Int, s1: Short): String {
			// The output has 1 - 3*i bytes. The first byte is 116 - 8*s1, and each later byte is
			// the previous value minus nameTable[index], with index starting at 4 - 3*s. With i =
			// 0, only the first byte is written and the table is never read.
			val first = 116 - s1 * 8
			val scaled = i * 3
			var value = 4 - s * 3
			val bytes = ByteArray(1 - scaled)
			val last = 0 - scaled
			val table = nameTable
			run fill@{
				var index: Int
				var delta: Int
				var written: Int
				if (table == null) {
					index = value
					delta = last
					written = 0
				} else {
					bytes[0] = first.toByte()
					written = 1
					if (0 == last) {
						return@fill
					}
					delta = table[value].toInt()
					index = value
					value = first
				}
				while (true) {
					index++
					value -= delta
					val slot = written
					bytes[slot] = value.toByte()
					written = slot + 1
					if (slot == last) {
						break
					}
					delta = table!![index].toInt()
				}
			}
			// Masking with 0xff maps each byte to a char in 0..255 instead of sign-extending it.
			return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
		}

		// Decrypts [s] two chars at a time, 16 rounds per pair, with round functions looked up
		// by reflection; the first [i] chars of the result are stored in os[0].
		@JvmStatic
		fun decrypt(s: String, i: Int, os: Array<Any?>) {
			val seed = flowSeed
			if ((seed + 19) % 2 != 0) {
				val trap = 40 / 0
			}
			// out has the input's length and is written two chars per pass, so the input length
			// must be even and i no larger than it.
			val chars = s.toCharArray()
			val cursor = DecodeState()
			val out = CharArray(chars.size)
			cursor.position = 0
			val pair = CharArray(2)
			while (cursor.position < chars.size) {
				var pos = cursor.position
				// sum falls by 40503 per round, ending at 58224 - 16*40503 = -589824, well inside
				// Int range.
				var sum = 58224
				// With flowSeed 1 this is false, so the pair takes the consecutive chars at pos
				// and pos + 1.
				if ((seed + 21) % 2 != 0) {
					pair[1] = chars[pos]
					pair[0] = chars[pos ushr 1]
				} else {
					pair[0] = chars[pos]
					pos++
					pair[1] = chars[pos]
				}
				for (round in 0 until 16) {
					val high = pair[1]
					val low = pair[0]
					// Each round first rewrites the high char from the low one, then the low char
					// from the new high one.
					val mixLow = (low.code + sum) xor
						((low.code shl 4) + (roundKey2.code.toLong() xor 0x76b1e987dd1e8951L).toInt().toChar().code)
					val shiftLow = low.code ushr 5
					val key3 = roundKey3
					val intType = Int::class.javaPrimitiveType
					val mixedHigh = try {
						val args = arrayOf<Any?>(high.code, mixLow, shiftLow, key3.code)
						// On a cache miss, resolve is asked for a static method taking four Ints;
						// it is invoked with a null receiver.
						var method = MethodCache.lookup(-1476571571)
						if (method == null) {
							method = MethodCache.resolve(
								810 - TextUtils.indexOf("", '0', 0, 0),
								(TextUtils.lastIndexOf("", '0', 0, 0) + 13866).toChar(),
								TextUtils.indexOf("", "", 0, 0) + 41,
								-1075143654,
								false,
								decodeName(0, 0, 1),
								arrayOf<Class<*>?>(intType, intType, intType, intType)
							)
						}
						(method as Method).invoke(null, *args) as Char
					} catch (e: Throwable) {
						// Unwraps the reflection wrapper so the callee's own exception propagates;
						// with no cause, the original is rethrown.
						throw e.cause ?: e
					}
					pair[1] = mixedHigh
					val lowNow = pair[0]
					val mixHigh = (mixedHigh.code + sum) xor
						((mixedHigh.code shl 4) + (roundKey0.code.toLong() xor 0x76b1e987dd1e8951L).toInt().toChar().code)
					val shiftHigh = mixedHigh.code ushr 5
					val key1 = roundKey1
					val mixedLow = try {
						val args = arrayOf<Any?>(lowNow.code, mixHigh, shiftHigh, key1.code)
						var method = MethodCache.lookup(-1476571571)
						if (method == null) {
							method = MethodCache.resolve(
								(ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 811,
								(13913 - AndroidCharacter.getMirror('0').code).toChar(),
								41 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
								-1075143654,
								false,
								decodeName(0, 0, 1),
								arrayOf<Class<*>?>(intType, intType, intType, intType)
							)
						}
						(method as Method).invoke(null, *args) as Char
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					pair[0] = mixedLow
					sum -= 40503
				}
				val at = cursor.position
				out[at] = pair[0]
				out[at + 1] = pair[1]
				// Moves the cursor on to the next pair.
				try {
					val args = arrayOf<Any?>(cursor, cursor)
					// Nothing else here changes cursor.position, so the while loop ends only if
					// this call advances it.
					var method = MethodCache.lookup(425828588)
					if (method == null) {
						method = MethodCache.resolve(
							3880 - (ViewConfiguration.getScrollBarSize() shr 8),
							TextUtils.indexOf("", "").toChar(),
							(ViewConfiguration.getTapTimeout() shr 16) + 42,
							24539835,
							false,
							decodeName(0, 0, 0),
							arrayOf<Class<*>?>(Any::class.java, Any::class.java)
						)
					}
					(method as Method).invoke(null, *args)
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
			}
			// Only the first i chars are kept.
			os[0] = String(out, 0, i)
		}
	}
}
