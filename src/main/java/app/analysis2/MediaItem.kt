/*
 * Holds one media record (a nested BaseModel, an id, a type, a tag list and a name) that Gson maps
 * by the serialized names and that Android can pass through a Parcel. writeToParcel and
 * createFromParcel handle the five fields in the same order, so the two must change together. The
 * companion holds the counters flowState and flowStep, which every instance member updates modulo
 * 128 (hashCode only when a field is null). toString builds its field labels with decodeString,
 * which turns a string and a numeric key into text through helpers fetched from MethodCache and
 * called by reflection.
 */
package app.analysis2

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.MathUtils
import com.zenmebex.internal.MethodCache
import com.zenmebex.liveness.sdk.core.model.BaseModel
import java.lang.reflect.Method

/**
 * All five properties are nullable and default to null. The hand-written equals, hashCode and
 * toString below replace the ones the data class would generate.
 */
data class MediaItem(
    @SerializedName("oz_media") private val media: BaseModel? = null,
    @SerializedName("media_id") private val mediaId: String? = null,
    @SerializedName("media_type") private val mediaType: String? = null,
    @SerializedName("tags") private val tags: List<String>? = null,
    @SerializedName("original_name") private val originalName: String? = null,
) : Parcelable {

    /**
     * With the starting counters (flowState 0, flowStep 1), flowStep becomes 101 and step is 170,
     * which is even, so the call returns 0. An odd step throws before the return.
     */
    override fun describeContents(): Int {
        flowStep = (flowState + 101) % 128
        val step = flowStep + 69
        flowState = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return 0
    }

    /**
     * Android finds this object through the CREATOR name. It also owns the shared counters and the
     * decoding inputs, nameBytes and keyMask.
     */
    companion object CREATOR : Parcelable.Creator<MediaItem> {
        @JvmField
        var keyMask: Long = 0L

        @JvmField
        var nameBytes: ByteArray? = null

        // Counters advanced by the string decoder
        @JvmField
        var decodeState: Int = 0

        @JvmField
        var decodeStep: Int = 0

        // Counters advanced by the instance members; some members throw depending on their parity
        @JvmField
        var flowState: Int = 0

        @JvmField
        var flowStep: Int = 0

        /**
         * nameBytes is set before the counters are reset, and keyMask is set last.
         */
        init {
            initBytes()
            decodeState = 0
            decodeStep = 1
            flowState = 0
            flowStep = 1
            initKey()
        }

        @JvmStatic
        fun initKey() {
            keyMask = -2561228086318641474L
        }

        @JvmStatic
        fun initBytes() {
            nameBytes = byteArrayOf()
        }

        // Builds a string from nameBytes, starting at the given offset
        @JvmStatic
        fun assembleString(seed: Byte, offset: Int, count: Short): String {
            // count must be zero or negative, because the output size is 1 - 3 * count. For
            // example, count -1 gives scaled -3, a 4-byte buffer and last 3, so the loop writes
            // indexes 0 through 3. With count 0 it writes a single byte and returns without
            // reading nameBytes.
            var value = seed * 3 + 118
            var position = offset + 4
            val scaled = count * 3
            val out = ByteArray(1 - scaled)
            val last = 0 - scaled
            val bytes = nameBytes
            var index: Int
            if (bytes == null) {
                value = last + value
                index = 0
            } else {
                index = 0
            }
            while (true) {
                // Each output byte is the running sum of the seed term and the bytes read so far,
                // cut to its low 8 bits.
                out[index] = value.toByte()
                position++
                val next = index + 1
                if (index == last) {
                    // Each byte becomes one char with a zero high byte
                    return String(out, Charsets.ISO_8859_1)
                }
                // position is incremented before this read, so the first byte read is
                // nameBytes[offset + 5].
                value += bytes!![position]
                index = next
            }
        }

        // Decodes an encoded string with the given key through reflectively resolved helpers; the result is stored in out[0]
        @JvmStatic
        fun decodeString(s: String, key: Int, out: Array<Any?>) {
            // Decoding takes two passes over the same DecodeState. The first pass turns each char
            // into a long through the decode helper. The second pass resets the index and narrows
            // each long to a char.
            val chars = s.toCharArray()
            val state = DecodeState()
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            try {
                // Nothing in this loop changes state.index except the advance helper, so the loop
                // ends only when that helper moves the index past the last char.
                while (state.index < chars.size) {
                    val i = state.index
                    val bytes = nameBytes
                    decodeState = (decodeStep + 101) % 128
                    val c = chars[i]
                    // The helper is looked up by its id first. It is resolved only when the cache
                    // returns null, using arguments computed from platform calls.
                    var decode = MethodCache.lookup(-494588736)
                    if (decode == null) {
                        decode = MethodCache.resolve(
                            59 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            (56300 - Color.red(0)).toChar(),
                            -16777172 - Color.rgb(0, 0, 0),
                            -91029865,
                            false,
                            "",
                            arrayOf<Class<*>>(Int::class.java, Any::class.java, Any::class.java))
                    }
                    val value = (decode as Method).invoke(null, c.code, state, state) as Long
                    // Each raw value is XORed with keyMask combined with a fixed constant, so
                    // changing initKey changes every decoded char.
                    values[i] = value xor (keyMask xor 0xed6b163c1ba8eb6L)
                    var advance = MethodCache.lookup(-314945608)
                    if (advance == null) {
                        val first = 2511 - (KeyEvent.getMaxKeyCode() shr 16)
                        val second = Color.green(0).toChar()
                        val third = 41 - View.MeasureSpec.makeMeasureSpec(0, 0)
                        // This path reads nameBytes[0], so it needs nameBytes to be non-null and
                        // to hold at least one byte.
                        val b1 = bytes!![0]
                        advance = MethodCache.resolve(first, second, third, -181559825, false,
                            assembleString(b1, (b1 - 1).toByte().toInt(), b1.toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java))
                    }
                    (advance as Method).invoke(null, state, state)
                }
                val bytes = nameBytes
                val result = CharArray(length)
                state.index = 0
                decodeState = (decodeStep + 103) % 128
                while (state.index < chars.size) {
                    val i = state.index
                    decodeStep = (decodeState + 93) % 128
                    // toInt().toChar() keeps only the low 16 bits. For example, 0x10041 becomes
                    // 0x0041.
                    result[i] = values[i].toInt().toChar()
                    var advance = MethodCache.lookup(-314945608)
                    if (advance == null) {
                        val first = KeyEvent.getDeadChar(0, 0) + 2511
                        val second = (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                        val third = 41 - Color.argb(0, 0, 0, 0)
                        val b1 = bytes!![0]
                        advance = MethodCache.resolve(first, second, third, -181559825, false,
                            assembleString(b1, (b1 - 1).toByte().toInt(), b1.toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java))
                    }
                    (advance as Method).invoke(null, state, state)
                }
                // The result goes into the caller's array, so out needs at least one slot. If a
                // helper throws, out[0] is left as it was.
                out[0] = String(result)
            } catch (e: Throwable) {
                // Reflection wraps a helper's exception in InvocationTargetException. Rethrowing
                // the cause makes the helper's own exception reach the caller.
                throw e.cause ?: e
            }
        }

        override fun newArray(size: Int): Array<MediaItem?> {
            return arrayOfNulls(size)
        }

        /**
         * Reads the fields in the order writeToParcel writes them: media, id, type, tags, name.
         * The class loader is the one that loaded MediaItem.
         */
        override fun createFromParcel(parcel: Parcel): MediaItem {
            val item = MediaItem(
                parcel.readParcelable<BaseModel>(MediaItem::class.java.classLoader),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.readString())
            return item
        }
    }

    /**
     * With flowState 0, step is 61, which is odd, so the comparison runs. The fields are compared
     * with ==, so two items whose fields are all null are equal.
     */
    override fun equals(other: Any?): Boolean {
        val start = flowState
        val step = start + 61
        flowStep = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        if (this === other) {
            flowStep = (start + 71) % 128
            return true
        }
        if (other !is MediaItem) {
            flowStep = (start + 5) % 128
            return false
        }
        if (media != other.media) {
            return false
        }
        if (mediaId != other.mediaId) {
            return false
        }
        if (mediaType != other.mediaType) {
            flowStep = (flowState + 17) % 128
            return false
        }
        if (tags != other.tags) {
            return false
        }
        if (originalName != other.originalName) {
            return false
        }
        return true
    }

    /**
     * Combines the field hashes with the usual multiplier of 31. A null media contributes 1 or 0
     * depending on the counter. For example, flowState 0 gives step 23, which is odd, so the
     * contribution is 0, while flowState 1 gives 24 and a contribution of 1.
     */
    override fun hashCode(): Int {
        val mediaHash: Int
        if (media == null) {
            val step = flowState + 23
            flowStep = step % 128
            mediaHash = if (step % 2 == 0) 1 else 0
        } else {
            mediaHash = media.hashCode()
        }
        var result = mediaHash
        result = 31 * result + (mediaId?.hashCode() ?: 0)
        val typeHash: Int
        if (mediaType == null) {
            flowState = (flowStep + 117) % 128
            typeHash = 0
        } else {
            typeHash = mediaType.hashCode()
        }
        result = 31 * result + typeHash
        result = 31 * result + (tags?.hashCode() ?: 0)
        var nameHash = 0
        if (originalName == null) {
            flowState = (flowStep + 19) % 128
        } else {
            nameHash = originalName.hashCode()
        }
        result = 31 * result + nameHash
        return result
    }

    /**
     * Each label is decoded from a key made of a constant plus a value from a platform call. The
     * last label and originalName are passed to MathUtils.appendSuffix together with ')'.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // The sign of the scroll friction adds 1, 0 or -1 to 12322.
        val mediaKey = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 12322
        val mediaLabel = arrayOfNulls<Any>(1)
        decodeString("", mediaKey, mediaLabel)
        builder.append((mediaLabel[0] as String).intern()).append(media)
        val idKey = 53568 - ImageFormat.getBitsPerPixel(0)
        val idLabel = arrayOfNulls<Any>(1)
        decodeString("", idKey, idLabel)
        builder.append((idLabel[0] as String).intern()).append(mediaId)
        val typeKey = (ViewConfiguration.getLongPressTimeout() shr 16) + 53087
        val typeLabel = arrayOfNulls<Any>(1)
        decodeString("", typeKey, typeLabel)
        builder.append((typeLabel[0] as String).intern()).append(mediaType)
        val tagsKey = 38543 - KeyEvent.normalizeMetaState(0)
        val tagsLabel = arrayOfNulls<Any>(1)
        decodeString("", tagsKey, tagsLabel)
        builder.append((tagsLabel[0] as String).intern()).append(tags)
        val nameKey = 53267 - TextUtils.indexOf("", "", 0)
        val nameLabel = arrayOfNulls<Any>(1)
        decodeString("", nameKey, nameLabel)
        val result = MathUtils.appendSuffix(builder.append((nameLabel[0] as String).intern()), originalName, ')')
        flowStep = (flowState + 25) % 128
        return result
    }

    /**
     * All five fields are written before the parity check, so when the check throws, dest already
     * holds the full record.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        flowStep = (flowState + 43) % 128
        dest.writeParcelable(media, flags)
        dest.writeString(mediaId)
        dest.writeString(mediaType)
        dest.writeStringList(tags)
        dest.writeString(originalName)
        val step = flowStep + 47
        flowState = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * This getter updates both counters and has no throwing branch.
     */
    fun getMedia(): BaseModel? {
        flowState = (flowStep + 27) % 128
        val state = flowState
        val value = media
        flowStep = (state + 99) % 128
        return value
    }

    /**
     * With flowState 0, step is 5, which is odd, so the id is returned and flowState becomes (5 +
     * 13) % 128 = 18. An even step throws before mediaId is read.
     */
    fun getMediaId(): String? {
        val step = flowState + 5
        var next = step % 128
        flowStep = next
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        val id = mediaId
        next += 13
        flowState = next % 128
        return id
    }

}
