/*
 * Holds one token string that Gson fills from the "expire_token" JSON field, with an empty string
 * as the default. The companion object keeps four counters (stateA, stateB, stateC, stateIndex2)
 * that hashCode, equals, toString and decode update on each call, each as a sum taken modulo 128,
 * so every instance shares them. toString gets its leading text from decode, which finds helper
 * methods through MethodCache by numeric id and calls them by reflection. It then hands that text,
 * the token and a closing parenthesis to MathUtils.appendSuffix.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor.
 */
data class ExpireToken(@field:SerializedName("expire_token") val expireToken: String = "") {
  companion object {
    /**
     * Static and unsynchronized, so every instance reads and writes the same values; the modulo
     * updates keep them in 0..127.
     */
    private var stateA: Int = 0
    private var stateB: Int = 1
    private var stateC: Int = 0
    private var stateIndex2: Int = 1

    /**
     * Fixed keys read by decode, both as arguments to the reflective helpers and as XOR operands;
     * nothing shown reassigns them.
     */
    private var keyA: Int = -2033295057
    private var keyB: Int = -753961082
    private var keyC: Int = -1466441552
    private var keySize: Int = 0
    private var byteData: ByteArray? = ByteArray(0)
    private var keyBytes: ByteArray? = null
    private var shortData: ShortArray? = null
    /**
     * Runs once when the companion is first loaded, so keyBytes is set before any decode or
     * bytesToString call.
     */
    init {
      initKeyBytes()
    }

    @JvmStatic
    private fun create(expireToken: String): ExpireToken {
      val locale = ExpireToken(expireToken)
      stateIndex2 = (stateC + 1) % 128
      return locale
    }

    // Decodes an obfuscated string and stores it in out[0].
    @JvmStatic
    private fun decode(offset: Int, lengthSeed: Int, delta: Short, seed: Int, mask: Byte, out: Array<Any?>) {
      val change = DecodeState()
      val builder = StringBuilder()
      val lengthKey = keyB
      // The helper with id 1767298343 turns lengthSeed and keyB into the output length; a result
      // of -1 selects the keyed path, which recomputes the length from stored data.
      var length: Int = try {
        val lengthArgs = arrayOf<Any?>(lengthSeed, lengthKey)
        // Only when lookup yields null is the Method resolved, using an id, char and length built
        // from platform calls, and then handed to MethodCache.resolve.
        var lengthMethod = MethodCache.lookup(1767298343)
        if (lengthMethod == null) {
          val methodId = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2175
          val methodChar = (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
          val elapsedRealtime = SystemClock.elapsedRealtime()
          val methodLength = 44 - elapsedRealtime.compareTo(0L)
          val b2: Byte = -1
          val b3 = (-b2).toByte()
          lengthMethod = MethodCache.resolve(
            methodId, methodChar, methodLength, 1900087152, false,
            bytesToString(b2, b3, (b3 - 1).toByte()), arrayOf(Int::class.java, Int::class.java)
          )
        }
        (lengthMethod as Method).invoke(null, *lengthArgs) as Int
      } catch (e: Throwable) {
        // Reflection wraps the invoked method's exception in InvocationTargetException, so the
        // cause is rethrown to surface the original exception.
        throw e.cause ?: e
      }
      val keyed: Int
      if (length == -1) {
        stateB = (stateA + 81) % 128
        keyed = 1
      } else {
        keyed = 0
      }
      if (keyed != 0) {
        var mediaSet = byteData
        if (mediaSet != null) {
          stateA = (stateB + 5) % 128
          val size = mediaSet.size
          val bs = ByteArray(size)
          // Each byte goes through the one-argument helper into a fresh array, so byteData itself
          // is never changed here.
          for (i in 0 until size) {
            val b = mediaSet[i]
            bs[i] = try {
              val byteArgs = arrayOf<Any?>(b.toInt())
              var byteMethod = MethodCache.lookup(-1856334906)
              if (byteMethod == null) {
                val methodId = TextUtils.getTrimmedLength("") + 681
                val methodChar = (View.MeasureSpec.getSize(0) + 30269).toChar()
                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                val methodLength = elapsedCpuTime.compareTo(0L) + 40
                val b3: Byte = -1
                val b4 = (b3 + 1).toByte()
                byteMethod = MethodCache.resolve(
                  methodId, methodChar, methodLength, -1991425647, false,
                  bytesToString(b3, b4, b4), arrayOf(Int::class.java)
                )
              }
              (byteMethod as Method).invoke(null, *byteArgs) as Byte
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
          }
          mediaSet = bs
        }
        // A non-null byte source reads the new length from byteData at a helper-computed index;
        // otherwise it comes from shortData at an offset shifted by keyA.
        if (mediaSet != null) {
          stateB = (stateA + 77) % 128
          val data = byteData
          val indexKey = keyA
          val dataIndex = try {
            val indexArgs = arrayOf<Any?>(offset, indexKey)
            var indexMethod = MethodCache.lookup(1767298343)
            if (indexMethod == null) {
              val methodId = 2174 - TextUtils.indexOf("", '0')
              val methodChar = Color.blue(0).toChar()
              val methodLength = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 43
              val b2: Byte = -1
              val b3 = (-b2).toByte()
              indexMethod = MethodCache.resolve(
                methodId, methodChar, methodLength, 1900087152, false,
                bytesToString(b2, b3, (b3 - 1).toByte()), arrayOf(Int::class.java, Int::class.java)
              )
            }
            (indexMethod as Method).invoke(null, *indexArgs) as Int
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          // The toByte conversion keeps only 8 bits, so this length lies in -128..127; a
          // non-positive result skips the decoding block and out[0] becomes an empty string.
          length = ((data!![dataIndex].toLong() xor 0x5E1D8DDCD30F77A9L).toInt().toByte() +
            (keyB.toLong() xor 0x5E1D8DDCD30F77A9L).toInt()).toByte().toInt()
        } else {
          length = ((shortData!![offset + (keyA.toLong() xor 0x5E1D8DDCD30F77A9L).toInt()].toLong() xor 0x5E1D8DDCD30F77A9L).toInt().toShort() +
            (keyB.toLong() xor 0x5E1D8DDCD30F77A9L).toInt()).toShort().toInt()
        }
      }
      if (length > 0) {
        val state = stateB + 39
        stateA = state % 128
        val start: Int
        val adjust: Int
        // The parity of the counter sum picks one of two formulas for the starting index; adjust
        // adds 1 only on the keyed path.
        if (state % 2 != 0) {
          start = ((offset shl length) % 2) ushr (keyA.toLong() % 6781732593463162793L).toInt()
          adjust = if (keyed == 0) 0 else 1
        } else {
          start = offset + length - 2 + (keyA.toLong() xor 0x5E1D8DDCD30F77A9L).toInt()
          adjust = if (keyed == 0) 0 else 1
        }
        change.index = start + adjust
        val charKey = keyC
        val first = try {
          // The helper's result is cast to StringBuilder and change.ch is appended to it, so the
          // first character comes from the DecodeState as the helper leaves it.
          val charArgs = arrayOf<Any?>(change, seed, charKey, builder)
          var charMethod = MethodCache.lookup(-1949185822)
          if (charMethod == null) {
            val methodId = 1724 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val methodChar = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1).toChar()
            val complexToFraction1 = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val methodLength = 42 - (if (complexToFraction1 > 0.0f) 1 else if (complexToFraction1 == 0.0f) 0 else -1)
            val b2: Byte = -1
            val b3 = (b2 + 3).toByte()
            charMethod = MethodCache.resolve(
              methodId, methodChar, methodLength, -1815733579, false,
              bytesToString(b2, b3, (b3 - 2).toByte()),
              arrayOf(Any::class.java, Int::class.java, Int::class.java, Any::class.java)
            )
          }
          (charMethod as Method).invoke(null, *charArgs)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
        (first as StringBuilder).append(change.ch)
        change.prev = change.ch
        // This transformed copy only decides, through useBytes, whether the loop reads byteData or
        // shortData; the loop itself reads byteData directly.
        var mediaSet = byteData
        if (mediaSet != null) {
          val size = mediaSet.size
          val bs = ByteArray(size)
          for (i in 0 until size) {
            stateA = (stateB + 105) % 128
            bs[i] = (mediaSet[i].toLong() xor 0x5E1D8DDCD30F77A9L).toInt().toByte()
          }
          mediaSet = bs
        }
        var position = 1
        val useBytes = if (mediaSet != null) 1 else 0
        // Each later character is the previous character's code combined with the next stored
        // value, shifted by delta and XORed with mask. Example: with length 3 the loop adds two
        // characters after the first and stops when count reaches 3.
        while (true) {
          change.count = position
          if (change.count >= length) {
            break
          }
          if (useBytes != 0) {
            val step = stateA + 105
            stateB = step % 128
            val next: Int
            if (step % 2 == 0) {
              val data = byteData
              val current = change.index
              change.index = current % 0
              val b = (data!![current].toLong() and 0x5E1D8DDCD30F77A9L).toInt().toByte()
              next = change.prev.code * ((b + delta).toByte().toInt() xor mask.toInt())
            } else {
              val b = (byteData!![change.index--].toLong() xor 0x5E1D8DDCD30F77A9L).toInt().toByte()
              next = change.prev.code + ((b + delta).toByte().toInt() xor mask.toInt())
            }
            change.ch = next.toChar()
          } else {
            // The short source always walks change.index downward and keeps 16 bits of the shifted
            // value.
            val value = (shortData!![change.index--].toLong() xor 0x5E1D8DDCD30F77A9L).toInt().toShort()
            change.ch = (change.prev.code + ((value + delta).toShort().toInt() xor mask.toInt())).toChar()
          }
          builder.append(change.ch)
          change.prev = change.ch
          position = change.count + 1
        }
      }
      out[0] = builder.toString()
    }

    @JvmStatic
    private fun bytesToString(index: Byte, base: Byte, size: Byte): String {
      // Builds 1 - 4*size bytes: the first is base + 66, and each later one subtracts the next
      // keyBytes entry, starting at index + 5. With size 0 the array holds one byte, so the loop
      // returns before it reads keyBytes. ISO-8859-1 maps each byte to exactly one char.
      var idx1 = -1
      val keyBytes = keyBytes
      var idx2 = size.toInt() * 4
      var idx3 = base + 66
      var idx4 = index + 4
      val bytes: ByteArray = ByteArray(1 - idx2)
      idx2 = 0 - idx2
      if (keyBytes == null) {
        idx3 += -idx2
      }
      while (true) {
        idx1++
        bytes[idx1] = idx3.toByte()
        idx4++
        if (idx1 == idx2) {
          return String(bytes, Charsets.ISO_8859_1)
        }
        idx3 += -keyBytes!![idx4]
      }
    }

    @JvmStatic
    fun initKeyBytes() {
      keyBytes = ByteArray(0)
      keySize = 63
    }
  }
  /**
   * The returned hash depends only on expireToken, so tokens that equals treats as equal hash the
   * same; the counter updates only touch shared state.
   */
  override fun hashCode(): Int {
    stateC = (stateIndex2 + 87) % 128
    val tt = expireToken.hashCode()
    val t = stateIndex2 + 115
    stateC = t % 128
    if (t % 2 != 0) {
      val h = 54 / 0
    }
    return tt
  }

  override fun equals(other: Any?): Boolean {
    val t = stateC + 19
    var state = t % 128
    stateIndex2 = state
    if (t % 2 == 0) {
      throw NullPointerException()
    }
    // A reference check comes first; after that only the token strings are compared.
    if (this === other) {
      return true
    }
    if (other !is ExpireToken) {
      state += 49
      stateC = state % 128
      if (state % 2 != 0) {
        val h = 35 / 0
      }
      return false
    }
    val locale = other as ExpireToken
    if (expireToken != locale.expireToken) {
      stateC = (stateIndex2 + 109) % 128
      return false
    }
    return true
  }
  override fun toString(): String {
    val builder = StringBuilder()
    // The five decode arguments are large constants combined with platform calls made on zero
    // inputs.
    val offset = -1438717574 - KeyEvent.normalizeMetaState(0)
    val lengthSeed = -48 - Color.argb(0, 0, 0, 0)
    val complexToFloat = TypedValue.complexToFloat(0)
    val delta = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toShort()
    val seed = (ViewConfiguration.getMaximumFlingVelocity() shr 16) - 2073597639
    val mask = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toByte()
    val out = arrayOfNulls<Any>(1)
    decode(offset, lengthSeed, delta, seed, mask, out)
    // The decoded text is interned and put in front of the token, and appendSuffix receives ')' as
    // the closing character.
    val result = MathUtils.appendSuffix(builder.append((out[0] as String).intern()), expireToken, ')')
    val t = stateIndex2 + 35
    stateC = t % 128
    if (t % 2 != 0) {
      throw NullPointerException()
    }
    return result
  }
}
