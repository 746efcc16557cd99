/*
 * Describes one camera recording for Gson. Each property maps to a snake_case JSON key through
 * @SerializedName, and all properties except two default to null. Those two, the YUV scheme and
 * storage order, default to strings that the companion's decryptString decodes whenever a default
 * is used. toString builds its field labels the same way, through decryptString and decryptChars.
 * Both decoders read key tables and counters held in the companion, and call helpers that
 * MethodCache finds by id, resolving each on a miss with a name from decodeKeyString. equals and
 * hashCode are written out over all 21 properties.
 */
package com.zenmebex.internal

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
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import com.google.gson.annotations.SerializedName

/**
 * Always throws and never returns. The RuntimeException return type only lets callers write throw
 * rethrow(e), so the compiler sees the catch block end there, while the original Throwable,
 * checked or not, propagates unchanged.
 */
private fun rethrow(thrown: Throwable) : RuntimeException {
    throw thrown
}

/**
 * The primary constructor is private, so from outside the class only the no-argument constructor
 * below can create instances.
 */
internal data class RecordingInfo private constructor(

    /**
     * Quality metrics of the pre-capture frames
     */
    @field:SerializedName("pre_capture_frames_quality_metrics")
    val analyses: List<Map<String, Any?>>? = null,

    /**
     * The camera run stacktrace, if any
     */
    @field:SerializedName("camera_run_stacktrace")
    val cameraRunStacktrace: String? = null,

    /**
     * The ID of the camera used
     */
    @field:SerializedName("camera_id")
    val cameraId: String? = null,

    /**
     * The lens facing of the camera used
     */
    @field:SerializedName("lens_facing")
    val lensFacing: String? = null,

    /**
     * Encoder names
     */
    @field:SerializedName("encoders")
    val encoders: List<String>? = null,

    /**
     * Media resolution
     */
    @field:SerializedName("media_resolution")
    val mediaResolution: Resolution? = null,

    /**
     * Preview resolution
     */
    @field:SerializedName("preview_resolution")
    val previewResolution: Resolution? = null,

    /**
     * The duration of the recording
     */
    @field:SerializedName("recording_duration")
    val recordingDuration: Int? = null,

    /**
     * Number of alignment attempts
     */
    @field:SerializedName("alignment_attempts")
    val alignmentAttempts: Int? = null,

    /**
     * Number of gesture recording attempts
     */
    @field:SerializedName("gesture_recording_attempts")
    val gestureRecordingAttempts: Int? = null,

    /**
     * The time taken to initialize the camera
     */
    @field:SerializedName("init_camera_time")
    val initCameraTime: Int? = null,

    /**
     * The time taken to capture the first gesture
     */
    @field:SerializedName("first_gesture_capture_time")
    val firstGestureCaptureTime: Long? = null,

    /**
     * Scheme used to represent YUV colors
     */
    @field:SerializedName("yuv_scheme")
    val yuvScheme: String = run {
        /**
         * Evaluated for every instance that takes the default, so each construction runs the
         * decoder again. intern() then returns one pooled String, and all those instances share
         * it.
         */
        val parts = arrayOfNulls<Any>(1)
        /**
         * The decoder returns nothing and writes its result into parts[0], so the cast below
         * depends on the call completing without an exception.
         */
        decryptString(
            -828135516 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
            TextUtils.indexOf("", "", 0, 0) - 35,
            (KeyEvent.getMaxKeyCode() shr 16).toShort(),
            1757407292 - TextUtils.indexOf("", ""),
            (-45 - doubleSign(CdmaCellLocation.convertQuartSecToDecDegrees(0))).toByte(),
            parts
        )
        (parts[0] as String).intern()
    },

    /**
     * The storage order of YUV planes
     */
    @field:SerializedName("yuv_storage_order")
    val yuvStorageOrder: String = run {
        // Decoded the same way as yuvScheme, from its own set of platform-derived arguments, and
        // likewise interned.
        val parts = arrayOfNulls<Any>(1)
        decryptString(
            -828135516 - (ViewConfiguration.getLongPressTimeout() shr 16),
            floatSign(TypedValue.complexToFloat(0)) - 35,
            Color.alpha(0).toShort(),
            1757407292 - (ViewConfiguration.getJumpTapTimeout() shr 16),
            (View.resolveSizeAndState(0, 0, 0) - 45).toByte(),
            parts
        )
        (parts[0] as String).intern()
    },

    /**
     * Length of the Y plane in bytes
     */
    @field:SerializedName("y_length_bytes")
    val yLengthBytes: Int? = null,

    /**
     * Length of the U plane in bytes
     */
    @field:SerializedName("u_length_bytes")
    val uLengthBytes: Int? = null,

    /**
     * Length of the V plane in bytes
     */
    @field:SerializedName("v_length_bytes")
    val vLengthBytes: Int? = null,

    /**
     * Number of bytes per row
     */
    @field:SerializedName("bytes_per_row")
    val bytesPerRow: Int? = null,

    /**
     * Height of the Y plane in bytes
     */
    @field:SerializedName("y_height_bytes")
    val yHeightBytes: Int? = null,

    /**
     * Gyroscope values
     */
    @field:SerializedName("gyroscope_values")
    val gyroscopeValues: List<List<Float>>? = null,

    /**
     * Accelerometer values
     */
    @field:SerializedName("accelerometer_values")
    val accelerometerValues: List<List<Float>>? = null,

) {
    // Delegates with every argument at its default, so all nullable fields start as null and the
    // two YUV fields get their decoded defaults. Gson uses a no-argument constructor when one
    // exists, so deserialized objects start from these defaults and then receive the JSON values.
    // A key missing from the JSON keeps its default.
    constructor() : this(analyses = null)

    companion object {
        // Stored keys and table entries are XORed with this constant just before use. Only the low
        // bits survive the toInt(), toByte() or toShort() truncations that follow each unmasking.
        private const val XOR_KEY = 0x5e1d8ddcd30f77a9L

        // Read only by decodeKeyString. It is declared above the init block so that initStatics,
        // which the block calls, assigns the table after this null initializer has run.
        private var stringKeyBytes: ByteArray? = null

        private var stringKeyIndex: Int = 0

        // Companion initializers run in source order. This runs after the two fields above are
        // initialized and before the counters and keys below, which therefore keep their declared
        // values.
        init {
            initStatics()
        }

        // The decoders move these as (other + constant) % 128, so both stay within 0..127. In
        // decryptString, the parity of one sum decides whether the start position shifts by one.
        private var mutatorState: Int = 0

        private var mutatorStateAlt: Int = 1

        // The three int keys are passed unmasked to some helpers. Elsewhere they are XORed with
        // XOR_KEY before being added to positions or lengths.
        private var intKey: Int = -497864715

        private var intKeyAlt: Int = -753961077

        private var intKey2: Int = 1146056596

        // When this is non-null, decryptString reads key bytes from it, walking backward. When it
        // is null, localeKey is read instead and must then be non-null.
        private var byteKey: ByteArray? = byteArrayOf()

        private var charKey: CharArray = charArrayOf()

        // Passed unchanged to the mix helper for every character that decryptChars produces.
        private var longKey: Long = 4810308642801502704L

        private var localeKey: ShortArray? = null

        // Resets the name table and its index. It is called from the companion's init block, and a
        // later call affects every name decodeKeyString builds afterwards.
        @JvmStatic
        fun initStatics() {
            stringKeyBytes = byteArrayOf()
            stringKeyIndex = 189
        }

        // Returns the sign of value as -1, 0 or 1. NaN fails both comparisons and therefore gives
        // -1.
        private fun floatSign(value: Float): Int = if (value > 0f) 1 else if (value == 0f) 0 else -1

        // The Double counterpart of floatSign, with the same NaN result of -1.
        private fun doubleSign(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

        /**
         * Decodes an obfuscated string into param[0], using helper methods resolved by reflection.
         */
        @JvmStatic
        private fun decryptString(
            keyShort: Int,
            keyLong: Int,
            intKeyIndex: Short,
            intParam: Int,
            decodedIndex: Byte,
            param: Array<Any?>
        ) {
            // Every failure leaves through rethrow with the unwrapped cause, including exceptions
            // that reflection wrapped around a helper's own exception.
            try {
                val state = DecodeState()
                val decodedChars = StringBuilder()
                val intType = Int::class.javaPrimitiveType
                // The length helper is called with keyLong and the raw intKeyAlt. A result of -1
                // means the length must be read from a key table instead.
                var lengthMethod = MethodCache.lookup(1767298343)
                if (lengthMethod == null) {
                    lengthMethod = MethodCache.resolve(
                        2174 - KeyEvent.getModifierMetaStateMask().toByte(),
                        KeyEvent.getDeadChar(0, 0).toChar(),
                        43 - View.resolveSize(0, 0),
                        1900087152,
                        false,
                        decodeKeyString(0, 0, 0x20),
                        arrayOf<Class<*>?>(intType, intType)
                    )
                }
                var length = (lengthMethod as Method).invoke(null, keyLong, intKeyAlt) as Int
                val fromTable = if (length == -1) 1 else 0
                if (fromTable != 0) {
                    // Each byte of byteKey goes through another helper into a new array. That
                    // array only decides, by being non-null, which table supplies the length
                    // below.
                    var transformed = byteKey
                    if (transformed != null) {
                        mutatorState = (mutatorStateAlt + 99) % 128
                        val size = transformed.size
                        val bytes = ByteArray(size)
                        for (index in 0 until size) {
                            mutatorState = (mutatorStateAlt + 89) % 128
                            val value = transformed[index]
                            var byteMethod = MethodCache.lookup(-1856334906)
                            if (byteMethod == null) {
                                byteMethod = MethodCache.resolve(
                                    (ViewConfiguration.getPressedStateDuration() shr 16) + 681,
                                    (30270 - SystemClock.uptimeMillis().compareTo(0L)).toChar(),
                                    41 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                    -1991425647,
                                    false,
                                    decodeKeyString(0, 0, 0x21),
                                    arrayOf<Class<*>?>(intType)
                                )
                            }
                            bytes[index] = (byteMethod as Method).invoke(null, value.toInt()) as Byte
                        }
                        transformed = bytes
                    }
                    if (transformed != null) {
                        val tableBytes = byteKey
                        var indexMethod = MethodCache.lookup(1767298343)
                        if (indexMethod == null) {
                            indexMethod = MethodCache.resolve(
                                TextUtils.indexOf("", "", 0) + 2175,
                                floatSign(AudioTrack.getMinVolume()).toChar(),
                                floatSign(AudioTrack.getMinVolume()) + 43,
                                1900087152,
                                false,
                                decodeKeyString(0, 0, 0x20),
                                arrayOf<Class<*>?>(intType, intType)
                            )
                        }
                        val tableIndex = (indexMethod as Method).invoke(null, keyShort, intKey) as Int
                        // The unmasked table byte and the unmasked intKeyAlt are added and
                        // truncated to a byte, so the length lands in -128..127.
                        length = ((tableBytes!![tableIndex].toLong() xor XOR_KEY).toInt().toByte()
                                + (intKeyAlt.toLong() xor XOR_KEY).toInt()).toByte().toInt()
                    } else {
                        // Short-table path. It reads localeKey at keyShort plus the unmasked
                        // intKey and truncates the sum to a short.
                        length = ((localeKey!![keyShort + (intKey.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                            .toInt().toShort() + (intKeyAlt.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                    }
                }
                // length counts output characters. The append helper produces the first one, and
                // the loop adds length - 1 more.
                if (length > 0) {
                    val start = keyShort + length - 2 + (intKey.toLong() xor XOR_KEY).toInt()
                    val shift: Int
                    // Only a length read from the tables can move the start by one, and only when
                    // the counter sum is even.
                    if (fromTable != 0) {
                        val step = mutatorStateAlt + 79
                        mutatorState = step % 128
                        shift = if (step % 2 == 0) 1 else 0
                    } else {
                        shift = 0
                    }
                    state.position = start + shift
                    var appendMethod = MethodCache.lookup(-1949185822)
                    if (appendMethod == null) {
                        appendMethod = MethodCache.resolve(
                            1724 - (ViewConfiguration.getTouchSlop() shr 8),
                            (SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1).toChar(),
                            SystemClock.elapsedRealtime().compareTo(0L) + 41,
                            -1815733579,
                            false,
                            decodeKeyString(0, 0, 0x1f),
                            arrayOf<Class<*>?>(Any::class.java, intType, intType, Any::class.java)
                        )
                    }
                    ((appendMethod as Method).invoke(null, state, intParam, intKey2, decodedChars) as StringBuilder)
                        .append(state.current)
                    // Each new character is the previous one plus a delta, so the result is a
                    // running sum: a wrong first character shifts every later one.
                    state.previous = state.current
                    var transformedKey = byteKey
                    if (transformedKey != null) {
                        mutatorState = (mutatorStateAlt + 23) % 128
                        val size = transformedKey.size
                        val bytes = ByteArray(size)
                        for (index in 0 until size) {
                            mutatorStateAlt = (mutatorState + 105) % 128
                            bytes[index] = (transformedKey[index].toLong() xor XOR_KEY).toInt().toByte()
                        }
                        transformedKey = bytes
                    }
                    // Selects the byte table when byteKey is non-null and the short table
                    // otherwise. The choice is fixed for the whole string.
                    val useBytes = if (transformedKey != null) 1 else 0
                    var next = 1
                    // state.step counts the characters produced so far. For length 4, the body
                    // runs with steps 1, 2 and 3 and stops at 4.
                    while (true) {
                        state.step = next
                        if (state.step >= length) {
                            break
                        }
                        if (useBytes != 0) {
                            // Reads move backward from state.position, one entry per character.
                            // The delta is (entry + intKeyIndex) truncated to the entry's width,
                            // then XORed with decodedIndex.
                            val keyByte = (byteKey!![state.position--].toLong() xor XOR_KEY).toInt().toByte()
                            state.current = (state.previous.code
                                    + ((keyByte + intKeyIndex).toByte().toInt() xor decodedIndex.toInt())).toChar()
                        } else {
                            val keyValue = (localeKey!![state.position--].toLong() xor XOR_KEY).toInt().toShort()
                            state.current = (state.previous.code
                                    + ((keyValue + intKeyIndex).toShort().toInt() xor decodedIndex.toInt())).toChar()
                            mutatorState = (mutatorStateAlt + 45) % 128
                        }
                        decodedChars.append(state.current)
                        state.previous = state.current
                        next = state.step + 1
                    }
                }
                // When length is 0 or negative, nothing is appended, so param[0] receives an empty
                // string.
                param[0] = decodedChars.toString()
            } catch (e: Throwable) {
                throw rethrow(e.cause ?: e)
            }
        }

        /**
         * Decodes an obfuscated character sequence into param[0], using helper methods resolved by reflection.
         */
        @JvmStatic
        private fun decryptChars(
            seedChar: Char,
            length: Int,
            offset: Int,
            param: Array<Any?>
        ) {
            try {
                // cursor.index is set to 0 but neither loop body increments it. Only the final
                // call in each body, which receives cursor, can advance it, so both loops rely on
                // that call to end.
                val cursor = DecodeState()
                val values = LongArray(length)
                cursor.index = 0
                val intType = Int::class.javaPrimitiveType
                while (cursor.index < length) {
                    val position = cursor.index
                    // charKey is read consecutively from offset, so offset + length must not
                    // exceed its size.
                    val keyChar = charKey[offset + position]
                    var charMethod = MethodCache.lookup(-642075941)
                    if (charMethod == null) {
                        charMethod = MethodCache.resolve(
                            android.os.Process.getElapsedCpuTime().compareTo(0L) + 1397,
                            (1 - android.os.Process.getElapsedCpuTime().compareTo(0L)).toChar(),
                            floatSign(TypedValue.complexToFloat(0)) + 76,
                            -1045602164,
                            false,
                            decodeKeyString(0, 0, 1),
                            arrayOf<Class<*>?>(intType)
                        )
                    }
                    // The table character's code is mapped to a long seed by a helper, resolved on
                    // the first miss under id -642075941.
                    val seed = (charMethod as Method).invoke(null, keyChar.code) as Long
                    var mixMethod = MethodCache.lookup(-1880922990)
                    if (mixMethod == null) {
                        val longType = Long::class.javaPrimitiveType
                        mixMethod = MethodCache.resolve(
                            3486 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            ((ViewConfiguration.getLongPressTimeout() shr 16) + 14996).toChar(),
                            50 - TextUtils.indexOf("", "", 0, 0),
                            -1745570107,
                            false,
                            decodeKeyString(0, 0, 0),
                            arrayOf<Class<*>?>(longType, longType, longType, intType)
                        )
                    }
                    // Mixes the seed with the position, longKey and seedChar's code. The full long
                    // is kept until the second loop.
                    values[position] =
                        (mixMethod as Method).invoke(null, seed, position.toLong(), longKey, seedChar.code) as Long
                    var stepMethod = MethodCache.lookup(-425826183)
                    if (stepMethod == null) {
                        stepMethod = MethodCache.resolve(
                            floatSign(ViewConfiguration.getScrollFriction()) + 2673,
                            (ImageFormat.getBitsPerPixel(0) + 45171).toChar(),
                            floatSign(AudioTrack.getMaxVolume()) + 45,
                            -24528338,
                            false,
                            decodeKeyString(0, 0, 2),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (stepMethod as Method).invoke(null, cursor, cursor)
                    mutatorStateAlt = (mutatorState + 33) % 128
                }
                // The second pass keeps only the low 16 bits of each long. For example, 0x10041
                // becomes U+0041.
                val chars = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val position = cursor.index
                    mutatorStateAlt = (mutatorState + 27) % 128
                    chars[position] = values[position].toInt().toChar()
                    var stepMethod = MethodCache.lookup(-425826183)
                    if (stepMethod == null) {
                        stepMethod = MethodCache.resolve(
                            TextUtils.getCapsMode("", 0, 0) + 2674,
                            (SystemClock.uptimeMillis().compareTo(0L) + 45169).toChar(),
                            ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 45,
                            -24528338,
                            false,
                            decodeKeyString(0, 0, 2),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (stepMethod as Method).invoke(null, cursor, cursor)
                }
                param[0] = String(chars)
            } catch (e: Throwable) {
                throw rethrow(e.cause ?: e)
            }
        }

        /**
         * Builds the name of a reflectively resolved helper method from the key bytes.
         */
        @JvmStatic
        private fun decodeKeyString(hashCode: Int, keyByte: Short, intParam: Int): String {
            // resultBytes has keyByte*3 + 1 entries. With keyByte 0, as every call here passes,
            // the loop writes one byte and returns before reading stringKeyBytes.
            var byteIndex = 3 - hashCode * 4
            val intStringCode = keyByte * 3 + 1
            var localIntKey = 99 - intParam
            val localStringKeyBytes = stringKeyBytes
            val resultBytes = ByteArray(intStringCode)
            var written = 0
            // With a null table, the start value becomes byteIndex + length. A name longer than
            // one byte would then throw at the table read.
            if (localStringKeyBytes == null) {
                localIntKey = byteIndex + intStringCode
            }
            while (true) {
                byteIndex++
                val next = written + 1
                resultBytes[written] = localIntKey.toByte()
                if (next == intStringCode) {
                    // Each byte is widened with and 0xff, so byte -1 becomes U+00FF instead of a
                    // negative code.
                    return String(CharArray(intStringCode) { (resultBytes[it].toInt() and 0xff).toChar() })
                }
                // Each later byte is the previous value plus the next table byte, read from 4 -
                // 4*hashCode onward.
                localIntKey = localStringKeyBytes!![byteIndex].toInt() + localIntKey
                written = next
            }
        }
    }

    // Compares all 21 properties with ==, which for lists and maps means element-wise equals.
    // Boxed Float elements compare by bit pattern, so NaN equals NaN while 0.0f and -0.0f differ.
    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        if (obj !is RecordingInfo) {
            return false
        }
        if (analyses != obj.analyses) {
            return false
        }
        if (cameraRunStacktrace != obj.cameraRunStacktrace) {
            return false
        }
        if (cameraId != obj.cameraId) {
            return false
        }
        if (lensFacing != obj.lensFacing) {
            return false
        }
        if (encoders != obj.encoders) {
            return false
        }
        if (mediaResolution != obj.mediaResolution) {
            return false
        }
        if (previewResolution != obj.previewResolution) {
            return false
        }
        if (recordingDuration != obj.recordingDuration) {
            return false
        }
        if (alignmentAttempts != obj.alignmentAttempts) {
            return false
        }
        if (gestureRecordingAttempts != obj.gestureRecordingAttempts) {
            return false
        }
        if (initCameraTime != obj.initCameraTime) {
            return false
        }
        if (firstGestureCaptureTime != obj.firstGestureCaptureTime) {
            return false
        }
        if (yuvScheme != obj.yuvScheme) {
            return false
        }
        if (yuvStorageOrder != obj.yuvStorageOrder) {
            return false
        }
        if (yLengthBytes != obj.yLengthBytes) {
            return false
        }
        if (uLengthBytes != obj.uLengthBytes) {
            return false
        }
        if (vLengthBytes != obj.vLengthBytes) {
            return false
        }
        if (bytesPerRow != obj.bytesPerRow) {
            return false
        }
        if (yHeightBytes != obj.yHeightBytes) {
            return false
        }
        if (gyroscopeValues != obj.gyroscopeValues) {
            return false
        }
        if (accelerometerValues != obj.accelerometerValues) {
            return false
        }
        return true
    }

    // Folds the same 21 properties in declaration order with factor 31, counting null as 0, so
    // objects that are equal under equals always get equal hashes. Example: a result of 5 after
    // analyses and a cameraRunStacktrace hash of 3 give 5*31 + 3 = 158. Int overflow wraps
    // silently.
    override fun hashCode(): Int {
        var result = analyses?.hashCode() ?: 0
        result = result * 31 + (cameraRunStacktrace?.hashCode() ?: 0)
        result = result * 31 + (cameraId?.hashCode() ?: 0)
        result = result * 31 + (lensFacing?.hashCode() ?: 0)
        result = result * 31 + (encoders?.hashCode() ?: 0)
        result = result * 31 + (mediaResolution?.hashCode() ?: 0)
        result = result * 31 + (previewResolution?.hashCode() ?: 0)
        result = result * 31 + (recordingDuration?.hashCode() ?: 0)
        result = result * 31 + (alignmentAttempts?.hashCode() ?: 0)
        result = result * 31 + (gestureRecordingAttempts?.hashCode() ?: 0)
        result = result * 31 + (initCameraTime?.hashCode() ?: 0)
        result = result * 31 + (firstGestureCaptureTime?.hashCode() ?: 0)
        // The two YUV fields are non-null by type, so they are hashed without a null check.
        result = result * 31 + yuvScheme.hashCode()
        result = result * 31 + yuvStorageOrder.hashCode()
        result = result * 31 + (yLengthBytes?.hashCode() ?: 0)
        result = result * 31 + (uLengthBytes?.hashCode() ?: 0)
        result = result * 31 + (vLengthBytes?.hashCode() ?: 0)
        result = result * 31 + (bytesPerRow?.hashCode() ?: 0)
        result = result * 31 + (yHeightBytes?.hashCode() ?: 0)
        result = result * 31 + (gyroscopeValues?.hashCode() ?: 0)
        result = result * 31 + (accelerometerValues?.hashCode() ?: 0)
        return result
    }

    // Writes one decoded label and one value for every property in declaration order, then closes
    // with ')'. Each label is decoded again on every call, so one toString runs 21 decoder calls
    // and the helper lookups behind them.
    override fun toString(): String {
        val parts = arrayOfNulls<Any>(1)
        val builder = StringBuilder()
        decryptString(
            -828135512 - SystemClock.uptimeMillis().compareTo(0L),
            -35 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
            TextUtils.indexOf("", "").toShort(),
            1757407252 + floatSign(ViewConfiguration.getScrollFriction()),
            (52 - floatSign(TypedValue.complexToFraction(0, 0f, 0f))).toByte(),
            parts
        )
        // parts[0] is overwritten by every decode, so each label must be appended before the next
        // decoder call.
        builder.append((parts[0] as String).intern()).append(analyses)
        decryptChars(
            (48 - AndroidCharacter.getMirror('0').code).toChar(),
            19 - Color.blue(0),
            ViewConfiguration.getKeyRepeatTimeout() shr 16,
            parts
        )
        builder.append((parts[0] as String).intern()).append(cameraRunStacktrace)
        decryptString(
            -828135468 - Color.red(0),
            Color.green(0) - 35,
            (AndroidCharacter.getMirror('0').code - 48).toShort(),
            1757407215 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
            ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 113).toByte(),
            parts
        )
        builder.append((parts[0] as String).intern()).append(cameraId)
        decryptString(
            -828135458 - ExpandableListView.getPackedPositionChild(0L),
            floatSign(AudioTrack.getMaxVolume()) - 36,
            TextUtils.indexOf("", "").toShort(),
            1757407216 - floatSign(ViewConfiguration.getScrollFriction()),
            ((android.os.Process.myPid() shr 22) - 122).toByte(),
            parts
        )
        builder.append((parts[0] as String).intern()).append(lensFacing)
        decryptString(
            floatSign(TypedValue.complexToFloat(0)) - 828135444,
            ExpandableListView.getPackedPositionChild(0L) - 34,
            (-1 - TextUtils.indexOf("", '0', 0, 0)).toShort(),
            TextUtils.lastIndexOf("", '0', 0, 0) + 1757407216,
            (-95 - (ViewConfiguration.getPressedStateDuration() shr 16)).toByte(),
            parts
        )
        builder.append((parts[0] as String).intern()).append(encoders)
        decryptString(
            (ViewConfiguration.getMaximumFlingVelocity() shr 16) - 828135433,
            -35 - Color.argb(0, 0, 0, 0),
            KeyEvent.keyCodeFromString("").toShort(),
            ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 1757407214,
            (TextUtils.indexOf("", "", 0) + 108).toByte(),
            parts
        )
        builder.append((parts[0] as String).intern()).append(mediaResolution)
        decryptString(
            (android.os.Process.myTid() shr 22) - 828135415,
            (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 35,
            (-1 - ExpandableListView.getPackedPositionChild(0L)).toShort(),
            1757407215 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
            (KeyEvent.getDeadChar(0, 0) - 51).toByte(),
            parts
        )
        builder.append((parts[0] as String).intern()).append(previewResolution)
        decryptString(
            -828135395 - ExpandableListView.getPackedPositionGroup(0L),
            TextUtils.indexOf("", "", 0, 0) - 35,
            (android.os.Process.getElapsedCpuTime().compareTo(0L) - 1).toShort(),
            Gravity.getAbsoluteGravity(0, 0) + 1757407215,
            (-43 - floatSign(TypedValue.complexToFraction(0, 0f, 0f))).toByte(),
            parts
        )
        builder.append((parts[0] as String).intern()).append(recordingDuration)
        decryptChars(
            ((ViewConfiguration.getFadingEdgeLength() shr 16) + 3744).toChar(),
            ExpandableListView.getPackedPositionGroup(0L) + 20,
            View.MeasureSpec.makeMeasureSpec(0, 0) + 19,
            parts
        )
        builder.append((parts[0] as String).intern()).append(alignmentAttempts)
        decryptString(
            KeyEvent.getModifierMetaStateMask().toByte() - 828135374,
            KeyEvent.getModifierMetaStateMask().toByte() - 34,
            (KeyEvent.getMaxKeyCode() shr 16).toShort(),
            1757407216 - SystemClock.uptimeMillis().compareTo(0L),
            (View.resolveSize(0, 0) + 116).toByte(),
            parts
        )
        builder.append((parts[0] as String).intern()).append(gestureRecordingAttempts)
        decryptChars(
            Color.alpha(0).toChar(),
            16 - ImageFormat.getBitsPerPixel(0),
            39 - (android.os.Process.myPid() shr 22),
            parts
        )
        builder.append((parts[0] as String).intern()).append(initCameraTime)
        decryptChars(
            View.resolveSize(0, 0).toChar(),
            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 17,
            Color.argb(0, 0, 0, 0) + 56,
            parts
        )
        builder.append((parts[0] as String).intern()).append(firstGestureCaptureTime)
        decryptChars(
            (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
            12 - View.MeasureSpec.getSize(0),
            73 - TextUtils.indexOf("", ""),
            parts
        )
        builder.append((parts[0] as String).intern()).append(yuvScheme)
        decryptChars(
            (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
            TextUtils.getOffsetAfter("", 0) + 18,
            85 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
            parts
        )
        builder.append((parts[0] as String).intern()).append(yuvStorageOrder)
        decryptChars(
            TextUtils.indexOf("", "", 0, 0).toChar(),
            15 - (ViewConfiguration.getTouchSlop() shr 8),
            (ViewConfiguration.getEdgeSlop() shr 16) + 103,
            parts
        )
        builder.append((parts[0] as String).intern()).append(yLengthBytes)
        decryptString(
            -828135348 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
            SystemClock.uptimeMillis().compareTo(0L) - 36,
            TextUtils.indexOf("", "", 0).toShort(),
            1757407215 - doubleSign(CdmaCellLocation.convertQuartSecToDecDegrees(0)),
            (floatSign(TypedValue.complexToFraction(0, 0f, 0f)) + 1).toByte(),
            parts
        )
        builder.append((parts[0] as String).intern()).append(uLengthBytes)
        decryptString(
            TextUtils.getOffsetAfter("", 0) - 828135333,
            TextUtils.getOffsetBefore("", 0) - 35,
            View.resolveSizeAndState(0, 0, 0).toShort(),
            1757407215 - TextUtils.indexOf("", "", 0, 0),
            (-115 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)).toByte(),
            parts
        )
        builder.append((parts[0] as String).intern()).append(vLengthBytes)
        decryptChars(
            (8652 - View.combineMeasuredStates(0, 0)).toChar(),
            (ViewConfiguration.getLongPressTimeout() shr 16) + 14,
            118 - View.MeasureSpec.getSize(0),
            parts
        )
        builder.append((parts[0] as String).intern()).append(bytesPerRow)
        decryptChars(
            (SystemClock.currentThreadTimeMillis().compareTo(-1L) - 1).toChar(),
            SystemClock.currentThreadTimeMillis().compareTo(-1L) + 14,
            SystemClock.currentThreadTimeMillis().compareTo(-1L) + 131,
            parts
        )
        builder.append((parts[0] as String).intern()).append(yHeightBytes)
        decryptChars(
            (ViewConfiguration.getTouchSlop() shr 8).toChar(),
            floatSign(AudioTrack.getMaxVolume()) + 17,
            Color.argb(0, 0, 0, 0) + 147,
            parts
        )
        builder.append((parts[0] as String).intern()).append(gyroscopeValues)
        decryptString(
            floatSign(AudioTrack.getMinVolume()) - 828135318,
            KeyEvent.getDeadChar(0, 0) - 35,
            doubleSign(CdmaCellLocation.convertQuartSecToDecDegrees(0)).toShort(),
            1757407215 - Color.green(0),
            (-108 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toByte(),
            parts
        )
        // The last label, its value and the closing ')' are appended in one chain to produce the
        // result.
        return builder.append((parts[0] as String).intern()).append(accelerometerValues).append(')').toString()
    }
}
