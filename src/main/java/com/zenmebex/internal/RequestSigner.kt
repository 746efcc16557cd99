/*
 * Signs a plaintext into a token with a PKCS#8 private key and four header entries, two of whose
 * values come from a credential store. sign builds four key/value pairs and passes them, with the
 * plaintext and the key from readPrivateKey, to TokenEncoder.encode. readPrivateKey uses the
 * stored key when hasStoredKey reports both a key and a key name; otherwise it uses a decoded
 * prefix plus a value loaded once from the ValueProvider. Map keys, markers, the regex and the
 * algorithm name come from two companion decoders, decodeTable and decodeStream. Both depend on
 * tables set in the companion init block and on helper methods resolved through MethodCache and
 * called reflectively, and both update counters held in the companion.
 */
package com.zenmebex.internal


import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Base64
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.spec.PKCS8EncodedKeySpec

import kotlin.math.sign

/**
 * The primary constructor is private, so instances come from the secondary constructor, which
 * leaves keyProvider at ValueProvider.DEFAULT.
 */
internal class RequestSigner private constructor(
    private val keyProvider: ValueProvider = ValueProvider.DEFAULT,
    private val keySource: OzCredentialStore,
    private val common: TokenEncoder
) {
    // MediaUploader's signer: its store and the JWS signer.
    constructor(companion: OzCredentialStore, signer: JwsSigner) : this(keySource = companion, common = signer)

    /**
     * Computed once, on first access through defaultKey(), by asking the companion's keyProvider
     * accessor for this instance's provider; later reads reuse the cached string.
     */
    private val defaultKey: Lazy<String> = lazy { keyProvider(this).currentValue() }

    /**
     * Yields true only when the store holds both a key and a key name; a null key returns false
     * before the name is read.
     */
    fun hasStoredKey(): Boolean {
        val step = callStep + 65
        callTurn = step % 128
        if (step % 2 == 0) {
            keySource.storedKey()
            throw ArithmeticException("/ by zero")
        } else if (keySource.storedKey() == null) {
            callTurn = (callStep + 121) % 128
            return false
        }
        if (keySource.storedKeyName() != null) {
            callTurn = (callStep + 23) % 128
            return true
        }
        callTurn = (callStep + 121) % 128
        return false
    }

    /**
     * Each decoded string is interned, so repeated calls share one instance per distinct value
     * rather than keeping separate copies.
     */
    fun sign(plaintext: String): String {
        callTurn = (callStep + 29) % 128
        val uptimeMillis = SystemClock.uptimeMillis()
        // uptimeMillis counts from boot and is positive, so its sign is 1 and the stream seed is
        // 0; lastIndexOf on an empty string returns -1, giving a table offset of 127.
        val first = Pair(
            decodeStream("", uptimeMillis.sign - 1).intern(),
            decodeTable(null, TextUtils.lastIndexOf("", '0', 0) + 128, null, "").intern()
        )
        // Color.argb(0, 0, 0, 0) is 0, and any key repeat timeout below 65536 ms shifts right by
        // 16 to 0, so both entries decode with seed 0.
        val second = Pair(
            decodeStream("", Color.argb(0, 0, 0, 0)).intern(),
            decodeStream("", ViewConfiguration.getKeyRepeatTimeout() shr 16).intern()
        )
        // The value is the resolved user id and may be null, so the map can carry a null value.
        val third = Pair(
            decodeTable(null, TextUtils.indexOf("", '0') + 128, null, "").intern(),
            resolveUserId()
        )
        // Thread priorities run from -20 to 19, so adding 20 gives 0 to 39 and shifting right by 6
        // gives 0.
        val fourth = Pair(
            decodeStream("", (Process.getThreadPriority(0) + 20) shr 6).intern(),
            resolveKeyName()
        )
        // If two decoded keys came out equal, mapOf keeps only the later pair, so the header would
        // lose an entry.
        val token = TokenEncoder.encode(plaintext, mapOf(first, second, third, fourth), readPrivateKey())
        val step = callStep + 35
        callTurn = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return token
    }

    /**
     * The key text is Base64-decoded twice. The first decode yields text with a header, a footer
     * and characters matched by a decoded pattern; once these are removed, the second decode
     * yields the PKCS#8 bytes.
     */
    private fun readPrivateKey(): PrivateKey {
        val step = callTurn + 117
        callStep = step % 128
        if (step % 2 != 0) {
            keySource.storedKey()
            hasStoredKey()
            throw NullPointerException()
        }
        var str = keySource.storedKey()
        // A true result guarantees storedKey() was non-null, so str can be decoded directly;
        // otherwise str is replaced by the fallback below.
        if (hasStoredKey()) {
            callStep = (callTurn + 101) % 128
        } else {
            // The fallback joins a decoded prefix with the lazily loaded default value, and
            // replaceIndent("") then strips any common leading indentation and blank first and
            // last lines.
            val prefixed = decodeTable(null, 127 - View.resolveSize(0, 0), null, "").intern() + defaultKey()
            str = prefixed.replaceIndent("")
        }
        // Flag 0 is Base64.DEFAULT; malformed input makes decode throw IllegalArgumentException,
        // which propagates out of sign.
        val readBytes = Base64.decode(str, 0)

        val str2 = String(readBytes, Charsets.UTF_8)
        val withoutHeader = str2.replace(decodeStream("", ViewConfiguration.getDoubleTapTimeout() shr 16).intern(), "")
        val withoutFooter = withoutHeader.replace(decodeTable(null, 127 - KeyEvent.getDeadChar(0, 0), null, "").intern(), "")
        // View.resolveSize(0, 0) returns 0 because a zero measure spec is UNSPECIFIED, so the
        // pattern is decoded with seed 0.
        val pattern = decodeStream("", View.resolveSize(0, 0)).intern()
        val keyBytes = Base64.decode(Regex(pattern).replace(withoutFooter, ""), 0)
        val spec = PKCS8EncodedKeySpec(keyBytes)
        // KeyFactory.getInstance throws NoSuchAlgorithmException for an unsupported name, and
        // generatePrivate throws InvalidKeySpecException if the stripped bytes are not a valid key
        // for that algorithm.
        return KeyFactory.getInstance(decodeStream("", ViewConfiguration.getKeyRepeatDelay() shr 16).intern())
            .generatePrivate(spec)
    }

    /**
     * Prefers the identifier of the DEFAULT connection config and falls back to the identifier in
     * its attempts settings; it returns null when there is no config or no settings.
     */
    private fun resolveUserId(): String? {
        val config = keySource.findConfig(ApiConnectionKind.DEFAULT)
        if (config != null) {
            val step = callTurn + 35
            callStep = step % 128
            if (step % 2 != 0) {
                config.identifier()
                throw ArithmeticException("/ by zero")
            }
            val value = config.identifier()
            if (value != null) {
                return value
            }
        }
        // Reached when the config's own identifier was null; the settings identifier is returned
        // even if it is null too.
        if (config != null) {
            val settings = config.attemptsSettings()
            if (settings != null) {
                val value = settings.identifier()
                callStep = (callTurn + 65) % 128
                return value
            }
        }
        return null
    }

    /**
     * Returns the stored key name when a full stored key exists, and otherwise a decoded default
     * name at table offset 127.
     */
    private fun resolveKeyName(): String? {
        val step = callStep + 89
        callTurn = step % 128
        if (step % 2 == 0) {
            hasStoredKey()
            throw NullPointerException()
        }
        if (hasStoredKey()) {
            val name = keySource.storedKeyName()
            callStep = (callTurn + 79) % 128
            return name
        }
        return decodeTable(null, View.resolveSize(0, 0) + 127, null, "").intern()
    }

    /**
     * Forces the lazy property, so the ValueProvider is consulted at most once per signer.
     */
    private fun defaultKey(): String {
        callStep = (callTurn + 53) % 128
        val value = defaultKey.value
        callStep = (callTurn + 81) % 128
        return value
    }

    /**
     * Companion state is shared by every RequestSigner and every decoder call.
     */
    companion object {
        private var encodedBytes: ByteArray? = null
        private var stringSeed = 0
        /**
         * Read by decodeTable as its lookup table, after each entry is mapped through a helper
         * method.
         */
        private var charTable: CharArray? = null
        private var tableKey = 0
        /**
         * decodeTable checks this flag before useCharInput, so while both are true the byte-input
         * branch is the one that runs.
         */
        private var useByteInput = false
        /**
         * XORed with a constant to seed DecodeState.prepare, and also passed unchanged to the
         * per-character helper in decodeStream.
         */
        private var streamKey = 0L
        private var useCharInput = false
        private var decodeStep = 0
        private var decodeTurn = 0
        private var initStep = 0
        private var initTurn = 0
        private var callStep = 0
        private var callTurn = 0
        private val scrollBarString: String
        private val packedChildString: String
        private val packedPositionString: String
        private val mirrorString: String

        /**
         * initEncodedBytes and initKeys must run before the four strings are decoded, because
         * decodeTable, decodeStream and decodeSequence read encodedBytes, charTable, tableKey and
         * streamKey.
         */
        init {
            initEncodedBytes()
            decodeStep = 0
            decodeTurn = 1
            initStep = 0
            initTurn = 1
            callStep = 0
            callTurn = 1
            initKeys()
            scrollBarString = decodeTable(null, 127 - (ViewConfiguration.getScrollBarSize() shr 8), null, "").intern()
            // Packed position 0L is a group position, so getPackedPositionChild returns -1 and the
            // offset is 126 + 1 = 127.
            packedChildString = decodeTable(null, 126 - ExpandableListView.getPackedPositionChild(0L), null, "").intern()
            // getPackedPositionForChild sets the top bit, so the result is negative, its sign is
            // -1 and the offset is 127.
            packedPositionString = decodeTable(null, ExpandableListView.getPackedPositionForChild(0, 0).sign + 128, null, "").intern()
            // '0' has no mirror image, so getMirror returns it unchanged and the seed is 48 - 48 =
            // 0.
            mirrorString = decodeStream("", AndroidCharacter.getMirror('0').code - 48).intern()
            initStep = (initTurn + 5) % 128
        }

        @JvmStatic
        fun keyProvider(signer: RequestSigner): ValueProvider {
            val step = callStep + 53
            callTurn = step % 128
            val parity = step % 2
            val keyProvider = signer.keyProvider
            if (parity == 0) {
                throw NullPointerException()
            }
            return keyProvider
        }

        @JvmStatic
        fun initKeys() {
            charTable = charArrayOf()
            tableKey = 1512724254
            useCharInput = true
            useByteInput = true
            streamKey = -5702973228405389787L
        }

        @JvmStatic
        fun initEncodedBytes() {
            encodedBytes = byteArrayOf()
            stringSeed = 220
        }

        // Looks up a helper method by id (resolving it on a cache miss) and calls it statically,
        // rethrowing the underlying cause of any failure.
        private fun invokeResolved(id: Int, args: Array<Any?>, resolve: () -> Any?): Any? {
            try {
                // The resolve lambda runs only when MethodCache has no entry for the id.
                val method = MethodCache.lookup(id) ?: resolve()
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Reflective calls wrap the helper's own exception in InvocationTargetException,
                // so rethrowing the cause surfaces the original exception to callers.
                throw e.cause ?: e
            }
        }

        /**
         * Produces b2 * 4 + 1 characters, starting from 121 - size and adding successive
         * encodedBytes entries from index b1 + 5. Every caller passes b2 = 0, so lastIndex is 0
         * and the loop returns a single character before it reads encodedBytes.
         */
        private fun decodeSequence(b1: Byte, b2: Byte, size: Short): String {
            val tempBuffer = encodedBytes
            val lastIndex = b2 * 4
            var currentChar: Int = 121 - size
            var tableIndex = b1 + 4
            val encodedList = ByteArray(lastIndex + 1)
            var charIndex = 0
            // With no byte buffer the starting value is first raised by the table index.
            if (tempBuffer == null) {
                currentChar += tableIndex
            }
            while (true) {
                tableIndex++
                encodedList[charIndex] = currentChar.toByte()
                if (charIndex == lastIndex) {
                    // Each byte becomes the char with the same low eight bits
                    return String(CharArray(encodedList.size) { (encodedList[it].toInt() and 0xff).toChar() })
                }
                charIndex++
                currentChar += tempBuffer!![tableIndex]
            }
        }

        // Rebuilds a string from the character table, reading the input back to front.
        private fun decodeTable(codes: IntArray?, offset: Int, chars: String?, bytes: String?): String {
            // Each branch writes result[i] from the input element at position length - 1 - i,
            // shifted by the offset and then lowered by the shift the helper derives from
            // tableKey.
            decodeTurn = (decodeStep + 125) % 128
            var input: ByteArray? = null
            if (bytes != null) {
                input = bytes.toByteArray(charset(""))
                decodeTurn = (decodeStep + 51) % 128
            }
            val charInput = chars?.toCharArray()
            val cursor = DecodeState()
            var table = charTable
            // Each table character is replaced by the result of a reflective helper called with
            // its code, so the table used below is the mapped copy.
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                for (position in 0 until length) {
                    mapped[position] = invokeResolved(-846999388, arrayOf<Any?>(table[position].code)) {
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        MethodCache.resolve(
                            TextUtils.indexOf("", '0', 0) + 2772,
                            ((ViewConfiguration.getScrollBarSize() shr 8) + 3611).toChar(),
                            58 - View.resolveSize(0, 0),
                            -711720205,
                            false,
                            decodeSequence(b, b1, (b1 + 2).toByte().toShort()),
                            arrayOf<Class<*>?>(Int::class.javaPrimitiveType)
                        )
                    } as Char
                }
                table = mapped
            }
            // The shift subtracted from every output character comes from a helper applied to
            // tableKey, resolved once and then cached.
            val shift = invokeResolved(-27569825, arrayOf<Any?>(tableKey)) {
                val b: Byte = -1
                MethodCache.resolve(
                    View.combineMeasuredStates(0, 0) + 3581,
                    (35166 - TextUtils.indexOf("", '0')).toChar(),
                    Color.rgb(0, 0, 0) + 16777252,
                    -431193336,
                    false,
                    decodeSequence(b, (b + 1).toByte(), encodedBytes!!.size.toByte().toShort()),
                    arrayOf<Class<*>?>(Int::class.javaPrimitiveType)
                )
            } as Int
            // The loop ends only when the helper invoked on the cursor moves cursor.index up to
            // cursor.length; the loop body itself never increments the index.
            if (useByteInput) {
                cursor.length = input!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        return String(result)
                    }
                    length--
                    result[index] = (table!![input[length - index] + offset].code - shift).toChar()
                    invokeResolved(-679834271, arrayOf<Any?>(cursor, cursor)) {
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        MethodCache.resolve(
                            TextUtils.lastIndexOf("", '0', 0, 0) + 2384,
                            (TextUtils.indexOf("", '0', 0, 0) + 49446).toChar(),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 41,
                            -814915786,
                            false,
                            decodeSequence(b, b1, (b1.toInt() or 0x38).toByte().toShort()),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                }
            }
            // Unlike the byte branch, the offset is subtracted from the character code before the
            // table lookup.
            if (useCharInput) {
                cursor.length = charInput!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                decodeStep = (decodeTurn + 75) % 128
                while (true) {
                    val index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        return String(result)
                    }
                    length--
                    result[index] = (table!![charInput[length - index].code - offset].code - shift).toChar()
                    invokeResolved(-679834271, arrayOf<Any?>(cursor, cursor)) {
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        MethodCache.resolve(
                            Color.argb(0, 0, 0, 0) + 2383,
                            (49445 - TextUtils.indexOf("", "", 0)).toChar(),
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 41,
                            -814915786,
                            false,
                            decodeSequence(b, b1, (b1.toInt() or 0x38).toByte().toShort()),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                }
            }
            // Reached only when both flags are false; codes must then be non-null. On odd steps
            // this branch mirrors the other two and advances the index by one.
            cursor.length = codes!!.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                var index = cursor.index
                var length = cursor.length
                if (index >= length) {
                    break
                }
                val step = decodeStep + 69
                decodeTurn = step % 128
                if (step % 2 == 0) {
                    result[index] = (table!![codes[length shl index] + offset].code shl shift).toChar()
                    index = index shr 1
                } else {
                    length--
                    result[index] = (table!![codes[length - index] - offset].code - shift).toChar()
                    index++
                }
                cursor.index = index
            }
            return String(result)
        }

        // Decodes a keyed character stream; the first four characters only seed the decoding.
        private fun decodeStream(source: String?, seed: Int): String {
            // DecodeState.prepare expands the keyed seed into the output characters; the first
            // four act as a rolling mask and are left out of the result.
            var chars: CharArray? = null
            if (source != null) {
                decodeStep = (decodeTurn + 93) % 128
                chars = source.toCharArray()
                decodeTurn = (decodeStep + 109) % 128
            }
            val cursor = DecodeState()
            val output = DecodeState.prepare(streamKey xor 0x6fea9bdc00b8c71fL, chars, seed)
            cursor.position = 4
            while (true) {
                val position = cursor.position
                if (position >= output.size) {
                    break
                }
                decodeStep = (decodeTurn + 119) % 128
                // The offset handed to the helper counts from the first returned character; for
                // example, position 9 gives offset 5 and is XORed with output[1].
                cursor.offset = position - 4
                val offset = cursor.offset
                val mixed = (output[position].code xor output[position % 4].code).toLong()
                val offsetValue = offset.toLong()
                val key = streamKey
                output[position] = invokeResolved(14162608, arrayOf<Any?>(mixed, offsetValue, key)) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val b: Byte = -1
                    val b1 = (b + 1).toByte()
                    val longType = Long::class.javaPrimitiveType
                    MethodCache.resolve(
                        2830 - zoomControlsTimeout.sign,
                        (1745 - MotionEvent.axisFromString("")).toChar(),
                        42 - ExpandableListView.getPackedPositionType(0L),
                        416270567,
                        false,
                        decodeSequence(b, b1, (b1.toInt() or 9).toByte().toShort()),
                        arrayOf<Class<*>?>(longType, longType, longType)
                    )
                } as Char
                // This helper must advance cursor.position, otherwise the loop never ends.
                invokeResolved(-1271129833, arrayOf<Any?>(cursor, cursor)) {
                    val b: Byte = -1
                    val b1 = (b + 1).toByte()
                    MethodCache.resolve(
                        2322 - ExpandableListView.getPackedPositionChild(0L),
                        (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 60,
                        -1406416064,
                        false,
                        decodeSequence(b, b1, b1.toShort()),
                        arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                    )
                }
                decodeTurn = (decodeStep + 113) % 128
            }
            // The output must hold at least four characters; a shorter one would make the count
            // negative and the String constructor would throw.
            return String(output, 4, output.size - 4)
        }
    }
}
