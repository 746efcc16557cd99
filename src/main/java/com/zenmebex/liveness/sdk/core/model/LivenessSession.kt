/*
 * Holds one liveness session record (action type, session id, tags, optional text fields,
 * timestamp, attributes and config) and moves it through Android's Parcel and a text form.
 * toString() puts each field value between separator strings that are rebuilt at run time by
 * decryptString or decryptIntArray. Both helpers read key state in the companion that its init
 * block fills in before CREATOR is built. Both helpers also look up worker methods through
 * MethodCache and call them by reflection. writeToParcel fixes the field order, and
 * LivenessSessionCreator must read the fields back in that same order.
 */
package com.zenmebex.liveness.sdk.core.model

import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.ModelConfig
import java.lang.reflect.Method

data class LivenessSession(
    val kind: ActionType,
    val sessionId: String,
    val tags: List<String> = listOf(),
    override val subtitle: String?,
    override val description: String? = null,
    override val timestamp: Long? = null,
    override val attributes: Map<String, String> = emptyMap(),
    override val hint: String? = null,
    override val url: String? = null,
    override val tag: String? = null,
    override val config: ModelConfig = ModelConfig()
) : BaseModel() {

    /**
     * The BaseModel result is just the constructor's kind, so the two can never differ.
     */
    override val result: ActionType
        get() = kind
    /**
     * The BaseModel items are backed directly by tags, so an empty tag list gives empty items.
     */
    override val items: List<String>
        get() = tags

    /**
     * A short form for callers that only have the core fields. Every optional text field and
     * timestamp is null here, and config takes its default ModelConfig().
     */
    constructor(
        kind: ActionType,
        sessionId: String,
        tags: List<String>,
        attributes: Map<String, String>
    ) : this(
        kind = kind,
        sessionId = sessionId,
        tags = tags,
        subtitle = null,
        description = null,
        timestamp = null,
        attributes = attributes,
        hint = null,
        url = null,
        tag = null
    )

    override fun toString(): String {
        val maxVolume = AudioTrack.getMaxVolume()
        val headOut = arrayOfNulls<Any>(1)
        // The sign of AudioTrack.getMaxVolume() is mapped to -1, 0 or 1 and subtracted from 1. A
        // positive max volume therefore gives a length of 0.
        decryptString("", 1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1), headOut)
        val head = (headOut[0] as String).intern()
        val kindText = kind.toString()
        val afterKindOut = arrayOfNulls<Any>(1)
        decryptString("", View.resolveSizeAndState(0, 0, 0), afterKindOut)
        val afterKind = (afterKindOut[0] as String).intern()
        val afterSessionIdOut = arrayOfNulls<Any>(1)
        decryptString("", Drawable.resolveOpacity(0, 0), afterSessionIdOut)
        val afterSessionId = (afterSessionIdOut[0] as String).intern()
        val tagsText = tags.toString()
        val length = PointF.length(0.0f, 0.0f)
        val afterTagsOut = arrayOfNulls<Any>(1)
        decryptIntArray(intArrayOf(), 13 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1), afterTagsOut)
        val afterTags = (afterTagsOut[0] as String).intern()
        val afterSubtitleOut = arrayOfNulls<Any>(1)
        decryptIntArray(intArrayOf(), TextUtils.indexOf("", '0', 0) + 11, afterSubtitleOut)
        val afterSubtitle = (afterSubtitleOut[0] as String).intern()
        val afterDescriptionOut = arrayOfNulls<Any>(1)
        decryptString("", ViewConfiguration.getEdgeSlop() shr 16, afterDescriptionOut)
        val afterDescription = (afterDescriptionOut[0] as String).intern()
        val timestampText = timestamp.toString()
        val afterTimestampOut = arrayOfNulls<Any>(1)
        decryptString("", View.MeasureSpec.getSize(0), afterTimestampOut)
        val afterTimestamp = (afterTimestampOut[0] as String).intern()
        val attributesText = attributes.toString()
        val afterAttributesOut = arrayOfNulls<Any>(1)
        decryptString("", ViewConfiguration.getJumpTapTimeout() shr 16, afterAttributesOut)
        val afterAttributes = (afterAttributesOut[0] as String).intern()
        val afterHintOut = arrayOfNulls<Any>(1)
        decryptIntArray(intArrayOf(), ImageFormat.getBitsPerPixel(0) + 25, afterHintOut)
        val afterHint = (afterHintOut[0] as String).intern()
        val afterUrlOut = arrayOfNulls<Any>(1)
        decryptIntArray(intArrayOf(), 27 - ((android.os.Process.getThreadPriority(0) + 20) shr 6), afterUrlOut)
        val afterUrl = (afterUrlOut[0] as String).intern()
        val afterTagOut = arrayOfNulls<Any>(1)
        decryptIntArray(intArrayOf(), 18 - android.os.Process.getGidForName(""), afterTagOut)
        // Nullable fields such as subtitle, hint, url and tag go into the concatenation as the
        // text "null" when they are unset. config is added through its own toString().
        return head + kindText + afterKind + sessionId + afterSessionId + tagsText + afterTags + subtitle +
                afterSubtitle + description + afterDescription + timestampText + afterTimestamp +
                attributesText + afterAttributes + hint + afterHint + url + afterUrl + tag +
                (afterTagOut[0] as String).intern() + config + ""
    }

    /**
     * Returns 0, so the parcel is marked as holding no special objects such as file descriptors.
     */
    override fun describeContents() = 0

    /**
     * The write order here is a contract: the creator must read kind, sessionId, tags, subtitle,
     * description, timestamp, attributes, hint, url, tag and then config in this exact sequence.
     * Any reordering corrupts every field after it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the enum constant's name is written, so renaming an ActionType constant breaks
        // reading parcels written by older builds.
        dest.writeString(kind.name)
        dest.writeString(sessionId)
        dest.writeStringList(tags)
        dest.writeString(subtitle)
        dest.writeString(description)
        val timestamp = this.timestamp
        // A nullable Long has no direct Parcel form, so a flag is written first. A null timestamp
        // writes only 0. A timestamp of 1234 writes 1 and then 1234.
        if (timestamp == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(timestamp)
        }
        // The entry count comes before the pairs so the reader knows how many key/value strings to
        // read. An empty map writes just 0.
        dest.writeInt(attributes.size)
        attributes.forEach {
            dest.writeString(it.key)
            dest.writeString(it.value)
        }
        dest.writeString(hint)
        dest.writeString(url)
        dest.writeString(tag)
        // config writes itself last with the same flags, so its layout is owned by ModelConfig.
        config.writeToParcel(dest, flags)
    }

    companion object {
        /**
         * XORed with a constant before DecodeState.prepare, and also passed raw to the
         * per-character worker in decryptString.
         */
        var xorKey: Long = 0
        /**
         * Source of the round keys in decryptIntArray. Each entry is run through a reflective
         * Int-to-Int method before use.
         */
        var intKey: IntArray? = null
        /**
         * Read by decodeString as a running table of deltas. Its byte at index 3 seeds the
         * method-name decoding in both decrypt helpers.
         */
        var byteKey: ByteArray? = null
        /**
         * Only its low bits masked by 0x2f are used, as the offset for one method name in
         * decryptString.
         */
        var keyOffset: Int = 0

        /**
         * Companion initializers run in text order, so both key setups finish before CREATOR is
         * created and before any toString() can call the decoders.
         */
        init {
            initByteKeys()
            initKeys2()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<LivenessSession> = LivenessSessionCreator()

        fun initKeys2() {
            xorKey = 2427493256581718041L
            intKey = intArrayOf()
        }

        fun initByteKeys() {
            byteKey = byteArrayOf()
            keyOffset = 0x19
        }

        // Builds a method name from byteKey; each byte becomes one char with a zero high byte.
        fun decodeString(len: Int, offset: Short, key: Short): String {
            // last is -3·key and the array has last+1 slots, so the loop fills indices 0 through
            // last. For key = -2, last is 6 and seven bytes are written.
            val last = 0 - key * 3
            val array = ByteArray(1 - key * 3)
            // kpos is incremented before every read, so the first delta taken is bytes[len + 5].
            var kpos = len + 4
            var onset = offset + 0x70
            val bytes = byteKey
            // When byteKey is null, the first byte is shifted by last instead.
            if (bytes == null) {
                onset = last + onset
            }
            var apos = 0
            while (true) {
                array[apos] = onset.toByte()
                if (apos == last) {
                    // Each byte is masked with 0xff so it maps to a char from 0 to 255 and not to
                    // a sign-extended value.
                    return String(CharArray(array.size) { (array[it].toInt() and 0xff).toChar() })
                }
                kpos++
                apos++
                onset += bytes!![kpos]
            }
        }

        // Decodes an encrypted string; the first four chars of the prepared buffer are the key.
        fun decryptString(enc: String, len: Int, fourthArg: Array<Any?>) {
            val input = enc.toCharArray()
            with(DecodeState()) {
                // The prepared buffer keeps the four key chars at its front, which is why work
                // starts at position 4.
                val output = DecodeState.prepare(xorKey xor 0x6fea9bdc00b8c71fL, input, len)
                position = 0x4
                // Nothing in this loop body changes position directly. Only the second reflective
                // call, which receives this DecodeState, can move it forward, so loop progress
                // depends on that method.
                while (position < output.size) {
                    val pos = position
                    // index counts from 0 over the payload chars after the four key chars.
                    index = pos - 0x4
                    // Each char is XORed with one of the four key chars in turn. For example,
                    // position 6 uses output[2] and position 8 uses output[0].
                    val mixed = (output[pos].code xor output[pos % 0x4].code).toLong()
                    val key2 = index.toLong()
                    val output2 = try {
                        // A cached method is used when MethodCache.lookup finds one. Otherwise it
                        // is resolved from the numeric arguments, a name built by decodeString and
                        // a signature of three Longs.
                        var method = MethodCache.lookup(14162608)
                        if (method == null) {
                            val keyByte = byteKey!![3]
                            val next = (keyByte + 1).toByte()
                            method = MethodCache.resolve(
                                2828 - TextUtils.indexOf("", '0', 0),
                                (1746 - View.getDefaultSize(0, 0)).toChar(),
                                View.combineMeasuredStates(0, 0) + 42,
                                416270567,
                                false,
                                decodeString(keyByte.toInt(), next.toShort(), next.toShort()),
                                arrayOf<Class<*>>(Long::class.java, Long::class.java, Long::class.java)
                            )
                        }
                        (method as Method).invoke(null, mixed, key2, xorKey) as Char
                    } catch (t: Throwable) {
                        // Method.invoke wraps what the target throws, so the cause is rethrown to
                        // surface the real exception. The wrapper itself is thrown only when there
                        // is no cause.
                        throw t.cause ?: t
                    }
                    // The decoded char replaces the encoded one in place in the same buffer.
                    output[pos] = output2
                    try {
                        var method = MethodCache.lookup(-1271129833)
                        if (method == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val keyByte = byteKey!![3]
                            method = MethodCache.resolve(
                                2324 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                                (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                                View.MeasureSpec.getMode(0) + 60,
                                -1406416064,
                                false,
                                decodeString(
                                    keyByte.toInt(),
                                    (keyOffset and 0x2f).toByte().toShort(),
                                    (keyByte + 1).toByte().toShort()
                                ),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, this, this)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                // The four key chars are dropped, so the result has output.size − 4 chars.
                fourthArg[0] = String(output, 0x4, output.size - 0x4)
            }
        }

        // Decodes an encrypted int array with a 16-round Feistel scheme keyed by intKey.
        fun decryptIntArray(enc: IntArray, size: Int, fourthArg: Array<Any?>) {
            with(DecodeState()) {
                // Holds one block as four 16-bit chars, two per input int.
                val tmp1 = CharArray(0x4)
                // Two output chars per input int. The final string is then cut to size, so size
                // must not be more than enc.size·2.
                val result = CharArray(enc.size * 2)
                val bytes = byteKey
                val source = intKey
                var keys: IntArray? = source
                // Every intKey entry passes through the same reflective transform. When intKey is
                // null, keys keeps that null.
                if (source != null) {
                    val decoded = IntArray(source.size)
                    for (i in source.indices) {
                        decoded[i] = try {
                            var method = MethodCache.lookup(1848292517)
                            if (method == null) {
                                val keyByte = bytes!![3]
                                val negated = (-keyByte).toByte()
                                method = MethodCache.resolve(
                                    View.MeasureSpec.getMode(0) + 2720,
                                    (61385 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                    51 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                    1983735538,
                                    false,
                                    decodeString(keyByte.toInt(), negated.toShort(), (negated - 1).toByte().toShort()),
                                    arrayOf<Class<*>>(Int::class.java)
                                )
                            }
                            (method as Method).invoke(null, source[i]) as Int
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    keys = decoded
                }
                val length = keys!!.size
                val tmp2 = IntArray(length)
                // The decode is run a second time to fill tmp2. This gives a fresh copy that
                // permuteKeys can change without touching keys.
                val source2 = intKey
                var keysCopy: IntArray? = source2
                if (source2 != null) {
                    val decoded = IntArray(source2.size)
                    for (i in source2.indices) {
                        decoded[i] = try {
                            var method = MethodCache.lookup(1848292517)
                            if (method == null) {
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val keyByte = bytes!![3]
                                val negated = (-keyByte).toByte()
                                method = MethodCache.resolve(
                                    2720 - TextUtils.indexOf("", ""),
                                    (61386 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar(),
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16) + 51,
                                    1983735538,
                                    false,
                                    decodeString(keyByte.toInt(), negated.toShort(), (negated - 1).toByte().toShort()),
                                    arrayOf<Class<*>>(Int::class.java)
                                )
                            }
                            (method as Method).invoke(null, source2[i]) as Int
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    keysCopy = decoded
                }
                System.arraycopy(keysCopy, 0, tmp2, 0, length)
                // The loop reads enc[block] and enc[block + 1] and writes result[block·2] through
                // result[block·2 + 3]. The outputs stay apart only if the last reflective call
                // moves block by two per pass, because nothing else here changes it.
                block = 0x0
                while (block < enc.size) {
                    val tmp3 = enc[block]
                    tmp1[0x0] = (tmp3 shr 0x10).toChar()
                    tmp1[0x1] = tmp3.toChar()
                    val tmp4 = enc[block + 1]
                    tmp1[0x2] = (tmp4 shr 0x10).toChar()
                    tmp1[0x3] = tmp4.toChar()
                    left = (tmp1[0x0].code shl 0x10) + tmp1[0x1].code
                    right = (tmp1[0x2].code shl 0x10) + tmp1[0x3].code
                    DecodeState.permuteKeys(tmp2)
                    // In each round, left is XORed with round key i and passed through
                    // roundFunction and the reflective round method. Then the halves rotate: the
                    // old right becomes left, and the round result becomes the new right.
                    for (i in 0 until 16) {
                        left = left xor tmp2[i]
                        val mixed = DecodeState.roundFunction(left)
                        val roundResult = try {
                            var method = MethodCache.lookup(1402604013)
                            if (method == null) {
                                val two = 2.toByte()
                                method = MethodCache.resolve(
                                    2996 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                    (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 41,
                                    1267588026,
                                    false,
                                    decodeString(bytes!![3].toInt(), two.toShort(), (two - 2).toByte().toShort()),
                                    arrayOf<Class<*>>(Any::class.java, Int::class.java, Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, this, mixed, this, this) as Int
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        left = right
                        right = roundResult
                    }
                    // This undoes the last round's swap. Then tmp2[16] is mixed into the right
                    // half and tmp2[17] into the left half, finishing the block.
                    val oldLeft = left
                    val oldRight = right
                    left = oldRight
                    right = oldLeft
                    val finalRight = oldLeft xor tmp2[16]
                    right = finalRight
                    val finalLeft = oldRight xor tmp2[17]
                    left = finalLeft
                    // ushr is used so the high half is taken without sign extension before being
                    // narrowed to a char.
                    tmp1[0x0] = (finalLeft ushr 0x10).toChar()
                    tmp1[0x1] = finalLeft.toChar()
                    tmp1[0x2] = (finalRight ushr 0x10).toChar()
                    tmp1[0x3] = finalRight.toChar()
                    DecodeState.permuteKeys(tmp2)
                    val tmpResultCounter = block * 2

                    result[tmpResultCounter] = tmp1[0x0]
                    result[tmpResultCounter + 1] = tmp1[0x1]
                    result[tmpResultCounter + 2] = tmp1[0x2]
                    result[tmpResultCounter + 3] = tmp1[0x3]
                    // Advances to the next block.
                    try {
                        var method = MethodCache.lookup(990500625)
                        if (method == null) {
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            method = MethodCache.resolve(
                                437 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                                TextUtils.indexOf("", '0', 0) + 40,
                                589169990,
                                false,
                                "",
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, this, this)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                // Only the first size chars are kept, which drops any padding chars in the last
                // block.
                fourthArg[0] = String(result, 0x0, size)
            }
        }
    }
}
