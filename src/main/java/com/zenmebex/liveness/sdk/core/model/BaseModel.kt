/*
 * Base of the SDK's parcelable media types. It gives each property a default, mostly null or
 * empty, derives path lazily from an IdGenerator over the model itself, and derives file from the
 * ids of the three known subclasses. Most getters also move the companion's counters, which are
 * process-wide, so they change on every access from any instance. The companion fills its key
 * tables while the class loads and offers two routines: decodeString builds names from keyTable,
 * and decryptToArray maps keyChars through reflectively resolved helpers and writes its string
 * into the caller's array.
 */
package com.zenmebex.liveness.sdk.core.model

import android.graphics.PointF
import android.os.Parcelable
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration

import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.ModelConfig

import java.io.File
import java.lang.reflect.Method

// A media of the SDK. Kotlin, as its subclasses override its properties.
abstract class BaseModel : Parcelable {
    /**
     * Kept out of Java serialization. config returns this per-instance value unless a subclass
     * overrides config.
     */
    @Transient
    private val defaultConfig: ModelConfig = ModelConfig()
    /**
     * Computed once, on the first read of path, by IdGenerator given this model. Kotlin's default
     * lazy mode synchronises that first computation.
     */
    @JvmField
    val lazyName: Lazy<String> = lazy(IdGenerator(this))
    @JvmField
    @Transient
    var cachedFloat: Float? = null

    /**
     * The base has no media kind and returns null.
     */
    open val result: ActionType?
        get() {
            val next = internalCounter + 41
            var value = next % 128
            internalIndex = value
            if (next % 2 == 0) {
                val unused = 21 / 0
            }
            value += 31
            internalCounter = value % 128
            return null
        }

    open val timestamp: Long?
        get() {
            internalCounter = (internalIndex + 33) % 128
            return null
        }

    /**
     * Not open, so every subclass derives its path the same way, through lazyName.
     */
    val path: String
        get() {
            internalCounter = (internalIndex + 61) % 128
            val str = lazyName.value
            val next = internalCounter + 41
            internalIndex = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return str
        }

    /**
     * Picks the directory name by run-time type. AnalysisRequest uses its uploadId, or its
     * sessionId when uploadId is null; SessionConfig and LivenessSession use their sessionId. Any
     * other subclass gets NoWhenBranchMatchedException.
     */
    val file: File
        get() {
            if (this is AnalysisRequest) {
                val uploadId = this.uploadId
                return File(if (uploadId == null) this.sessionId else uploadId)
            }
            if (this is SessionConfig) {
                return File(this.sessionId)
            }
            if (this !is LivenessSession) {
                throw NoWhenBranchMatchedException()
            }
            return File(this.sessionId)
        }

    /**
     * Returns the instance's own default ModelConfig unless a subclass overrides the property.
     */
    open val config: ModelConfig
        get() {
            val next = internalCounter + 41
            internalIndex = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return this.defaultConfig
        }

    /**
     * The backing field holds an empty map, and an override replaces both the field and the
     * getter.
     */
    open val attributes: Map<String, String> = emptyMap()
        get() {
            val next = internalIndex + 23
            internalCounter = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return field
        }

    open val tag: String?
        get() {
            val next = internalIndex + 103
            internalCounter = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return null
        }

    /**
     * Empty by default, and an override replaces it.
     */
    open val items: List<String> = emptyList()
        get() {
            val next = internalCounter + 113
            internalIndex = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return field
        }

    open val label: String?
        get() {
            val next = internalCounter + 7
            var value = next % 128
            internalIndex = value
            if (next % 2 == 0) {
                val unused = 34 / 0
            }
            value += 55
            internalCounter = value % 128
            return null
        }

    open val description: String?
        get() {
            internalCounter = (internalIndex + 37) % 128
            return null
        }

    open val subtitle: String?
        get() {
            internalIndex = (internalCounter + 43) % 128
            return null
        }

    open val url: String?
        get() {
            internalIndex = (internalCounter + 45) % 128
            return null
        }

    open val token: String?
        get() {
            val next = internalCounter + 123
            internalIndex = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return null
        }

    // The hash and checksum of the media's file where the media carries them; the upload computes them otherwise.
    open val hash: String?
        get() = null

    open val checksum: String?
        get() = null

    open val hint: String?
        get() {
            internalIndex = (internalCounter + 37) % 128
            return null
        }

    companion object {
        @JvmField
        var debugFlag: Boolean = false
        @JvmField
        var decodeEnabled: Boolean = false
        /**
         * Assigned 1 in the companion's init block. decryptToArray reads it on entry.
         */
        @JvmField
        val BASE_FLAG: Int
        // Opaque counters updated by the accessors.
        @JvmField
        var internalIndex: Int = 0
        @JvmField
        var internalCounter: Int = 0
        /**
         * The character table that decryptToArray maps through its char helper and then indexes.
         */
        @JvmField
        var keyChars: CharArray? = null
        /**
         * Passed to a second helper, whose int result decryptToArray subtracts from every output
         * character.
         */
        @JvmField
        var keyInt: Int = 0
        /**
         * The differences that decodeString subtracts in turn after the first byte.
         */
        @JvmField
        var keyTable: ByteArray? = null
        // Counters that only steer the analysis pipeline's parity checks.
        @JvmField
        var predicateCounter: Int = 0
        @JvmField
        var predicateSeed: Int = 0
        @JvmField
        var flowSeed: Int = 0
        @JvmField
        var flowIndex: Int = 0

        /**
         * Runs once, when the class loads. keyTable is filled before the counters are set, and
         * initKeys then sets the char table and the two flags that decryptToArray tests.
         */
        init {
            initByteKeys()
            BASE_FLAG = 1
            internalCounter = 0
            internalIndex = 1
            initKeys()
        }

        // Builds a string from a running difference over the key table.
        @JvmStatic
        fun decodeString(valueSeed: Byte, indexSeed: Short, lengthSeed: Short): String {
            // Produces lengthSeed * 2 + 1 bytes. The first byte is 119 - valueSeed * 2, and each
            // later byte subtracts the next keyTable entry from indexSeed * 3 + 4 on. For example,
            // lengthSeed 2 yields 5 bytes and reads 4 table entries.
            val limit = lengthSeed * 2
            var carry = 119 - valueSeed * 2
            var index = indexSeed * 3 + 4
            val buffer = ByteArray(limit + 1)
            val table = keyTable
            var offset = -1
            if (table == null) {
                carry += -index
                index++
            }
            while (true) {
                offset++
                buffer[offset] = carry.toByte()
                if (offset == limit) {
                    // Each byte is masked with 0xff, so the characters fall in 0..255, as in
                    // ISO-8859-1.
                    return String(CharArray(buffer.size) { (buffer[it].toInt() and 0xff).toChar() })
                }
                carry += -table!![index]
                index++
            }
        }

        /**
         * Returns nothing and writes its decoded string into result[0].
         */
        @JvmStatic
        fun decryptToArray(shift: Int, result: Array<Any?>) {
            if ((BASE_FLAG + 51) % 2 != 0) {
                throw NullPointerException()
            }
            val bytes = "".toByteArray(Charsets.ISO_8859_1)
            val cursor = DecodeState()
            var chars = keyChars
            try {
                // Maps each keyChars entry through the helper cached under -846999388 into a local
                // copy, leaving the companion field as it was.
                if (chars != null) {
                    val length = chars.size
                    val decoded = CharArray(length)
                    for (position in 0 until length) {
                        val c = chars[position]
                        val charArgs = arrayOf<Any?>(c.code)
                        var charMethod = MethodCache.lookup(-846999388)
                        if (charMethod == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            charMethod = MethodCache.resolve(2771 - View.MeasureSpec.makeMeasureSpec(0, 0), ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 3611).toChar(), (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 58, -711720205, false, decodeString(0, 0, 0), arrayOf<Class<*>>(Integer.TYPE))
                        }
                        decoded[position] = (charMethod as Method).invoke(null, *charArgs) as Char
                    }
                    chars = decoded
                }
                val keyArgs = arrayOf<Any?>(keyInt)
                var keyMethod = MethodCache.lookup(-27569825)
                if (keyMethod == null) {
                    val uptimeMillis = SystemClock.uptimeMillis()
                    keyMethod = MethodCache.resolve((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 3580, ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 35167).toChar(), TextUtils.indexOf("", "") + 36, -431193336, false, decodeString(1, 0, 0), arrayOf<Class<*>>(Integer.TYPE))
                }
                // The int that every output character is lowered by.
                val intValue = (keyMethod as Method).invoke(null, *keyArgs) as Int
                if (decodeEnabled) {
                    cursor.length = bytes.size
                    val output = CharArray(cursor.length)
                    cursor.position = 0
                    while (true) {
                        val position = cursor.position
                        var last = cursor.length
                        if (position >= last) {
                            result[0] = String(output)
                            return
                        }
                        // Each output character is keyChars[bytes[length - 1 - position] + shift]
                        // minus intValue, so the byte array is read from its end backward.
                        last--
                        output[position] = (chars!![bytes[last - position] + shift].code - intValue).toChar()
                        // The loop's own code never changes cursor.position. Only this helper,
                        // which is given the cursor, can move it toward cursor.length.
                        val stepArgs = arrayOf<Any?>(cursor, cursor)
                        var stepMethod = MethodCache.lookup(-679834271)
                        if (stepMethod == null) {
                            stepMethod = MethodCache.resolve(2383 - View.MeasureSpec.makeMeasureSpec(0, 0), (TextUtils.lastIndexOf("", '0', 0, 0) + 49446).toChar(), TextUtils.indexOf("", "", 0, 0) + 41, -814915786, false, decodeString(27, 0, 0), arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (stepMethod as Method).invoke(null, *stepArgs)
                    }
                }
                if (debugFlag) {
                    throw NullPointerException()
                }
                throw NullPointerException()
            } catch (throwable: Throwable) {
                // Unwraps InvocationTargetException from the reflective calls, so callers see the
                // helper's own exception.
                throw throwable.cause ?: throwable
            }
        }

        @JvmStatic
        fun initByteKeys() {
            // Called first in the companion's init block.
            keyTable = byteArrayOf()
        }

        @JvmStatic
        fun initKeys() {
            keyChars = charArrayOf()
            // Setting decodeEnabled to true sends decryptToArray into its decoding loop.
            keyInt = 1512724338
            debugFlag = true
            decodeEnabled = true
        }
    }
}
