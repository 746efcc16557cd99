/*
 * Holds one analysis result as read-only properties that can be sent through Android Parcels and
 * mapped to JSON keys by Gson annotations. writeToParcel and the nested Creator form a matched
 * pair: each nullable field is preceded by an int flag, and both sides must keep the same field
 * order. The companion fills four char keys and a byte array once at class initialization; decrypt
 * and decodeString read those shared fields, and toString builds its labels by calling decrypt
 * with fixed lengths. equals and hashCode are written by hand over the same five fields.
 */
package app.analysis2

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.MethodCache
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/** This class is a representation of an analysis result */
data class AnalysisResult2
    /**
     * Gson reads and writes the SerializedName keys on the backing fields, so the JSON names stay
     * fixed even if the Kotlin property names change.
     */
    constructor(
        @field:SerializedName("resolution")
        val resolution: Resolution?,
        @field:SerializedName("type")
        private val type: AnalysisType,
        @field:SerializedName("is_on_device")
        private val isOnDevice: Boolean,
        @field:SerializedName("source_media")
        val sourceMedia: MediaItem?,
        @field:SerializedName("confidence_score") val confidenceScore: Float?,
    ) : Parcelable {

        // Writes fields in constructor order; for a nullable field an int 1 comes before the value
        // and a lone int 0 stands for null, which is the layout createFromParcel reads back.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Enum-like values go in by name, so Creator restores them with valueOf; a name that
            // no longer matches would make reading throw.
            resolution?.run { dest.writeInt(1); dest.writeString(name) } ?: dest.writeInt(0)
            dest.writeString(type.name)
            dest.writeInt(isOnDevice.let { if (!it) 0 else 1 })
            // Inside run the receiver is the MediaItem, so its own writeToParcel writes its fields
            // inline, and Creator hands that same parcel position to MediaItem.CREATOR.
            sourceMedia?.run { dest.writeInt(1); writeToParcel(dest, flags) } ?: dest.writeInt(0)
            confidenceScore?.run { dest.writeInt(1); dest.writeFloat(this) } ?: dest.writeInt(0)
        }

        // 0 means the flattened data carries no file descriptors.
        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            var keyFirst: Char = '\u0000'

            @JvmField
            var keySecond: Char = '\u0000'

            @JvmField
            var keyThird: Char = '\u0000'

            @JvmField
            var keyFourth: Char = '\u0000'

            @JvmField
            var encodedBytes: ByteArray? = null

            @JvmField
            val initialFlag: Int = 1

            /**
             * Sets the four key chars that decrypt mixes into its rounds; the companion init block
             * calls it once.
             */
            @JvmStatic
            fun initKeys() {
                keyFirst = '\u5fb7'
                keySecond = '\u55f5'
                keyThird = '\ud85c'
                keyFourth = '\u1502'
            }

            @JvmStatic
            fun initEncodedBytes() {
                // decodeString reads this array as its byte source, so after init it is non-null
                // and decodeString takes its non-null branch.
                encodedBytes = byteArrayOf()
            }

            /**
             * Runs the 16-round block cipher over the char pairs of [s] and stores the first
             * [length] resulting chars as a string in result[0].
             */
            @JvmStatic
            fun decrypt(s: String, length: Int, result: Array<Any?>) {
                val input = s.toCharArray()
                val cursor = DecodeState()
                val output = CharArray(input.size)
                // The cursor index is both the read and the write position; it only moves through
                // the reflective call at the end of each pass, so that call is what ends the loop.
                cursor.index = 0
                val charArray = CharArray(2)
                while (cursor.index < input.size) {
                    // initialFlag is 1, so 1 + 125 = 126 is even and the else branch runs, taking
                    // the char at index as the left half and the next char as the right half.
                    if ((initialFlag + 125) % 2 != 0) {
                        charArray[1] = input[cursor.index]
                        charArray[1] = input[cursor.index]
                    } else {
                        charArray[0] = input[cursor.index]
                        charArray[1] = input[cursor.index + 1]
                    }
                    // sum starts at 58224 and drops by 40503 after each of the 16 rounds as plain
                    // Int arithmetic; it feeds both mixes of a round.
                    var sum = 58224
                    for (round in 0 until 16) {
                        val right = charArray[1]
                        val left = charArray[0]
                        // The key char is widened to Long, XORed with a 64-bit constant, then cut
                        // to Int and to Char, so only the low 16 bits are added to left shifted by
                        // 4.
                        val leftMix = (left.code + sum) xor
                            ((left.code shl 4) + (keyThird.code.toLong() xor 0x76b1e987dd1e8951L).toInt().toChar().code)
                        val leftShift = left.code ushr 5
                        // The new right half comes from a static method called by reflection with
                        // the old right half, the two mixes of left and keyFourth; its return is
                        // cast straight to Char.
                        val newRight = try {
                            val args = arrayOf<Any>(right.code, leftMix, leftShift, keyFourth.code)
                            // The Method is first fetched by its integer id; only if that yields
                            // null is it built by resolve. Color.alpha(0) is 0, so the first
                            // argument is 811.
                            var method = MethodCache.lookup(-1476571571)
                            if (method == null) {
                                method = MethodCache.resolve(
                                    811 - Color.alpha(0),
                                    (13865 - Drawable.resolveOpacity(0, 0)).toChar(),
                                    41 - View.combineMeasuredStates(0, 0),
                                    -1075143654,
                                    false,
                                    decodeString(0, 0, 0),
                                    arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java),
                                )
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Reflection wraps the callee's exception, so its cause is rethrown to
                            // surface the real error, and the Throwable itself when there is no
                            // cause.
                            throw e.cause ?: e
                        }
                        charArray[1] = newRight
                        val keptLeft = charArray[0]
                        // Second half-round: the updated right half is mixed with keyFirst and
                        // passed with the kept left half and keySecond to the same method id.
                        val rightMix = (newRight.code + sum) xor
                            ((newRight.code shl 4) + (keyFirst.code.toLong() xor 0x76b1e987dd1e8951L).toInt().toChar().code)
                        val rightShift = newRight.code ushr 5
                        val newLeft = try {
                            val args = arrayOf<Any>(keptLeft.code, rightMix, rightShift, keySecond.code)
                            var method = MethodCache.lookup(-1476571571)
                            if (method == null) {
                                // These arguments equal the first call's: Color.rgb(0, 0, 0) is
                                // -16777216, so -16763351 minus it is 13865, and Color.blue(0) +
                                // 41 is 41.
                                method = MethodCache.resolve(
                                    811 - TextUtils.getOffsetBefore("", 0),
                                    (-16763351 - Color.rgb(0, 0, 0)).toChar(),
                                    Color.blue(0) + 41,
                                    -1075143654,
                                    false,
                                    decodeString(0, 0, 0),
                                    arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java),
                                )
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        charArray[0] = newLeft
                        sum -= 40503
                    }
                    // Both halves land at the index they were read from, so output keeps the
                    // input's length and pair order.
                    val lastData = cursor.index
                    output[lastData] = charArray[0]
                    output[lastData + 1] = charArray[1]
                    // reflective step that advances the cursor to the next pair
                    try {
                        val args = arrayOf<Any>(cursor, cursor)
                        var method = MethodCache.lookup(425828588)
                        if (method == null) {
                            // getMinVolume() returns 0.0f, so the first argument is 3880; myPid()
                            // shr 22 is 0 for any pid below 4194304, giving 42.
                            val minVolume = AudioTrack.getMinVolume()
                            method = MethodCache.resolve(
                                3880 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                TextUtils.getTrimmedLength("").toChar(),
                                (android.os.Process.myPid() shr 22) + 42,
                                24539835,
                                false,
                                decodeString(0, 1, 0),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java),
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // length must be at most the input's char count, or the String constructor throws;
                // any chars past length are dropped.
                result[0] = String(output, 0, length)
            }

            /**
             * This block runs after the property initializers declared above it, so it overwrites
             * their defaults; placed above those declarations, the defaults would win.
             */
            init {
                initEncodedBytes()
                initKeys()
            }

            /** Builds a string from [encodedBytes], one char per byte. */
            @JvmStatic
            fun decodeString(length: Byte, i: Int, shortG: Short): String {
                // With shortG 0 the buffer holds one byte and lastIndex is 0, so the loop stores
                // the first value and returns before reading encodedBytes; both callers pass 0.
                val scaledLength = shortG * 3
                var sourceIndex = length * 4 + 4
                // i moves the starting value by 8 per step; later bytes are running sums of this
                // value and successive source bytes taken from offset length * 4 + 4.
                var value = i * 8 + 108
                val bytes = ByteArray(1 - scaledLength)
                val lastIndex = 0 - scaledLength
                val source = encodedBytes
                var position: Int
                // With no source array, the start value is taken from the offset plus lastIndex
                // instead of from i.
                if (source == null) {
                    val previous = sourceIndex
                    position = 0
                    sourceIndex++
                    value = previous + lastIndex
                } else {
                    position = 0
                }
                while (true) {
                    bytes[position] = value.toByte()
                    if (position == lastIndex) {
                        // each byte becomes one char with a zero high byte
                        return String(bytes, Charsets.ISO_8859_1)
                    }
                    position++
                    val next = source!![sourceIndex]
                    sourceIndex++
                    value += next
                }
            }

            @JvmField
            val CREATOR: Parcelable.Creator<AnalysisResult2> = Creator()
        }

        // resolution and type use reference identity while sourceMedia uses its own equals; the
        // Float check makes NaN equal to NaN and 0.0f unequal to -0.0f.
        override fun equals(other: Any?): Boolean =
            this === other ||
                other is AnalysisResult2 &&
                resolution === other.resolution &&
                type === other.type &&
                isOnDevice == other.isOnDevice &&
                sourceMedia == other.sourceMedia &&
                // compared with equals(), not IEEE 754 float equality
                (confidenceScore as Any?) == other.confidenceScore

        // Combines the same five fields as equals with multiplier 31, nulls counting 0 and
        // isOnDevice as 1 or 0; with all nullables null and isOnDevice true the result is 961 *
        // (31 * type.hashCode() + 1).
        override fun hashCode(): Int {
            var result = resolution?.hashCode() ?: 0
            result = 31 * result + type.hashCode()
            result = 31 * result + (if (isOnDevice) 1 else 0)
            result = 31 * result + (sourceMedia?.hashCode() ?: 0)
            return 31 * result + (confidenceScore?.hashCode() ?: 0)
        }

        // Each label comes from decrypt with a fixed length and is interned; labels alternate with
        // field values in constructor order. getLongPressTimeout() shr 16 is 0 for any timeout
        // under 65536 ms, giving 23.
        override fun toString(): String {
            val prefix = arrayOfNulls<Any>(1)
            decrypt("", 23 - (ViewConfiguration.getLongPressTimeout() shr 16), prefix)
            val prefixText = (prefix[0] as String).intern()
            val resolutionText = resolution.toString()
            val typeLabel = arrayOfNulls<Any>(1)
            decrypt("", 7 - TextUtils.getCapsMode("", 0, 0), typeLabel)
            val typeLabelText = (typeLabel[0] as String).intern()
            val typeText = type.toString()
            val onDeviceLabel = arrayOfNulls<Any>(1)
            decrypt("", 13 - KeyEvent.getDeadChar(0, 0), onDeviceLabel)
            val onDeviceLabelText = (onDeviceLabel[0] as String).intern()
            val onDevice = isOnDevice
            val sourceMediaLabel = arrayOfNulls<Any>(1)
            decrypt("", Color.red(0) + 14, sourceMediaLabel)
            val sourceMediaLabelText = (sourceMediaLabel[0] as String).intern()
            val sourceMediaText = sourceMedia.toString()
            // complexToFloat(0) is 0.0f, so the label length below is 18.
            val complexToFloat = TypedValue.complexToFloat(0)
            val scoreLabel = arrayOfNulls<Any>(1)
            decrypt(
                "",
                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 18,
                scoreLabel,
            )
            // Null fields are appended as the text null by string concatenation.
            return prefixText + resolutionText + typeLabelText + typeText + onDeviceLabelText + onDevice +
                sourceMediaLabelText + sourceMediaText + (scoreLabel[0] as String).intern() + confidenceScore + ""
        }

        /** Creates [AnalysisResult2] instances from a [Parcel]. */
        class Creator : Parcelable.Creator<AnalysisResult2> {
            /**
             * Reads in the exact order writeToParcel wrote; a 0 flag yields null without consuming
             * a value, and readString()!! throws if a name is absent.
             */
            override fun createFromParcel(source: Parcel): AnalysisResult2 =
                AnalysisResult2(
                    if (source.readInt() == 0) null else Resolution.valueOf(source.readString()!!),
                    AnalysisType.valueOf(source.readString()!!),
                    source.readInt() != 0,
                    if (source.readInt() == 0) null else MediaItem.CREATOR.createFromParcel(source),
                    if (source.readInt() != 0) source.readFloat() else null,
                )

            /**
             * Slots start null for the framework to fill.
             */
            override fun newArray(size: Int): Array<AnalysisResult2?> = arrayOfNulls(size)
        }
    }
