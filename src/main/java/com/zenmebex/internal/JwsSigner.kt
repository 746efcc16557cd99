/*
 * Signs a payload string as a compact JSON Web Signature with jose4j, using either a caller's
 * private key or one rebuilt from strings that decode assembles. The companion's init fills the
 * character table and seed first, then decode maps slices of that table through reflectively
 * resolved helpers, one Long per character. Default headers and the fallback key come from fixed
 * offset and length slices of the same 1708-character table. The key text is Base64-decoded into a
 * PKCS#8 key.
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException

import android.util.Base64
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.spec.PKCS8EncodedKeySpec
import org.jose4j.jws.JsonWebSignature

class JwsSigner {

    /**
     * Both defaults are evaluated on each call, so omitting headers decodes the three default
     * pairs again, and a null key makes sign decode and parse the built-in key.
     */
    fun build(s: String, headers: Map<String, String> = defaultMap(), key: PrivateKey? = null): String {
        return sign(s, headers, key)
    }

    companion object {

        private var table: ByteArray? = null
        private var seed = 0
        private lateinit var charTable: CharArray
        private var analysisSeed: Long = 0

        /**
         * This block must stay above the two properties below, because companion initializers run
         * in source order and decode reads charTable and analysisSeed.
         */
        init {
            initTable()
            initCharTable()
        }

        private val defaultHeaderValue: String = decode(1644, 64, 61014.toChar()).intern()
        private val privateKeyText: String = decode(0, 1624, 62852.toChar()).intern()

        @JvmStatic
        fun initCharTable() {
            // asCharBuffer reads big-endian byte pairs, so 1708 chars need 3416 bytes, and the
            // check below guards that count before copying.
            val chars = CharArray(1708)
            // the encoded strings of this class (its key and header values) are not in this build
            if ("".length < 2 * 1708) throw ReflectiveCallException("JwsSigner: its string table is not in this build")
            ByteBuffer.wrap("".toByteArray(Charsets.ISO_8859_1)).asCharBuffer()
                .get(chars, 0, 1708)
            charTable = chars
            analysisSeed = 7983820332370135037L
        }

        private fun defaultMap(): Map<String, String> {
            // The slices are contiguous: the 1624-char key text and its 3-char algorithm name come
            // first, then three header names and values, ending with a 64-char value at 1644 that
            // reaches exactly 1708.
            return mapOf(
                decode(1627, 3, 0.toChar()).intern() to decode(1630, 5, 0.toChar()).intern(),
                decode(1635, 3, 56809.toChar()).intern() to decode(1638, 3, 61031.toChar()).intern(),
                decode(1641, 3, 0.toChar()).intern() to decode(1644, 64, 61014.toChar()).intern()
            )
        }

        private fun loadPrivateKey(): PrivateKey {
            // The decoded text must be Base64 of a PKCS#8 structure, and KeyFactory throws if the
            // algorithm name or key bytes don't match.
            return Base64.decode(decode(0, 1624, 62852.toChar()).intern(), Base64.DEFAULT).let {
                KeyFactory.getInstance(decode(1624, 3, 0.toChar()).intern())
                    .generatePrivate(PKCS8EncodedKeySpec(it))
            }
        }

        @JvmStatic
        fun sign(data: String, headers: Map<String, String>, key: PrivateKey?): String {
            return JsonWebSignature().let {
                it.payload = data
                // Headers are set in the map's iteration order.
                headers.forEach { e -> it.setHeader(e.key, e.value) }
                // Without a caller key, the built-in key is decoded and parsed again on every
                // call.
                it.key = key ?: loadPrivateKey()
                it
            }.compactSerialization
        }

        @JvmStatic
        fun initTable() {
            table = byteArrayOf()
            seed = 77
        }

        // Decodes a string from the character table using helper methods resolved at runtime.
        private fun decode(offset: Int, length: Int, key: Char): String {
            try {
                val cursor = DecodeState()
                val values = LongArray(length)

                // Moves the cursor to the next position.
                fun advance() {
                    // This uses the cached method when lookup returns one and resolves it
                    // otherwise. cursor is passed as both arguments, and both loops rely on this
                    // call moving cursor.position, or they would not end.
                    val method = MethodCache.lookup(-425826183)
                        ?: MethodCache.resolve(
                            2674, 45170.toChar(), 46, -24528338, false,
                            decryptString(0, -1, 0), arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    (method as Method).invoke(null, cursor, cursor)
                }

                cursor.position = 0
                while (cursor.position < length) {
                    val position = cursor.position
                    val symbol = charTable[offset + position]
                    val mapMethod = MethodCache.lookup(-642075941)
                        ?: MethodCache.resolve(
                            1398, 0.toChar(), 76, -1045602164, false,
                            decryptString(0, -1, 1), arrayOf<Class<*>>(Int::class.java)
                        )
                    val mapped = (mapMethod as Method).invoke(null, symbol.code) as Long
                    val mixMethod = MethodCache.lookup(-1880922990)
                        ?: MethodCache.resolve(
                            3486, 14996.toChar(), 50, -1745570107, false,
                            decryptString(0, -1, 2),
                            arrayOf<Class<*>>(Long::class.java, Long::class.java, Long::class.java, Int::class.java)
                        )
                    // Each value mixes the mapped symbol with its position, analysisSeed and the
                    // per-string key char, so the same table char can decode differently at
                    // different positions.
                    values[position] = (mixMethod as Method)
                        .invoke(null, mapped, position.toLong(), analysisSeed, key.code) as Long
                    advance()
                }

                val chars = CharArray(length)
                cursor.position = 0
                while (cursor.position < length) {
                    val position = cursor.position
                    // Only the low 16 bits of each Long survive the conversion to Char.
                    chars[position] = values[position].toInt().toChar()
                    advance()
                }
                return String(chars)
            } catch (e: Throwable) {
                // Reflective invoke wraps a helper's exception in InvocationTargetException, so
                // the cause is rethrown to surface the original error.
                throw e.cause ?: e
            }
        }

        // Builds a helper method name from the name table.
        private fun decryptString(count: Int, offset: Int, base: Short): String {
            var position = offset + 4
            var value = base + 97
            // With count 0 the loop never runs, and the result is one char with code base + 97;
            // for example, base 2 gives 99.
            val resultLength = 4 * count
            val source = table
            val buffer = ByteArray(resultLength + 1)
            var index = 0

            if (source == null) {
                value += resultLength
            }

            buffer[index] = value.toByte()
            while (index != resultLength) {
                position++
                value += source!![position]
                index++
                buffer[index] = value.toByte()
            }

            // Each byte is read unsigned, so codes 128 to 255 become those chars rather than
            // negative values.
            return String(CharArray(buffer.size) { (buffer[it].toInt() and 0xff).toChar() })
        }
    }
}
