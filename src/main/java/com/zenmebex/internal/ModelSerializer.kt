/*
 * Turns SDK models into Gson JSON trees: serialize hands the model to toJson, which picks one of
 * three buildRequest overloads by the model's runtime class and returns JsonNull for a null model.
 * Each overload fills a JsonObject whose member names come from decodeString or decodeWords and
 * whose values come from the supplied JsonSerializationContext. The first member's value is a
 * decoded literal, and with a null context every other member holds JSON null. Both decoders pass
 * their inner steps to static methods fetched reflectively through MethodCache by fixed ids. All
 * mutable state lives in the companion object, so every serialization in the process shares the
 * same counters and key tables.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.zenmebex.liveness.sdk.core.model.AnalysisRequest
import com.zenmebex.liveness.sdk.core.model.BaseModel
import com.zenmebex.liveness.sdk.core.model.LivenessSession
import com.zenmebex.liveness.sdk.core.model.SessionConfig

import java.lang.reflect.Method
import java.lang.reflect.Type

/**
 * Holds no instance state; every call goes through the companion object.
 */
class ModelSerializer : JsonSerializer<BaseModel> {

    /**
     * Called by Gson for each BaseModel; a null src becomes JsonNull, and a subclass other than
     * the three handled ones raises NoWhenBranchMatchedException in toJson.
     */
    override fun serialize(src: BaseModel?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        // Each counter update takes a sum modulo 128, so table0 and iv stay in 0..127; e.g. iv = 1
        // gives table0 = 116.
        table0 = (iv + 115) % 128
        val result = toJson(src, typeOfSrc, context)
        table0 = (iv + 21) % 128
        return result
    }

    companion object {
        /**
         * Each use XORs this mask with a key char and keeps only the low 16 bits through
         * toInt().toChar().
         */
        private const val KEY_MASK = 0x76b1e987dd1e8951L

        /**
         * Read by methodName; initKeys sets it to an empty array when the companion object loads.
         */
        private var keyBytes: ByteArray? = null
        private var stringSeed = 0
        /**
         * counterA and counterB are stepped alternately inside both decoders, each result reduced
         * modulo 128.
         */
        private var counterA = 0
        private var counterB = 1
        /**
         * Read and written by serialize, toJson and the buildRequest overloads; their parity
         * chooses between branches there.
         */
        private var table0 = 0
        private var iv = 1
        /**
         * The four key chars feed decodeString's rounds: keyChar3 and keyChar1 go into the mixed
         * values, and keyChar4 and keyChar2 are passed as the fourth argument of the reflective
         * round call.
         */
        private var keyChar1 = '\u7bf9'
        private var keyChar2 = '\u48fa'
        private var keyChar3 = '\uc476'
        private var keyChar4 = '\u28ad'
        /**
         * Source of decodeWords' key table; each entry goes through a reflective int-to-int
         * conversion before use.
         */
        private var intTable: IntArray? = intArrayOf()

        init {
            // Runs once when the companion object is first used, so keyBytes is set before any
            // decoder runs.
            initKeys()
        }

        /**
         * Exposed as a static method for Java callers and can be called again to reset keyBytes
         * and stringSeed.
         */
        @JvmStatic
        fun initKeys() {
            keyBytes = byteArrayOf()
            stringSeed = 24
        }

        // Builds the name of a reflectively loaded method from the key bytes.
        private fun methodName(b: Byte, b1: Byte, s: Short): String {
            // keyBytes is read once into a local, so the whole call sees one array even if
            // initKeys runs meanwhile.
            val bytes = keyBytes
            // The first stored byte is s + 108; e.g. s = 8 gives 116.
            var value = s + 108
            var pos = b1 * 2 + 4
            // The output length is 1 - span; every caller passes b = 0, so the result holds one
            // byte and last is 0.
            val span = b * 3
            val result = ByteArray(1 - span)
            val last = 0 - span
            var idx: Int
            if (bytes == null) {
                val start = pos
                idx = 0
                pos++
                value = last + start
            } else {
                idx = 0
            }
            // Each pass stores value and returns once idx reaches last; otherwise it adds the next
            // key byte to value. With last = 0 the loop returns after the first store without
            // reading keyBytes.
            while (true) {
                result[idx] = value.toByte()
                if (idx == last) {
                    // The java.lang.String(byte[], hibyte) constructor turns each byte into the
                    // low 8 bits of a char whose high byte is hibyte, here 0.
                    return java.lang.String(result, 0).toString()
                }
                idx++
                val step = bytes!![pos]
                pos++
                value += step
            }
        }

        // Decodes character pairs with 16 reflective rounds per pair.
        private fun decodeString(text: String?, length: Int, out: Array<Any?>) {
            // e.g. counterB = 1 gives step 66 and counterA = 66.
            val step = counterB + 65
            counterA = step % 128
            val source: CharArray?
            if (step % 2 != 0) {
                val unreachable = 41 / 0
                source = text?.toCharArray()
            } else {
                source = text?.toCharArray()
            }
            // A null text fails this cast with an exception, so callers must pass a non-null
            // string.
            val chars = source as CharArray
            // cursor holds the offset of the current pair and is later handed to the reflective
            // step method.
            val cursor = DecodeState()
            // decoded matches the input length because each pair of input chars yields two output
            // chars.
            val decoded = CharArray(chars.size)
            cursor.position = 0
            val pair = CharArray(2)
            val intType = Integer.TYPE
            // Each pass reads chars[index] and chars[index + 1], so the input length must be even
            // or the last pair overruns the array.
            while (cursor.position < chars.size) {
                counterB = (counterA + 81) % 128
                var index = cursor.position
                pair[0] = chars[index]
                index++
                pair[1] = chars[index]
                // sum starts at 58224 and drops by 40503 per round, giving 58224, 17721, -22782
                // and so on across the 16 rounds, so each round mixes in a different constant.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    counterB = (counterA + 83) % 128
                    val right = pair[1]
                    val left = pair[0]
                    // mixedLeft XORs (left + sum) with (left shifted left by 4 plus the masked
                    // keyChar3), and shiftedLeft is left shifted right by 5. Both go to the
                    // reflective call with the right half and keyChar4, and its char result
                    // replaces the right half.
                    val mixedLeft = (left.code + sum) xor
                            ((left.code shl 4) + (keyChar3.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val shiftedLeft = left.code ushr 5
                    val firstResult = try {
                        val args = arrayOf<Any?>(right.code, mixedLeft, shiftedLeft, keyChar4.code)
                        // The method is looked up by its fixed id and resolved only on a miss; the
                        // resolve arguments mix fixed numbers with platform calls such as
                        // View.MeasureSpec.getSize(0), which is 0.
                        var method = MethodCache.lookup(-1476571571)
                        if (method == null) {
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            method = MethodCache.resolve(
                                811 - (Process.myPid() shr 22),
                                (13865 - View.MeasureSpec.getSize(0)).toChar(),
                                40 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
                                -1075143654, false, methodName(0, 0, 0),
                                arrayOf<Class<*>>(intType, intType, intType, intType)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps a thrown exception in InvocationTargetException;
                        // rethrowing its cause surfaces the called method's own exception, and the
                        // throwable itself is rethrown when it has no cause.
                        throw e.cause ?: e
                    }
                    // The new right half is stored before the second half-round, which mixes it in
                    // as firstResult.
                    pair[1] = firstResult
                    val left2 = pair[0]
                    // The second half-round mirrors the first with the roles swapped: it mixes the
                    // new right half with keyChar1, passes the old left half and keyChar2, and its
                    // result becomes the new left half.
                    val mixedRight = (firstResult.code + sum) xor
                            ((firstResult.code shl 4) + (keyChar1.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val shiftedRight = firstResult.code ushr 5
                    val secondResult = try {
                        val args = arrayOf<Any?>(left2.code, mixedRight, shiftedRight, keyChar2.code)
                        var method = MethodCache.lookup(-1476571571)
                        if (method == null) {
                            method = MethodCache.resolve(
                                View.getDefaultSize(0, 0) + 811,
                                (13865 - KeyEvent.normalizeMetaState(0)).toChar(),
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 41,
                                -1075143654, false, methodName(0, 0, 0),
                                arrayOf<Class<*>>(intType, intType, intType, intType)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = secondResult
                    sum -= 40503
                    round++
                    counterA = (counterB + 107) % 128
                }
                // After the 16 rounds the pair goes back at the cursor's offset, keeping output
                // positions aligned with the input.
                val at = cursor.position
                decoded[at] = pair[0]
                decoded[at + 1] = pair[1]
                try {
                    // The loop body never changes cursor.position itself; the cursor is passed
                    // twice to this reflective step method, and the loop condition compares that
                    // position with the input length.
                    val args = arrayOf<Any?>(cursor, cursor)
                    var method = MethodCache.lookup(425828588)
                    if (method == null) {
                        val zeroLength = PointF.length(0.0f, 0.0f)
                        method = MethodCache.resolve(
                            3880 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                            (Process.myTid() shr 22).toChar(),
                            42 - (if (zeroLength > 0.0f) 1 else if (zeroLength == 0.0f) 0 else -1),
                            24539835, false, methodName(0, 0, 8),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result keeps the first length chars of decoded; length must lie between 0 and
            // decoded.size or the String constructor throws.
            out[0] = String(decoded, 0, length)
        }

        // Decodes pairs of ints as 64-bit blocks with a reversed key table.
        private fun decodeWords(words: IntArray, length: Int, out: Array<Any?>) {
            // block holds the running left and right halves and the current word index, and is
            // shared with the reflective round and step methods.
            val block = DecodeState()
            val quad = CharArray(4)
            // Each input int yields two chars, so one two-int block fills four output slots.
            val decoded = CharArray(words.size * 2)
            var table = intTable
            val intType = Integer.TYPE
            // When intTable is non-null, each entry passes through the reflective int-to-int
            // method; only the converted table's size is used afterwards.
            if (table != null) {
                val tableSize = table.size
                val converted = IntArray(tableSize)
                for (i in 0 until tableSize) {
                    val entry = table[i]
                    converted[i] = try {
                        val args = arrayOf<Any?>(entry)
                        var method = MethodCache.lookup(1848292517)
                        if (method == null) {
                            method = MethodCache.resolve(
                                2720 - (Process.myPid() shr 22),
                                (View.MeasureSpec.makeMeasureSpec(0, 0) + 61385).toChar(),
                                50 - Process.getGidForName(""),
                                1983735538, false, methodName(0, 0, 5),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                counterA = (counterB + 55) % 128
                table = converted
            }
            // keys takes its length from the converted table; a null intTable would make this !!
            // throw.
            val size = table!!.size
            val keys = IntArray(size)
            // intTable is converted a second time, and this copy supplies the values copied into
            // keys.
            var source = intTable
            if (source != null) {
                val step = counterA + 79
                counterB = step % 128
                val sourceSize: Int
                val convertedSource: IntArray
                if (step % 2 == 0) {
                    sourceSize = source.size
                    convertedSource = IntArray(sourceSize)
                } else {
                    sourceSize = source.size
                    convertedSource = IntArray(sourceSize)
                }
                for (i in 0 until sourceSize) {
                    val entry = source[i]
                    convertedSource[i] = try {
                        val args = arrayOf<Any?>(entry)
                        var method = MethodCache.lookup(1848292517)
                        if (method == null) {
                            method = MethodCache.resolve(
                                2720 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                (Drawable.resolveOpacity(0, 0) + 61385).toChar(),
                                50 - Process.getGidForName(""),
                                1983735538, false, methodName(0, 0, 5),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                source = convertedSource
            }
            System.arraycopy(source, 0, keys, 0, size)
            block.index = 0
            // As in decodeString, the loop itself never advances block.index; words must have even
            // length because index + 1 is read.
            while (block.index < words.size) {
                counterA = (counterB + 97) % 128
                var index = block.index
                // Each int splits into its high and low 16 bits; e.g. 0x12345678 gives the chars
                // 0x1234 and 0x5678, which are rejoined below into a 32-bit half.
                val first = words[index]
                val c1 = (first shr 16).toChar()
                quad[0] = c1
                val c2 = first.toChar()
                quad[1] = c2
                val c3 = (words[index + 1] shr 16).toChar()
                quad[2] = c3
                index++
                val c4 = words[index].toChar()
                quad[3] = c4
                block.left = (c1.code shl 16) + c2.code
                block.right = (c3.code shl 16) + c4.code
                // keys is permuted in place here and again after the block, so the table carries
                // over from block to block rather than being rebuilt.
                DecodeState.permuteKeys(keys)
                // Each round XORs the left half with keys[round] and passes roundFunction's output
                // with block to the reflective method. The right half then moves to the left, and
                // the method's result becomes the new right half.
                for (round in 0 until 16) {
                    block.left = block.left xor keys[round]
                    val mixed = DecodeState.roundFunction(block.left)
                    val result = try {
                        val args = arrayOf<Any?>(block, mixed, block, block)
                        var method = MethodCache.lookup(1402604013)
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            method = MethodCache.resolve(
                                (KeyEvent.getMaxKeyCode() shr 16) + 2996,
                                TextUtils.indexOf("", "", 0).toChar(),
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 41,
                                1267588026, false, methodName(0, 0, 6),
                                arrayOf<Class<*>>(Any::class.java, intType, Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block.left = block.right
                    block.right = result
                }
                // Swapping the halves back undoes the last round's exchange, then keys[16] and
                // keys[17] are XORed into the right and left halves, so keys needs at least 18
                // entries.
                val oldLeft = block.left
                val newLeft = block.right
                block.left = newLeft
                block.right = oldLeft
                val outRight = oldLeft xor keys[16]
                block.right = outRight
                val outLeft = newLeft xor keys[17]
                block.left = outLeft
                // ushr splits each output half into its unsigned high and low 16 bits, and toChar
                // keeps only the low 16 bits.
                quad[0] = (outLeft ushr 16).toChar()
                quad[1] = outLeft.toChar()
                quad[2] = (outRight ushr 16).toChar()
                quad[3] = outRight.toChar()
                DecodeState.permuteKeys(keys)
                val at = block.index
                // Output starts at index * 2, matching two chars per input int.
                decoded[at * 2] = quad[0]
                decoded[at * 2 + 1] = quad[1]
                decoded[at * 2 + 2] = quad[2]
                decoded[at * 2 + 3] = quad[3]
                try {
                    // block goes to the reflective step method twice; the loop condition then
                    // reads block.index again.
                    val args = arrayOf<Any?>(block, block)
                    var method = MethodCache.lookup(990500625)
                    if (method == null) {
                        val zeroLength = PointF.length(0.0f, 0.0f)
                        method = MethodCache.resolve(
                            436 - View.combineMeasuredStates(0, 0),
                            TextUtils.getCapsMode("", 0, 0).toChar(),
                            39 - (if (zeroLength > 0.0f) 1 else if (zeroLength == 0.0f) 0 else -1),
                            589169990, false, "",
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(decoded, 0, length)
        }

        private fun toJson(src: BaseModel?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
            // counter starts from table0 and iv is set from it before dispatch; the branches add
            // more steps to the same counter.
            var counter = table0
            iv = (counter + 7) % 128
            // The is-checks run in order and the first match wins, so the AnalysisRequest branch
            // is tried first.
            return when (src) {
                is AnalysisRequest -> {
                    counter += 23
                    iv = counter % 128
                    if (counter % 2 == 0) {
                        buildRequest(context, src)
                        throw NullPointerException()
                    }
                    buildRequest(context, src)
                }
                is SessionConfig -> buildRequest(context, src)
                is LivenessSession -> {
                    counter += 115
                    iv = counter % 128
                    buildRequest(context, src)
                }
                // A null model maps to JSON null rather than to an empty object.
                null -> JsonNull.INSTANCE
                else -> throw NoWhenBranchMatchedException()
            }
        }

        /**
         * Builds eleven members in a fixed order, each key decoded at call time and interned, so
         * every serialization repeats the decoding.
         */
        private fun buildRequest(context: JsonSerializationContext?, request: AnalysisRequest): JsonElement {
            val json = JsonObject()
            val out0 = arrayOfNulls<Any>(1)
            decodeString("", ExpandableListView.getPackedPositionType(0L) + 4, out0)
            // intern() returns the pooled instance, so repeated serializations share one String
            // per member name.
            val key0 = (out0[0] as String).intern()
            val valueOut0 = arrayOfNulls<Any>(1)
            // This value is a decoded literal added with addProperty rather than taken from the
            // request, so it is present even with a null context.
            decodeWords(intArrayOf(), 5 - TextUtils.getTrimmedLength(""), valueOut0)
            json.addProperty(key0, (valueOut0[0] as String).intern())

            val out1 = arrayOfNulls<Any>(1)
            decodeString("", 3 - Drawable.resolveOpacity(0, 0), out1)
            val key1 = (out1[0] as String).intern()
            // With no context the member is still added; JsonObject.add stores JsonNull for a null
            // element.
            val value1 = if (context != null) context.serialize(request.type) else null
            json.add(key1, value1)

            val out2 = arrayOfNulls<Any>(1)
            // Shifting the key repeat delay right by 16 gives 0 for any delay under 65536 ms, so
            // the length is 9.
            decodeWords(intArrayOf(), (ViewConfiguration.getKeyRepeatDelay() shr 16) + 9, out2)
            val key2 = (out2[0] as String).intern()
            val value2 = if (context != null) context.serialize(request.sessionId) else null
            json.add(key2, value2)

            val out3 = arrayOfNulls<Any>(1)
            decodeString("", 12 - View.resolveSize(0, 0), out3)
            val key3 = (out3[0] as String).intern()
            val value3 = if (context != null) context.serialize(request.mediaId) else null
            json.add(key3, value3)

            val out4 = arrayOfNulls<Any>(1)
            // TextUtils.lastIndexOf finds nothing in an empty string and returns -1, so the length
            // is 18.
            decodeWords(intArrayOf(), TextUtils.lastIndexOf("", '0') + 19, out4)
            val key4 = (out4[0] as String).intern()
            val value4 = if (context != null) context.serialize(request.uploadId) else null
            json.add(key4, value4)

            val out5 = arrayOfNulls<Any>(1)
            // Color.green(0) takes the green byte of 0, which is 0, so the length is 17.
            decodeWords(intArrayOf(), Color.green(0) + 17, out5)
            val key5 = (out5[0] as String).intern()
            val value5: JsonElement?
            if (context != null) {
                value5 = context.serialize(request.deviceId)
                // table0 moves only when a context is present.
                table0 = (iv + 111) % 128
            } else {
                value5 = null
            }
            json.add(key5, value5)

            val out6 = arrayOfNulls<Any>(1)
            decodeWords(intArrayOf(), KeyEvent.normalizeMetaState(0) + 14, out6)
            val key6 = (out6[0] as String).intern()
            val value6: JsonElement?
            if (context != null) {
                val step = iv + 111
                table0 = step % 128
                if (step % 2 != 0) {
                    context.serialize(request.items)
                    throw NullPointerException()
                }
                value6 = context.serialize(request.items)
            } else {
                value6 = null
            }
            json.add(key6, value6)

            val out7 = arrayOfNulls<Any>(1)
            // This name comes from one two-int block; combineMeasuredStates(0, 0) is 0, so the
            // length is 4.
            decodeWords(intArrayOf(26141454, -941938340), View.combineMeasuredStates(0, 0) + 4, out7)
            val key7 = (out7[0] as String).intern()
            val value7: JsonElement?
            if (context != null) {
                val step = table0 + 37
                iv = step % 128
                if (step % 2 == 0) {
                    context.serialize(request.videoUrl)
                    throw NullPointerException()
                }
                value7 = context.serialize(request.videoUrl)
            } else {
                value7 = null
            }
            json.add(key7, value7)

            val out8 = arrayOfNulls<Any>(1)
            decodeString("", 9 - View.MeasureSpec.makeMeasureSpec(0, 0), out8)
            val key8 = (out8[0] as String).intern()
            val value8: JsonElement?
            if (context != null) {
                table0 = (iv + 89) % 128
                value8 = context.serialize(request.attributes)
            } else {
                value8 = null
            }
            json.add(key8, value8)

            // The sign test gives 1 for any positive time since boot, making the length 8.
            val elapsed = SystemClock.elapsedRealtime()
            val out9 = arrayOfNulls<Any>(1)
            decodeString("", (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 7, out9)
            val key9 = (out9[0] as String).intern()
            val value9 = if (context != null) context.serialize(request.audioUrl) else null
            json.add(key9, value9)

            val out10 = arrayOfNulls<Any>(1)
            // TextUtils.indexOf finds an empty needle at the start index 0, so the length is 3.
            decodeString("", TextUtils.indexOf("", "") + 3, out10)
            val key10 = (out10[0] as String).intern()
            val value10 = if (context != null) context.serialize(request.timestamp) else null
            json.add(key10, value10)
            return json
        }

        /**
         * Builds five members: the decoded literal, then type, sessionId, items and attributes
         * from the config.
         */
        private fun buildRequest(context: JsonSerializationContext?, config: SessionConfig): JsonElement {
            val json = JsonObject()
            val out0 = arrayOfNulls<Any>(1)
            // getScrollBarSize() shifted right by 8 is 0 for any size under 256 px, so the length
            // is 4.
            decodeString("", 4 - (ViewConfiguration.getScrollBarSize() shr 8), out0)
            val key0 = (out0[0] as String).intern()
            val valueOut0 = arrayOfNulls<Any>(1)
            decodeWords(intArrayOf(), Drawable.resolveOpacity(0, 0) + 5, valueOut0)
            json.addProperty(key0, (valueOut0[0] as String).intern())

            val out1 = arrayOfNulls<Any>(1)
            decodeString("", (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 3, out1)
            val key1 = (out1[0] as String).intern()
            val value1: JsonElement?
            if (context != null) {
                val step = iv + 45
                table0 = step % 128
                if (step % 2 != 0) {
                    value1 = context.serialize(config.type)
                    val unreachable = 61 / 0
                } else {
                    value1 = context.serialize(config.type)
                }
            } else {
                // Without a context, iv is still stepped from table0.
                iv = (table0 + 15) % 128
                value1 = null
            }
            json.add(key1, value1)

            val out2 = arrayOfNulls<Any>(1)
            decodeString("", ExpandableListView.getPackedPositionType(0L) + 9, out2)
            val key2 = (out2[0] as String).intern()
            val value2 = if (context != null) context.serialize(config.sessionId) else null
            json.add(key2, value2)

            val complex = TypedValue.complexToFloat(0)
            val out3 = arrayOfNulls<Any>(1)
            // complexToFloat(0) is 0.0, so the sign term is 0 and the length is 14.
            decodeWords(intArrayOf(), (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 14, out3)
            val key3 = (out3[0] as String).intern()
            val value3: JsonElement?
            if (context != null) {
                iv = (table0 + 45) % 128
                value3 = context.serialize(config.items)
            } else {
                value3 = null
            }
            json.add(key3, value3)

            val out4 = arrayOfNulls<Any>(1)
            // TextUtils.indexOf returns -1 when '0' is absent, giving length 9.
            decodeString("", TextUtils.indexOf("", '0') + 10, out4)
            val key4 = (out4[0] as String).intern()
            val value4: JsonElement?
            if (context != null) {
                val step = iv + 7
                table0 = step % 128
                if (step % 2 != 0) {
                    context.serialize(config.attributes)
                    throw NullPointerException()
                }
                value4 = context.serialize(config.attributes)
            } else {
                value4 = null
            }
            json.add(key4, value4)
            return json
        }

        /**
         * Builds nine members: the decoded literal, then kind, sessionId, subtitle, items, hint,
         * attributes, description and timestamp.
         */
        private fun buildRequest(context: JsonSerializationContext?, session: LivenessSession): JsonElement {
            val json = JsonObject()
            val out0 = arrayOfNulls<Any>(1)
            decodeString("", 4 - (ViewConfiguration.getEdgeSlop() shr 16), out0)
            val key0 = (out0[0] as String).intern()
            val valueOut0 = arrayOfNulls<Any>(1)
            // getPackedPositionChild returns -1 for a packed position whose type bits are clear,
            // such as 0, so this literal is cut to length 4.
            decodeWords(intArrayOf(-872034265, 251706195), ExpandableListView.getPackedPositionChild(0L) + 5, valueOut0)
            json.addProperty(key0, (valueOut0[0] as String).intern())

            val out1 = arrayOfNulls<Any>(1)
            decodeString("", 3 - (ViewConfiguration.getFadingEdgeLength() shr 16), out1)
            val key1 = (out1[0] as String).intern()
            val value1: JsonElement?
            if (context != null) {
                // iv is derived from table0 before kind is serialized and table0 from iv
                // afterwards, so later branches read both updated values.
                iv = (table0 + 45) % 128
                value1 = context.serialize(session.kind)
                table0 = (iv + 47) % 128
            } else {
                value1 = null
            }
            json.add(key1, value1)

            val out2 = arrayOfNulls<Any>(1)
            decodeString("", KeyEvent.getDeadChar(0, 0) + 11, out2)
            val key2 = (out2[0] as String).intern()
            val value2 = if (context != null) context.serialize(session.sessionId) else null
            json.add(key2, value2)

            val out3 = arrayOfNulls<Any>(1)
            // Color.blue(0) is 0, giving length 17.
            decodeWords(intArrayOf(), Color.blue(0) + 17, out3)
            val key3 = (out3[0] as String).intern()
            val value3 = if (context != null) context.serialize(session.subtitle) else null
            json.add(key3, value3)

            val out4 = arrayOfNulls<Any>(1)
            decodeWords(intArrayOf(), TextUtils.lastIndexOf("", '0') + 15, out4)
            val key4 = (out4[0] as String).intern()
            val value4 = if (context != null) context.serialize(session.items) else null
            json.add(key4, value4)

            val out5 = arrayOfNulls<Any>(1)
            // lastIndexOf over an empty range returns -1, so 3 - (-1) gives length 4.
            decodeWords(intArrayOf(26141454, -941938340), 3 - TextUtils.lastIndexOf("", '0', 0, 0), out5)
            val key5 = (out5[0] as String).intern()
            val value5 = if (context != null) context.serialize(session.hint) else null
            json.add(key5, value5)

            // AudioTrack.getMinVolume() is 0.0, so the sign term is 0 and the length is 9.
            val minVolume = AudioTrack.getMinVolume()
            val out6 = arrayOfNulls<Any>(1)
            decodeString("", 9 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1), out6)
            val key6 = (out6[0] as String).intern()
            val value6: JsonElement?
            if (context != null) {
                val step = table0 + 73
                iv = step % 128
                if (step % 2 == 0) {
                    context.serialize(session.attributes)
                    throw NullPointerException()
                }
                value6 = context.serialize(session.attributes)
            } else {
                value6 = null
            }
            json.add(key6, value6)

            val out7 = arrayOfNulls<Any>(1)
            // getWindowTouchSlop() shifted right by 8 is 0 for any slop under 256 px, giving
            // length 8.
            decodeString("", (ViewConfiguration.getWindowTouchSlop() shr 8) + 8, out7)
            val key7 = (out7[0] as String).intern()
            val value7 = if (context != null) context.serialize(session.description) else null
            json.add(key7, value7)

            val out8 = arrayOfNulls<Any>(1)
            // View.getDefaultSize(0, 0) returns the size argument 0 for an unspecified spec, so
            // the length is 3.
            decodeString("", View.getDefaultSize(0, 0) + 3, out8)
            val key8 = (out8[0] as String).intern()
            val value8: JsonElement?
            if (context != null) {
                val step = table0 + 47
                iv = step % 128
                if (step % 2 == 0) {
                    value8 = context.serialize(session.timestamp)
                    val unreachable = 71 / 0
                } else {
                    value8 = context.serialize(session.timestamp)
                }
            } else {
                value8 = null
            }
            json.add(key8, value8)
            return json
        }
    }
}
