/*
 * Holds one liveness analysis request as an immutable value that can be passed between Android
 * components as a Parcelable. The constructor properties are exposed to BaseModel under its own
 * property names through overriding getters, and equals, hashCode and writeToParcel all walk the
 * same fifteen properties in declaration order. toString builds its text by placing field values
 * between separator strings that are produced at runtime by the companion's decoders, decodeBlocks
 * and decodeChars. Those decoders read the companion's static tables, which the companion init
 * block fills before CREATOR is assigned, and they call helper methods found through MethodCache
 * by reflection.
 */
package com.zenmebex.liveness.sdk.core.model

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.ModelConfig
import java.lang.reflect.Method

/**
 * Only type and sessionId are required non-null values, and mediaId must be passed even when null;
 * every other property has a default, with collections defaulting to empty rather than null.
 * equals, hashCode and toString are written out explicitly in the body, so these replace the
 * versions the data class would otherwise generate.
 */
data class AnalysisRequest(
    val type: ActionType,
    val sessionId: String,
    val mediaId: String?,
    val uploadId: String? = null,
    val deviceId: String? = null,
    val mediaFiles: List<String> = emptyList(),
    val videoUrl: String? = null,
    val audioUrl: String? = null,
    override val timestamp: Long? = null,
    val metadata: Map<String, String> = emptyMap(),
    val settings: ModelConfig = ModelConfig(),
    val resultUrl: String? = null,
    val requestUrl: String? = null,
    override val token: String? = null,
    val extra: String? = null
) : BaseModel() {

    // The base model reads these under its own names.
    override val result: ActionType
        get() = type
    /**
     * Exposes the media file paths as BaseModel's items, so code that works on BaseModel sees this
     * request's list without copying it.
     */
    override val items: List<String>
        get() = mediaFiles
    /**
     * Metadata pairs surface as BaseModel's attributes; an empty default map means callers never
     * receive null here.
     */
    override val attributes: Map<String, String>
        get() = metadata
    /**
     * Passes the per-request ModelConfig straight through, so changes inside that object are
     * visible through both names.
     */
    override val config: ModelConfig
        get() = settings
    // The processed video's hash, stored with it (AnalysisExecutor.processRecordedVideo).
    override val hash: String?
        get() = extra

    /**
     * Each separator is decoded into a one-element output array, cast to String and interned, then
     * all of them are joined with the field values in declaration order. Null fields appear as the
     * text null through string concatenation, and the lists, map and ModelConfig use their own
     * toString.
     */
    override fun toString(): String {
        val headOut = arrayOfNulls<Any>(1)
        // The second argument is the number of characters kept from the decoded buffer, so it must
        // not exceed twice the size of the int array. Color.green(0) is (0 shr 8) and 0xFF, which
        // is 0, so the length here works out to 12.
        decodeBlocks(intArrayOf(), 12 - Color.green(0), headOut)
        val head = (headOut[0] as String).intern()
        val afterTypeOut = arrayOfNulls<Any>(1)
        decodeChars("", false, intArrayOf(), afterTypeOut)
        val afterType = (afterTypeOut[0] as String).intern()
        val afterSessionIdOut = arrayOfNulls<Any>(1)
        decodeChars("", true, intArrayOf(), afterSessionIdOut)
        val afterSessionId = (afterSessionIdOut[0] as String).intern()
        val minVolume = AudioTrack.getMinVolume()
        val afterMediaIdOut = arrayOfNulls<Any>(1)
        // The length is 21 plus the sign of the platform's minimum track volume: a positive value
        // gives 22, zero gives 21 and a negative value gives 20.
        decodeBlocks(
            intArrayOf(),
            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 21,
            afterMediaIdOut
        )
        val afterMediaId = (afterMediaIdOut[0] as String).intern()
        val afterUploadIdOut = arrayOfNulls<Any>(1)
        decodeChars("", true, intArrayOf(), afterUploadIdOut)
        val afterUploadId = (afterUploadIdOut[0] as String).intern()
        val afterDeviceIdOut = arrayOfNulls<Any>(1)
        // Gravity.getAbsoluteGravity(0, 0) has no relative bits to resolve and returns 0, so this
        // separator is taken as 17 characters.
        decodeBlocks(intArrayOf(), 17 - Gravity.getAbsoluteGravity(0, 0), afterDeviceIdOut)
        val afterDeviceId = (afterDeviceIdOut[0] as String).intern()
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val afterMediaFilesOut = arrayOfNulls<Any>(1)
        // As with the volume case, the sign of the process CPU time is folded into the length: a
        // positive value gives 13, zero gives 12 and a negative value gives 11.
        decodeBlocks(
            intArrayOf(),
            (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 12,
            afterMediaFilesOut
        )
        val afterMediaFiles = (afterMediaFilesOut[0] as String).intern()
        val afterVideoUrlOut = arrayOfNulls<Any>(1)
        decodeChars("", false, intArrayOf(), afterVideoUrlOut)
        val afterVideoUrl = (afterVideoUrlOut[0] as String).intern()
        val afterAudioUrlOut = arrayOfNulls<Any>(1)
        decodeChars("", false, intArrayOf(), afterAudioUrlOut)
        val afterAudioUrl = (afterAudioUrlOut[0] as String).intern()
        val uptimeMillis = SystemClock.uptimeMillis()
        val afterTimestampOut = arrayOfNulls<Any>(1)
        decodeBlocks(
            intArrayOf(),
            (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 10,
            afterTimestampOut
        )
        val afterTimestamp = (afterTimestampOut[0] as String).intern()
        val afterMetadataOut = arrayOfNulls<Any>(1)
        // Drawable.resolveOpacity returns its first argument when both arguments are equal, so
        // resolveOpacity(0, 0) is 0 and the length is 19.
        decodeBlocks(intArrayOf(), Drawable.resolveOpacity(0, 0) + 19, afterMetadataOut)
        val afterMetadata = (afterMetadataOut[0] as String).intern()
        val afterSettingsOut = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), TextUtils.indexOf("", "", 0) + 19, afterSettingsOut)
        val afterSettings = (afterSettingsOut[0] as String).intern()
        val afterResultUrlOut = arrayOfNulls<Any>(1)
        decodeChars("", false, intArrayOf(), afterResultUrlOut)
        val afterResultUrl = (afterResultUrlOut[0] as String).intern()
        val afterRequestUrlOut = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), TextUtils.getCapsMode("", 0, 0) + 24, afterRequestUrlOut)
        val afterRequestUrl = (afterRequestUrlOut[0] as String).intern()
        val afterTokenOut = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), 27 - TextUtils.getCapsMode("", 0, 0), afterTokenOut)
        val afterToken = (afterTokenOut[0] as String).intern()
        // The final empty string adds nothing, and extra is printed last with no separator after
        // it.
        return head + type + afterType + sessionId + afterSessionId + mediaId + afterMediaId + uploadId +
            afterUploadId + deviceId + afterDeviceId + mediaFiles + afterMediaFiles + videoUrl + afterVideoUrl +
            audioUrl + afterAudioUrl + timestamp + afterTimestamp + metadata + afterMetadata + settings +
            afterSettings + resultUrl + afterResultUrl + requestUrl + afterRequestUrl + token + afterToken +
            extra + ""
    }

    /**
     * Returns 0, meaning no special objects such as file descriptors are flagged in the parcelled
     * form.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares all fifteen properties in declaration order and returns at the first difference.
     * The lists and map compare by content, and ModelConfig compares by its own equals, so two
     * requests built from equal values are equal even if they are separate objects.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AnalysisRequest) {
            return false
        }
        if (this.type != other.type) {
            return false
        }
        if (this.sessionId != other.sessionId) {
            return false
        }
        if (this.mediaId != other.mediaId) {
            return false
        }
        if (this.uploadId != other.uploadId) {
            return false
        }
        if (this.deviceId != other.deviceId) {
            return false
        }
        if (this.mediaFiles != other.mediaFiles) {
            return false
        }
        if (this.videoUrl != other.videoUrl) {
            return false
        }
        if (this.audioUrl != other.audioUrl) {
            return false
        }
        if (this.timestamp != other.timestamp) {
            return false
        }
        if (this.metadata != other.metadata) {
            return false
        }
        if (this.settings != other.settings) {
            return false
        }
        if (this.resultUrl != other.resultUrl) {
            return false
        }
        if (this.requestUrl != other.requestUrl) {
            return false
        }
        if (this.token != other.token) {
            return false
        }
        return if (this.extra != other.extra) {
            false
        } else true
    }

    /**
     * Folds the same fifteen properties in the same order as equals, using the usual multiply by
     * 31 and add step, so equal requests always hash alike. A null field adds 0. With only two
     * fields, for example, the result would be type.hashCode() * 31 + sessionId.hashCode(). Int
     * overflow wraps silently, which does not affect correctness.
     */
    override fun hashCode(): Int {
        val type = this.type
        return (((((((((((((((((((((((((((type.hashCode() * 31) + this.sessionId.hashCode()) * 31) + (this.mediaId?.hashCode() ?: 0)) * 31) + (this.uploadId?.hashCode() ?: 0)) * 31) + (this.deviceId?.hashCode() ?: 0)) * 31) + this.mediaFiles.hashCode()) * 31) + (this.videoUrl?.hashCode() ?: 0)) * 31) + (this.audioUrl?.hashCode() ?: 0)) * 31) + (this.timestamp?.hashCode() ?: 0)) * 31) + this.metadata.hashCode()) * 31) + this.settings.hashCode()) * 31) + (this.resultUrl?.hashCode() ?: 0)) * 31) + (this.requestUrl?.hashCode() ?: 0)) * 31) + (this.token?.hashCode() ?: 0)) * 31) + (this.extra?.hashCode() ?: 0)
    }

    /**
     * Parcel data has no field tags, so the order written here is the exact order a reader has to
     * consume. Nullable strings rely on writeString's own null marker.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The enum is written by its constant name, so reading it back means looking the name up
        // again; renaming a constant breaks parcels that were written before the rename.
        parcel.writeString(type.name)
        parcel.writeString(sessionId)
        parcel.writeString(mediaId)
        parcel.writeString(uploadId)
        parcel.writeString(deviceId)
        parcel.writeStringList(mediaFiles)
        parcel.writeString(videoUrl)
        parcel.writeString(audioUrl)
        // A Long? cannot go through writeLong directly, so a presence int is written first: 0
        // means null and nothing follows, and 1 means a long follows.
        val timestamp = this.timestamp
        if (timestamp == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(timestamp)
        }
        val metadata = this.metadata
        // The map is written as its entry count followed by alternating key and value strings in
        // iteration order. An empty map writes only 0.
        parcel.writeInt(metadata.size)
        for ((key, value) in metadata) {
            parcel.writeString(key)
            parcel.writeString(value)
        }
        // ModelConfig writes its own fields inline at this point, with the same flags, so its
        // layout sits between metadata and resultUrl in the stream.
        settings.writeToParcel(parcel, flags)
        parcel.writeString(resultUrl)
        parcel.writeString(requestUrl)
        parcel.writeString(token)
        parcel.writeString(extra)
    }

    /**
     * The three tables are mutable static fields that the decoders read every time they run.
     * Replacing them at runtime changes every string decoded afterwards.
     */
    companion object {
        @JvmField
        var blockKeys: IntArray? = null

        @JvmField
        var charTable: CharArray? = null

        @JvmField
        var nameBytes: ByteArray? = null

        @JvmField
        val CREATOR: Parcelable.Creator<AnalysisRequest>

        /**
         * The order matters: nameBytes and the tables are set before CREATOR exists, so nothing
         * that is created through CREATOR can run a decoder against unset tables.
         */
        init {
            initNameBytes()
            initTables()
            CREATOR = AnalysisRequestCreator()
        }

        @JvmStatic
        fun initNameBytes() {
            nameBytes = byteArrayOf()
        }

        @JvmStatic
        fun initTables() {
            blockKeys = intArrayOf()
            charTable = charArrayOf()
        }

        // Builds a Latin-1 string from running differences stored in nameBytes.
        @JvmStatic
        fun decodeName(seed: Byte, offset: Int, size: Short): String {
            // Size is expected to be zero or negative: the output has 1 - 3 * size bytes, and last
            // is the index of the final byte. With size 0 the array holds a single byte, and the
            // loop returns after writing it without reading nameBytes at all.
            val scaledSize = size * 3
            var value = 114 - seed
            var index = 4 - offset * 3
            val bytes = ByteArray(1 - scaledSize)
            val last = 0 - scaledSize
            var position = -1
            val source = nameBytes
            // When nameBytes is null, the start index and first value are adjusted. Any later step
            // would then dereference the null source, so only a one-byte result can be built in
            // this state.
            if (source == null) {
                index++
                value = -value + last
                position = -1
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                if (position == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                // Every byte after the first is the previous value minus the next entry of
                // nameBytes, so the table holds differences, not characters.
                val step = source!![index]
                index++
                value = -step + value
            }
        }

        // Decodes text stored as pairs of ints with a 16-round block cipher keyed by blockKeys.
        @JvmStatic
        fun decodeBlocks(data: IntArray, length: Int, out: Array<Any?>) {
            // data holds two ints per block, and each int carries two 16-bit chars, so a block
            // yields four output chars. The data size must therefore be even, because
            // data[position + 1] is read unconditionally.
            val state = DecodeState()
            val block = CharArray(4)
            val chars = CharArray(data.size * 2)
            val intClass = Int::class.java
            // Every key is passed through a one-argument int method that is resolved once via
            // MethodCache and invoked by reflection. A reflective failure is unwrapped to its
            // cause, so callers see the helper's own exception instead of
            // InvocationTargetException.
            var keys = blockKeys
            if (keys != null) {
                val converted = IntArray(keys.size)
                for (k in keys.indices) {
                    val key = keys[k]
                    val value = try {
                        val args = arrayOf<Any?>(key)
                        var method: Any? = MethodCache.lookup(1848292517)
                        if (method == null) {
                            val id = 2720 - Color.red(0)
                            val tag = (61385 - TextUtils.getCapsMode("", 0, 0)).toChar()
                            val size = 51 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                            method = MethodCache.resolve(
                                id, tag, size, 1983735538, false, decodeName(1, 0, 0),
                                arrayOf<Class<*>>(intClass)
                            )
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    converted[k] = value
                }
                keys = converted
            }
            // If blockKeys is null, this line throws. The round keys are copied into a fresh array
            // because permuteKeys reorders them in place, and the shared static table must not be
            // changed.
            val keyCount = keys!!.size
            val roundKeys = IntArray(keyCount)
            var keyCopy = blockKeys
            if (keyCopy != null) {
                val converted = IntArray(keyCopy.size)
                for (k in keyCopy.indices) {
                    val key = keyCopy[k]
                    val value = try {
                        val args = arrayOf<Any?>(key)
                        var method: Any? = MethodCache.lookup(1848292517)
                        if (method == null) {
                            val id = TextUtils.indexOf("", "", 0) + 2720
                            val tag = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 61385).toChar()
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val size = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 51
                            method = MethodCache.resolve(
                                id, tag, size, 1983735538, false, decodeName(1, 0, 0),
                                arrayOf<Class<*>>(intClass)
                            )
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    converted[k] = value
                }
                keyCopy = converted
            }
            System.arraycopy(keyCopy, 0, roundKeys, 0, keyCount)
            // After this reset, nothing in this method advances state.index. The loop ends only
            // through the reflected calls that receive state, and placing chars at index times 2
            // fits a step of two ints for every four chars.
            state.index = 0
            while (true) {
                val position = state.index
                if (position >= data.size) {
                    out[0] = String(chars, 0, length)
                    return
                }
                val first = data[position]
                val firstHigh = (first shr 16).toChar()
                block[0] = firstHigh
                val firstLow = first.toChar()
                block[1] = firstLow
                val second = data[position + 1]
                val secondHigh = (second shr 16).toChar()
                block[2] = secondHigh
                val secondLow = second.toChar()
                block[3] = secondLow
                state.left = (firstHigh.code shl 16) + firstLow.code
                state.right = (secondHigh.code shl 16) + secondLow.code
                // The keys are permuted once before each block and again after it, so the key
                // order a block sees depends on how many blocks came before it. Blocks therefore
                // have to be decoded in sequence.
                DecodeState.permuteKeys(roundKeys)
                // These are sixteen Feistel-style rounds: left is mixed with that round's key and
                // the round function, the reflected helper combines the result with state, and
                // then the halves swap. Because of this, the key array needs at least eighteen
                // entries.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = DecodeState.roundFunction(state.left)
                    val value = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = state
                        args[2] = state
                        args[1] = mixed
                        args[0] = state
                        var method: Any? = MethodCache.lookup(1402604013)
                        if (method == null) {
                            val id = 2995 - ImageFormat.getBitsPerPixel(0)
                            val tag = (ViewConfiguration.getTouchSlop() shr 8).toChar()
                            val size = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 41
                            method = MethodCache.resolve(
                                id, tag, size, 1267588026, false, decodeName(0, 0, 0),
                                arrayOf<Class<*>>(Any::class.java, intClass, Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = value
                }
                // The swap from the final round is undone, and keys 16 and 17 are XORed onto the
                // halves as a last whitening step before each half is split back into two chars.
                val left = state.left
                val right = state.right
                state.left = right
                state.right = left
                val finalRight = left xor roundKeys[16]
                state.right = finalRight
                val finalLeft = right xor roundKeys[17]
                state.left = finalLeft
                block[0] = (finalLeft ushr 16).toChar()
                block[1] = finalLeft.toChar()
                block[2] = (finalRight ushr 16).toChar()
                block[3] = finalRight.toChar()
                DecodeState.permuteKeys(roundKeys)
                val target = state.index * 2
                chars[target] = block[0]
                chars[target + 1] = block[1]
                chars[target + 2] = block[2]
                chars[target + 3] = block[3]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method: Any? = MethodCache.lookup(990500625)
                    if (method == null) {
                        val id = 436 - View.resolveSizeAndState(0, 0, 0)
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        method = MethodCache.resolve(
                            id,
                            (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                            TextUtils.indexOf("", "", 0, 0) + 39, 589169990, false, "",
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Decodes a slice of charTable: per-char transform, then optional rotation, reversal and shift.
        @JvmStatic
        fun decodeChars(text: String, reverse: Boolean, layout: IntArray, out: Array<Any?>) {
            // The layout holds offset, count, shift and rotation, in that order. The bytes of text
            // act as per-character flags choosing between two transforms, so text must have at
            // least count bytes.
            val flags = text.toByteArray(charset(""))
            val cursor = DecodeState()
            val offset = layout[0]
            val count = layout[1]
            val shift = layout[2]
            val rotation = layout[3]
            val intClass = Int::class.java
            // The whole char table is passed through a reflected char transform, then only the
            // slice from offset to offset plus count is copied out. The slice must fit inside the
            // table.
            var table = charTable
            if (table != null) {
                val converted = CharArray(table.size)
                for (k in table.indices) {
                    val c = table[k]
                    val value = try {
                        val args = arrayOf<Any?>(c.code)
                        var method: Any? = MethodCache.lookup(-566781101)
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val id = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 639
                            val tag = (36998 - View.combineMeasuredStates(0, 0)).toChar()
                            val size = AndroidCharacter.getMirror('0').code - 6
                            val seed = nameBytes!!.size.toByte()
                            method = MethodCache.resolve(
                                id, tag, size, -970962684, false,
                                decodeName(seed, (seed - 4).toByte().toInt(), 0),
                                arrayOf<Class<*>>(intClass)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    converted[k] = value
                }
                table = converted
            }
            var result = CharArray(count)
            System.arraycopy(table, offset, result, 0, count)
            val decoded = CharArray(count)
            cursor.position = 0
            // Each decoded char is fed into the next transform as previous, starting from char 0.
            // This makes the decoding chained: changing one early char changes everything after
            // it.
            var previous = '\u0000'
            while (true) {
                val position = cursor.position
                if (position >= count) {
                    result = decoded
                    break
                }
                // A flag byte of exactly 1 selects one reflected two-int transform, and any other
                // value selects the second one. Both receive the current char and the previously
                // decoded char.
                if (flags[position].toInt() == 1) {
                    val c = result[position]
                    val value = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = c.code
                        var method: Any? = MethodCache.lookup(2057678190)
                        if (method == null) {
                            val id = AndroidCharacter.getMirror('0').code + 763
                            val tag = (TextUtils.indexOf("", '0') + 13866).toChar()
                            val size = 41 - TextUtils.getOffsetBefore("", 0)
                            method = MethodCache.resolve(
                                id, tag, size, 1655865145, false, decodeName(5, 0, 0),
                                arrayOf<Class<*>>(intClass, intClass)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[position] = value
                } else {
                    val c = result[position]
                    val value = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = c.code
                        var method: Any? = MethodCache.lookup(1501810157)
                        if (method == null) {
                            val id = View.resolveSizeAndState(0, 0, 0) + 269
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            method = MethodCache.resolve(
                                id,
                                (1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar(),
                                33 - ((android.os.Process.getThreadPriority(0) + 20) shr 6), 1100226490, false,
                                "", arrayOf<Class<*>>(intClass, intClass)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[position] = value
                }
                // The main loop here also relies on the reflected call that receives cursor to
                // move cursor.position forward. The later loops in this method advance it
                // themselves.
                previous = decoded[cursor.position]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    var method: Any? = MethodCache.lookup(-1387387101)
                    if (method == null) {
                        val id = 1895 - TextUtils.lastIndexOf("", '0', 0)
                        val tag = (TextUtils.indexOf("", "", 0) + 12158).toChar()
                        val size = (ViewConfiguration.getTapTimeout() shr 16) + 51
                        method = MethodCache.resolve(
                            id, tag, size, -1252395660, false, decodeName(3, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // This rotates the chars left by rotation. For example, with count 5 and rotation 2,
            // abcde is copied so that ab moves to the end and cde to the front, giving cdeab. The
            // rotation must not exceed count.
            if (rotation > 0) {
                val copy = CharArray(count)
                System.arraycopy(result, 0, copy, 0, count)
                val split = count - rotation
                System.arraycopy(copy, 0, result, split, rotation)
                System.arraycopy(copy, rotation, result, 0, split)
            }
            // Reversal is applied after rotation, so swapping the order of these two steps would
            // give different output for any non-zero rotation.
            if (reverse) {
                val reversed = CharArray(count)
                cursor.position = 0
                while (true) {
                    var position = cursor.position
                    if (position >= count) {
                        break
                    }
                    reversed[position] = result[count - position - 1]
                    position++
                    cursor.position = position
                }
                result = reversed
            }
            // The shift is applied last by subtracting layout[2], which is the same value as
            // shift, from every char code. A zero or negative shift skips this step entirely.
            if (shift > 0) {
                cursor.position = 0
                while (true) {
                    var position = cursor.position
                    if (position >= count) {
                        break
                    }
                    result[position] = (result[position].code - layout[2]).toChar()
                    position++
                    cursor.position = position
                }
            }
            out[0] = String(result)
        }
    }
}
