/*
 * Reads a KeyedOption from JSON by matching the string token against each constant's key, and
 * writes nothing back. The companion holds counters (stateIndex, nextState, phase, nextPhase) that
 * the adapter methods, findByKey, setUpReflection and decodeChars step modulo 128, plus two byte
 * tables and a long constant set once in its init block. The private helpers build member names
 * from those tables or from numeric arguments, then call members on StateRegistry, Long and
 * StateEntry through reflection, looking methods up in MethodCache and resolving them on a miss. A
 * failure in a reflective step is caught, and its cause is rethrown when it has one.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Constructor
import java.lang.reflect.Method

class KeyedOptionAdapter : TypeAdapter<Any?>() {
	/**
	 * Returns findByKey's match, or null when no constant carries the key.
	 */
	public override fun read(jsonReader: JsonReader?): KeyedOption? {
		nextState = (stateIndex + 113) % 128
		val option = findByKey(jsonReader)
		stateIndex = (nextState + 29) % 128
		return option
	}

	// Nothing is written; the value is only cast to check its type.
	override fun write(writer: JsonWriter?, value: Any?) {
		// stateIndex is read once, so both updates of nextState start from the same value; the
		// cast throws ClassCastException for a value that is neither null nor a KeyedOption.
		val current = stateIndex
		nextState = (current + 121) % 128
		val option = value as KeyedOption?
		nextState = (current + 29) % 128
	}

	/**
	 * These fields live in the companion, so every adapter instance shares them.
	 */
	companion object {
		private var keyBytes: ByteArray? = null
		private var keyOffset: Int = 0
		private var saltBytes: ByteArray? = null
		private var seed: Int = 0
		private var phase: Int = 0
		private var nextPhase: Int = 0
		private var stateIndex: Int = 0
		private var nextState: Int = 0
		private var initState: Long = 0

		/**
		 * Runs once, on first use of the companion: initSalt and initKey make both byte tables
		 * non-null and set their small offsets before the counters and initState are set.
		 */
		init {
			keyOffset = 0
			saltBytes = null
			initSalt()
			phase = 0
			nextPhase = 1
			initKey()
			stateIndex = 0
			nextState = 1
			initState = 3642092009141272988L
		}

		/**
		 * keyOffset's low three bits feed the third decodeName call in setUpReflection: 0x39 and 7
		 * is 1.
		 */
		fun initKey() {
			keyBytes = byteArrayOf()
			keyOffset = 0x39
		}

		/**
		 * A non-null saltBytes makes decodeString skip its negation step.
		 */
		fun initSalt() {
			saltBytes = byteArrayOf()
			seed = 0x9e
		}

		// Returns the constant whose key matches the string read from the reader.
		private fun findByKey(jsonReader: JsonReader?): KeyedOption? {
			// The parity of step picks the branch: with stateIndex 0, step is 73, which is odd, so
			// the string is read; an even step throws NullPointerException before anything is
			// read.
			val step = stateIndex + 73
			nextState = step % 128
			if (step % 2 == 0) {
				throw NullPointerException()
			}
			// A null reader gives a null key, which matches no constant because getKey returns a
			// non-null String. Gson's nextString throws IllegalStateException unless the next
			// token is a string or a number.
			val key: String? = jsonReader?.nextString()
			val values: Array<KeyedOption> = KeyedOption.values()
			val length = values.size
			nextState = (stateIndex + 91) % 128
			// The scan runs in declaration order and the first equal key wins, so a later constant
			// with the same key is never returned.
			for (i in 0 until length) {
				nextState = (stateIndex + 53) % 128
				val option: KeyedOption = values[i]
				if (option.getKey() == key) {
					return option
				}
			}
			// This is also the result when values() is empty.
			return null
		}

		// Resolves decoded member names through reflection and stores the resulting record.
		private fun setUpReflection(low: Long, high: Long) {
			// high is shifted into the upper 32 bits and XORed with low. For example, low = 2 and
			// high = 1 give 0x1_00000002. A negative low sign-extends across the upper bits and
			// flips them.
			val value = low xor (high shl 32)
			// The static field getMediaSet, read with a null receiver, is the object the first
			// decoded method is invoked on.
			val obj = StateRegistry::class.java.getField("getMediaSet").get(null)
			stateIndex = (nextState + 83) % 128
			var error: Throwable? = null
			// The do-while(false) block lets each catch leave with break and reach the shared
			// rethrow below, while the success path returns from inside the block.
			block@ do {
				val intClass = Int::class.javaPrimitiveType
				try {
					val b: Byte = 0
					val nameOut = arrayOfNulls<Any>(1)
					// With s = s2 = 0 and i = 1, decodeName gives the name of a StateRegistry
					// method taking an int, which is called with 901.
					decodeName(b.toShort(), b.toShort(), (b + 1).toByte().toInt(), nameOut)
					val method = StateRegistry::class.java.getMethod(nameOut[0] as String, intClass)
					method.isAccessible = true
					method.invoke(obj, 901)
				} catch (th: Throwable) {
					error = th
					break@block
				}
				StateRegistry::class.java.getField("getMediaSet").get(null)
				val longClass = Long::class.javaPrimitiveType
				var record: Any? = null
				try {
					val nameOut = arrayOfNulls<Any>(1)
					// The decoded name is interned and looked up as a static method of
					// java.lang.Long taking a long. Its result and 201 go to StateEntry's (int,
					// Long) constructor.
					decodeChars("", 11716 - TextUtils.lastIndexOf("", '0', 0), nameOut)
					val name = (nameOut[0] as String).intern()
					val method = Long::class.javaObjectType.getMethod(name, longClass)
					method.isAccessible = true
					val invoke = method.invoke(null, value)
					val declaredConstructor: Constructor<StateEntry> = StateEntry::class.java
						.getDeclaredConstructor(intClass, Long::class.javaObjectType)
					declaredConstructor.isAccessible = true
					record = declaredConstructor.newInstance(201, invoke)
				} catch (th: Throwable) {
					error = th
					break@block
				}
				// The record is stored in a declared static field of StateRegistry, and
				// getMediaSet is then read again as the receiver of the third call.
				StateRegistry::class.java.getDeclaredField("").set(null, record)
				val invoke2 = StateRegistry::class.java.getField("getMediaSet").get(null)
				try {
					val nameOut = arrayOfNulls<Any>(1)
					decodeChars("", 11716 - TextUtils.indexOf("", '0', 0), nameOut)
					val name = (nameOut[0] as String).intern()
					val method = Long::class.javaObjectType.getMethod(name, longClass)
					method.isAccessible = true
					val invoke = method.invoke(null, value)
					val b = (keyOffset and 7).toByte()
					val nameOut2 = arrayOfNulls<Any>(1)
					// Since keyOffset and 7 is 1, this decodes with s = s2 = 1 and i = 0. The
					// method found takes (int, Long, boolean) and receives 201, the Long method's
					// result and false.
					decodeName(b.toShort(), b.toShort(), (b - 1).toByte().toInt(), nameOut2)
					val declaredMethod = StateRegistry::class.java.getDeclaredMethod(
						nameOut2[0] as String,
						intClass,
						Long::class.javaObjectType,
						Boolean::class.javaPrimitiveType
					)
					declaredMethod.isAccessible = true
					declaredMethod.invoke(invoke2, 201, invoke, false)
				} catch (th: Throwable) {
					error = th
					break@block
				}
				val i = stateIndex + 47
				nextState = i % 128
				if (i % 2 == 0) {
					throw NullPointerException()
				}
				return
			} while (false)
			// Method.invoke and Constructor.newInstance wrap a thrown exception in
			// InvocationTargetException, so its cause, when present, is the exception the invoked
			// member threw and is rethrown instead.
			val cause = error!!.cause
			if (cause != null) {
				throw cause
			}
			throw error
		}

		/**
		 * Builds b*3 + 1 ISO-8859-1 bytes. Each byte is the running value, and each later value
		 * subtracts the next salt byte. index starts at 3 - i*3 and grows before every read. Every
		 * call below passes zeros, so last is 0 and the loop returns one byte without reading the
		 * table.
		 */
		private fun decodeString(b: Byte, i: Int, b1: Byte): String {
			val salt = saltBytes
			var index = 3 - i * 3
			var value = 118 - b1 * 3
			val last = b * 3
			val bArr = ByteArray(last + 1)
			var pos = 0
			if (salt == null) {
				value = -value + last
			}
			while (true) {
				index++
				bArr[pos] = value.toByte()
				if (pos == last) {
					return String(bArr, Charsets.ISO_8859_1)
				}
				val next = salt!![index]
				pos++
				value = -next + value
			}
		}

		/**
		 * Produces 15 - s2*4 bytes, so s2 = 0 gives 15 and s2 = 1 gives 11. The first byte is 115
		 * - i*50, and each later one subtracts a key byte plus 3, read from s*14 + 4 onward. With
		 * a null key, the first stored byte is already reduced by last + 3.
		 */
		private fun decodeName(s: Short, s2: Short, i: Int, out: Array<Any?>) {
			var index = s * 14 + 4
			val key = keyBytes
			var value = 115 - i * 50
			val i2 = s2 * 4
			val bArr = ByteArray(15 - i2)
			val last = 14 - i2
			var pos = -1
			block@ do {
				var step: Int
				if (key == null) {
					step = last
				} else {
					pos++
					bArr[pos] = value.toByte()
					if (pos == last) {
						break@block
					}
					step = key[index].toInt()
				}
				while (true) {
					value = value + -step - 3
					index++
					pos++
					bArr[pos] = value.toByte()
					if (pos == last) {
						break
					}
					step = key!![index].toInt()
				}
			} while (false)
			out[0] = String(bArr, Charsets.ISO_8859_1)
		}

		// Decodes a string character by character through methods resolved from the method cache.
		private fun decodeChars(s: String?, i: Int, out: Array<Any?>) {
			// There are two passes. The first maps each char code through the method cached under
			// -494588736 into a long, then steps the shared DecodeState through the one under
			// -314945608. The second narrows each long to a char and steps the state again.
			// Neither loop advances state.index here, so each pass ends only when the invoked
			// stepping method moves it past the input.
			val cArr: CharArray? = s?.toCharArray()
			val state = DecodeState()
			state.key = i
			// A null s leaves cArr null, so this !! throws NullPointerException.
			val length = cArr!!.size
			val destination = LongArray(length)
			state.index = 0
			var error: Throwable? = null
			outer@ while (true) {
				val index = state.index
				if (index >= cArr.size) {
					val destination2 = CharArray(length)
					state.index = 0
					nextPhase = (phase + 47) % 128
					while (true) {
						val index2 = state.index
						if (index2 >= cArr.size) {
							out[0] = String(destination2)
							return
						}
						val step = phase + 53
						nextPhase = step % 128
						// The parity of phase + 53 chooses the branch. In the even branch, the
						// char is stored and the state stepped, and then NullPointerException is
						// thrown.
						if (step % 2 == 0) {
							destination2[index2] = destination[index2].toInt().toChar()
							try {
								val args = arrayOfNulls<Any>(2)
								args[1] = state
								args[0] = state
								// lookup returns null on a miss, and the Method from resolve,
								// built from platform calls on empty or zero input and a name from
								// decodeString, is then invoked.
								var method = MethodCache.lookup(-314945608)
								if (method == null) {
									val i3 = TextUtils.getCapsMode("", 0, 0) + 2511
									val c = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
									val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
									val i4 = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 41
									val b: Byte = 0
									method = MethodCache.resolve(
										i3, c, i4, -181559825, false, decodeString(b, b.toInt(), b),
										arrayOf<Class<*>?>(Any::class.java, Any::class.java)
									)
								}
								(method as Method).invoke(null, *args)
							} catch (th: Throwable) {
								error = th
								break@outer
							}
							throw NullPointerException()
						}
						destination2[index2] = destination[index2].toInt().toChar()
						try {
							val args = arrayOfNulls<Any>(2)
							args[1] = state
							args[0] = state
							var method = MethodCache.lookup(-314945608)
							if (method == null) {
								val i3 = ExpandableListView.getPackedPositionType(0L) + 2511
								val c = (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
								val i4 = KeyEvent.getModifierMetaStateMask().toByte() + 42
								val b: Byte = 0
								method = MethodCache.resolve(
									i3, c, i4, -181559825, false, decodeString(b, b.toInt(), b),
									arrayOf<Class<*>?>(Any::class.java, Any::class.java)
								)
							}
							(method as Method).invoke(null, *args)
						} catch (th: Throwable) {
							error = th
							break@outer
						}
					}
				}
				val step = phase + 101
				nextPhase = step % 128
				if (step % 2 == 0) {
					val longValue: Long
					try {
						val args = arrayOfNulls<Any>(3)
						args[2] = state
						args[1] = state
						args[0] = cArr[index].code
						var method = MethodCache.lookup(-494588736)
						if (method == null) {
							method = MethodCache.resolve(
								59 - Color.blue(0),
								(56299 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
								44 - TextUtils.getCapsMode("", 0, 0),
								-91029865,
								false,
								"",
								arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
							)
						}
						longValue = (method as Method).invoke(null, *args) as Long
					} catch (th: Throwable) {
						error = th
						break@outer
					}
					// The product is a Long multiplication that wraps on overflow. The other
					// branch XORs the result with initState xor a constant instead.
					destination[index] = longValue % (initState * 1069237003557179062L)
					try {
						val args = arrayOfNulls<Any>(2)
						args[1] = state
						args[0] = state
						var method = MethodCache.lookup(-314945608)
						if (method == null) {
							val i3 = 2511 - KeyEvent.keyCodeFromString("")
							val c = (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
							val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
							val i4 = 42 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
							val b: Byte = 0
							method = MethodCache.resolve(
								i3, c, i4, -181559825, false, decodeString(b, b.toInt(), b),
								arrayOf<Class<*>?>(Any::class.java, Any::class.java)
							)
						}
						(method as Method).invoke(null, *args)
					} catch (th: Throwable) {
						error = th
						break@outer
					}
				} else {
					val longValue: Long
					try {
						val args = arrayOfNulls<Any>(3)
						args[2] = state
						args[1] = state
						args[0] = cArr[index].code
						var method = MethodCache.lookup(-494588736)
						if (method == null) {
							val i3 = 59 - Color.green(0)
							val c = (TextUtils.getOffsetBefore("", 0) + 56300).toChar()
							val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
							method = MethodCache.resolve(
								i3, c,
								(if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 43,
								-91029865, false, "",
								arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
							)
						}
						longValue = (method as Method).invoke(null, *args) as Long
					} catch (th: Throwable) {
						error = th
						break@outer
					}
					destination[index] = longValue xor (initState xor 0xed6b163c1ba8eb6L)
					try {
						val args = arrayOfNulls<Any>(2)
						args[1] = state
						args[0] = state
						var method = MethodCache.lookup(-314945608)
						if (method == null) {
							val i3 = TextUtils.getOffsetAfter("", 0) + 2511
							val c = ExpandableListView.getPackedPositionType(0L).toChar()
							val i4 = MotionEvent.axisFromString("") + 42
							val b: Byte = 0
							method = MethodCache.resolve(
								i3, c, i4, -181559825, false, decodeString(b, b.toInt(), b),
								arrayOf<Class<*>?>(Any::class.java, Any::class.java)
							)
						}
						(method as Method).invoke(null, *args)
					} catch (th: Throwable) {
						error = th
						break@outer
					}
				}
			}
			// The same unwrapping as in setUpReflection: a wrapped exception's cause is rethrown,
			// otherwise the caught error itself.
			val cause = error!!.cause
			if (cause != null) {
				throw cause
			}
			throw error
		}
	}
}
