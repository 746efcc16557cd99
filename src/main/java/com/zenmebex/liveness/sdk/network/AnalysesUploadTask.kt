/*
 * Serializes a list to JSON, wraps it in a RecordsPayload, optionally signs it through the
 * connector's request signer and hands it to the API's createEventSession. Its companion holds
 * shared counters, byte tables and key constants. It also holds decoders that rebuild strings from
 * those tables and from int or char data. The rebuilt strings name the classes, methods and fields
 * that the rest of the companion reaches by reflection, mostly through MethodCache. getMediaSet
 * runs a chain of environment checks and returns a five-slot verdict array, whose marker slot
 * tells the caller whether a check fired. getAnalyses drives two StateRegistry methods chosen by
 * decoded names.
 */
package com.zenmebex.liveness.sdk.network

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.RuntimeNoise
import com.google.gson.Gson
import com.zenmebex.internal.ReflectionBridge
import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.provideGson
import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.StateRegistry
import com.zenmebex.internal.RecordsPayload
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class AnalysesUploadTask(
    @JvmField val payloadList: List<*>,
    @JvmField val session: MediaUploader
) : suspend () -> Unit {

    override suspend fun invoke() {
        // provideGson gets the thread id, uid, total memory, a RuntimeNoise sample and two fixed
        // ints of opposite sign, and its result is cast to Gson. If anything else comes back, the
        // cast throws ClassCastException before any upload work starts.
        val threadId = Thread.currentThread().id.toInt()
        val uid = android.os.Process.myUid()
        // toJsonTree turns payloadList into a JsonElement using Gson's reflection on each
        // element's runtime type; an empty list gives an empty JSON array, and this tree is what
        // the unsigned path sends as is.
        val tree = (provideGson(
            arrayOfNulls<Any>(0), Runtime.getRuntime().totalMemory().toInt(), threadId,
            RuntimeNoise.sample(), uid, -657823907, 657823907
        ) as Gson).toJsonTree(payloadList)
        // opaqueCounter and opaqueState are shared static counters on MediaUploader, kept in
        // 0..127 by the % 128 steps. invoke reads opaqueCounter once into counter and sets
        // opaqueState from it twice. Only the second value, (counter + 117) % 128, is still there
        // when next is computed further down.
        val counter = MediaUploader.opaqueCounter
        MediaUploader.opaqueState = (counter + 85) % 128
        val connector = session
        val config = connector.sessionConfig
        MediaUploader.opaqueState = (counter + 117) % 128
        // plain becomes true only when the session config has encryption disabled and the request
        // signer has no stored key. Encryption off with a stored key, or encryption on, both take
        // the signed path.
        var plain = false
        if (!config.isEncryptionEnabled()) {
            // stepCounter and stepParity only feed each other's updates; this step does not change
            // the payload.
            stepParity = (stepCounter + 29) % 128
            if (!MediaUploader.requestSignerOf(connector).hasStoredKey()) {
                plain = true
            }
        }
        val payload: RecordsPayload
        if (plain) {
            // Unsigned path: the JSON tree goes straight into RecordsPayload.
            payload = RecordsPayload(tree)
            stepCounter = (stepParity + 49) % 128
        } else {
            // Signed path: a fresh Gson serializes the wrapped tree to a string, and the
            // connector's signer signs that string. The signed value is turned back into a JSON
            // tree and wrapped again, so the API receives a RecordsPayload on both paths.
            val gsonThreadId = Thread.currentThread().id.toInt()
            val gsonUid = android.os.Process.myUid()
            val gson = provideGson(
                arrayOfNulls<Any>(0), Runtime.getRuntime().totalMemory().toInt(), gsonThreadId,
                RuntimeNoise.sample(), gsonUid, -657823907, 657823907
            ) as Gson
            val serialized = gson.toJson(RecordsPayload(tree))
            val signer = MediaUploader.requestSignerOf(connector)
            // The signature covers the full serialized JSON of the RecordsPayload, so any change
            // in how Gson names or orders its fields changes what is signed.
            val signed = signer.sign(serialized)
            val treeThreadId = Thread.currentThread().id.toInt()
            val treeUid = android.os.Process.myUid()
            val encryptedTree = (provideGson(
                arrayOfNulls<Any>(0), Runtime.getRuntime().totalMemory().toInt(), treeThreadId,
                RuntimeNoise.sample(), treeUid, -657823907, 657823907
            ) as Gson).toJsonTree(signed)
            payload = RecordsPayload(encryptedTree)
        }
        // next is the second opaqueState plus 111, and next % 128 becomes the new opaqueCounter.
        // For example, with opaqueCounter 0 at the start, opaqueState ends at 117 and next is 228.
        // That is even, so control goes on to the createEventSession call, and opaqueCounter
        // becomes 100.
        val next = MediaUploader.opaqueState + 111
        MediaUploader.opaqueCounter = next % 128
        if (next % 2 != 0) {
            connector.fetchPrimaryResult()
            throw NullPointerException()
        }
        // createEventSession is where the payload leaves this task; any exception from it
        // propagates out of invoke to the coroutine that awaits it.
        val api = connector.fetchPrimaryResult()
        api.createEventSession(payload)
    }

    companion object {
        /**
         * memberNameBytes, methodNameBytes and shortNameBytes are the tables that
         * decodeMemberName, getAnalyses and decodeShortName read. The init block fills all three
         * before any decoder in this object can run. Each decoder walks its table from a start
         * position it computes from its arguments.
         */
        @JvmField
        var memberNameBytes: ByteArray? = null

        /**
         * Set to 21 by initMemberNames; windowProbeName uses only its low two bits as a start
         * position, and 21 and 3 gives 1.
         */
        @JvmField
        var memberNameSeed: Int = 0

        @JvmField
        var methodNameBytes: ByteArray? = null

        @JvmField
        var shortNameBytes: ByteArray? = null

        /**
         * cipherCounter and cipherParity are advanced by decryptChars and decryptInts, each step
         * reduced modulo 128. Their parity picks branches inside those decoders, so the path a
         * decode takes depends on how many decodes ran before it.
         */
        @JvmField
        var cipherCounter: Int = 0

        @JvmField
        var cipherParity: Int = 1

        /**
         * Advanced by invoke and getAnalyses; each update reads the other field, and neither value
         * flows into a payload, a name or a verdict.
         */
        @JvmField
        var stepCounter: Int = 0

        @JvmField
        var stepParity: Int = 1

        /**
         * cipherKeyLong, cipherKeyInt and cipherKeyChar are each xored with the same 64-bit mask
         * in decryptChars and folded into every output char. Changing any one of them therefore
         * changes every char that decryptChars produces.
         */
        @JvmField
        val cipherKeyLong: Long = -8895198570258326077L

        @JvmField
        val cipherKeyInt: Int = -81301995

        @JvmField
        val cipherKeyChar: Char = '\u6e15'

        /**
         * decryptInts transforms these words through a reflected method and copies the results
         * into the key schedule it uses for each block. Their count sets the schedule's length,
         * which the whitening step needs to be at least 18.
         */
        @JvmField
        val cipherKeyIntArray: IntArray = intArrayOf()

        /**
         * Runs once, when the companion is first used, so the name tables are set before any
         * decoder can read them. None of the three init calls reads another's table, so their
         * order does not matter.
         */
        init {
            initShortNameBytes()
            initMethodNameBytes()
            initMemberNames()
        }

        @JvmStatic
        fun initShortNameBytes() {
            shortNameBytes = byteArrayOf()
        }

        @JvmStatic
        fun initMemberNames() {
            memberNameBytes = byteArrayOf()
            // memberNameSeed is set in the same call as memberNameBytes, so windowProbeName always
            // sees both from the same initialization.
            memberNameSeed = 21
        }

        @JvmStatic
        fun initMethodNameBytes() {
            methodNameBytes = byteArrayOf()
        }

        /**
         * Builds a Latin-1 string of length * 2 + 1 bytes. The first byte is base + 100, and each
         * later byte subtracts the next shortNameBytes entry, read from start + 5 onward. With
         * length 0 the loop writes one byte and returns before the table is indexed, so the result
         * is a single byte.
         */
        @JvmStatic
        fun decodeShortName(start: Byte, base: Byte, length: Byte): String {
            var value = base + 100
            val count = length * 2 + 1
            var position = start + 4
            val bytes = ByteArray(count)
            val table = shortNameBytes
            var index = 0
            // A missing table lowers the starting value by count before the first byte is written.
            if (table == null) {
                value += -count
            }
            while (true) {
                val next = index + 1
                bytes[index] = value.toByte()
                if (next == count) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                position++
                value += -table!![position]
                index = next
            }
        }

        /**
         * Puts a Latin-1 string of length + 2 bytes into out[0]. The first byte is 115 - base, and
         * each next byte subtracts the next memberNameBytes entry plus 3, reading from index 10 -
         * start onward. The result goes through the out array rather than a return value, and
         * memberName unwraps it.
         */
        @JvmStatic
        fun decodeMemberName(length: Int, start: Byte, base: Short, out: Array<Any?>) {
            var position = 9 - start
            var value = 115 - base
            val bytes = ByteArray(length + 2)
            val last = length + 1
            val table = memberNameBytes
            var index = 0
            if (table == null) {
                value = value - position - 3
            }
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                index++
                value = value - table!![position] - 3
            }
        }

        /**
         * Decodes data into out[0] one char per pass. It starts from a copy of seed with its first
         * char mixed with key. Four reflected methods, resolved by names from decodeShortName,
         * work on a shared DecodeState: two give indexes, one updates the state and one yields a
         * char. Each output char is the state's current char xor the data char xor a constant
         * built from the three key fields. decodeChars is the wrapper the rest of the object
         * calls.
         */
        @JvmStatic
        fun decryptChars(key: Char, offset: Int, data: String, seed: String, out: Array<Any?>) {
            // From the initial cipherParity of 1, these steps give cipherCounter 10, then
            // cipherParity 111, then step 107. That is odd, so the first call goes on to decode.
            cipherCounter = (cipherParity + 9) % 128
            cipherParity = (cipherCounter + 101) % 128
            val prefix = "".toCharArray()
            val seedChars = seed.toCharArray()
            val step = cipherCounter + 97
            cipherParity = step % 128
            if (step % 2 == 0) {
                data.toCharArray()
                throw NullPointerException()
            }
            val dataChars = data.toCharArray()
            val state = DecodeState()
            val keyChars = CharArray(seedChars.size)
            val extraChars = CharArray(prefix.size)
            // keyChars and extraChars are copies, so seed's char array and prefix are not modified
            // by anything below.
            System.arraycopy(seedChars, 0, keyChars, 0, seedChars.size)
            System.arraycopy(prefix, 0, extraChars, 0, prefix.size)
            keyChars[0] = (keyChars[0].code xor key.code).toChar()
            extraChars[2] = (extraChars[2].code + offset.toChar().code).toChar()
            val result = CharArray(dataChars.size)
            val intType = Int::class.javaPrimitiveType!!
            val mask = 0x451176e3fb276e15L
            // state.index runs from 0 to data's length, and each pass writes exactly one char of
            // result at that index; the reflected calls receive state, so the index is read back
            // from state rather than kept in a local.
            state.index = 0
            while (state.index < dataChars.size) {
                cipherCounter = (cipherParity + 89) % 128
                val first: Int
                val second: Int
                try {
                    // When MethodCache.lookup gives null for the id, MethodCache.resolve builds
                    // the Method from the computed arguments, a short name from decodeShortName
                    // and the parameter types. The invoke passes null as the receiver, so the
                    // method must be static, and its Int result is the first index.
                    first = ((MethodCache.lookup(557946287) ?: run {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val start: Byte = -1
                        val zero = (start + 1).toByte()
                        MethodCache.resolve(
                            3773 - KeyEvent.keyCodeFromString(""),
                            (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                            sign(complexToFloat) + 57, 961955832, false,
                            decodeShortName(start, zero, zero), arrayOf<Class<*>>(Any::class.java)
                        )
                    }) as Method).invoke(null, state) as Int
                    second = ((MethodCache.lookup(-491044003) ?: run {
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        val start: Byte = -1
                        val one = (-start).toByte()
                        MethodCache.resolve(
                            1154 - KeyEvent.getDeadChar(0, 0),
                            ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
                            sign(packed) + 39, -89353974, false,
                            decodeShortName(start, one, (one - 1).toByte()), arrayOf<Class<*>>(Any::class.java)
                        )
                    }) as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // A reflective call wraps the target's exception in InvocationTargetException.
                    // Rethrowing the cause, or the exception itself when it has none, lets callers
                    // see the original exception type; every reflective call in this object
                    // follows the same pattern.
                    throw e.cause ?: e
                }
                // The key char at index mod 4, times 32718, and the extraChars slot at the first
                // index are passed with state to the third method. Its return value is discarded,
                // so the call matters only through what it does to state.
                val mixedFirst = keyChars[state.index % 4].code * 32718
                val extraFirst = extraChars[first]
                try {
                    ((MethodCache.lookup(1798227334) ?: run {
                        val start: Byte = -1
                        MethodCache.resolve(
                            960 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            (31112 - TextUtils.getOffsetAfter("", 0)).toChar(),
                            42 - ExpandableListView.getPackedPositionType(0L), 1933121489, false,
                            decodeShortName(start, (start.toInt() and 6).toByte(), 0),
                            arrayOf<Class<*>>(Any::class.java, intType, intType)
                        )
                    }) as Method).invoke(null, state, mixedFirst, extraFirst.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The fourth method turns two ints into a char: the key char at the second index
                // times 32718, and the code of an extraChars slot.
                val mixedSecond = keyChars[second].code * 32718
                val extraSecond = extraChars[first]
                val charValue: Char
                try {
                    charValue = ((MethodCache.lookup(140119719) ?: run {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val start: Byte = -1
                        val two = (start + 3).toByte()
                        MethodCache.resolve(
                            812 - sign(maxVolume),
                            (View.MeasureSpec.getSize(0) + 13865).toChar(),
                            (KeyEvent.getMaxKeyCode() shr 16) + 41, 273538288, false,
                            decodeShortName(start, two, (two - 2).toByte()), arrayOf<Class<*>>(intType, intType)
                        )
                    }) as Method).invoke(null, mixedSecond, extraSecond.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The new char goes into extraChars, and state.current into keyChars, both at the
                // second index. Later passes read these arrays, so each output char depends on
                // what earlier passes wrote.
                extraChars[second] = charValue
                val current = state.current
                keyChars[second] = current
                val index = state.index
                // The constant term is the same on every pass. cipherKeyLong is xored with the
                // mask as a long, while the int and char terms are cut to 32 and 16 bits after
                // their own xor with the mask. The final toInt().toChar() keeps the low 16 bits of
                // the sum of all terms.
                result[index] = (current.code.toLong() xor dataChars[index].code.toLong()
                        xor (cipherKeyLong xor mask)
                        xor (cipherKeyInt.toLong() xor mask).toInt().toLong()
                        xor (cipherKeyChar.code.toLong() xor mask).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = index + 1
            }
            // decodeChars reads the result from out[0] and interns it.
            out[0] = String(result)
        }

        /**
         * Turns an int array into a string of at most data.size * 2 chars. Each pair of ints
         * becomes left and right halves, which go through rounds that xor left with a schedule
         * entry, mix it through roundFunction and a reflected method, and swap the halves. The
         * halves are then whitened with schedule entries 16 and 17 and written out as four 16-bit
         * chars. out[0] gets the first length chars.
         */
        @JvmStatic
        fun decryptInts(data: IntArray, length: Int, out: Array<Any?>) {
            val media = DecodeState()
            val block = CharArray(4)
            val output = CharArray(data.size * 2)
            var keys = cipherKeyIntArray
            val intType = Int::class.javaPrimitiveType!!
            // Advances cipherParity from cipherCounter; the parity of these counters picks the
            // branch inside the key loop below.
            val step = cipherCounter + 93
            cipherParity = step % 128
            val count = keys.size
            val expanded = IntArray(count)
            var index = 0
            // Each key word is passed to the reflected method with id 1848292517, and the result
            // is stored in expanded. Both branches resolve the same id with the same parameter
            // types and differ only in the arguments they compute for resolve.
            while (index < count) {
                val parity = cipherParity + 71
                cipherCounter = parity % 128
                if (parity % 2 != 0) {
                    val key = keys[index]
                    val transformed: Int
                    try {
                        transformed = ((MethodCache.lookup(1848292517) ?: run {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val start: Byte = -1
                            MethodCache.resolve(
                                2719 - TextUtils.lastIndexOf("", '0'), (61385 - Color.blue(0)).toChar(),
                                52 - sign(maxVolume), 1983735538, false,
                                decodeShortName(start, (start.toInt() and 0xd).toByte(), 0), arrayOf<Class<*>>(intType)
                            )
                        }) as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    expanded[index] = transformed
                    index %= 0
                } else {
                    val key = keys[index]
                    val transformed: Int
                    try {
                        transformed = ((MethodCache.lookup(1848292517) ?: run {
                            val start: Byte = -1
                            MethodCache.resolve(
                                TextUtils.lastIndexOf("", '0', 0) + 2721,
                                (61385 - (android.os.Process.myTid() shr 22)).toChar(),
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 51, 1983735538, false,
                                decodeShortName(start, (start.toInt() and 0xd).toByte(), 0), arrayOf<Class<*>>(intType)
                            )
                        }) as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    expanded[index] = transformed
                    index++
                }
            }
            // schedule is sized from expanded, which has one slot per key word. The key words are
            // then transformed again into replaced and copied into schedule, so the schedule's
            // values come from this second pass.
            val size = expanded.size
            val schedule = IntArray(size)
            val replaced = IntArray(keys.size)
            for (position in keys.indices) {
                val key = keys[position]
                val transformed: Int
                try {
                    transformed = ((MethodCache.lookup(1848292517) ?: run {
                        val start: Byte = -1
                        MethodCache.resolve(
                            2719 - MotionEvent.axisFromString(""), (Color.argb(0, 0, 0, 0) + 61385).toChar(),
                            TextUtils.getOffsetAfter("", 0) + 51, 1983735538, false,
                            decodeShortName(start, (start.toInt() and 0xd).toByte(), 0), arrayOf<Class<*>>(intType)
                        )
                    }) as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                replaced[position] = transformed
            }
            keys = replaced
            System.arraycopy(keys, 0, schedule, 0, size)
            // None of this method's own statements changes media.index after this reset. The
            // reflected calls that receive media are what move it forward, and the loop ends when
            // it reaches data.size, returning the first length chars.
            media.index = 0
            while (true) {
                var position = media.index
                if (position >= data.size) {
                    out[0] = String(output, 0, length)
                    return
                }
                // Each block reads two ints and splits each into its high and low 16 bits; for
                // example 0x00410042 gives the chars 0x0041 and 0x0042. The halves rebuilt from
                // those chars equal the two ints as read.
                val firstWord = data[position]
                val c1 = (firstWord shr 16).toChar()
                block[0] = c1
                val c2 = firstWord.toChar()
                block[1] = c2
                position++
                val secondWord = data[position]
                val c3 = (secondWord shr 16).toChar()
                block[2] = c3
                val c4 = secondWord.toChar()
                block[3] = c4
                media.left = (c1.code shl 16) + c2.code
                media.right = (c3.code shl 16) + c4.code
                // permuteKeys works on the schedule in place and is called once before the rounds
                // and once after each block, so each block starts from the order the previous
                // block left.
                DecodeState.permuteKeys(schedule)
                var round = 0
                // Each round xors left with schedule[round], maps the result through roundFunction
                // and combines it with media in the reflected method with id 1402604013. The old
                // right then becomes left and the mixed value becomes right. round advances by 6
                // when the parity is even and by 1 when it is odd, so the number of rounds run
                // depends on cipherCounter.
                while (round < 16) {
                    val parity = cipherCounter + 119
                    cipherParity = parity % 128
                    media.left = media.left xor schedule[round]
                    val mediaSet = DecodeState.roundFunction(media.left)
                    val mixed: Int
                    try {
                        mixed = ((MethodCache.lookup(1402604013) ?: run {
                            val start: Byte = -1
                            if (parity % 2 == 0) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                MethodCache.resolve(
                                    sign(maxVolume) + 2995, (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar(),
                                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 41, 1267588026, false,
                                    decodeShortName(start, (start.toInt() and 0xe).toByte(), 0),
                                    arrayOf<Class<*>>(Any::class.java, intType, Any::class.java, Any::class.java)
                                )
                            } else {
                                MethodCache.resolve(
                                    2996 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                    (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                                    41 - TextUtils.indexOf("", "", 0, 0), 1267588026, false,
                                    decodeShortName(start, (start.toInt() and 0xe).toByte(), 0),
                                    arrayOf<Class<*>>(Any::class.java, intType, Any::class.java, Any::class.java)
                                )
                            }
                        }) as Method).invoke(null, media, mediaSet, media, media) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    media.left = media.right
                    media.right = mixed
                    round += if (parity % 2 == 0) 6 else 1
                }
                // After the rounds the halves are swapped back and whitened: right becomes old
                // left xor schedule[16], and left becomes old right xor schedule[17]. ushr splits
                // each into two chars without sign extension, so a negative half still gives its
                // own top 16 bits.
                val left = media.left
                val right = media.right
                media.left = right
                media.right = left
                val newRight = left xor schedule[16]
                media.right = newRight
                val newLeft = right xor schedule[17]
                media.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                DecodeState.permuteKeys(schedule)
                // The four block chars go to output at media.index * 2, two chars for each int
                // read. The last call receives media twice, and its result is not used.
                val offset = media.index * 2
                output[offset] = block[0]
                output[offset + 1] = block[1]
                output[offset + 2] = block[2]
                output[offset + 3] = block[3]
                try {
                    ((MethodCache.lookup(990500625) ?: MethodCache.resolve(
                        436 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24), Color.blue(0).toChar(),
                        TextUtils.getCapsMode("", 0, 0) + 39, 589169990, false, "",
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )) as Method).invoke(null, media, media)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                cipherParity = (cipherCounter + 65) % 128
            }
        }

        /**
         * Combines l and l1 into one long. It then calls a StateRegistry method, named from
         * methodNameBytes, with 906 on an object read from a StateRegistry static field. Finally
         * it passes the combined value, converted by a reflected static method of Long, with fixed
         * arguments to a static StateRegistry method whose name comes from decodeInts.
         */
        @JvmStatic
        fun getAnalyses(l: Long, l1: Long) {
            stepParity = (stepCounter + 121) % 128
            // l1 is shifted into the high 32 bits and xored with l; for l = 5 and l1 = 2 the
            // result is 0x200000005. A negative l has its sign bits xored over l1's half.
            val combined = l xor (l1 shl 32)
            // get(null) reads a static field, so target is a value held by StateRegistry itself
            // rather than by an instance.
            val target = StateRegistry::class.java.getField("").get(null)
            stepParity = (stepCounter + 115) % 128
            stepCounter = (stepParity + 111) % 128
            val intType = Int::class.javaPrimitiveType!!
            try {
                val start: Byte = -1
                val zero = (start + 1).toByte()
                // The method name is built the same way decodeShortName builds one: a start value,
                // then one methodNameBytes entry subtracted, plus 6, for each further byte, for a
                // fixed count of bytes. The loop breaks after the single call so the name is used
                // once.
                val count = 15 - zero * 3
                var value = zero * 2 + 65
                var position = start + 4
                val bytes = ByteArray(count)
                val table = methodNameBytes
                var index = 0
                if (table == null) {
                    value = value - position + 6
                }
                while (true) {
                    val next = index + 1
                    bytes[index] = value.toByte()
                    if (next == count) {
                        val method = StateRegistry::class.java.getMethod(
                            String(bytes, Charsets.ISO_8859_1), intType
                        )
                        method.isAccessible = true
                        method.invoke(target, 906)
                        break
                    }
                    position++
                    value = value - table!![position] + 6
                    index = next
                }
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val reportTarget = StateRegistry::class.java.getField("").get(null)
            try {
                // decodeChars gives the name of a static Long method taking a primitive long. Its
                // boxed result is the third argument of the report call below, whose six parameter
                // types must match the StateRegistry method exactly for getMethod to find it.
                val converterName = decodeChars(
                    (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                    TextUtils.lastIndexOf("", '0', 0, 0) + 1988551016, "", ""
                )
                val converter = Long::class.javaObjectType.getMethod(converterName, Long::class.javaPrimitiveType)
                converter.isAccessible = true
                val boxed = converter.invoke(null, combined)
                val reportName = decodeInts(intArrayOf(), sign(ExpandableListView.getPackedPositionForGroup(0)) + 24)
                val report = StateRegistry::class.java.getMethod(
                    reportName, StateRegistry::class.java, intType,
                    Long::class.javaObjectType, Boolean::class.javaPrimitiveType, intType, Any::class.java
                )
                report.isAccessible = true
                // The report method is static, so the receiver is null, and reportTarget, read
                // from the same kind of static field, goes in as its first argument alongside 206,
                // the converted value, false, 4 and null.
                report.invoke(null, reportTarget, 206, boxed, false, 4, null)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Runs a chain of checks and returns the verdict of the first one that fires, or an
         * unfired verdict when none does. Most checks fold a reflected probe result with a salt,
         * the token and readings of the process into a code, and a nonzero code fires; the text
         * and listed-item scans fire on one exact code instead. A fired verdict's marker is token
         * xor a per-check constant, and an unfired one keeps the marker equal to token. Callers
         * tell the two apart by comparing verdict[1][0] with token.
         */
        @JvmStatic
        fun getMediaSet(context: Context?, token: Int, options: Int, seed: Int): Array<Any?> {
            val intType = Int::class.javaPrimitiveType!!
            // These three names are decoded once and reused by every later text read and shell
            // helper call in this method.
            val infoClassName = decodeChars(
                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(), Color.alpha(0), "", ""
            )
            val infoMethodName = decodeInts(intArrayOf(), sign(AudioTrack.getMinVolume()) + 7)
            val streamHelperClassName = decodeChars(
                (2784 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                -1 - ImageFormat.getBitsPerPixel(0), "", ""
            )
            // wide is the token as a long, wideInv and inv are its long and int complements, and
            // ones is all bits set, so x xor ones is the complement of x. For token 5, wideInv is
            // -6 and inv is -6.
            val wide = token.toLong()
            val ones = -1L
            val wideInv = wide xor ones
            val inv = token.inv()
            // Without a context only the probe checks A to D run. A, B and C each return as soon
            // as their marker differs from token, and D's verdict is returned whether it fired or
            // not.
            if (context == null) {
                val nameA = decodeInts(intArrayOf(), 12 - sign(CdmaCellLocation.convertQuartSecToDecDegrees(0)))
                val probeA: Long
                try {
                    // The reflected method with id -1812804622 takes one string and returns a
                    // long, the probe value that the fold below combines with saltA and the token.
                    probeA = ((MethodCache.lookup(-1812804622) ?: MethodCache.resolve(
                        ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 3581,
                        (Gravity.getAbsoluteGravity(0, 0) + 35167).toChar(), Color.blue(0) + 36,
                        -1947919963, false, stringProbeName(), arrayOf<Class<*>>(String::class.java)
                    )) as Method).invoke(null, nameA) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val saltA = 1691421696L
                val saltAInv = saltA xor ones
                val mixA = ((probeA xor ones) or wide) xor ones
                // foldA is a linear sum of and/or/xor terms over probeA, saltA and the token plus
                // a constant. codeA keeps the bits of foldA's low and high 32-bit halves that pass
                // masks built from the token and Thread.activeCount(), and only whether codeA is
                // zero matters below.
                val foldA = 575L * (((saltAInv or wide) xor ones) or ((wideInv or saltA) xor ones)) +
                        (-575L * (mixA or ((wideInv or probeA) xor ones)) +
                                (1150L * (((saltAInv or wideInv) xor ones) or mixA) + (-574L * probeA + -574L * saltA))) +
                        99137725L
                val activeCount = Thread.activeCount()
                val activeInv = activeCount.inv()
                val maskA = (0x8af533b9.toInt() or inv).inv()
                val codeA = (foldA.toInt() and (((0xe09f8963.toInt() or inv).inv() or 0x15004404 or maskA) * 594 +
                        ((0x80950121.toInt() or (0xe09f8963.toInt() or token).inv() or maskA) * 594 +
                                (((0x1f60769c or inv).inv() or 0x80950121.toInt()) * -1188 + 2074165671)))) or
                        ((foldA shr 32).toInt() and (((0xe194f2cc.toInt() or activeCount).inv() or 0x741562de) * 519 +
                                (((0xf595f2de.toInt() or activeCount).inv() or (activeInv or 0xebfeffed.toInt()).inv()) * -519 +
                                        ((0xe194f2cc.toInt() or (0x8bea9d21.toInt() or activeInv).inv()) * 519 - 1453938172))))
                // A nonzero codeA gives a marker of token xor 0x32, so for token 0x10 the marker
                // is 0x22 and the check after this sees it differ from token. A zero code keeps
                // the marker equal to token. In both cases the code slot holds a RuntimeNoise.mix
                // value that verdict passes through xorShift.
                val verdictA = if (codeA != 0) {
                    val mask = (0xa93089 or inv).inv()
                    verdict(
                        token, token xor 0x32, RuntimeNoise.mix(
                            0x33120004 or mask, 516,
                            ((0xfffedfff.toInt() or token).inv() or (0xccedfffb.toInt() or inv).inv()) * 516 +
                                    (((0xff56cf76.toInt() or token).inv() or (0x33132004 or inv).inv() or mask) * -516 - 1774871391),
                            16, seed
                        ), null
                    )
                } else {
                    val mask = (0xf976a339.toInt() or inv).inv()
                    verdict(
                        token, token,
                        RuntimeNoise.mix(mask or 0x3844a110, 970, (0xc1320229.toInt() or mask) * -970 + 120469831, seed),
                        null
                    )
                }
                // A fired check A returns at once, so later probes never run in that call.
                if ((verdictA[1] as IntArray)[0] != token) {
                    return verdictA
                }
                // Check B repeats the pattern with a probe string from decodeChars and its own
                // salt. Its code is masked by Thread.activeCount() read twice, and a firing marks
                // token xor 0x3c.
                val keyB = decodeChars(TextUtils.indexOf("", "", 0, 0).toChar(), Color.argb(0, 0, 0, 0), "", "")
                val probeB: Long
                try {
                    probeB = ((MethodCache.lookup(-1812804622) ?: run {
                        val minVolume = AudioTrack.getMinVolume()
                        MethodCache.resolve(
                            -16773635 - Color.rgb(0, 0, 0), (35167 - sign(minVolume)).toChar(),
                            36 - (ViewConfiguration.getScrollBarSize() shr 8), -1947919963, false,
                            stringProbeName(), arrayOf<Class<*>>(String::class.java)
                        )
                    }) as Method).invoke(null, keyB) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val saltB = -171249283L
                val saltBInv = saltB xor ones
                val probeBInv = probeB xor ones
                val foldB = 662L * (((saltBInv or probeB) xor ones) or ((probeBInv or saltB) xor ones)) +
                        (-1324L * (((saltB or wide) xor ones) or ((probeB or wide) xor ones)) +
                                (1324L * (wideInv or ((saltBInv or probeBInv) xor ones)) + (-661L * probeB + -661L * saltB))) +
                        1961808704L
                val activeMask = (Thread.activeCount() or 0xa576b76d.toInt()).inv()
                val activeCountB = Thread.activeCount()
                val activeInvB = activeCountB.inv()
                val codeB = ((foldB shr 32).toInt() and ((activeMask or 0xa032962d.toInt()) * 196 +
                        ((0x5442140 or activeMask) * -196 - 1223110602))) or
                        (foldB.toInt() and (((activeCountB or 0x4591b6c1).inv() or 0xaa664116.toInt() or
                                (activeInvB or 0xffef693f.toInt()).inv()) * 988 +
                                (((0xeff7f7d7.toInt() or activeInvB).inv() or (0xffef693f.toInt() or activeCountB).inv()) * 988 - 391302643)))
                val verdictB = if (codeB != 0) {
                    val threadId = Thread.currentThread().id.toInt()
                    verdict(
                        token, token xor 0x3c, RuntimeNoise.mix(
                            (threadId or 0xeed9e20f.toInt()).inv() or 0xcc49c002.toInt(), 433,
                            ((0xdd69cd62.toInt() or threadId).inv() or 0xeed9e20f.toInt()) * -433 +
                                    ((threadId.inv() or 0xeedff29f.toInt()).inv() * 433 - 1303426774),
                            16, seed
                        ), null
                    )
                } else {
                    verdict(
                        token, token, RuntimeNoise.mix(
                            (0xebfbaf71.toInt() or token).inv(), 566,
                            ((0xea798801.toInt() or token).inv() or 0x1822770) * -566 - 1988132307, seed
                        ), null
                    )
                }
                if ((verdictB[1] as IntArray)[0] != token) {
                    return verdictB
                }
                // Check C probes through the second reflected method, with id 1656818206, and
                // folds in uptimeMillis where the other checks use the token. Its code can
                // therefore change with time as well as with the probe, and a firing marks token
                // xor 0x50.
                val nameC = decodeInts(intArrayOf(), 37 - sign(ViewConfiguration.getScrollFriction()))
                val probeC: Long
                try {
                    probeC = ((MethodCache.lookup(1656818206) ?: MethodCache.resolve(
                        3581 - TextUtils.indexOf("", "", 0, 0), (Color.red(0) + 35167).toChar(),
                        36 - View.MeasureSpec.getMode(0), 2060900425, false,
                        stringProbeNameAlt(), arrayOf<Class<*>>(String::class.java)
                    )) as Method).invoke(null, nameC) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val saltC = -1197177631L
                val uptime = SystemClock.uptimeMillis().toInt()
                val saltCInv = saltC xor ones
                val uptimeWide = uptime.toLong()
                val mixC = (((saltCInv or (probeC xor ones)) xor ones) or ((saltCInv or uptimeWide) xor ones))
                val foldC = 496L * (probeC or uptimeWide) +
                        (-496L * (mixC or (((uptimeWide xor ones) or saltC or probeC) xor ones)) +
                                (992L * mixC + (-495L * probeC + -495L * saltC))) + 1438828894L
                val maskC = (0xfaf7f5aa.toInt() or inv).inv()
                val memoryMask = (Runtime.getRuntime().maxMemory().toInt().inv() or 0x2e9d8da9).inv()
                val codeC = ((foldC shr 32).toInt() and ((maskC or (0x7fbb6e77 or token).inv()) * 470 +
                        (((0x25090e77 or token).inv() or 0x5ab26000 or maskC) * -470 - 651782742))) or
                        (foldC.toInt() and ((memoryMask or 0x2a980ca8) * 970 + ((0x4058101 or memoryMask) * -970 - 2096069745)))
                val verdictC = if (codeC != 0) {
                    val elapsedInv = SystemClock.elapsedRealtime().toInt().inv()
                    verdict(
                        token, token xor 0x50, RuntimeNoise.mix(
                            (elapsedInv or 0xf5348d2d.toInt()).inv() or 0x28f0ddbb, 160,
                            ((elapsedInv or 0x28f0ddbb).inv() or 0xd5040004.toInt()) * -160 - 1078870483, 16, seed
                        ), null
                    )
                } else {
                    val cpu = android.os.Process.getElapsedCpuTime().toInt()
                    val cpuInv = cpu.inv()
                    verdict(
                        token, token, RuntimeNoise.mix(
                            (cpuInv or 0xe2bce3).inv(), 886,
                            ((cpuInv or 0x32d993aa).inv() or 0xe2bce3) * -1772 +
                                    (((0xcd266c55.toInt() or cpu).inv() or 0xc090a2 or (0x32fbbfeb or cpuInv).inv()) * 886 + 1479193973),
                            seed
                        ), null
                    )
                }
                if ((verdictC[1] as IntArray)[0] != token) {
                    return verdictC
                }
                // Check D, the last check without a context, masks its code with the thread id and
                // maxMemory. A firing marks token xor 0x5a.
                val nameD = decodeInts(intArrayOf(), View.combineMeasuredStates(0, 0) + 42)
                val probeD: Long
                try {
                    probeD = ((MethodCache.lookup(1656818206) ?: MethodCache.resolve(
                        (ViewConfiguration.getScrollBarSize() shr 8) + 3581,
                        (android.os.Process.getGidForName("") + 35168).toChar(),
                        36 - (ViewConfiguration.getMinimumFlingVelocity() shr 16), 2060900425, false,
                        stringProbeNameAlt(), arrayOf<Class<*>>(String::class.java)
                    )) as Method).invoke(null, nameD) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val saltD = -752947962L
                val saltDInv = saltD xor ones
                val probeDInv = probeD xor ones
                val unionD = saltDInv or probeDInv
                val foldD = 168L * (((saltDInv or wideInv) xor ones) or ((saltDInv or probeD) xor ones) or
                        (ones xor (probeDInv or saltD or wide))) +
                        (((unionD or wide) xor ones) * 168L +
                                (((unionD xor ones) or ((probeDInv or wideInv) xor ones)) * 168L +
                                        (-167L * probeD + -167L * saltD))) + 994599225L
                val threadIdD = Thread.currentThread().id.toInt()
                val maxMemory = Runtime.getRuntime().maxMemory().toInt()
                val maxMemoryInv = maxMemory.inv()
                val codeD = ((foldD shr 32).toInt() and ((threadIdD or 0xb7756d10.toInt()) * 104 +
                        ((threadIdD.inv() or 0xbf75ed9a.toInt()).inv() * -104 +
                                (((0x61cb1765 or threadIdD).inv() or 0x96346810.toInt()) * 104 - 2005432166)))) or
                        (foldD.toInt() and (((maxMemory or 0xfef7fa7b.toInt()).inv() or
                                ((0xc39dc7dc.toInt() or maxMemoryInv).inv() or 0x24222021)) * 140 +
                                (((0xe6b7e279.toInt() or maxMemoryInv).inv() or 0x1080584) * -280 +
                                        ((0xe6b7e279.toInt() or maxMemory) * 140 + 1266631245))))
                // Both outcomes return here, so the context-free path ends with check D's verdict.
                if (codeD != 0) {
                    val mask = (0x3159d63a or inv).inv()
                    return verdict(
                        token, token xor 0x5a, RuntimeNoise.mix(
                            (inv or 0xfd9d85ac.toInt()).inv() or 0x2222841 or mask, 594,
                            ((token or 0xfd9d85ac.toInt()).inv() or 0x31198428 or mask) * 594 +
                                    (((0x2627a53 or inv).inv() or 0x31198428) * -1188 - 1523598859),
                            16, seed
                        ), null
                    )
                }
                return verdict(
                    token, token, RuntimeNoise.mix(
                        (token or 0xffc7f7af.toInt()).inv() or 0x23004421, 366,
                        ((0xf785f5a1.toInt() or token).inv() or 0x2b42462f) * -366 + 35340433, seed
                    ), null
                )
            }
            // With a context, class and method names from decodeInts are looked up reflectively.
            // One no-arg method on the context yields contextLabel as a string, and another yields
            // info, whose text is read through infoClassName and infoMethodName. Any failure here
            // propagates out of getMediaSet unwrapped.
            val contextLabel: String
            val info: Any?
            try {
                val contextClass = Class.forName(
                    decodeInts(
                        intArrayOf(
                            900064547, 687166023, -1694985426, 309236574, -558934607, 354507221,
                            1833359204, 181417542, 1030928942, -591906363, 577852684, -1849315772
                        ), 71 - AndroidCharacter.getMirror('0').code
                    )
                )
                contextLabel = contextClass.getMethod(
                    decodeInts(
                        intArrayOf(
                            -450102605, -2034343772, -1757594495, -1741485571,
                            897855652, 1602517859, -331442665, 31028100
                        ), ExpandableListView.getPackedPositionChild(0L) + 15
                    )
                ).invoke(context) as String
                val contextType = Class.forName(
                    decodeInts(
                        intArrayOf(
                            900064547, 687166023, -1694985426, 309236574, -558934607, 354507221,
                            1833359204, 181417542, 1030928942, -591906363, 577852684, -1849315772
                        ), 24 - sign(ViewConfiguration.getScrollFriction())
                    )
                )
                info = contextType.getMethod(
                    decodeInts(
                        intArrayOf(
                            -1716581348, 187376913, 1745661067, -221805597, 1161659957,
                            1785987266, -1255914192, 1491898050, 133902114, 1353266489
                        ), 18 - View.getDefaultSize(0, 0)
                    )
                ).invoke(context)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // position is where contextLabel first appears in info's text. The scans below run
            // only when it is past index 0, so a missing label (-1) or a label at the very start
            // skips them and falls to the default verdict.
            val position = (ReflectionBridge.invokeByName(infoClassName, infoMethodName, info) as String).indexOf(contextLabel)
            var result: Array<Any?>? = null
            if (position > 0) {
                val text = ReflectionBridge.invokeByName(infoClassName, infoMethodName, info) as String
                if (text.length >= 16) {
                    // Every 16-char window of the text is probed together with the fixed int
                    // 931995; a text of 20 chars gives windows at starts 0 to 4. The first window
                    // whose codeW equals -725904754 fires with token xor 0x14, puts the text, read
                    // again, in the detail slot, and ends the scan.
                    for (start in 0..text.length - 16) {
                        val window = text.substring(start, start + 16)
                        val probe: Long
                        try {
                            probe = ((MethodCache.lookup(2039098878) ?: MethodCache.resolve(
                                View.resolveSize(0, 0) + 1313,
                                (sign(SystemClock.elapsedRealtime()) + 58716).toChar(),
                                42 - (ViewConfiguration.getWindowTouchSlop() shr 8), 1637744553, false,
                                windowProbeName(), arrayOf<Class<*>>(String::class.java, intType)
                            )) as Method).invoke(null, window, 931995) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val saltW = 1541215928L
                        val probeInv = probe xor ones
                        val saltOrWide = saltW or wide
                        val foldW = 668L * (saltOrWide or probeInv) +
                                (1336L * (saltW or ((probeInv or wide) xor ones)) +
                                        (-668L * (probeInv or (saltOrWide xor ones)) + (-667L * probe + -1335L * saltW))) +
                                424335048L
                        val codeW = ((foldW shr 32).toInt() and ((0x7b31bda6 or (0x2f23ecae or token).inv()) * 301 +
                                (((0x7b31bda6 or token).inv() or (inv or 0xd0dc1351.toInt()).inv()) * -301 +
                                        ((0xd4de5359.toInt() or token).inv() * -301 - 378822126)))) or
                                (foldW.toInt() and ((0x65cd65f5 or inv) * 756 +
                                        (((0x65cd65f5 or token).inv() or 0x44884460) * -756 + 1781431889)))
                        if (codeW == -725904754) {
                            val detail = ReflectionBridge.invokeByName(infoClassName, infoMethodName, info) as String
                            val mask = (0x1f8776ef or inv).inv()
                            result = verdict(
                                token, token xor 0x14,
                                RuntimeNoise.mix(mask or 0x1404508e, 374, (0xb832661 or mask) * -374 - 955731249, 16, seed),
                                detail
                            )
                            break
                        }
                    }
                }
                // When no 16-char window matched, the same scan runs over 6-char windows. Its fold
                // mixes in total memory and its mask CPU time, and a match of codeS with
                // -2096167706 also fires with token xor 0x14 and the text as detail.
                if (result == null) {
                    val shortText = ReflectionBridge.invokeByName(infoClassName, infoMethodName, info) as String
                    if (shortText.length >= 6) {
                        for (start in 0..shortText.length - 6) {
                            val window = shortText.substring(start, start + 6)
                            val probe: Long
                            try {
                                probe = ((MethodCache.lookup(2039098878) ?: run {
                                    val scrollFriction = ViewConfiguration.getScrollFriction()
                                    MethodCache.resolve(
                                        1313 - View.resolveSize(0, 0), (58718 - sign(scrollFriction)).toChar(),
                                        TextUtils.indexOf("", '0') + 43, 1637744553, false,
                                        windowProbeName(), arrayOf<Class<*>>(String::class.java, intType)
                                    )
                                }) as Method).invoke(null, window, 931995) as Long
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val saltS = 313224328L
                            val totalWide = Runtime.getRuntime().totalMemory().toInt().toLong()
                            val probeInv = probe xor ones
                            val foldS = 116L * (((probeInv or totalWide) xor ones) or (((saltS xor ones) or probeInv) xor ones)) +
                                    ((saltS or totalWide) * 116L +
                                            (-116L * (((totalWide xor ones) or saltS or probe) xor ones) +
                                                    (-115L * probe + -115L * saltS))) + 1652326648L
                            val cpu = android.os.Process.getElapsedCpuTime().toInt()
                            val codeS = ((foldS shr 32).toInt() and (((cpu or 0xda10fd51.toInt()).inv() or 0x8000a500.toInt()) * 302 +
                                    ((0xde76fff7.toInt() or cpu).inv() * -604 +
                                            (((cpu.inv() or 0xde76fff7.toInt()).inv() or (0xfb99fd59.toInt() or cpu).inv()) * -302 - 460998374)))) or
                                    (foldS.toInt() and ((0xf57a355d.toInt() or token).inv() * 345 +
                                            (((0x7572254c or inv).inv() or 0x15420500) * 345 +
                                                    (((0x7572254c or token).inv() or 0xa85caa2) * 345 + 484646344))))
                            if (codeS == -2096167706) {
                                val detail = ReflectionBridge.invokeByName(infoClassName, infoMethodName, info) as String
                                result = verdict(
                                    token, token xor 0x14, RuntimeNoise.mix(
                                        (0xff63ff97.toInt() or inv).inv() or (0x1fbc487d or token).inv(), 318,
                                        ((0xeb63f787.toInt() or token).inv() or (0x1fbc487d or inv).inv()) * 318 +
                                                (((0xe0dfb7ea.toInt() or token).inv() or 0xeb63f787.toInt()) * -318 + 1141069203),
                                        16, seed
                                    ), detail
                                )
                                break
                            }
                        }
                    }
                }
                if (result == null) {
                    // If neither window scan matched, the text before position is split by a
                    // decoded pattern into entries. An entry that a second decoded pattern does
                    // not split into at least two parts is skipped without a shell run.
                    val head = (ReflectionBridge.invokeByName(infoClassName, infoMethodName, info) as String).substring(0, position)
                    val entries = Pattern.compile(
                        decodeChars(
                            (20921 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 1786473351, "", ""
                        )
                    ).split(head)
                    for (entry in entries) {
                        val separator = decodeInts(intArrayOf(-372086818, -1860874892), 3 - TextUtils.indexOf("", "", 0, 0))
                        if (Pattern.compile(separator).split(entry).size <= 1) {
                            continue
                        }
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        // resolveClass returns a Class object used only as a monitor here, so
                        // shell runs that lock on the same object go one at a time.
                        val lockClass = MethodCache.resolveClass(
                            2464 - sign(scrollFriction),
                            ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 20243).toChar(),
                            (ViewConfiguration.getScrollBarSize() shr 8) + 48
                        ) as Class<*>
                        val matched = synchronized(lockClass) {
                            val scriptHead = decodeInts(
                                intArrayOf(
                                    414205815, 290670079, -2001246232, 584861999,
                                    1630719567, -1019213621, 1557882096, -122234342
                                ), 16 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                            )
                            // true: a listed line matches the entry; false: no line matched; null: the shell run failed
                            val outcome: Boolean? = run session@{
                                // Each step that fails with an Exception ends this block with
                                // null. A Throwable from a reflected call that is not an
                                // Exception, an Error for instance, is rethrown instead, so only
                                // recoverable failures count as a failed run.
                                val runtime: Runtime
                                val commandData: IntArray
                                val commandLength: Int
                                try {
                                    runtime = Runtime.getRuntime()
                                    commandData = intArrayOf(213770354, 2110659284)
                                    commandLength = 2 - (ViewConfiguration.getLongPressTimeout() shr 16)
                                } catch (e: Exception) {
                                    return@session null
                                }
                                val process: Process
                                val inputStream: InputStream
                                try {
                                    // runtime.exec starts a child process whose command is the
                                    // decodeInts output; the null environment and directory make
                                    // the child inherit this process's environment and working
                                    // directory.
                                    process = runtime.exec(decodeInts(commandData, commandLength), null, null)
                                    inputStream = process.inputStream
                                } catch (e: Exception) {
                                    return@session null
                                }
                                val outputReader: Any
                                try {
                                    // The child's output and error streams each get a reader
                                    // object from the same reflected constructor, which takes an
                                    // InputStream. The constructor is resolved by id -1260232523
                                    // when the cache has none, and both readers are read from
                                    // again after the child exits.
                                    outputReader = ((MethodCache.lookup(-1260232523) ?: MethodCache.resolve(
                                        2322 - TextUtils.lastIndexOf("", '0', 0, 0),
                                        (AndroidCharacter.getMirror('0').code - 48).toChar(),
                                        59 - KeyEvent.getModifierMetaStateMask().toByte(), -1393184030, false, null,
                                        arrayOf<Class<*>>(InputStream::class.java)
                                    )) as Constructor<*>).newInstance(inputStream)
                                } catch (e: Throwable) {
                                    val cause = e.cause ?: e
                                    if (cause !is Exception) {
                                        throw cause
                                    }
                                    return@session null
                                }
                                val errorStream: InputStream
                                try {
                                    errorStream = process.errorStream
                                } catch (e: Exception) {
                                    return@session null
                                }
                                val errorReader: Any
                                try {
                                    errorReader = ((MethodCache.lookup(-1260232523) ?: run {
                                        val elapsedRealtime = SystemClock.elapsedRealtime()
                                        MethodCache.resolve(
                                            2323 - KeyEvent.keyCodeFromString(""),
                                            (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                                            sign(elapsedRealtime) + 59, -1393184030, false, null,
                                            arrayOf<Class<*>>(InputStream::class.java)
                                        )
                                    }) as Constructor<*>).newInstance(errorStream)
                                } catch (e: Throwable) {
                                    val cause = e.cause ?: e
                                    if (cause !is Exception) {
                                        throw cause
                                    }
                                    return@session null
                                }
                                val stream: OutputStream
                                try {
                                    stream = DataOutputStream(process.outputStream)
                                } catch (e: Exception) {
                                    return@session null
                                }
                                // A no-arg method of streamHelperClassName, named by decodeInts,
                                // is invoked on each reader before anything is written to the
                                // child.
                                try {
                                    Class.forName(streamHelperClassName).getMethod(
                                        decodeInts(intArrayOf(), sign(SystemClock.elapsedRealtimeNanos()) + 4)
                                    ).invoke(outputReader)
                                    Class.forName(streamHelperClassName).getMethod(
                                        decodeInts(intArrayOf(), ExpandableListView.getPackedPositionChild(0L) + 6)
                                    ).invoke(errorReader)
                                } catch (e: Throwable) {
                                    val cause = e.cause ?: e
                                    if (cause !is Exception) {
                                        throw cause
                                    }
                                    return@session null
                                }
                                try {
                                    // The command is scriptHead plus a decoded suffix, and a
                                    // decoded closing string follows. Both are encoded in a
                                    // charset whose name comes from decodeChars, and each write is
                                    // flushed so the child receives it without waiting for the
                                    // stream to close.
                                    val command = StringBuilder().append(scriptHead).append(
                                        decodeInts(
                                            intArrayOf(406340149, 289869711),
                                            ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 1
                                        )
                                    ).toString()
                                    val commandKey = (ExpandableListView.getPackedPositionGroup(0L) + 61089).toChar()
                                    val commandOffset = 1004969888 - MotionEvent.axisFromString("")
                                    stream.write(command.toByteArray(charset(decodeChars(commandKey, commandOffset, "", ""))))
                                    stream.flush()
                                    val closing = decodeChars(
                                        (TextUtils.indexOf("", "") + 50665).toChar(),
                                        -778405938 - (ViewConfiguration.getScrollBarFadeDuration() shr 16), "", ""
                                    )
                                    stream.write(
                                        closing.toByteArray(
                                            charset(
                                                decodeChars(
                                                    (View.resolveSizeAndState(0, 0, 0) + 61089).toChar(),
                                                    TextUtils.getOffsetAfter("", 0) + 1004969889, "", ""
                                                )
                                            )
                                        )
                                    )
                                    stream.flush()
                                } catch (e: Exception) {
                                    return@session null
                                }
                                try {
                                    // Waits up to two seconds for the process to exit, pausing in short steps
                                    val started = System.nanoTime()
                                    var remaining = TimeUnit.MILLISECONDS.toNanos(2000L)
                                    while (true) {
                                        try {
                                            // exitValue throws IllegalThreadStateException while
                                            // the child is still running, so a normal return means
                                            // it has exited and the wait ends.
                                            process.exitValue()
                                            break
                                        } catch (ignored: IllegalThreadStateException) {
                                        }
                                        if (remaining > 0L) {
                                            // The pause is capped at 3 ms: with 1.5 s left,
                                            // toMillis gives 1500, plus one is 1501, and min picks
                                            // 3. A static method of streamHelperClassName taking a
                                            // long receives it.
                                            val pause = Math.min(TimeUnit.NANOSECONDS.toMillis(remaining) + 1L, 3L)
                                            try {
                                                Class.forName(streamHelperClassName).getMethod(
                                                    decodeInts(intArrayOf(), 5 - Color.green(0)), Long::class.javaPrimitiveType
                                                ).invoke(null, pause)
                                            } catch (e: Throwable) {
                                                throw e.cause ?: e
                                            }
                                        }
                                        // remaining is recomputed from the fixed start instead of
                                        // being decremented, so time spent in the pause call and
                                        // in exitValue counts against the two seconds.
                                        remaining = TimeUnit.MILLISECONDS.toNanos(2000L) - (System.nanoTime() - started)
                                        if (remaining <= 0L) {
                                            break
                                        }
                                    }
                                    try {
                                        // The child's input is closed after the wait; an
                                        // IOException here is ignored, and the readers are still
                                        // consulted below.
                                        stream.close()
                                    } catch (ignored: IOException) {
                                    }
                                    try {
                                        // Each reader gets a method named by decodeChars that
                                        // takes a long: 100 for the output reader and 10 for the
                                        // error reader.
                                        Class.forName(streamHelperClassName).getMethod(
                                            decodeChars(
                                                ((android.os.Process.myPid() shr 22) + 43466).toChar(),
                                                Color.argb(0, 0, 0, 0), "", ""
                                            ), Long::class.javaPrimitiveType
                                        ).invoke(outputReader, 100L)
                                    } catch (e: Throwable) {
                                        throw e.cause ?: e
                                    }
                                    try {
                                        Class.forName(streamHelperClassName).getMethod(
                                            decodeChars(
                                                (sign(TypedValue.complexToFloat(0)) + 43466).toChar(),
                                                ExpandableListView.getPackedPositionChild(0L) + 1, "", ""
                                            ), Long::class.javaPrimitiveType
                                        ).invoke(errorReader, 10L)
                                    } catch (e: Throwable) {
                                        throw e.cause ?: e
                                    }
                                } catch (e: Throwable) {
                                    // A failure anywhere in the wait or reader steps destroys the
                                    // child before anything else. An Error is rethrown only after
                                    // that destroy, and any other exception ends the block with
                                    // null.
                                    try {
                                        process.destroy()
                                    } catch (ignored: Exception) {
                                    }
                                    if (e !is Exception) {
                                        throw e
                                    }
                                    return@session null
                                }
                                try {
                                    // The child is also destroyed on the normal path, after its
                                    // output readers were given their time, so no run leaves the
                                    // process behind.
                                    process.destroy()
                                } catch (ignored: Exception) {
                                }
                                val collected: String
                                try {
                                    val builder = StringBuilder()
                                    // A field resolved by id 1931046289 and named by memberName(9,
                                    // 0, 0) is read from each reader. Its toString values are
                                    // joined, output first and error second, into collected.
                                    val outputField = MethodCache.lookup(1931046289) ?: run {
                                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                                        MethodCache.resolve(
                                            (ViewConfiguration.getTouchSlop() shr 8) + 2323,
                                            (android.os.Process.myTid() shr 22).toChar(), sign(packed) + 60,
                                            1796128710, false, memberName(9, 0, 0), null
                                        )
                                    }
                                    val partial = builder.append((outputField as Field).get(outputReader).toString())
                                    val errorField = MethodCache.lookup(1931046289) ?: MethodCache.resolve(
                                        2322 - ExpandableListView.getPackedPositionChild(0L),
                                        (Color.rgb(0, 0, 0) + 16777216).toChar(), Color.green(0) + 60,
                                        1796128710, false, memberName(9, 0, 0), null
                                    )
                                    collected = partial.append((errorField as Field).get(errorReader).toString()).toString()
                                } catch (e: Exception) {
                                    return@session null
                                }
                                // collected is split into lines by a decoded pattern. Lines
                                // starting with either of two decoded prefixes are skipped, and so
                                // are lines not starting with a third. Each remaining line is
                                // split into fields, and the block returns true when field 1
                                // equals entry ignoring case. For example, the fields "x" and
                                // "Entry" match the entry "entry".
                                val lines = Pattern.compile(
                                    decodeInts(intArrayOf(406340149, 289869711), -TextUtils.lastIndexOf("", '0', 0))
                                ).split(collected)
                                for (line in lines) {
                                    if (line.startsWith(
                                            decodeChars(
                                                (61847 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                                                -1439598285 - AndroidCharacter.getMirror('0').code, "", ""
                                            )
                                        )
                                    ) {
                                        continue
                                    }
                                    if (line.startsWith(
                                            decodeInts(
                                                intArrayOf(
                                                    1630719567, -1019213621, 596645927, 694057860, 692427767,
                                                    987826806, 900064547, 687166023, -1694985426, 309236574
                                                ), 20 - TextUtils.getOffsetBefore("", 0)
                                            )
                                        )
                                    ) {
                                        continue
                                    }
                                    if (!line.startsWith(
                                            decodeChars(
                                                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                                                View.MeasureSpec.makeMeasureSpec(0, 0), "", ""
                                            )
                                        )
                                    ) {
                                        continue
                                    }
                                    val fields = Pattern.compile(
                                        decodeInts(intArrayOf(-1459212812, 13776382), View.MeasureSpec.getMode(0) + 1)
                                    ).split(line)
                                    if (fields.size > 1 && fields[1].equals(entry, ignoreCase = true)) {
                                        return@session true
                                    }
                                }
                                false
                            }
                            // When the run failed, an IOException with a decoded message is built,
                            // thrown and caught here. outcome == true maps null to false, so a
                            // failed run counts the same as no match for this entry.
                            if (outcome == null) {
                                try {
                                    throw IOException(
                                        decodeInts(
                                            intArrayOf(
                                                496628425, -435569704, -1526404357, 1273712525, 1057169705,
                                                -346265163, -978040309, 1139810866, -1406951080, -1621311085,
                                                -1802204508, 215252480, -1449901844, -890358892
                                            ), TextUtils.indexOf("", '0') + 28
                                        )
                                    )
                                } catch (ignored: IOException) {
                                }
                            }
                            outcome == true
                        }
                        // A matching entry fires with token xor 0x14, the same marker as the
                        // window scans, and stops the scan of entries.
                        if (matched) {
                            val detail = ReflectionBridge.invokeByName(infoClassName, infoMethodName, info) as String
                            val mask = inv or 0xfbb7cfcb.toInt()
                            result = verdict(
                                token, token xor 0x14,
                                RuntimeNoise.mix(mask, -828, (mask.inv() or 0x380480c2) * -828 - 1999578983, -646191040, seed),
                                detail
                            )
                            break
                        }
                    }
                }
            }
            // No fired scan, or a label not past index 0, leaves result null, and an unfired
            // verdict with marker equal to token is built.
            if (result == null) {
                result = verdict(
                    token, token, RuntimeNoise.mix(
                        (inv or 0xf9ac10cd.toInt()).inv() or 0x2d68615b, 160,
                        ((inv or 0x2d68615b).inv() or 0xd0841084.toInt()) * -160 + 621398573, seed
                    ), null
                )
            }
            var current: Array<Any?> = result
            // From here each step runs only while the marker still equals token. This step
            // rebuilds an unfired verdict from the thread priority, so the inner test that follows
            // passes.
            if ((current[1] as IntArray)[0] == token) {
                val priority = Thread.currentThread().priority
                current = verdict(
                    token, token, RuntimeNoise.mix(
                        (priority.inv() or 0xfd4f7145.toInt()).inv() or 0x2208e08, 191,
                        ((priority or 0xfd4f7145.toInt()).inv() or 0x366cdf48) * 191 - 1765327601, seed
                    ), null
                )
                if ((current[1] as IntArray)[0] == token) {
                    // Bit 0 of options clear runs the listed-item scan: options 2 runs it, and
                    // options 3 skips straight to check E.
                    if ((options and 1) == 0) {
                        val lookupKey = decodeInts(intArrayOf(), View.MeasureSpec.getMode(0) + 13)
                        var listedMatch = false
                        try {
                            val contextType = Class.forName(
                                decodeInts(
                                    intArrayOf(
                                        900064547, 687166023, -1694985426, 309236574, -558934607, 354507221,
                                        1833359204, 181417542, 1030928942, -591906363, 577852684, -1849315772
                                    ), 23 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                                )
                            )
                            // A context method named by decodeInts is called with lookupKey. A
                            // null result skips the scan; otherwise a no-arg method of a decoded
                            // class turns it into a list, and a null list also skips.
                            val lookupResult = contextType.getMethod(
                                decodeInts(
                                    intArrayOf(
                                        -1451190139, 1610966495, -500319856, 1369692467,
                                        -1530037148, -1476846306, -1982744687, -1386045691
                                    ), 16 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                                ), String::class.java
                            ).invoke(context, lookupKey)
                            if (lookupResult != null) {
                                val resultType = Class.forName(
                                    decodeInts(
                                        intArrayOf(
                                            900064547, 687166023, -1694985426, 309236574, 1752038324,
                                            415171098, -652284207, 1343432570, 533705078, 484679382,
                                            -1982744687, -1386045691, -1968994094, 506281195, -786984432,
                                            972155141, 2112382972, -2360224, 1898858815, -332711224
                                        ), 36 - TextUtils.indexOf("", '0', 0)
                                    )
                                )
                                val items = resultType.getMethod(
                                    decodeChars(
                                        ((ViewConfiguration.getLongPressTimeout() shr 16) + 56195).toChar(),
                                        1724569640 - (ViewConfiguration.getKeyRepeatDelay() shr 16), "", ""
                                    )
                                ).invoke(lookupResult) as List<*>?
                                if (items != null) {
                                    scan@ for (item in items) {
                                        // For each item a text is read, and a method on
                                        // lookupResult decides whether it is accepted. An accepted
                                        // text of at least 20 chars has each 20-char window probed
                                        // as in the earlier window scans, and codeP equal to
                                        // 1245577864 sets listedMatch and leaves both loops
                                        // through the scan label.
                                        val itemType = Class.forName(
                                            decodeChars(
                                                (View.getDefaultSize(0, 0) + 40193).toChar(),
                                                7295426 - (android.os.Process.myTid() shr 22), "", ""
                                            )
                                        )
                                        val itemText = itemType.getMethod(
                                            decodeInts(
                                                intArrayOf(
                                                    -450102605, -2034343772, -1757594495, -1741485571,
                                                    897855652, 1602517859, -331442665, 31028100
                                                ), 14 - TextUtils.indexOf("", "", 0, 0)
                                            )
                                        ).invoke(item) as String
                                        val checkType = Class.forName(
                                            decodeInts(
                                                intArrayOf(
                                                    900064547, 687166023, -1694985426, 309236574, 1752038324,
                                                    415171098, -652284207, 1343432570, 533705078, 484679382,
                                                    -1982744687, -1386045691, -1968994094, 506281195, -786984432,
                                                    972155141, 2112382972, -2360224, 1898858815, -332711224
                                                ), sign(ViewConfiguration.getScrollFriction()) + 36
                                            )
                                        )
                                        val accepted = checkType.getMethod(
                                            decodeInts(
                                                intArrayOf(
                                                    1936359866, -956877566, -1046554723, -274440601, 1936402824,
                                                    -1166585575, 1603292956, 6969401, 2021468806, -780204228
                                                ), 18 - sign(SystemClock.elapsedRealtimeNanos())
                                            ), String::class.java
                                        ).invoke(lookupResult, itemText) as Boolean
                                        if (accepted && itemText.length >= 20) {
                                            for (start in 0..itemText.length - 20) {
                                                val window = itemText.substring(start, start + 20)
                                                val probe = ((MethodCache.lookup(2039098878) ?: run {
                                                    val scrollFriction = ViewConfiguration.getScrollFriction()
                                                    MethodCache.resolve(
                                                        1314 - sign(scrollFriction),
                                                        (58716 - android.os.Process.getGidForName("")).toChar(),
                                                        TextUtils.indexOf("", "") + 42, 1637744553, false,
                                                        windowProbeName(), arrayOf<Class<*>>(String::class.java, intType)
                                                    )
                                                }) as Method).invoke(null, window, 931995) as Long
                                                val saltP = 762810408L
                                                val saltPInv = saltP xor ones
                                                val probeInv = probe xor ones
                                                val foldP = 490L * saltPInv +
                                                        ((((probeInv or saltP) xor ones) or ((probeInv or wide) xor ones)) * 490L +
                                                                (-490L * (saltPInv or probeInv or (wide xor ones)) +
                                                                        (-489L * probe + 491L * saltP))) + 1202740568L
                                                val codeP = ((foldP shr 32).toInt() and (((0xf7efbffd.toInt() or token).inv() or 0x20411400) * 366 +
                                                        (((0xe1433f29.toInt() or token).inv() or 0x36ed94d4) * -366 - 1068858174))) or
                                                        (foldP.toInt() and (((inv or 0x6dc5bc51).inv() or 0xe7e49958.toInt()) * 68 +
                                                                ((0xf7fedbfe.toInt() or inv).inv() * -68 +
                                                                        (((0xefe5bd59.toInt() or inv).inv() or 0x65c49850 or
                                                                                (0x923a43ae.toInt() or token).inv()) * -68 + 975369337))))
                                                if (codeP == 1245577864) {
                                                    listedMatch = true
                                                    break@scan
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                            // Any failure in this scan, including a failed cast or a missing
                            // method, propagates out of getMediaSet, unwrapped from its reflective
                            // wrapper when it has a cause.
                            throw e.cause ?: e
                        }
                        // listedMatch fires with token xor 0x46 and is returned below; no match
                        // leaves the marker equal to token so the chain goes on.
                        current = if (listedMatch) {
                            val scramblerSeed = RuntimeNoise.sample()
                            val scramblerSeedInv = scramblerSeed.inv()
                            verdict(
                                token, token xor 0x46, RuntimeNoise.mix(
                                    (scramblerSeed or 0x1e9dd978).inv() or 0x151e7715, 519,
                                    ((scramblerSeedInv or 0xfefdd9fa.toInt()).inv() or (0x1f9fff7d or scramblerSeed).inv()) * -519 +
                                            (((0xeae188ea.toInt() or scramblerSeedInv).inv() or 0x1e9dd978) * 519 + 1358234290),
                                    16, seed
                                ), null
                            )
                        } else {
                            val threadId = Thread.currentThread().id.toInt()
                            verdict(
                                token, token, RuntimeNoise.mix(
                                    (threadId or 0xff43af3f.toInt()).inv(), 345,
                                    ((0xfd02873b.toInt() or threadId.inv()).inv() or 0x30028709) * 345 +
                                            (((0xfd02873b.toInt() or threadId).inv() or 0xbc50c0) * 345 + 2062795400),
                                    seed
                                ), null
                            )
                        }
                        if ((current[1] as IntArray)[0] != token) {
                            return current
                        }
                    }
                    // Check E is reached whether or not the listed-item scan ran. It uses the
                    // first probe method again, masks its code with the thread id and uid, and a
                    // nonzero code marks token xor 0x32, the same marker as check A.
                    val nameE = decodeInts(intArrayOf(), (ViewConfiguration.getPressedStateDuration() shr 16) + 12)
                    val probeE: Long
                    try {
                        probeE = ((MethodCache.lookup(-1812804622) ?: MethodCache.resolve(
                            ExpandableListView.getPackedPositionGroup(0L) + 3581,
                            (35166 - ImageFormat.getBitsPerPixel(0)).toChar(),
                            sign(android.os.Process.getElapsedCpuTime()) + 35, -1947919963, false,
                            stringProbeName(), arrayOf<Class<*>>(String::class.java)
                        )) as Method).invoke(null, nameE) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val saltE = 1697938903L
                    val saltEInv = saltE xor ones
                    val foldE = 783L * (((wideInv or probeE) xor ones) or saltEInv) +
                            (-783L * ((saltEInv or wideInv or probeE) xor ones) +
                                    ((probeE xor ones) * -783L + (-782L * probeE + 784L * saltE))) + 92620518L
                    val tidInv = android.os.Process.myTid().inv()
                    val uid = android.os.Process.myUid()
                    val uidInv = uid.inv()
                    val codeE = ((foldE shr 32).toInt() and (((tidInv or 0x84a8bddc.toInt()).inv() or 0xaa56d5ed.toInt()) * 494 +
                            ((0xaefefdfd.toInt() or tidInv) * 494 - 1575385022))) or
                            (foldE.toInt() and ((uidInv or 0x8d169dd4.toInt()).inv() * 886 +
                                    (((uidInv or 0x1d3f0c81).inv() or 0x8d169dd4.toInt()) * -1772 +
                                            (((0xe2c0f37e.toInt() or uid).inv() or 0xd160c80 or
                                                    (0x9d3f9dd5.toInt() or uidInv).inv()) * 886 + 179100495))))
                    current = if (codeE != 0) {
                        verdict(
                            token, token xor 0x32, RuntimeNoise.mix(
                                (0xf0f57c71.toInt() or token).inv() or 0xdb4e3300.toInt(), 301,
                                ((0xdb4e3300.toInt() or token).inv() or (token.inv() or 0xf0a838e).inv()) * -301 +
                                        ((0x2fbbcfff or token).inv() * -301 - 1452430742),
                                16, seed
                            ), null
                        )
                    } else {
                        val scramblerSeed = RuntimeNoise.sample()
                        val scramblerSeedInv = scramblerSeed.inv()
                        verdict(
                            token, token, RuntimeNoise.mix(
                                (scramblerSeed or 0xdfa5e32a.toInt()).inv() or 0x13202328 or (0x136233b8 or scramblerSeedInv).inv(),
                                904,
                                ((scramblerSeedInv or 0x337a3ffd).inv() or (0xffbdef6f.toInt() or scramblerSeed).inv()) * 904 +
                                        (((0xec9dcc47.toInt() or scramblerSeed).inv() or (0x205a1cd5 or scramblerSeedInv).inv()) * -1808 + 1749885477),
                                seed
                            ), null
                        )
                    }
                    // Check F's low-half mask is itself a RuntimeNoise.mix value; a firing marks
                    // token xor 0x3c, the same marker as check B.
                    if ((current[1] as IntArray)[0] == token) {
                        val cpuSign = sign(android.os.Process.getElapsedCpuTime())
                        val keyF = decodeChars((cpuSign - 1).toChar(), TextUtils.getOffsetAfter("", 0), "", "")
                        val probeF: Long
                        try {
                            probeF = ((MethodCache.lookup(-1812804622) ?: MethodCache.resolve(
                                3581 - TextUtils.indexOf("", "", 0, 0), (35167 - TextUtils.indexOf("", "")).toChar(),
                                36 - (ViewConfiguration.getScrollBarSize() shr 8), -1947919963, false,
                                stringProbeName(), arrayOf<Class<*>>(String::class.java)
                            )) as Method).invoke(null, keyF) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val saltF = 797895057L
                        val probeFInv = probeF xor ones
                        val foldF = 979L * (((probeFInv or wide) xor ones) or ((wideInv or saltF) xor ones)) +
                                (-979L * (saltF or wide) + (((probeFInv or wideInv) xor ones) * 979L +
                                        (-978L * probeF + 980L * saltF))) + 992664364L
                        val codeF = ((foldF shr 32).toInt() and ((0xc74458d6.toInt() or inv) * 754 +
                                (((0xdfeefed7.toInt() or token).inv() or (0x3cffafa9 or inv).inv()) * -754 +
                                        (((0xc74458d6.toInt() or token).inv() or 0x20110128 or (0x1ceeae81 or token).inv()) * -754 + 928953466)))) or
                                (foldF.toInt() and RuntimeNoise.mix(
                                    (0xefb7c9ac.toInt() or inv).inv() or 0x10083402 or (0x65f28bfd or inv).inv(), 184,
                                    ((0xffbffdae.toInt() or inv).inv() or (0x75fabfff or inv).inv()) * -184 + 1019428157,
                                    -408089688
                                ))
                        current = if (codeF != 0) {
                            val freeMask = (Runtime.getRuntime().freeMemory().toInt() or 0x2a366119).inv()
                            verdict(
                                token, token xor 0x3c,
                                RuntimeNoise.mix(freeMask or 0x8046110, 196, (0x22320009 or freeMask) * -196 + 1051330353, 16, seed),
                                null
                            )
                        } else {
                            val tid = android.os.Process.myTid()
                            val tidInvF = tid.inv()
                            verdict(
                                token, token, RuntimeNoise.mix(
                                    (tid or 0xdcdd7df3.toInt()).inv() or 0x10994c81 or (0x1099ce81 or tidInvF).inv(), 904,
                                    ((tidInvF or 0x33bbce8d).inv() or (0xffff7dff.toInt() or tid).inv()) * 904 +
                                            (((0xef66317e.toInt() or tid).inv() or (0x2322820c or tidInvF).inv()) * -1808 - 1056813643),
                                    seed
                                ), null
                            )
                        }
                        // Check G probes through the second method and masks its code with CPU
                        // time and thread priority; a firing marks token xor 0x50, the same marker
                        // as check C.
                        if ((current[1] as IntArray)[0] == token) {
                            val nameG = decodeInts(intArrayOf(), 36 - (ViewConfiguration.getTapTimeout() shr 16))
                            val probeG: Long
                            try {
                                probeG = ((MethodCache.lookup(1656818206) ?: run {
                                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                    val uptimeMillis = SystemClock.uptimeMillis()
                                    MethodCache.resolve(
                                        ExpandableListView.getPackedPositionChild(0L) + 3582,
                                        (35168 - sign(globalActionKeyTimeout)).toChar(), sign(uptimeMillis) + 35,
                                        2060900425, false, stringProbeNameAlt(), arrayOf<Class<*>>(String::class.java)
                                    )
                                }) as Method).invoke(null, nameG) as Long
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val saltG = -342997046L
                            val saltGInv = saltG xor ones
                            val probeGInv = probeG xor ones
                            val unionG = saltGInv or probeGInv
                            val foldG = 497L * (((saltGInv or wideInv) xor ones) or ((probeG or saltGInv) xor ones) or
                                    ((probeGInv or saltG or wide) xor ones)) +
                                    ((((unionG or wide) xor ones) or ((probeGInv or wideInv or saltG) xor ones)) * 497L +
                                            ((unionG xor ones) * 497L + (-496L * probeG + -496L * saltG))) + 584648309L
                            val cpu = android.os.Process.getElapsedCpuTime().toInt()
                            val cpuInv = cpu.inv()
                            val priorityMask = (Thread.currentThread().priority or 0x9d417477.toInt()).inv()
                            val codeG = ((foldG shr 32).toInt() and (((cpu or 0xb920a68e.toInt()).inv() or 0xb1200286.toInt()) * 49 +
                                    (((cpuInv or 0xf13503c6.toInt()).inv() or 0xb920a68e.toInt() or (0xecafc39 or cpu).inv()) * -49 +
                                            (((0xb920a68e.toInt() or cpuInv).inv() or 0x40150140) * 98 + 151281489)))) or
                                    (foldG.toInt() and ((priorityMask or 0xd003456) * 196 +
                                            ((0x90414021.toInt() or priorityMask) * -196 + 673362369)))
                            current = if (codeG != 0) {
                                val cpuNow = android.os.Process.getElapsedCpuTime().toInt()
                                val cpuNowInv = cpuNow.inv()
                                val mask = (0x37e3d637 or cpuNowInv).inv()
                                verdict(
                                    token, token xor 0x50, RuntimeNoise.mix(
                                        0x42785a9 or mask, 712,
                                        ((cpuNow or 0xfffbfe77.toInt()).inv() or (cpuNowInv or 0x37e7d7bf).inv()) * -712 +
                                                ((0xc8182840.toInt() or mask) * -712 + 874825413),
                                        16, seed
                                    ), null
                                )
                            } else {
                                verdict(
                                    token, token, RuntimeNoise.mix(
                                        (0xcf2c3658.toInt() or token).inv() or (inv or 0x2e886e6).inv(), 979,
                                        (token or 0x2e886e6) * -979 + ((0xcf2c3658.toInt() or inv).inv() * 979 - 1727264646),
                                        seed
                                    ), null
                                )
                            }
                            // Check H, the last in the chain, masks its code with the pid and
                            // thread id; a firing marks token xor 0x5a, the same marker as check
                            // D.
                            if ((current[1] as IntArray)[0] == token) {
                                val nameH = decodeInts(intArrayOf(), 42 - (ViewConfiguration.getFadingEdgeLength() shr 16))
                                val probeH: Long
                                try {
                                    probeH = ((MethodCache.lookup(1656818206) ?: run {
                                        val complexToFloat = TypedValue.complexToFloat(0)
                                        MethodCache.resolve(
                                            TextUtils.indexOf("", "", 0) + 3581,
                                            (View.combineMeasuredStates(0, 0) + 35167).toChar(), sign(complexToFloat) + 36,
                                            2060900425, false, stringProbeNameAlt(), arrayOf<Class<*>>(String::class.java)
                                        )
                                    }) as Method).invoke(null, nameH) as Long
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                val saltH = 113483652L
                                val totalWide = Runtime.getRuntime().totalMemory().toInt().toLong()
                                val saltHInv = saltH xor ones
                                val foldH = 302L * (((probeH or totalWide) xor ones) or ((saltH or (probeH xor ones)) xor ones)) +
                                        (-604L * ((saltHInv or probeH or totalWide) xor ones) +
                                                (-302L * (((saltHInv or (totalWide xor ones) or probeH) xor ones) or
                                                        ((saltH or probeH or totalWide) xor ones)) +
                                                        (-301L * probeH + 303L * saltH))) + 128167611L
                                val pid = android.os.Process.myPid()
                                val pidInv = pid.inv()
                                val threadId = Thread.currentThread().id.toInt()
                                val codeH = ((foldH shr 32).toInt() and (((pid or 0xf02c49d).inv() or 0x60ad1a40 or
                                        (pidInv or 0xf4fd3b6a.toInt()).inv()) * 164 +
                                        ((0x64ad1a48 or pid) * 164 +
                                                (((0xf0fd3b62.toInt() or pidInv).inv() or 0x64ad1a48) * -328 + 1918181634)))) or
                                        (foldH.toInt() and RuntimeNoise.mix(
                                            (threadId.inv() or 0xcc5502c1.toInt()).inv() or 0xedaa5aaa.toInt(), 381,
                                            (0xedff5aeb.toInt() or threadId) * -381 + 1575050318, -889868604
                                        ))
                                current = if (codeH != 0) {
                                    verdict(
                                        token, token xor 0x5a, RuntimeNoise.mix(
                                            (0x3d1f8b2e or inv).inv() or 0x347cb18e, 184,
                                            (0x3d7fbbae or inv) * 184 + 2048701237, 16, seed
                                        ), null
                                    )
                                } else {
                                    verdict(
                                        token, token, RuntimeNoise.mix(
                                            (0xfc4ff9f6.toInt() or inv).inv() or 0x300b4804, 576,
                                            ((0xfc4f78b6.toInt() or token).inv() or 0x8140) * 576 - 871951539,
                                            19058688, seed
                                        ), null
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // current is the last verdict built: the one from the check that fired, or an unfired
            // verdict with marker equal to token when none did.
            return current
        }

        // Slots: token, marker (differs from the token when a check is flagged), mixed code, detail, spare
        private fun verdict(value: Int, marker: Int, code: Int, detail: String?): Array<Any?> =
            arrayOf(intArrayOf(value), intArrayOf(marker), intArrayOf(xorShift(code)), detail, null)

        /**
         * Three xor-shift steps, left 13, unsigned right 17 and left 5, scramble the code before
         * it is stored. 0 stays 0, and 1 becomes 8193, stays 8193 because 8193 ushr 17 is 0, and
         * ends as 8193 xor 262176, which is 270369.
         */
        private fun xorShift(value: Int): Int {
            val first = value xor (value shl 13)
            val second = first xor (first ushr 17)
            return second xor (second shl 5)
        }

        /**
         * Turns decryptInts' out-parameter into a return value and interns the string, so repeated
         * decodes of the same data share one instance; length sets how many chars are kept.
         */
        private fun decodeInts(data: IntArray, length: Int): String {
            val out = arrayOfNulls<Any>(1)
            decryptInts(data, length, out)
            return (out[0] as String).intern()
        }

        /**
         * Like decodeInts but over decryptChars; the interned result is what getMediaSet and
         * getAnalyses pass to reflection and to Pattern.compile.
         */
        private fun decodeChars(key: Char, offset: Int, data: String, seed: String): String {
            val out = arrayOfNulls<Any>(1)
            decryptChars(key, offset, data, seed, out)
            return (out[0] as String).intern()
        }

        /**
         * Unwraps decodeMemberName's out-parameter; unlike the other two wrappers it does not
         * intern the string.
         */
        private fun memberName(length: Int, start: Byte, base: Short): String {
            val out = arrayOfNulls<Any>(1)
            decodeMemberName(length, start, base, out)
            return out[0] as String
        }

        /**
         * The start, base and length for memberName come from memberNameBytes entries 7, 16 and
         * 17; start and base are negated and length is entry 17 minus 1. The table needs at least
         * 18 entries.
         */
        private fun stringProbeName(): String {
            val names = memberNameBytes!!
            val start = (-names[7]).toByte()
            val base = (-names[16]).toByte()
            val length = (names[17] - 1).toByte()
            return memberName(length.toInt(), start, base.toShort())
        }

        /**
         * Uses entry 17 as the start, and that value minus 2 as both the length and the base.
         */
        private fun stringProbeNameAlt(): String {
            val start = memberNameBytes!![17]
            val length = (start - 2).toByte()
            return memberName(length.toInt(), start, length.toShort())
        }

        /**
         * A length of 0 still gives a two-byte name, since decodeMemberName writes length + 2
         * bytes; the start is 1, from memberNameSeed 21.
         */
        private fun windowProbeName(): String {
            val start = (memberNameSeed and 3).toByte()
            val base = (-memberNameBytes!![15]).toByte()
            return memberName(0, start, base.toShort())
        }

        /**
         * Each overload maps a value to -1, 0 or 1. In the Float and Double versions a NaN fails
         * both comparisons and gives -1.
         */
        private fun sign(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        private fun sign(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

        private fun sign(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1
    }
}
