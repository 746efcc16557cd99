/*
 * Checks TLS server identity by public-key pins, keeping only pins whose expiry falls after the
 * pinner's creation time and deferring to the platform's default verifier when none remain. On the
 * first pinned certificate found in the cleaned chain it writes a journal event and then checks
 * the hostname with OkHttp's verifier; with no match it throws SSLPeerUnverifiedException. The
 * exception text comes from decrypt, which runs a 16-round block routine over pairs of ints using
 * round keys from cipherKeys, with helper methods resolved through MethodCache and invoked by
 * reflection. The companion's init fills the name table and key array before any decrypt call.
 */
package com.zenmebex.internal

import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.liveness.sdk.network.HashWithExpiry
import java.lang.reflect.Method
import java.security.cert.X509Certificate
import java.util.Date
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import okio.ByteString
import okio.ByteString.Companion.decodeBase64
import okhttp3.internal.tls.CertificateChainCleaner
import okhttp3.internal.tls.OkHostnameVerifier

/**
 * createdAt defaults to construction time and is read only while building pins, so an instance
 * keeps the same pin set for its lifetime even after those hashes expire.
 */
class CertificatePinner(
    hashes: List<HashWithExpiry>,
    private val certificateChainCleaner: CertificateChainCleaner,
    private val createdAt: Date = Date(),
    private val journal: HashHelper
) : HostnameVerifier {
    /**
     * A hash is kept only if expiredAt is strictly after createdAt, so one expiring at exactly
     * createdAt is dropped; decodeBase64 gives null for invalid Base64, which is why the set may
     * hold null.
     */
    val pins: Set<ByteString?> =
        hashes.filter { it.expiredAt.after(createdAt) }.map { it.hash.decodeBase64() }.toSet()

    /**
     * Confirms that at least one of the certificates pinned for `hostname` is in `peerCertificates`, and that the
     * server's certificate is for `hostname`.
     */
    override fun verify(hostname: String?, session: SSLSession?): Boolean {
        // This path also runs when every supplied hash had already expired, not only when the list
        // was empty.
        if (pins.isEmpty()) {
            // no certificates to check, so the platform's default verification applies
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }

        val peerCertificates = session?.peerCertificates
        // A null session yields a null list here, so it is rejected the same way as an empty
        // certificate array.
        if (peerCertificates.isNullOrEmpty()) {
            val message = arrayOfNulls<Any>(1)
            // The decoded message is read back from message[0] after decrypt stores it.
            decrypt(intArrayOf(), 38 - KeyEvent.normalizeMetaState(0), message)
            throw SSLPeerUnverifiedException((message[0] as String).intern())
        }

        // Pins are compared against the cleaned chain in its cleaned order, and a null hostname is
        // passed as an empty string.
        val cleanedPeerCertificates = certificateChainCleaner
            .clean(peerCertificates.toList(), hostname.orEmpty())
        // index counts only X509 entries, while certsNum counts the whole cleaned list; for a
        // match on the second of three certificates the journal gets "2/3".
        cleanedPeerCertificates.filterIsInstance<X509Certificate>().forEachIndexed { index, x509 ->
            val pin = publicKeyPin(x509)
            if (pins.contains(pin)) {
                val certsNum = cleanedPeerCertificates.size
                journal.logJournal(
                    Events.EventType.CERTIFICATE_PINNED,
                    Events.EventData(
                        subjectName = extractCommonName(x509.subjectDN),
                        customerId = "${index.inc()}/$certsNum"
                    )
                )
                // A pin match alone does not accept the connection: the hostname must still match
                // the certificate, and the first match decides. session is non-null here because
                // peerCertificates was read from it.
                return OkHostnameVerifier.verify(hostname.orEmpty(), session!!)
            }
        }

        // Reached when no certificate in the cleaned chain has a pinned key.
        val message = arrayOfNulls<Any>(1)
        decrypt(intArrayOf(), (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 38, message)
        throw SSLPeerUnverifiedException((message[0] as String).intern())
    }

    companion object {
        /**
         * nameBytes and nameSeed are set by initNameTable; decodeName reads nameBytes.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var cipherKeys: IntArray? = null

        /**
         * initNameTable runs before cipherKeys is set, matching the order decrypt and decodeName
         * need them in.
         */
        init {
            initNameTable()
            cipherKeys = intArrayOf()
        }

        // Decodes a packed, encrypted message into a string of the given length, stored in out[0].
        private fun decrypt(data: IntArray, length: Int, out: Array<Any?>) {
            val block = DecodeState()
            val chunk = CharArray(4)
            val chars = CharArray(data.size * 2)
            val intType = Int::class.javaPrimitiveType!!
            // Each key is passed through a reflectively invoked method and replaced by its int
            // result; keyCount below is taken from the decoded array.
            var keys = cipherKeys
            if (keys != null) {
                val decodedKeys = IntArray(keys.size)
                for (i in keys.indices) {
                    val key = keys[i]
                    decodedKeys[i] = try {
                        var method = MethodCache.lookup(1848292517)
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            method = MethodCache.resolve(
                                View.MeasureSpec.getSize(0) + 2720,
                                (61384 - TextUtils.indexOf("", '0')).toChar(),
                                52 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                1983735538, false, decodeName(0, 0, 1),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps failures in InvocationTargetException, so the cause
                        // is rethrown to surface the underlying error.
                        throw e.cause ?: e
                    }
                }
                keys = decodedKeys
            }
            val keyCount = keys!!.size
            val roundKeys = IntArray(keyCount)
            // cipherKeys is decoded a second time and the result copied into roundKeys; rounds
            // index up to 17, so at least 18 keys are needed once data is non-empty.
            var sourceKeys = cipherKeys
            if (sourceKeys != null) {
                val decodedKeys = IntArray(sourceKeys.size)
                for (i in sourceKeys.indices) {
                    val key = sourceKeys[i]
                    decodedKeys[i] = try {
                        var method = MethodCache.lookup(1848292517)
                        if (method == null) {
                            method = MethodCache.resolve(
                                2720 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                (61385 - KeyEvent.normalizeMetaState(0)).toChar(),
                                View.resolveSize(0, 0) + 51,
                                1983735538, false, decodeName(0, 0, 1),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                sourceKeys = decodedKeys
            }
            System.arraycopy(sourceKeys, 0, roundKeys, 0, keyCount)
            block.index = 0
            // Each pass reads data[start] and data[start + 1] as two 32-bit halves, each split
            // into high and low 16-bit chars; nothing in this loop advances block.index except the
            // reflective call at the end.
            while (block.index < data.size) {
                val start = block.index
                val first = data[start]
                chunk[0] = (first shr 16).toChar()
                chunk[1] = first.toChar()
                chunk[2] = (data[start + 1] shr 16).toChar()
                chunk[3] = data[start + 1].toChar()
                block.left = (chunk[0].code shl 16) + chunk[1].code
                block.right = (chunk[2].code shl 16) + chunk[3].code
                DecodeState.permuteKeys(roundKeys)
                // Each round XORs left with its key, mixes it, gets the new right half from a
                // reflective call and moves the old right to left.
                for (round in 0 until 16) {
                    block.left = block.left xor roundKeys[round]
                    val mixed = DecodeState.roundFunction(block.left)
                    val next = try {
                        var method = MethodCache.lookup(1402604013)
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val elapsed = SystemClock.elapsedRealtime()
                            method = MethodCache.resolve(
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 2996,
                                (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                                42 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
                                1267588026, false, decodeName(0, 0, 0),
                                arrayOf<Class<*>>(Any::class.java, intType, Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, block, mixed, block, block) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block.left = block.right
                    block.right = next
                }
                // After the rounds the halves are swapped back and XORed with keys 16 and 17, then
                // split again into four chars.
                val lastLeft = block.left
                val swapped = block.right
                block.left = swapped
                block.right = lastLeft
                val newRight = lastLeft xor roundKeys[16]
                block.right = newRight
                val newLeft = swapped xor roundKeys[17]
                block.left = newLeft
                chunk[0] = (newLeft ushr 16).toChar()
                chunk[1] = newLeft.toChar()
                chunk[2] = (newRight ushr 16).toChar()
                chunk[3] = newRight.toChar()
                // The round keys are permuted both before and after each block, so key order
                // changes from one block to the next.
                DecodeState.permuteKeys(roundKeys)
                val position = block.index
                // The four chars go to position * 2 onward, so position is expected to step by two
                // per block.
                chars[position * 2] = chunk[0]
                chars[position * 2 + 1] = chunk[1]
                chars[position * 2 + 2] = chunk[2]
                chars[position * 2 + 3] = chunk[3]
                try {
                    var method = MethodCache.lookup(990500625)
                    if (method == null) {
                        method = MethodCache.resolve(
                            436 - (ViewConfiguration.getTouchSlop() shr 8),
                            (TextUtils.indexOf("", '0', 0) + 1).toChar(),
                            39 - TextUtils.getTrimmedLength(""),
                            589169990, false, "",
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, block, block)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars become the string, dropping trailing chars of the last
            // block.
            out[0] = String(chars, 0, length)
        }

        // Builds a short method name from the name table.
        private fun decodeName(start: Int, sizeKey: Short, seed: Int): String {
            val source = nameBytes
            var value = 114 - seed
            // With sizeKey 0 the size is 1, so the loop returns after writing one byte from 114
            // minus seed and never reads nameBytes.
            val size = 1 - sizeKey * 4
            var position = 4 - start * 4
            val result = ByteArray(size)
            var count = 0
            // Without a table, value is first shifted by the starting position.
            if (source == null) {
                var next = position
                next++
                value = position + value
                position = next
            }
            while (true) {
                result[count] = value.toByte()
                if (++count == size) {
                    // ISO-8859-1 maps each byte to exactly one char.
                    return String(result, Charsets.ISO_8859_1)
                }
                val step = source!![position]
                position++
                value += step
            }
        }

        @JvmStatic
        fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 119
        }
    }
}
