/*
 * Holds a JSON error payload mapped through Gson's SerializedName annotations and renders it as
 * text whose fixed labels are built at run time rather than written as literals. toString asks
 * getStringField for each label, and getStringField runs changer. changer slices characters out of
 * the shared _string table and passes them through methods that MethodCache resolves by
 * reflection. It can then rotate, reverse and key-shift the characters. decodeName assembles those
 * method names from the _decompress bytes, and the companion's init fills the tables before any
 * decoding runs.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.ExpandableListView

import com.google.gson.annotations.SerializedName

import java.lang.reflect.Method

/**
 * The constructor is private, so no other code can call it directly; all three fields are
 * nullable, so a payload missing any of the three JSON keys still maps.
 */
internal data class ErrorResponse private constructor(

    @field:SerializedName("error_code") val errorCode: Int?,

    @field:SerializedName("error_message") val errorMessage: String?,

    @field:SerializedName("error_details") val errorDetails: String?,
) {
  /**
   * Puts a decoded label before each of the three fields and closes with ')'; a null field is
   * appended as the text null.
   */
  override fun toString(): String = StringBuilder().run {
    append(getStringField(intArrayOf(), ""))
    append(errorCode)
    append(getStringField(intArrayOf(), ""))
    append(errorMessage)
    append(getStringField(intArrayOf(), ""))
    append(errorDetails)
    append(')')
    toString()
  }

  companion object {

    /**
     * Delta table read by decodeName; when it is null, decodeName folds its start index into the
     * first byte instead.
     */
    private var _decompress: ByteArray? = null
    /**
     * Only its low two bits are read, as the name seed for one of changer's mixing methods.
     */
    private var InitializeStaticsBlock: Int = 0
    /**
     * Character table that changer slices from; the decoded copy changer builds is used only for
     * that one call and is never stored back.
     */
    private var _string: CharArray? = null

    init {
      // Must run before _string is assigned, because decoding reads _decompress and
      // InitializeStaticsBlock, which initStatic sets.
      initStatic()
      _string = charArrayOf()
    }

    @JvmStatic
    private fun getStringField(params: IntArray, saltTemplate: String): String {
      // changer writes its result into slot 0 of this one-element array; the string is interned,
      // so repeated labels share one instance.
      val output = arrayOfNulls<Any>(1)
      changer(params, true, saltTemplate, output)
      return (output[0] as String).intern()
    }

    /** Builds a reflective method name from the bytes in [_decompress]. */
    @JvmStatic
    private fun decodeName(first: Int, second: Short, third: Short): String {
      // Output length is 1 - 3 * second; a call with second 0 and third -1 gives one byte and a
      // start index of 3.
      val tripled = second * 3
      val bytes = _decompress
      var index = third + 4
      var value = 111 - first
      val result = ByteArray(1 - tripled)
      val last = 0 - tripled
      var position = 0
      if (bytes == null) {
        value += index
      }
      // Each step writes the running value, stops once position reaches last, and otherwise adds
      // the next delta byte from the table.
      while (true) {
        index++
        result[position] = value.toByte()
        if (position == last) {
          return String(result, Charsets.ISO_8859_1)
        }
        position++
        value += bytes!![index]
      }
    }

    @JvmStatic
    fun initStatic() {
      _decompress = byteArrayOf()
      InitializeStaticsBlock = 46
    }

    /**
     * Decodes a string from the character table into [out].
     *
     * @param init offset, length, subtracted key and rotation
     */
    @JvmStatic
    private fun changer(init: IntArray, notForChunkAlgorithm: Boolean, saltTemplate: String?, out: Array<Any?>) {
      // A null salt skips the mixing pass; otherwise each salt byte chooses which mixing method
      // handles the character at the same index.
      val saltBytes = saltTemplate?.toByteArray(charset(""))
      val holder = DecodeState()
      // init must hold at least four values, used as offset, length, key and rotation.
      val offset = init[0]
      val length = init[1]
      val key = init[2]
      val rotation = init[3]
      val intClass = Int::class.javaPrimitiveType!!
      var table = _string
      if (table != null) {
        val decoded = CharArray(table.size)
        for (i in decoded.indices) {
          decoded[i] = try {
            // Each reflective method is cached under a fixed id and resolved only on its first
            // miss, so later characters reuse it.
            var method = MethodCache.lookup(-566781101)
            if (method == null) {
              val first = 638 - TextUtils.indexOf("", '0')
              val second = (ImageFormat.getBitsPerPixel(0) + 36999).toChar()
              val minVolume = AudioTrack.getMinVolume()
              val third = 42 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
              val nameSeed: Byte = 1
              val nameShift = (nameSeed - 1).toByte()
              method = MethodCache.resolve(
                  first, second, third, -970962684, false,
                  decodeName(nameSeed.toInt(), nameShift.toShort(), (nameShift - 1).toShort()),
                  arrayOf<Class<*>>(intClass)
              )
            }
            (method as Method).invoke(null, table[i].code) as Char
          } catch (e: Throwable) {
            // Rethrows the cause so callers see the invoked method's own exception rather than the
            // reflection wrapper.
            throw e.cause ?: e
          }
        }
        table = decoded
      }

      var chars = CharArray(length)
      // Takes length characters from offset; offset + length must fit within the table.
      System.arraycopy(table, offset, chars, 0, length)

      if (saltBytes != null) {
        val mixed = CharArray(length)
        holder.index = 0
        // Each mixed character is computed from the one mixed before it, and the first uses code
        // 0.
        var previous = '\u0000'
        while (holder.index < length) {
          val index = holder.index
          if (saltBytes[index].toInt() == 1) {
            mixed[index] = try {
              var method = MethodCache.lookup(2057678190)
              if (method == null) {
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val first = (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 810
                val second = (13865 - TextUtils.getTrimmedLength("")).toChar()
                val third = 41 - ExpandableListView.getPackedPositionGroup(0L)
                // After initStatic sets 46, the low two bits give seed 2 and shift 0.
                val nameSeed = (InitializeStaticsBlock and 3).toByte()
                val nameShift = (nameSeed - 2).toByte()
                method = MethodCache.resolve(
                    first, second, third, 1655865145, false,
                    decodeName(nameSeed.toInt(), nameShift.toShort(), (nameShift - 1).toShort()),
                    arrayOf<Class<*>>(intClass, intClass)
                )
              }
              (method as Method).invoke(null, chars[index].code, previous.code) as Char
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
          } else {
            mixed[index] = try {
              var method = MethodCache.lookup(1501810157)
              if (method == null) {
                val first = 269 - KeyEvent.keyCodeFromString("")
                val minVolume = AudioTrack.getMinVolume()
                method = MethodCache.resolve(
                    first,
                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                    Color.rgb(0, 0, 0) + 16777249, 1100226490, false, "",
                    arrayOf<Class<*>>(intClass, intClass)
                )
              }
              (method as Method).invoke(null, chars[index].code, previous.code) as Char
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
          }
          // This loop never advances holder.index itself; the method invoked with holder below
          // must move it on, or the loop never ends.
          previous = mixed[holder.index]
          try {
            var method = MethodCache.lookup(-1387387101)
            if (method == null) {
              val first = (android.os.Process.myTid() shr 22) + 1896
              val second = (TextUtils.getTrimmedLength("") + 12158).toChar()
              val threadTime = SystemClock.currentThreadTimeMillis()
              val third = 52 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
              val nameSeed: Byte = 0
              val nameShift = nameSeed
              method = MethodCache.resolve(
                  first, second, third, -1252395660, false,
                  decodeName(nameSeed.toInt(), nameShift.toShort(), (nameShift - 1).toShort()),
                  arrayOf<Class<*>>(Any::class.java, Any::class.java)
              )
            }
            (method as Method).invoke(null, holder, holder)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
        chars = mixed
      }

      // Rotates the characters left by the rotation count
      if (rotation > 0) {
        val copy = CharArray(length)
        System.arraycopy(chars, 0, copy, 0, length)
        // Example: length 5 with rotation 2 turns abcde into cdeab; rotation must not exceed
        // length.
        val split = length - rotation
        System.arraycopy(copy, 0, chars, split, rotation)
        System.arraycopy(copy, rotation, chars, 0, split)
      }

      // getStringField always passes true, so its labels are always reversed; for example, abc
      // becomes cba.
      if (notForChunkAlgorithm) {
        val reversed = CharArray(length)
        holder.index = 0
        while (holder.index < length) {
          val index = holder.index
          reversed[index] = chars[length - index - 1]
          holder.index = index + 1
        }
        chars = reversed
      }

      // Subtracts key from every character code; a key of zero or less leaves the codes unchanged.
      if (key > 0) {
        holder.index = 0
        while (holder.index < length) {
          val index = holder.index
          chars[index] = (chars[index].code - init[2]).toChar()
          holder.index = index + 1
        }
      }

      // The result goes back through out[0], which getStringField reads.
      out[0] = String(chars)
    }
  }
}
