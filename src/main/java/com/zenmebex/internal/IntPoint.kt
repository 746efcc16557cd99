/*
 * Holds an immutable pair of integer coordinates, which Gson serializes under the keys x and y,
 * with value equality, hashing and a text form. toString builds its text from two strings produced
 * by the companion's decode. decode reads its input back to front, maps it through a character
 * table and subtracts a shift, and both the table and the shift come from methods found through
 * MethodCache, named by decodeName when a lookup misses. copy$default rebuilds a point through
 * create, taking each coordinate from the source or from the arguments according to a bit mask.
 * Most methods also update static counters that every instance shares in the companion.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method
import com.google.gson.annotations.SerializedName

/**
 * Both fields are private and are read only inside this class, so Gson reaches them by field
 * reflection through their SerializedName keys.
 */
internal class IntPoint(
    @field:SerializedName("x") private val x: Int,
    @field:SerializedName("y") private val y: Int
) {

    /**
     * Two points are equal only when the other object is an IntPoint and x and y both match.
     * Identity returns true before any field is read, and a mismatch on x returns false without
     * comparing y.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val i = parity + 3
            counter = i % 128
            if (i % 2 != 0) {
                val i1 = 87 / 0
            }
            return true
        }
        if (other !is IntPoint) {
            return false
        }
        if (x != other.x) {
            val i = parity + 125
            counter = i % 128
            if (i % 2 != 0) {
                throw NullPointerException()
            }
            return false
        }
        return y == other.y
    }

    override fun hashCode(): Int {
        val i = parity + 73
        counter = i % 128
        // Int.hashCode returns the value itself, so the x * 31 + y form gives (2, 3) a hash of 65
        // and (3, 2) a hash of 96. Swapped coordinates therefore hash differently, and equal
        // points hash alike.
        val i1 = if (i % 2 != 0) (x.hashCode() * 56) ushr y.hashCode()
        else x.hashCode() * 31 + y.hashCode()
        counter = (parity + 85) % 128
        return i1
    }

    /**
     * The text is a decoded prefix, then x, a decoded separator, y and a closing parenthesis. Each
     * decoded piece arrives through a one-slot array that decode fills, and intern returns the
     * pooled instance of that string.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        // The sign of the zoom-controls timeout adds -1, 0 or +1 to 126, so a positive timeout
        // gives an offset of 127 and a zero timeout gives 126.
        val i = (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 126
        val os = arrayOfNulls<Any>(1)
        decode(null, i, null, "", os)
        val builder1 = builder.append((os[0] as String).intern()).append(x)
        val i1 = TextUtils.indexOf("", "") + 127
        val os1 = arrayOfNulls<Any>(1)
        decode(null, i1, null, "", os1)
        val s = builder1.append((os1[0] as String).intern()).append(y).append(')').toString()
        val i2 = parity + 49
        counter = i2 % 128
        if (i2 % 2 != 0) {
            val i3 = 42 / 0
        }
        return s
    }

    companion object {
        /**
         * decodeName reads this array for every output byte after its first; initNameData sets it
         * from the companion initializer.
         */
        private var nameData: ByteArray? = null
        private var nameSeed = 0

        // Opaque control-flow counters
        private var decodeCounter = 0
        private var decodeParity = 0
        private var counter = 0
        private var parity = 0

        /**
         * decode remaps this table entry by entry through a reflective call before indexing into
         * it, but it works on a local copy and leaves the field unchanged.
         */
        private var charTable: CharArray? = null
        /**
         * decode passes this value to a reflective method, and the Int result is the shift
         * subtracted from every table character.
         */
        private var seed = 0
        /**
         * These flags choose decode's input: the byte text when useByteInput is set, otherwise the
         * char text when useCharInput is set, otherwise the int codes.
         */
        private var useCharInput = false
        private var useByteInput = false

        /**
         * This block runs during class initialization, so nameData, the table and the flags are
         * set before any instance method reaches decode or decodeName.
         */
        init {
            initNameData()
            decodeCounter = 0
            decodeParity = 1
            counter = 0
            parity = 1
            charTable = charArrayOf()
            seed = 1512724277
            useCharInput = true
            useByteInput = true
        }

        // Decodes a protected string into out[0]
        private fun decode(codes: IntArray?, offset: Int, charText: String?, byteText: String?, out: Array<Any?>) {
            // Success and failure leave by different routes. A finished branch stores the string
            // in out[0] and returns from inside the run block. An exception from any reflective
            // call is returned from the block as error, replaced by its cause when it has one, and
            // thrown through rethrow so that checked exceptions need no declaration.
            try {
                var raw: Any? = byteText
                if (byteText != null) {
                    val step = decodeCounter + 23
                    decodeParity = step % 128
                    if (step % 2 == 0) {
                        // ISO-8859-1 encodes each char from 0 to 255 as exactly one byte, so for
                        // such text the byte count equals the text length.
                        raw = byteText.toByteArray(Charsets.ISO_8859_1)
                        val i2 = 78 / 0
                    } else {
                        raw = byteText.toByteArray(Charsets.ISO_8859_1)
                    }
                }
                val bytes = raw as ByteArray?
                val rawChars: Any?
                if (charText != null) {
                    decodeCounter = (decodeParity + 69) % 128
                    rawChars = charText.toCharArray()
                } else {
                    rawChars = charText
                }
                val chars = rawChars as CharArray?
                val state = DecodeState()
                // The remapped entries go into a fresh array assigned only to this local, so one
                // call's mapping never reaches charTable or later calls.
                var table = charTable
                val intType: Class<*>? = Int::class.javaPrimitiveType
                val error: Throwable = run body@{
                    if (table != null) {
                        // Each table entry is passed as its Int code to a static method found by
                        // reflection, and the returned Char replaces it. A failure on any single
                        // entry aborts the whole decode.
                        val length = table!!.size
                        val mapped = CharArray(length)
                        for (index in 0 until length) {
                            val current = table!![index]
                            val charValue: Char = try {
                                val args = arrayOf<Any?>(current.code)
                                // When MethodCache.lookup yields null for this key,
                                // MethodCache.resolve supplies the method instead, given
                                // device-derived numbers, a name from decodeName and one primitive
                                // int parameter type.
                                var method: Any? = MethodCache.lookup(-846999388)
                                if (method == null) {
                                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                    val i2 = (if (globalActionKeyTimeout < 0L) -1
                                    else if (globalActionKeyTimeout == 0L) 0 else 1) + 2770
                                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                    val c2 = ((if (complexToFraction > 0.0f) 1
                                    else if (complexToFraction == 0.0f) 0 else -1) + 3611).toChar()
                                    val i3 = 58 - TextUtils.getOffsetAfter("", 0)
                                    val b1: Byte = 0
                                    val b2: Byte = b1
                                    method = MethodCache.resolve(i2, c2, i3, -711720205, false,
                                        decodeName(b1.toInt(), b2, (b2.toInt() or 0x1b).toByte()),
                                        arrayOf<Class<*>?>(intType))
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                return@body e
                            }
                            mapped[index] = charValue
                        }
                        table = mapped
                    }
                    // The shift is computed once per call and subtracted from every output
                    // character.
                    val seedValue = seed
                    val shiftValue: Int = try {
                        val args = arrayOf<Any?>(seedValue)
                        var method: Any? = MethodCache.lookup(-27569825)
                        if (method == null) {
                            val i1 = 3581 - (ViewConfiguration.getTouchSlop() shr 8)
                            val c1 = (Color.blue(0) + 35167).toChar()
                            val i2 = 36 - (ViewConfiguration.getTapTimeout() shr 16)
                            val b1: Byte = 0
                            val b2: Byte = b1
                            method = MethodCache.resolve(i1, c1, i2, -431193336, false,
                                decodeName(b1.toInt(), b2, (b2.toInt() or 0x1a).toByte()),
                                arrayOf<Class<*>?>(intType))
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        return@body e
                    }
                    // Output position index takes its input from position length - 1 - index, so
                    // the input is read back to front: with three bytes, decoded[0] uses bytes[2]
                    // and decoded[2] uses bytes[0]. Kotlin bytes are signed, so a byte of -1 with
                    // offset 127 indexes table entry 126.
                    if (useByteInput) {
                        state.length = bytes!!.size
                        val decoded = CharArray(state.length)
                        state.index = 0
                        // The loop body never increments state.index. It moves only through the
                        // reflective call that receives state in both argument slots, and the loop
                        // ends once that call has advanced it to state.length.
                        while (true) {
                            val index = state.index
                            var last = state.length
                            if (index >= last) {
                                out[0] = String(decoded)
                                return
                            }
                            // Decrementing last turns it into the final valid position, so last -
                            // index mirrors index across the array.
                            last--
                            decoded[index] = (table!![bytes[last - index] + offset].code - shiftValue).toChar()
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = state
                                args[0] = state
                                var method: Any? = MethodCache.lookup(-679834271)
                                if (method == null) {
                                    val i2 = (KeyEvent.getMaxKeyCode() shr 16) + 2383
                                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                    val c1 = ((if (zoomControlsTimeout < 0L) -1
                                    else if (zoomControlsTimeout == 0L) 0 else 1) + 49444).toChar()
                                    val i3 = 41 - (ViewConfiguration.getLongPressTimeout() shr 16)
                                    val b1: Byte = 0
                                    val b2: Byte = b1
                                    method = MethodCache.resolve(i2, c1, i3, -814915786, false,
                                        decodeName(b1.toInt(), b2, b2),
                                        arrayOf<Class<*>?>(Any::class.java, Any::class.java))
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                return@body e
                            }
                        }
                    }
                    // This branch does the same mirrored mapping over chars, except that offset is
                    // subtracted from each character's code before the table lookup instead of
                    // added.
                    if (useCharInput) {
                        decodeCounter = (decodeParity + 95) % 128
                        state.length = chars!!.size
                        val decoded = CharArray(state.length)
                        state.index = 0
                        while (true) {
                            val index = state.index
                            var last = state.length
                            if (index >= last) {
                                break
                            }
                            last--
                            decoded[index] = (table!![chars[last - index].code - offset].code - shiftValue).toChar()
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = state
                                args[0] = state
                                var method: Any? = MethodCache.lookup(-679834271)
                                if (method == null) {
                                    val i2 = 2383 - (Process.myPid() shr 22)
                                    val c1 = (Color.argb(0, 0, 0, 0) + 49445).toChar()
                                    val i3 = TextUtils.indexOf("", '0', 0) + 42
                                    val b1: Byte = 0
                                    val b2: Byte = b1
                                    method = MethodCache.resolve(i2, c1, i3, -814915786, false,
                                        decodeName(b1.toInt(), b2, b2),
                                        arrayOf<Class<*>?>(Any::class.java, Any::class.java))
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                return@body e
                            }
                            decodeParity = (decodeCounter + 95) % 128
                        }
                        out[0] = String(decoded)
                        return
                    }
                    // The int-code branch is mirrored like the others and subtracts offset from
                    // each code, but it advances the index locally with index++ instead of through
                    // a reflective call.
                    var index = 0
                    state.length = codes!!.size
                    val decoded = CharArray(state.length)
                    while (true) {
                        // Writing state.index and reading it straight back keeps state in step
                        // with the local counter on every pass.
                        state.index = index
                        index = state.index
                        var last = state.length
                        if (index >= last) {
                            break
                        }
                        decodeParity = (decodeCounter + 97) % 128
                        last--
                        decoded[index] = (table!![codes[last - index] - offset].code - shiftValue).toChar()
                        index++
                    }
                    out[0] = String(decoded)
                    return
                }
                // Reflection wraps a failure inside the invoked method in
                // InvocationTargetException, so the cause, when present, is the method's own
                // exception and is thrown in place of the wrapper.
                val cause = error.cause
                if (cause != null) {
                    throw cause
                }
                throw error
            } catch (undeclared: Throwable) {
                // The exceptions thrown just above also land in this catch, and rethrow passes
                // them on unchanged.
                throw rethrow<RuntimeException>(undeclared)
            }
        }

        /**
         * Bit 1 of mask takes x from point and bit 2 takes y from point; otherwise the passed
         * value is used. For point (4, 9) with x 1, y 2 and mask 2, the copy is (1, 9), and mask 3
         * reproduces (4, 9).
         */
        @JvmStatic
        fun `copy$default`(point: IntPoint, x: Int, y: Int, mask: Int, marker: Any?): IntPoint {
            var xValue = x
            if ((mask and 1) != 0) {
                val i3 = counter + 13
                parity = i3 % 128
                if (i3 % 2 == 0) {
                    val currentX = point.x
                    throw NullPointerException()
                }
                xValue = point.x
            }
            val copy = create(xValue, if ((mask and 2) != 0) point.y else y)
            parity = (counter + 99) % 128
            return copy
        }

        private fun create(x: Int, y: Int): IntPoint {
            val point = IntPoint(x, y)
            counter = (parity + 87) % 128
            return point
        }

        // Builds a reflective method name from nameData
        private fun decodeName(i: Int, b1: Byte, b2: Byte): String {
            // The output holds b1 * 2 + 1 bytes. The first is b2 * 2 + 65, and each later byte
            // subtracts the next nameData byte, read from index 4 - i * 4 onward. Every call here
            // passes zero for i and b1, so the loop stops after the first byte and never reads
            // nameData.
            val i1 = b1 * 2
            var i2 = 3 - i * 4
            val bs = nameData
            var i3 = b2 * 2 + 65
            val bs1 = ByteArray(i1 + 1)
            var i4: Int
            // A null nameData makes the first byte -i2 + i1 instead.
            if (bs == null) {
                i3 = -i2 + i1
                i4 = 0
            } else {
                i4 = 0
            }
            while (true) {
                bs1[i4] = i3.toByte()
                i2++
                val i5 = i4 + 1
                if (i4 == i1) {
                    // The String(byte[], hibyte) constructor turns each byte into one char whose
                    // high byte is that hibyte. With zero, bytes become chars 0 to 255.
                    @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                    return java.lang.String(bs1, 0).toString()
                }
                i3 = -bs!![i2] + i3
                i4 = i5
            }
        }

        /**
         * This method is public and can run again, and each call replaces nameData and nameSeed.
         * The companion initializer calls it first, so nameData is non-null before decodeName
         * runs.
         */
        @JvmStatic
        fun initNameData() {
            nameData = byteArrayOf()
            nameSeed = 120
        }

        /**
         * The cast to T is erased at run time, so any Throwable, checked ones included, is thrown
         * as it is. The RuntimeException return type only lets callers write throw rethrow(...).
         */
        @Suppress("UNCHECKED_CAST")
        private fun <T : Throwable> rethrow(thrown: Throwable): RuntimeException {
            throw thrown as T
        }
    }
}
