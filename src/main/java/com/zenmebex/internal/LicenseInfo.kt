/*
 * Holds one license record as an immutable data class whose properties Gson fills from the JSON
 * keys named in SerializedName, and supplies hand-written equals, hashCode and toString in place
 * of the generated ones. toString builds its text by asking decryptA or decryptB for a label
 * string before each property and appending the property after it, so each call runs one decoder
 * per property. Both decoders, and several branches of equals, hashCode and toString, read and
 * rewrite counters kept in the private companion object, so these methods share mutable static
 * state across instances. The per-character work inside the decoders is done by methods fetched
 * through MethodCache and invoked by reflection, with MethodCache.resolve used whenever a lookup
 * returns null.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName

import java.lang.reflect.Method
import kotlin.math.sign

/**
 *@suppress
 */
data class LicenseInfo private constructor(
    @SerializedName("iat")
    val iat: Long,
    @SerializedName("fp")
    val fp: String,
    @SerializedName("fms")
    val fms: String,
    @SerializedName("key")
    val key: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("company")
    val company: String,
    @SerializedName("on")
    val on: String,
    @SerializedName("oa")
    val oa: String,
    @SerializedName("os")
    val os: String,
    @SerializedName("aa")
    val aa: Long,
    @SerializedName("ta")
    val ta: Long,
    @SerializedName("ld")
    val ld: Long,
    @SerializedName("ls")
    val ls: String,
    @SerializedName("suspended")
    val suspended: Boolean,
    @SerializedName("dcv")
    val dcv: Boolean,
    @SerializedName("pmd")
    val pmd: String,
    @SerializedName("lmd")
    val lmd: String,
    @SerializedName("lma")
    val lma: String?,
    @SerializedName("umd")
    val umd: String,
    @SerializedName("amd")
    val amd: String,
    @SerializedName("ama")
    val ama: String,
    @SerializedName("mp")
    val mp: String,
    @SerializedName("ssi")
    val ssi: Long,
    @SerializedName("aco")
    val aco: Long,
    @SerializedName("token_usage")
    val token_usage: String,
    @SerializedName("fc")
    val fc: Long,
    @SerializedName("orv")
    val orv: Long,
    @SerializedName("offline")
    val offline: Boolean,
    @SerializedName("accountid")
    val accountid: String,
    @SerializedName("pid")
    val pid: String,
    @SerializedName("lid")
    val lid: String,
    @SerializedName("aid")
    val aid: String,
    @SerializedName("lcat")
    val lcat: Long,
    @SerializedName("eat")
    val eat: Long,
    @SerializedName("leat")
    val leat: Long,
    @SerializedName("laat")
    val laat: Long,
    @SerializedName("ssgpeat")
    val ssgpeat: Long,
    @SerializedName("marv")
    val marv: String,
    @SerializedName("pvff")
    val pvff: String,
    @SerializedName("pvn")
    val pvn: String,
    @SerializedName("pvdn")
    val pvdn: String
) {

    // Static state shared by every LicenseInfo: the table read by decodeString, the counters that
    // the decoders and the overridden members rewrite, and the char keys folded into decryptB's
    // rounds. Because the companion is private, its functions can be reached only from inside
    // LicenseInfo.
    private companion object {
        /**
         * Table walked by decodeString; initTables sets it during class initialisation, and
         * decodeString takes a separate start path when it is null.
         */
        private var byteTable: ByteArray? = null
        private var tableSeed: Int = 0

        /**
         * Property initialisers and init blocks run in declaration order, so byteTable and
         * tableSeed, declared above, keep what initTables assigns; a property declared below this
         * block would run its own initialiser afterwards and overwrite anything set here.
         */
        init {
            // fields initialisation
            initTables()
        }

        /**
         * cipherSlotA and cipherSlotB stay in 0 to 127 because every update ends with % 128;
         * decryptA derives cipherSlotA from cipherSlotB and decryptB derives cipherSlotB from
         * cipherSlotA, so each call depends on what the previous call left.
         */
        private var cipherSlotA = 0
        private var cipherSlotB = 1
        /**
         * A second counter pair of the same kind, kept in 0 to 127 and rewritten by equals,
         * hashCode and toString.
         */
        private var slotB = 0
        private var slotA = 1
        /**
         * Mixed into the key handed to DecodeState.prepare in decryptA, and also passed unchanged
         * as the third argument of its per-character call.
         */
        private val keyMask = 2222404279265126457L
        /**
         * decryptB reads charKeyC and charKeyA to build each round's shift terms and passes
         * charKeyD and charKeyB to the reflective call; nothing in this class assigns these four
         * keys again.
         */
        private var charKeyA: Char = '\u3c20'
        private var charKeyB: Char = '\ud15a'
        private var charKeyC: Char = '\u4dd3'
        private var charKeyD: Char = '\u2270'

        /**
         * Called from the companion's init block; it replaces byteTable with a new array and sets
         * tableSeed.
         */
        fun initTables() {
            byteTable = ByteArray(0)
            tableSeed = 149
        }

        /**
         * Produces len * 3 + 1 chars by writing a running value, then subtracting the next table
         * byte from it, starting at table index seedValueC * 4 + 4, with the first value 121 -
         * seedValueB. For example len 2 gives outputLength 6, so seven bytes are written and six
         * table bytes are read; with len 0 the loop returns after the first write and never reads
         * the table.
         */
        private fun decodeString(len: Int, seedValueB: Int, seedValueC: Byte): String {
            val outputLength = len * 3
            val bytes = byteTable

            var index = seedValueC * 4 + 4
            var currentByte = (121 - seedValueB)
            val output = ByteArray(outputLength + 1)
            var resultIndex = -1

            if (bytes == null) {
                currentByte += -outputLength
                index++
            }
            while (true) {
                resultIndex++
                output[resultIndex] = currentByte.toByte()
                // The exit check comes after the write, so index outputLength is filled too, which
                // is why output is one byte longer than outputLength.
                if (resultIndex == outputLength) {
                    // Each byte becomes one char with a zero high byte
                    return CharArray(output.size) { (output[it].toInt() and 0xff).toChar() }.concatToString()
                }
                // The subtraction is done in Int, so the running value can leave the byte range;
                // toByte on the next write keeps only the low eight bits, so 300 is stored as 44.
                currentByte += -bytes!![index]
                index++
            }
        }

        /** Decodes an obfuscated string into outResult[0]. */
        @Throws(Throwable::class)
        private fun decryptA(input: String?, seed: Int, outResult: Array<Any?>) {
            // Each call first moves cipherSlotA to (cipherSlotB + 13) % 128, and the parity of
            // that sum decides whether decoding goes on or the call throws before any work.
            val step = cipherSlotB + 13
            cipherSlotA = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            val chars = input?.toCharArray()
            val holder = DecodeState()
            val key = DecodeState.prepare(keyMask xor 0x6fea9bdc00b8c71fL, chars, seed)
            // The first four chars of key act only as a repeating key: decoding starts at position
            // 4 and the result is taken from there on. For a key of size 10, positions 4 to 9 are
            // rewritten and the result has 6 chars; position 5 is mixed with key[1] and position 8
            // with key[0].
            holder.position = 4
            while (holder.position < key.size) {
                val position = holder.position
                holder.index = position - 4
                // Each char is XORed with one of the four leading chars chosen by position % 4,
                // then passed with its zero-based offset in the result and keyMask to the resolved
                // method, whose Char return replaces key[position].
                val mixed = (key[position].code xor key[position % 4].code).toLong()
                val offset = (position - 4).toLong()
                val mask = keyMask
                key[position] = try {
                    // A cached Method is used when lookup finds one; otherwise resolve gets an id,
                    // a flag char, a size, a number, a name from decodeString and the parameter
                    // types, three primitive longs here. Invoking with a null receiver works only
                    // if the resolved method is static.
                    var method = MethodCache.lookup(14162608)
                    if (method == null) {
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val id = 2828 - packedPositionForChild.sign
                        val flags = (1794 - AndroidCharacter.getMirror('0').code).toChar()
                        val size = 42 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        val zero: Byte = 0
                        val longType = Long::class.javaPrimitiveType
                        method = MethodCache.resolve(
                            id,
                            flags,
                            size,
                            416270567,
                            false,
                            decodeString(zero.toInt(), (zero.toInt() or 9).toByte().toInt(), zero),
                            arrayOf(longType, longType, longType)
                        )
                    }
                    (method as Method).invoke(null, mixed, offset, mask) as Char
                } catch (e: Throwable) {
                    // Reflection wraps an exception thrown inside the invoked method in
                    // InvocationTargetException; rethrowing its cause lets the original exception
                    // reach the caller, while failures without a cause, such as a failed cast, are
                    // rethrown unchanged.
                    throw e.cause ?: e
                }
                // This call receives holder twice, and nothing else in the loop assigns
                // holder.position, so the loop can end only through what this call does to holder.
                try {
                    var method = MethodCache.lookup(-1271129833)
                    if (method == null) {
                        val id = TextUtils.lastIndexOf("", '0', 0) + 2324
                        val flags = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                        val size = KeyEvent.normalizeMetaState(0) + 60
                        val zero: Byte = 0
                        val sameZero: Byte = zero
                        method = MethodCache.resolve(
                            id,
                            flags,
                            size,
                            -1406416064,
                            false,
                            decodeString(zero.toInt(), sameZero.toInt(), sameZero),
                            arrayOf(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, holder, holder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The four key chars are dropped from the result. cipherSlotA is updated again before
            // the result is stored, so a completed call moves that counter twice.
            val result = String(key, 4, key.size - 4)
            cipherSlotA = (cipherSlotB + 15) % 128
            // The result leaves through a one-element array instead of a return value; each caller
            // passes a fresh array and casts slot 0 to String.
            outResult[0] = result
        }

        /** Decodes an obfuscated string of the given length into outResult[0]. */
        @Throws(Throwable::class)
        private fun decryptB(input: String?, length: Int, outResult: Array<Any?>) {
            // Mirrors decryptA's entry step: cipherSlotB becomes (cipherSlotA + 29) % 128, and the
            // parity of the sum decides whether decoding proceeds.
            val step = cipherSlotA + 29
            cipherSlotB = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            // input must be non-null because of the !! below, and its length must be even: each
            // pass reads position and position + 1, so an odd length would index past the end on
            // the last pair.
            val inputArray = input?.toCharArray()
            val holder = DecodeState()
            val outputBuffer = CharArray(inputArray!!.size)
            holder.position = 0
            val charsA = CharArray(2)

            // Chars are decoded two at a time; each pair goes through 16 rounds and is written
            // back at the same two positions of outputBuffer. cipherSlotA is also refreshed from
            // cipherSlotB once per pair.
            while (holder.position < inputArray.size) {
                cipherSlotA = (cipherSlotB + 19) % 128
                var position = holder.position
                charsA[0] = inputArray[position]
                position++
                charsA[1] = inputArray[position]
                // sum drops by 40503 after each round and is an Int, so it turns negative: 17721
                // after round 1, -22782 after round 2, and 58224 - 16 * 40503 = -589824 at the
                // end.
                var sum = 58224
                // Within a round the second char is recomputed from the first, then the first from
                // the new second, so the two halves must run in this order.
                for (i in 0 until 16) {
                    val condition = charsA[1]
                    val result = charsA[0]
                    // The shift is done on the Int code, so bits above the sixteenth survive into
                    // the XOR and reach the resolved method as a full Int rather than a char.
                    val secret = (result.code + sum) xor
                        ((result.code shl 4) + (charKeyC.code.toLong() xor 0x76b1e987dd1e8951L).toInt().toChar().code)
                    val rightShifted = result.code ushr 5
                    val key = charKeyD
                    val charB = try {
                        // Both halves of a round look up the same cache key and resolve with the
                        // same number and four-int signature; their fallback branches differ only
                        // in which framework calls feed id, flags and size.
                        var method = MethodCache.lookup(-1476571571)
                        if (method == null) {
                            val id = 811 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                            val pointLength = PointF.length(0.0F, 0.0F)
                            val flags = (13865 - (if (pointLength > 0.0F) 1 else if (pointLength == 0.0F) 0 else -1)).toChar()
                            val pointLength2 = PointF.length(0.0F, 0.0F)
                            val size = (if (pointLength2 > 0.0F) 1 else if (pointLength2 == 0.0F) 0 else -1) + 41
                            val zero: Byte = 0
                            val intType = Int::class.javaPrimitiveType
                            method = MethodCache.resolve(
                                id,
                                flags,
                                size,
                                -1075143654,
                                false,
                                decodeString(zero.toInt(), (-byteTable!![1]).toByte().toInt(), zero),
                                arrayOf(intType, intType, intType, intType)
                            )
                        }
                        (method as Method).invoke(null, condition.code, secret, rightShifted, key.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    charsA[1] = charB

                    // The second half uses the updated second char charB, with charKeyA in the
                    // shift term and charKeyB as the key argument, to produce the new first char.
                    val result2 = charsA[0]
                    val secret2 = (charB.code + sum) xor
                        ((charB.code shl 4) + (charKeyA.code.toLong() xor 0x76b1e987dd1e8951L).toInt().toChar().code)
                    val shifted3 = charB.code ushr 5
                    val key3 = charKeyB
                    val charB2 = try {
                        var method = MethodCache.lookup(-1476571571)
                        if (method == null) {
                            val id = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 811
                            val maxVolume = AudioTrack.getMaxVolume()
                            val flags = ((if (maxVolume > 0.0F) 1 else if (maxVolume == 0.0F) 0 else -1) + 13864).toChar()
                            val size = 41 - (ViewConfiguration.getScrollBarSize() shr 8)
                            val zero: Byte = 0
                            val intType = Int::class.javaPrimitiveType
                            method = MethodCache.resolve(
                                id,
                                flags,
                                size,
                                -1075143654,
                                false,
                                decodeString(zero.toInt(), (-byteTable!![1]).toByte().toInt(), zero),
                                arrayOf(intType, intType, intType, intType)
                            )
                        }
                        (method as Method).invoke(null, result2.code, secret2, shifted3, key3.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    charsA[0] = charB2
                    sum -= 40503
                }
                // outputBuffer has the same size as input, so writing at start and start + 1 stays
                // in bounds whenever the input length is even.
                val start = holder.position
                outputBuffer[start] = charsA[0]
                outputBuffer[start + 1] = charsA[1]
                // As in decryptA, this call receives holder twice and is the only step in the loop
                // body that can move holder.position on to the next pair.
                try {
                    var method = MethodCache.lookup(425828588)
                    if (method == null) {
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val id = 3881 - currentThreadTimeMillis.compareTo(-1L).sign
                        val flags = TextUtils.getCapsMode("", 0, 0).toChar()
                        val size = 16777258 + Color.rgb(0, 0, 0)
                        val zero: Byte = 0
                        val five = (zero + 5).toByte()
                        method = MethodCache.resolve(
                            id,
                            flags,
                            size,
                            24539835,
                            false,
                            decodeString(zero.toInt(), five.toInt(), (five - 5).toByte()),
                            arrayOf(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, holder, holder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Only the first length chars are kept, so trailing chars of the decoded block are
            // dropped: with 8 input chars and length 7 the last decoded char is discarded. A
            // length larger than the input size makes the String constructor throw.
            val result = String(outputBuffer, 0, length)

            outResult[0] = result
        }
    }


    // Compares properties in declaration order and returns at the first difference, after a
    // reference check and a type check; since data classes are final, the is check fixes the exact
    // class.
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is LicenseInfo) {
            return false
        }
        // Some mismatch branches also advance slotA or slotB before returning false; those updates
        // do not change the answer and only affect counters shared with hashCode, toString and the
        // decoders.
        if (iat != other.iat) {
            slotA = (slotB + 55) % 128
            return false
        }
        if (fp != other.fp) {
            return false
        }
        if (fms != other.fms) {
            return false
        }
        if (key != other.key) {
            return false
        }
        if (type != other.type) {
            slotA = (slotB + 83) % 128
            return false
        }
        if (name != other.name) {
            return false
        }
        if (email != other.email) {
            return false
        }
        if (company != other.company) {
            return false
        }
        if (on != other.on) {
            return false
        }
        if (oa != other.oa) {
            return false
        }
        if (os != other.os) {
            return false
        }
        if (aa != other.aa) {
            return false
        }
        if (ta != other.ta) {
            return false
        }
        if (ld != other.ld) {
            return false
        }
        if (ls != other.ls) {
            return false
        }
        if (suspended != other.suspended) {
            return false
        }
        if (dcv != other.dcv) {
            return false
        }
        if (pmd != other.pmd) {
            return false
        }
        if (lmd != other.lmd) {
            return false
        }
        // lma is the only nullable property; != on String? treats two nulls as equal and a null
        // against a non-null value as different.
        if (lma != other.lma) {
            return false
        }
        if (umd != other.umd) {
            val step = slotA + 49
            slotB = step % 128
            return step % 2 != 0
        }
        if (amd != other.amd) {
            return false
        }
        if (ama != other.ama) {
            return false
        }
        if (mp != other.mp) {
            return false
        }
        if (ssi != other.ssi) {
            return false
        }
        if (aco != other.aco) {
            return false
        }
        if (token_usage != other.token_usage) {
            return false
        }
        if (fc != other.fc) {
            slotB = (slotA + 89) % 128
            return false
        }
        if (orv != other.orv) {
            return false
        }
        if (offline != other.offline) {
            return false
        }
        if (accountid != other.accountid) {
            val step = slotB + 125
            slotA = step % 128
            return step % 2 == 0
        }
        if (pid != other.pid) {
            return false
        }
        if (lid != other.lid) {
            return false
        }
        if (aid != other.aid) {
            slotA = (slotB + 75) % 128
            return false
        }
        if (lcat != other.lcat) {
            return false
        }
        if (eat != other.eat) {
            return false
        }
        if (leat != other.leat) {
            return false
        }
        if (laat != other.laat) {
            return false
        }
        if (ssgpeat != other.ssgpeat) {
            slotB = (slotA + 73) % 128
            return false
        }
        if (marv != other.marv) {
            return false
        }
        if (pvff != other.pvff) {
            return false
        }
        if (pvn != other.pvn) {
            return false
        }
        if (pvdn != other.pvdn) {
            val step = slotA + 65
            slotB = step % 128
            return step % 2 != 0
        }
        return true
    }

    // Uses the usual 31-multiplier scheme in the same property order as equals: each step adds one
    // property's hash to the running value and multiplies by 31, and the last property is added
    // with no final multiply. If iat is 2 and fp hashes to 5, the first steps give 62, then (5 +
    // 62) * 31 = 2077. Int arithmetic wraps on overflow, which leaves the hash usable.
    override fun hashCode(): Int {
        var result = iat.hashCode() * 31
        result = (fp.hashCode() + result) * 31
        result = (fms.hashCode() + result) * 31
        result = (key.hashCode() + result) * 31
        result = (type.hashCode() + result) * 31
        result = (name.hashCode() + result) * 31
        result = (email.hashCode() + result) * 31
        result = (company.hashCode() + result) * 31
        result = (on.hashCode() + result) * 31
        result = (oa.hashCode() + result) * 31
        result = (os.hashCode() + result) * 31
        result = (aa.hashCode() + result) * 31
        result = (ta.hashCode() + result) * 31
        result = (ld.hashCode() + result) * 31
        result = (ls.hashCode() + result) * 31
        var suspendedHash = if (suspended) 1 else 0
        if (suspendedHash == 1) {
            val step = slotB + 83
            slotA = step % 128
            suspendedHash = if (step % 2 == 0) 0 else 1
        }
        result = (result + suspendedHash) * 31
        result = (result + if (dcv) 1 else 0) * 31
        result = (pmd.hashCode() + result) * 31
        result = (lmd.hashCode() + result) * 31
        // A null lma adds 0, consistent with equals treating two nulls as equal.
        result = (result + (lma?.hashCode() ?: 0)) * 31
        result = (umd.hashCode() + result) * 31
        result = (amd.hashCode() + result) * 31
        result = (ama.hashCode() + result) * 31
        result = (mp.hashCode() + result) * 31
        result = (ssi.hashCode() + result) * 31
        result = (aco.hashCode() + result) * 31
        result = (token_usage.hashCode() + result) * 31
        result = (fc.hashCode() + result) * 31
        result = (orv.hashCode() + result) * 31
        // Booleans add 1 for true and 0 for false; when offline is true, slotB is also advanced,
        // which does not change the hash.
        var offlineHash = 1
        if (offline) {
            slotB = (slotA + 57) % 128
        } else {
            offlineHash = 0
        }
        result = (result + offlineHash) * 31
        result = (accountid.hashCode() + result) * 31
        result = (pid.hashCode() + result) * 31
        result = (lid.hashCode() + result) * 31
        result = (aid.hashCode() + result) * 31
        result = (lcat.hashCode() + result) * 31
        result = (eat.hashCode() + result) * 31
        result = (leat.hashCode() + result) * 31
        result = (laat.hashCode() + result) * 31
        result = (ssgpeat.hashCode() + result) * 31
        result = (marv.hashCode() + result) * 31
        result = (pvff.hashCode() + result) * 31
        result = (pvn.hashCode() + result) * 31
        return pvdn.hashCode() + result
    }


    // Builds the text in property order: for each property one decoder call fills a fresh
    // one-element array with a label, the label is interned and appended, then the property's
    // value follows, and the text ends with ')'. Nothing is cached, so every call decodes every
    // label again.
    override fun toString(): String {
        val builder = StringBuilder()

        val parts0 = arrayOfNulls<Any>(1)
        decryptA("", android.os.Process.getGidForName("") + 1, parts0)
        // The cast to String holds on every normal return, because both decoders either store a
        // String in slot 0 or throw.
        builder.append((parts0[0] as String).intern()).append(iat)

        val parts1 = arrayOfNulls<Any>(1)
        decryptA("", TextUtils.indexOf("", "", 0, 0), parts1)
        builder.append((parts1[0] as String).intern()).append(fp)

        val parts2 = arrayOfNulls<Any>(1)
        decryptA("", TextUtils.lastIndexOf("", '0', 0, 0) + 1, parts2)
        builder.append((parts2[0] as String).intern()).append(fms)

        val parts3 = arrayOfNulls<Any>(1)
        // decryptB's second argument is how many decoded chars to keep, while decryptA's is the
        // seed passed to DecodeState.prepare, so the two kinds of call are not interchangeable.
        decryptB("", (KeyEvent.getMaxKeyCode() shr 16) + 6, parts3)
        builder.append((parts3[0] as String).intern()).append(key)

        val parts4 = arrayOfNulls<Any>(1)
        decryptA("", (android.os.Process.getThreadPriority(0) + 20) shr 6, parts4)
        builder.append((parts4[0] as String).intern()).append(type)

        val parts5 = arrayOfNulls<Any>(1)
        decryptB("", TextUtils.getOffsetAfter("", 0) + 7, parts5)
        builder.append((parts5[0] as String).intern()).append(name)

        val parts6 = arrayOfNulls<Any>(1)
        decryptA("", (android.os.Process.getThreadPriority(0) + 20) shr 6, parts6)
        builder.append((parts6[0] as String).intern()).append(email)

        val parts7 = arrayOfNulls<Any>(1)
        decryptA("", ViewConfiguration.getEdgeSlop() shr 16, parts7)
        builder.append((parts7[0] as String).intern()).append(company)

        val parts8 = arrayOfNulls<Any>(1)
        decryptA("", ViewConfiguration.getJumpTapTimeout() shr 16, parts8)
        builder.append((parts8[0] as String).intern()).append(on)

        val parts9 = arrayOfNulls<Any>(1)
        decryptB("", 5 - View.MeasureSpec.makeMeasureSpec(0, 0), parts9)
        builder.append((parts9[0] as String).intern()).append(oa)

        val parts10 = arrayOfNulls<Any>(1)
        decryptB("", Color.argb(0, 0, 0, 0) + 5, parts10)
        builder.append((parts10[0] as String).intern()).append(os)

        val parts11 = arrayOfNulls<Any>(1)
        decryptA("", ViewConfiguration.getJumpTapTimeout() shr 16, parts11)
        builder.append((parts11[0] as String).intern()).append(aa)

        val parts12 = arrayOfNulls<Any>(1)
        decryptA("", ViewConfiguration.getTapTimeout() shr 16, parts12)
        builder.append((parts12[0] as String).intern()).append(ta)

        val parts13 = arrayOfNulls<Any>(1)
        decryptB("", KeyEvent.normalizeMetaState(0) + 5, parts13)
        builder.append((parts13[0] as String).intern()).append(ld)

        val parts14 = arrayOfNulls<Any>(1)
        decryptA("", View.MeasureSpec.makeMeasureSpec(0, 0), parts14)
        builder.append((parts14[0] as String).intern()).append(ls)

        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val parts15 = arrayOfNulls<Any>(1)
        decryptA("", if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1, parts15)
        builder.append((parts15[0] as String).intern()).append(suspended)

        val parts16 = arrayOfNulls<Any>(1)
        decryptA("", KeyEvent.getDeadChar(0, 0), parts16)
        builder.append((parts16[0] as String).intern()).append(dcv)

        val parts17 = arrayOfNulls<Any>(1)
        decryptB("", (ViewConfiguration.getPressedStateDuration() shr 16) + 6, parts17)
        builder.append((parts17[0] as String).intern()).append(pmd)

        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val parts18 = arrayOfNulls<Any>(1)
        decryptB("", 7 - elapsedCpuTime.sign, parts18)
        builder.append((parts18[0] as String).intern()).append(lmd)

        val parts19 = arrayOfNulls<Any>(1)
        decryptA("", ViewConfiguration.getTapTimeout() shr 16, parts19)
        // lma may be null; appending a null value to a StringBuilder writes the four chars null.
        builder.append((parts19[0] as String).intern()).append(lma)

        val parts20 = arrayOfNulls<Any>(1)
        decryptB("", 6 - View.MeasureSpec.makeMeasureSpec(0, 0), parts20)
        builder.append((parts20[0] as String).intern()).append(umd)

        val parts21 = arrayOfNulls<Any>(1)
        decryptA("", TextUtils.getCapsMode("", 0, 0), parts21)
        builder.append((parts21[0] as String).intern()).append(amd)

        val parts22 = arrayOfNulls<Any>(1)
        decryptB("", Color.rgb(0, 0, 0) + 16777222, parts22)
        builder.append((parts22[0] as String).intern()).append(ama)

        val parts23 = arrayOfNulls<Any>(1)
        decryptB("", 5 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24), parts23)
        builder.append((parts23[0] as String).intern()).append(mp)

        val parts24 = arrayOfNulls<Any>(1)
        decryptB("", 6 - (ViewConfiguration.getJumpTapTimeout() shr 16), parts24)
        builder.append((parts24[0] as String).intern()).append(ssi)

        val parts25 = arrayOfNulls<Any>(1)
        decryptA("", ExpandableListView.getPackedPositionType(0L), parts25)
        builder.append((parts25[0] as String).intern()).append(aco)

        val parts26 = arrayOfNulls<Any>(1)
        decryptB("", (ViewConfiguration.getEdgeSlop() shr 16) + 14, parts26)
        builder.append((parts26[0] as String).intern()).append(token_usage)

        val parts27 = arrayOfNulls<Any>(1)
        decryptB("", Gravity.getAbsoluteGravity(0, 0) + 5, parts27)
        builder.append((parts27[0] as String).intern()).append(fc)

        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val parts28 = arrayOfNulls<Any>(1)
        decryptA("", packedPositionForGroup.sign, parts28)
        builder.append((parts28[0] as String).intern()).append(orv)

        val parts29 = arrayOfNulls<Any>(1)
        decryptA("", KeyEvent.getDeadChar(0, 0), parts29)
        builder.append((parts29[0] as String).intern()).append(offline)

        val parts30 = arrayOfNulls<Any>(1)
        decryptB("", View.resolveSizeAndState(0, 0, 0) + 12, parts30)
        builder.append((parts30[0] as String).intern()).append(accountid)

        val degrees1 = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val parts31 = arrayOfNulls<Any>(1)
        decryptB("", 6 - (if (degrees1 > 0.0) 1 else if (degrees1 == 0.0) 0 else -1), parts31)
        builder.append((parts31[0] as String).intern()).append(pid)

        val parts32 = arrayOfNulls<Any>(1)
        decryptB("", 6 - ExpandableListView.getPackedPositionType(0L), parts32)
        builder.append((parts32[0] as String).intern()).append(lid)

        val parts33 = arrayOfNulls<Any>(1)
        decryptA("", ViewConfiguration.getEdgeSlop() shr 16, parts33)
        builder.append((parts33[0] as String).intern()).append(aid)

        val parts34 = arrayOfNulls<Any>(1)
        decryptB("", (ViewConfiguration.getEdgeSlop() shr 16) + 7, parts34)
        builder.append((parts34[0] as String).intern()).append(lcat)

        val parts35 = arrayOfNulls<Any>(1)
        decryptB("", 6 - KeyEvent.getDeadChar(0, 0), parts35)
        builder.append((parts35[0] as String).intern()).append(eat)

        val parts36 = arrayOfNulls<Any>(1)
        decryptB("", (ViewConfiguration.getWindowTouchSlop() shr 8) + 7, parts36)
        builder.append((parts36[0] as String).intern()).append(leat)

        val parts37 = arrayOfNulls<Any>(1)
        decryptB("", TextUtils.getTrimmedLength("") + 7, parts37)
        builder.append((parts37[0] as String).intern()).append(laat)

        val parts38 = arrayOfNulls<Any>(1)
        decryptA("", TextUtils.indexOf("", "", 0), parts38)
        builder.append((parts38[0] as String).intern()).append(ssgpeat)

        val parts39 = arrayOfNulls<Any>(1)
        decryptA("", ViewConfiguration.getMinimumFlingVelocity() shr 16, parts39)
        builder.append((parts39[0] as String).intern()).append(marv)

        val parts40 = arrayOfNulls<Any>(1)
        decryptB("", 7 - (ViewConfiguration.getTouchSlop() shr 8), parts40)
        builder.append((parts40[0] as String).intern()).append(pvff)

        val parts41 = arrayOfNulls<Any>(1)
        decryptB("", 5 - ExpandableListView.getPackedPositionChild(0L), parts41)
        builder.append((parts41[0] as String).intern()).append(pvn)

        val parts42 = arrayOfNulls<Any>(1)
        decryptB("", 6 - ImageFormat.getBitsPerPixel(0), parts42)
        val result = builder.append((parts42[0] as String).intern()).append(pvdn).append(')').toString()

        // After the text is complete, slotB moves to (slotA + 33) % 128, and the parity of that
        // sum decides whether the built text is returned or the call throws.
        val step = slotA + 33
        slotB = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }
}
