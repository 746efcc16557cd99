/*
 * Keeps connection credentials and two string entries in SdkStore. Each value is Base64-encoded,
 * encrypted with the cipher and Base64-encoded again, and reads reverse those steps. Reads are
 * wrapped in runCatching, so a missing key, bad Base64 or a failed decryption all come back as
 * null, and writes drop their failures the same way. The store's key names are decoded once in the
 * companion object from stored constants, through static methods that MethodCache finds and that
 * are called reflectively. Each read or write of credentials gets its Gson from provideGson.
 */
package com.zenmebex.internal

import android.os.Process
import android.util.Base64
import com.google.gson.Gson
import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException
import com.zenmebex.liveness.sdk.network.ServiceCredentials
import java.lang.reflect.Method
import java.util.Random

/**
 * cipher encrypts and decrypts the Base64 bytes; prefs holds the resulting strings under the
 * decoded key names.
 */
class OzCredentialStore(private val cipher: log, private val prefs: SdkStore) {

    /**
     * Unlike the other entries, the media set name is stored as plain text; reportMessage writes
     * it.
     */
    fun readMediaSet(): String? {
        return prefs.getString(mediaSetName)
    }

    /**
     * MEDIA_SET uses its own key and every other kind shares the analysis request key. The stored
     * text is Base64-decoded, decrypted, decoded again and parsed as ServiceCredentials JSON, and
     * an absent entry or any failure returns null.
     */
    fun loadCredentials(slot: ApiConnectionKind): ServiceCredentials? {
        val k5 = if (slot === ApiConnectionKind.MEDIA_SET) mediaSetKey else analysisRequestKey
        return runCatching {
            prefs.getString(k5)?.let {
                val decrypted = cipher.decryptConnection(Base64.decode(it, Base64.DEFAULT))
                val gson = obtainGson(Random().nextInt())
                gson.fromJson(
                    Base64.decode(decrypted, Base64.DEFAULT).toString(Charsets.UTF_8),
                    ServiceCredentials::class.java
                )
            }
        }.getOrNull()
    }

    /**
     * Reads the entry that saveSecret writes, with the same steps as loadCredentials, but parses
     * the result as a string.
     */
    fun readString(): String? {
        val key = folderMeta
        return runCatching {
            prefs.getString(key)?.let {
                val decrypted = cipher.decryptConnection(Base64.decode(it, Base64.DEFAULT))
                val gson = obtainGson(Random().nextInt())
                gson.fromJson(
                    Base64.decode(decrypted, Base64.DEFAULT).toString(Charsets.UTF_8),
                    String::class.java
                )
            }
        }.getOrNull()
    }

    /**
     * Stored under folderId and read back by readAnalysisString; the value is stored as given, not
     * as JSON.
     */
    fun saveString(value: String) {
        putEncrypted(folderId, value)
    }

    /**
     * Stored under folderMeta and read back by readString.
     */
    fun saveSecret(value: String) {
        putEncrypted(folderMeta, value)
    }

    /**
     * Uses the same slot rule as loadCredentials, so credentials stored for a kind are found again
     * for that kind; Gson writes null data as the JSON text null.
     */
    fun storeCredentials(slot: ApiConnectionKind, data: ServiceCredentials?) {
        val k = if (slot == ApiConnectionKind.MEDIA_SET) mediaSetKey else analysisRequestKey
        putEncrypted(k, obtainGson(RuntimeNoise.sample()).toJson(data))
    }

    // Stores the value Base64-encoded, encrypted and Base64-encoded again
    private fun putEncrypted(key: String, value: String) {
        // Base64.DEFAULT ends its output with a newline: "hi" becomes "aGk=\n" before encryption.
        // If encryption throws, put is never reached and the old entry stays.
        runCatching {
            prefs.put(key to cipher.encryptConnection(Base64.encode(value.toByteArray(), Base64.DEFAULT)).let {
                String(
                    Base64.encode(it, Base64.DEFAULT)
                )
            })
        }.getOrNull()
    }

    /**
     * Writes key as plain text under the media set name, which readMediaSet returns.
     */
    fun reportMessage(key: String) {
        prefs.put(mediaSetName to key)
    }

    /**
     * Writes null over both string entries; the credentials under the two connection keys stay.
     */
    fun clearEntry() {
        prefs.put(folderMeta to null)
        prefs.put(folderId to null)
    }

    // RequestSigner's names: the stored signing key (saveSecret), its name (saveString), the stored connection.
    fun storedKey() = readString()
    fun storedKeyName() = readAnalysisString()
    fun findConfig(type: ApiConnectionKind) = loadCredentials(type)

    /**
     * Reads the folderId entry that saveString writes, with the same steps and the same null on
     * failure as readString.
     */
    fun readAnalysisString(): String? {
        val key = folderId
        return runCatching {
            prefs.getString(key)?.let {
                val decrypted = cipher.decryptConnection(Base64.decode(it, Base64.DEFAULT))
                val gson = obtainGson(Random().nextInt())
                gson.fromJson(
                    Base64.decode(decrypted, Base64.DEFAULT).toString(Charsets.UTF_8),
                    String::class.java
                )
            }
        }.getOrNull()
    }

    /**
     * Companion properties are initialised in declaration order, so keyBytes, charTable, xorKey
     * and longKey must come before the names decoded from them.
     */
    companion object {
        // The dispatch case that writes the token (MediaUploader.saveToken): its body is not in this build.
        @JvmStatic
        fun writeToken(args: Array<Any?>, noise1: Int, noise2: Int, key1: Int, key2: Int, noise3: Int, noise4: Int): Any? =
            throw ReflectiveCallException("OzCredentialStore dispatch $key1: not in this build")

        /**
         * Tables that methodName and decodePairs read while the key names are being decoded.
         */
        private var keyBytes: ByteArray = byteArrayOf()
        private var charTable: CharArray = charArrayOf()
        /**
         * decodePairs passes this through mapChar to get the table's row width.
         */
        private var xorKey: Char = '\u2376'
        /**
         * decodeSeeded XORs every value with this key combined with a fixed constant.
         */
        private var longKey: Long = 7297964209920223265L
        /**
         * Each name is computed once, on first use of the companion; an exception here escapes
         * from class initialisation.
         */
        private val folderId: String = decodeSeeded("", 7993)
        private val folderMeta: String = decodeSeeded("", 29251)
        private val analysisRequestKey: String = decodeSeeded("", 44741)
        private val mediaSetKey: String = decodeSeeded("", 347)
        /**
         * Unlike the four keys above, this name uses the pair decoder.
         */
        private val mediaSetName: String = decodePairs("", 37, 18)

        /**
         * Every argument except randomValue is read from the running process and thread;
         * provideGson gets them all and its result is cast to Gson.
         */
        private fun obtainGson(randomValue: Int): Gson =
            provideGson(
                arrayOf<Any?>(),
                Runtime.getRuntime().totalMemory().toInt(),
                Thread.currentThread().id.toInt(),
                randomValue,
                Process.myUid(),
                -657823907,
                657823907
            ) as Gson

        // Reflective calls rethrow the cause of the failure when there is one
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // Method.invoke wraps what the target throws in InvocationTargetException, so
                // rethrowing the cause shows callers the original exception.
                throw e.cause ?: e
            }

        /**
         * Maps one character code through a static method that MethodCache finds, called
         * reflectively with a boxed Int.
         */
        private fun mapChar(code: Int): Char = unwrapping {
            val method = MethodCache.lookup(1378506639)
                ?: MethodCache.resolve(
                    1075, 57598.toChar(), 39, 1245545944, false, methodName(-1, 1, 0),
                    arrayOf<Class<*>>(Int::class.javaPrimitiveType!!)
                )
            (method as Method).invoke(null, code) as Char
        }

        // Decodes an obfuscated string constant pair by pair over the character table
        private fun decodePairs(data: String, shift: Byte, length: Int): String {
            val chars = data.toCharArray()
            val state = DecodeState()
            var table = charTable
            // The character table is remapped element by element through mapChar before use, so
            // the output depends on both the table and that mapping.
            val mapped = CharArray(table.size)
            for (i in table.indices) {
                mapped[i] = mapChar(table[i].code)
            }
            table = mapped
            // width is the number of columns per row, and index = row * width + column: row 2,
            // column 3 in a width-5 table is index 13.
            val width = mapChar(xorKey.code).code
            val result = CharArray(length)
            val pairLength: Int
            // An odd length leaves one trailing character without a partner; it is only shifted
            // back, and the pairs stop one short. For length 7 the pairs cover 0 to 5 and index 6
            // is shifted alone.
            if (length % 2 != 0) {
                pairLength = length - 1
                result[pairLength] = (chars[pairLength].code - shift).toChar()
            } else {
                pairLength = length
            }
            if (pairLength > 1) {
                state.position = 0
                while (state.position < pairLength) {
                    val pos = state.position
                    val first = chars[pos]
                    state.first = first
                    val second = chars[pos + 1]
                    state.second = second
                    // Two equal characters skip the table and are each shifted by the same amount.
                    if (first == second) {
                        result[pos] = (first.code - shift).toChar()
                        result[pos + 1] = (second.code - shift).toChar()
                    } else {
                        // Returns the column compared below with state.secondColumn; the rows and
                        // the first column read afterwards also come from state.
                        val column = unwrapping {
                            val method = MethodCache.lookup(368793849)
                                ?: MethodCache.resolve(
                                    2511, 0.toChar(), 41, 233605806, false, methodName(-1, 0, 0),
                                    arrayOf<Class<*>>(
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType!!,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType!!,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType!!,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType!!,
                                        Any::class.java
                                    )
                                )
                            (method as Method).invoke(
                                null, state, state, width, state, state, width, state, state, width,
                                state, state, width, state
                            ) as Int
                        }
                        val secondColumn = state.secondColumn
                        // Three cases follow: same column, same row, or neither. Each writes its
                        // two outputs at position and position + 1.
                        if (column == secondColumn) {
                            val firstIndex = unwrapping {
                                val method = MethodCache.lookup(-1224004659)
                                    ?: MethodCache.resolve(
                                        2911, 56841.toChar(), 41, -1357055590, false, methodName(-1, 2, 0),
                                        arrayOf<Class<*>>(
                                            Any::class.java, Any::class.java, Int::class.javaPrimitiveType!!,
                                            Int::class.javaPrimitiveType!!, Any::class.java, Any::class.java,
                                            Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!,
                                            Any::class.java, Int::class.javaPrimitiveType!!, Any::class.java
                                        )
                                    )
                                (method as Method).invoke(
                                    null, state, state, width, width, state, state, width, width, state,
                                    width, state
                                ) as Int
                            }
                            // In the same-column case the second character keeps its own row and
                            // column.
                            val secondIndex = state.secondRow * width + state.secondColumn
                            val p = state.position
                            result[p] = table[firstIndex]
                            result[p + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Same row: both columns move through MathUtils.wrap and are stored
                            // back into state before the table is read.
                            if (firstRow == secondRow) {
                                val firstColumn = MathUtils.wrap(state.firstColumn, width, 1, width)
                                state.firstColumn = firstColumn
                                val nextSecondColumn = MathUtils.wrap(secondColumn, width, 1, width)
                                state.secondColumn = nextSecondColumn
                                val p = state.position
                                result[p] = table[firstRow * width + firstColumn]
                                result[p + 1] = table[secondRow * width + nextSecondColumn]
                            } else {
                                // Neither shared: each character takes its own row with the
                                // other's column. First at (1,0) and second at (3,4) in width 5
                                // give indices 1*5+4 = 9 and 3*5+0 = 15.
                                val secondIndex = secondRow * width + state.firstColumn
                                val p = state.position
                                result[p] = table[firstRow * width + secondColumn]
                                result[p + 1] = table[secondIndex]
                            }
                        }
                    }
                    // Pairs advance two at a time, so position always lands on an even index.
                    state.position += 2
                }
            }
            // Every result character, including the odd trailing one, is finally XORed with the
            // same 16-bit mask.
            for (i in 0 until length) {
                result[i] = (result[i].code xor 0x359a).toChar()
            }
            return String(result)
        }

        // Decodes an obfuscated string constant from a seeded value stream
        private fun decodeSeeded(data: String, seed: Int): String {
            // Works in two passes. The first turns each character code into a Long through a
            // reflective call that also reads the cursor. The second keeps each Long's low 16 bits
            // as a char.
            val chars = data.toCharArray()
            val cursor = DecodeState()
            cursor.seed = seed
            val length = chars.size
            val values = LongArray(length)
            cursor.index = 0
            while (cursor.index < chars.size) {
                val index = cursor.index
                val code = chars[index].code
                val value = unwrapping {
                    val method = MethodCache.lookup(-494588736)
                        ?: MethodCache.resolve(
                            59, 56300.toChar(), 44, -91029865, false, "",
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Any::class.java, Any::class.java)
                        )
                    (method as Method).invoke(null, code, cursor, cursor) as Long
                }
                // The mask is the same for every index.
                values[index] = value xor (longKey xor 0xed6b163c1ba8eb6L)
                // Only this call advances cursor.index here, so each loop ends only if it does.
                stepCursor(cursor)
            }
            val decoded = CharArray(length)
            // The index is reset before the second pass.
            cursor.index = 0
            while (cursor.index < chars.size) {
                val index = cursor.index
                // toInt().toChar() keeps the low 16 bits, so 0x10041 becomes 0x0041.
                decoded[index] = values[index].toInt().toChar()
                stepCursor(cursor)
            }
            return String(decoded)
        }

        /**
         * Advances a DecodeState through a reflective two-argument method that receives the same
         * cursor twice.
         */
        private fun stepCursor(cursor: DecodeState) {
            unwrapping {
                val method = MethodCache.lookup(-314945608)
                    ?: MethodCache.resolve(
                        2511, 0.toChar(), 41, -181559825, false, methodName(-1, 15, 0),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                (method as Method).invoke(null, cursor, cursor)
            }
        }

        // Builds a reflective method name from the key bytes
        private fun methodName(b: Int, b1: Int, b2: Int): String {
            // Builds 1 - 2*b2 bytes: b2 = 0 gives one byte and b2 = -1 gives three. The first byte
            // is b1 + 103, and each later byte adds keyBytes entries, starting at index b + 5.
            val table = keyBytes
            var index = b + 4
            var value = b1 + 103
            val doubled = b2 * 2
            val out = ByteArray(1 - doubled)
            val last = 0 - doubled
            var pos = 0
            while (true) {
                index++
                out[pos] = value.toByte()
                // last is out.size - 1, so the loop returns right after filling the final byte.
                if (pos == last) {
                    // Each byte becomes the low byte of a char, with a zero high byte
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                // value accumulates as an Int; toByte() keeps only its low 8 bits when it is
                // stored.
                pos++
                value += table[index]
            }
        }
    }
}
