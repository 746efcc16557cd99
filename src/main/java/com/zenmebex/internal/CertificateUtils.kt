/*
 * Provides certificate helpers: a SHA-256 pin of a certificate's public key and a common-name
 * extractor that matches a principal's name against a pattern rebuilt by decodeString.
 * decodeString turns a descriptor of start, length, shift and rotation into text: it may first map
 * the whole character table, then slices it, chains per-character transforms under a mask, and
 * finally rotates, reverses and shifts. Its per-character transforms are methods fetched from
 * MethodCache by id and resolved on a miss with names built by buildString from keyBytes.
 * File-level counters cycle modulo 128, and their parity can make decodeString throw.
 */
@file:JvmName("CertificateUtils")

package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import okio.ByteString
import java.lang.reflect.Method
import java.security.NoSuchAlgorithmException
import java.security.Principal
import java.security.cert.Certificate

/**
 * find takes the first match anywhere in the name rather than requiring a whole-name match; the
 * result is capture group 1, or null when nothing matches or the pattern has no first group.
 */
fun extractCommonName(principal: Principal): String? {
    val ints = intArrayOf()
    val os = arrayOfNulls<Any>(1)
    decodeString(ints, false, "", os)
    val pattern = Regex((os[0] as String).intern())
    var result: String? = null
    val matchEntire = pattern.find(principal.name)
    if (matchEntire != null) {
        mediaSetIndex = (analysesIndex + 83) % 128
        result = matchEntire.groupValues.getOrNull(1) as String?
        analysesIndex = (mediaSetIndex + 101) % 128
    }
    analysesIndex = (mediaSetIndex + 39) % 128
    return result
}

private var keyBytes: ByteArray? = byteArrayOf()
private var keyOffset: Int = 161

private var cursorA: Int = 0
private var cursorB: Int = 1
private var analysesIndex: Int = 0
private var mediaSetIndex: Int = 1
private var charTable: CharArray? = charArrayOf()

/**
 * Resets keyBytes, the table buildString reads, to an empty array.
 */
fun initKeyTable() {
    keyBytes = byteArrayOf()
    keyOffset = 161
}

/**
 * Hashes the public key's encoded form rather than the whole certificate, so a reissued
 * certificate carrying the same key yields the same 32-byte digest.
 */
@Throws(NoSuchAlgorithmException::class)
fun publicKeyPin(certificate: Certificate): ByteString {
    analysesIndex = (mediaSetIndex + 57) % 128
    val encoded = certificate.publicKey.encoded
    val hash = ByteString.of(*encoded)
    val digest: ByteString = hash.sha256()
    mediaSetIndex = (analysesIndex + 43) % 128
    return digest
}

// Rebuilds a string from the key table; every byte becomes one character.
private fun buildString(addr: Short, offset: Short, len: Byte): String {
    // Size is len*2+1 and the first byte is offset+109; each later byte subtracts the next table
    // entry, read from index 4-addr*4 onward because i is incremented before use. With len 0, as
    // in every call here, it returns one character before touching the table, e.g. offset 2 gives
    // code 111.
    val size = len * 2 + 1
    var i = 3 - addr * 4
    var stringKey = offset + 109
    val table = keyBytes
    val arr = ByteArray(size)
    if (table == null) {
        stringKey = -i + size
    }
    var n = 0
    while (true) {
        val next = n + 1
        i++
        arr[n] = stringKey.toByte()
        if (next == size) {
            return String(CharArray(size) { (arr[it].toInt() and 0xff).toChar() })
        }
        stringKey = -table!![i] + stringKey
        n = next
    }
}

// Decodes a slice of the character table; a mask byte of 1 selects the other per-character transform.
private fun decodeString(ints: IntArray, reverse: Boolean, mask: String?, out: Array<Any?>) {
    // The parity of cursorA+31+7 decides whether a non-null mask throws NullPointerException
    // before decoding; a null mask skips this check and the masked pass.
    var step = (cursorA + 31) % 128
    cursorB = step
    var bytes: ByteArray? = null
    if (mask != null) {
        step += 7
        cursorA = step % 128
        if (step % 2 != 0) {
            mask.toByteArray(Charsets.ISO_8859_1)
            throw NullPointerException()
        }
        bytes = mask.toByteArray(Charsets.ISO_8859_1)
    }
    val cursor = DecodeState()
    // ints must hold start, length, shift and rotation in that order.
    val start = ints[0]
    val length = ints[1]
    val shift = ints[2]
    val rotation = ints[3]

    var charArray = charTable
    // When charTable is set, every character is mapped through a method taking one Int into a new
    // array, leaving charTable itself unchanged; the slice below is taken from the mapped copy.
    if (charArray != null) {
        val size = charArray.size
        val toChar = CharArray(size)
        for (i in 0 until size) {
            cursorA = (cursorB + 97) % 128
            val c = charArray[i]
            val charValue: Char
            try {
                var method = MethodCache.lookup(-566781101)
                if (method == null) {
                    method = MethodCache.resolve(
                        TextUtils.getTrimmedLength("") + 639,
                        ((ViewConfiguration.getLongPressTimeout() shr 16) + 36998).toChar(),
                        Color.blue(0) + 42,
                        -970962684,
                        false,
                        buildString(0, 1, 0),
                        arrayOf(Int::class.java)
                    )
                }
                charValue = (method as Method).invoke(null, c.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            toChar[i] = charValue
        }
        cursorA = (cursorB + 111) % 128
        charArray = toChar
    }
    var charArray2 = CharArray(length)
    // Copies length characters beginning at start, so start+length must not exceed the table size.
    System.arraycopy(charArray, start, charArray2, 0, length)
    if (bytes != null) {
        val charArray3 = CharArray(length)
        cursor.position = 0
        var c = '\u0000'
        while (true) {
            val index = cursor.position
            if (index >= length) {
                charArray2 = charArray3
                break
            }
            // A mask byte of 1 and any other value choose different two-argument methods; both
            // receive the current character and c, the previous output character, which starts at
            // code 0, so each output depends on the one before it.
            if (bytes[index] == 1.toByte()) {
                val current = charArray2[index]
                val charValue: Char
                try {
                    var method = MethodCache.lookup(2057678190)
                    if (method == null) {
                        val groupBase = ExpandableListView.getPackedPositionGroup(0L) + 811
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val keyChar = ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 13865).toChar()
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val nameLength = 41 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                        method = MethodCache.resolve(
                            groupBase, keyChar, nameLength, 1655865145, false,
                            buildString(0, 0, 0), arrayOf(Int::class.java, Int::class.java)
                        )
                    }
                    charValue = (method as Method).invoke(null, current.code, c.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                charArray3[index] = charValue
            } else {
                val current = charArray2[index]
                val charValue: Char
                try {
                    var method = MethodCache.lookup(1501810157)
                    if (method == null) {
                        method = MethodCache.resolve(
                            269 - Drawable.resolveOpacity(0, 0),
                            View.MeasureSpec.getSize(0).toChar(),
                            33 - Color.blue(0),
                            1100226490,
                            false,
                            "",
                            arrayOf(Int::class.java, Int::class.java)
                        )
                    }
                    charValue = (method as Method).invoke(null, current.code, c.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                charArray3[index] = charValue
            }
            // c must be read before the cursor advances, since it carries this output into the
            // next character's transform; the loop ends only when the call below moves
            // cursor.position to length.
            c = charArray3[cursor.position]
            try {
                var method = MethodCache.lookup(-1387387101)
                if (method == null) {
                    val base = TextUtils.lastIndexOf("", '0', 0) + 1897
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val keyChar = (12159 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar()
                    val minVolume = AudioTrack.getMinVolume()
                    val nameLength = 51 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                    method = MethodCache.resolve(
                        base, keyChar, nameLength, -1252395660, false,
                        buildString(0, 2, 0), arrayOf(Any::class.java, Any::class.java)
                    )
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }
    // Rotates left by rotation places: for length 5 and rotation 2, "abcde" becomes "cdeab".
    if (rotation > 0) {
        val charArray4 = CharArray(length)
        System.arraycopy(charArray2, 0, charArray4, 0, length)
        val split = length - rotation
        System.arraycopy(charArray4, 0, charArray2, split, rotation)
        System.arraycopy(charArray4, rotation, charArray2, 0, split)
    }
    // Reversal runs after rotation and before the shift, so changing this order changes the
    // result.
    if (reverse) {
        val reversed = CharArray(length)
        cursor.position = 0
        while (true) {
            var index = cursor.position
            if (index >= length) {
                break
            }
            reversed[index] = charArray2[length - index - 1]
            index++
            cursor.position = index
        }
        charArray2 = reversed
    }
    // Each character code is lowered by shift, e.g. shift 3 turns code 100 into 97; a code below
    // shift wraps, since toChar keeps the low 16 bits of the negative Int.
    if (shift > 0) {
        cursorB = (cursorA + 69) % 128
        cursor.position = 0
        while (true) {
            var index = cursor.position
            if (index >= length) {
                break
            }
            charArray2[index] = (charArray2[index].code - ints[2]).toChar()
            index++
            cursor.position = index
        }
    }
    out[0] = String(charArray2)
}
