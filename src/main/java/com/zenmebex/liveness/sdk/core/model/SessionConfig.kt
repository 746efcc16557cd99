/*
 * Holds one liveness session's settings and writes them to a Parcel. The settings are an optional
 * action type, a session id, a list of items, a string map and six optional strings. toString
 * builds one line from the field values, placing a label before each one. Each label is produced
 * at call time by companion helpers (decodeChars or decodeString). Those helpers read the shared
 * companion fields charBuffer, byteTable, seedValue and saltValue, and fetch methods through
 * MethodCache to invoke reflectively. SessionConfigCreator, exposed as CREATOR, has to read the
 * parcel back in the exact order writeToParcel writes it.
 */
package com.zenmebex.liveness.sdk.core.model

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Parcel
import android.os.Parcelable
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.CharDecodeState
import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.DecodeState
import java.lang.reflect.Method

/**
 * The internal primary constructor is the only way to set hint, label, description and tag.
 * Because this is a data class, equals, hashCode and copy cover all ten properties.
 */
data class SessionConfig internal constructor(
    val type: ActionType?,
    val sessionId: String,
    override val items: List<String>,
    override val attributes: Map<String, String>,
    override val url: String?,
    override val subtitle: String?,
    override val hint: String?,
    override val label: String?,
    override val description: String?,
    override val tag: String?,
) : BaseModel() {

    // The base model reads the type as its result.
    override val result: ActionType?
        get() = type

    /**
     * Public constructor for the common case: items default to an empty list, attributes to an
     * empty map, url and subtitle to null. hint, label, description and tag are always null here.
     */
    constructor(
        type: ActionType?,
        sessionId: String,
        items: List<String> = emptyList(),
        attributes: Map<String, String> = emptyMap(),
        url: String? = null,
        subtitle: String? = null,
    ) : this(type, sessionId, items, attributes, url, subtitle, null, null, null, null)

    /**
     * The field order here is the wire format, so any change must be mirrored in the creator's
     * reading order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A 0 or 1 presence flag comes first so the reader knows whether a type name string
        // follows; a null type writes only the 0.
        dest.writeInt(if (type == null) 0 else 1)
        type?.apply { dest.writeString(name) }
        dest.writeString(sessionId)
        // writeStringList writes the element count and then each string, so an empty list costs
        // only the count.
        dest.writeStringList(items)
        // The map is written as its size followed by key and value pairs, in the map's iteration
        // order; an empty map writes just 0.
        dest.writeInt(attributes.size)
        for (entry in attributes) {
            dest.writeString(entry.key)
            dest.writeString(entry.value)
        }
        // The six optional strings go out one after another; Parcel.writeString accepts null, and
        // the reader gets null back in that slot.
        dest.writeString(url)
        dest.writeString(subtitle)
        dest.writeString(hint)
        dest.writeString(label)
        dest.writeString(description)
        dest.writeString(tag)
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    // The field labels are stored encoded and decoded on every call.
    override fun toString(): String {
        // Each label uses the same pattern: a one-element array is filled by a helper, then cast
        // to String and interned. The key, length and offset arguments are computed from platform
        // calls combined with constants, so changing any part of an expression changes which chars
        // are read.
        val typePrefixOut = arrayOfNulls<Any>(1)
        decodeChars(
            (49789 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
            KeyEvent.getDeadChar(0, 0) + 20,
            TextUtils.indexOf("", ""),
            typePrefixOut,
        )
        // The cast only succeeds because both helpers end by storing a String into out[0].
        val typePrefix = (typePrefixOut[0] as String).intern()
        // Kotlin's toString on a nullable receiver yields the text null when type is null, so no
        // null check is needed.
        val typeText = type.toString()

        // The sign of this value is folded into -1, 0 or 1 and added to the offset passed below.
        val quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val sessionIdPrefixOut = arrayOfNulls<Any>(1)
        decodeChars(
            (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
            12 - View.MeasureSpec.makeMeasureSpec(0, 0),
            (if (quartSecDegrees > 0.0) 1 else if (quartSecDegrees == 0.0) 0 else -1) + 20,
            sessionIdPrefixOut,
        )
        val sessionIdPrefix = (sessionIdPrefixOut[0] as String).intern()

        val itemsPrefixOut = arrayOfNulls<Any>(1)
        // decodeString takes the source, a rotation shift, the result length, a reverse flag and a
        // base value added to each source char.
        decodeString(
            "",
            6 - TextUtils.getOffsetAfter("", 0),
            Drawable.resolveOpacity(0, 0) + 17,
            true,
            94 - View.resolveSize(0, 0),
            itemsPrefixOut,
        )
        val itemsPrefix = (itemsPrefixOut[0] as String).intern()

        val attributesPrefixOut = arrayOfNulls<Any>(1)
        decodeChars(
            TextUtils.getTrimmedLength("").toChar(),
            11 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 32,
            attributesPrefixOut,
        )
        val attributesPrefix = (attributesPrefixOut[0] as String).intern()

        val urlPrefixOut = arrayOfNulls<Any>(1)
        decodeChars(
            (ImageFormat.getBitsPerPixel(0) + 27122).toChar(),
            10 - Color.argb(0, 0, 0, 0),
            View.getDefaultSize(0, 0) + 43,
            urlPrefixOut,
        )
        val urlPrefix = (urlPrefixOut[0] as String).intern()

        val subtitlePrefixOut = arrayOfNulls<Any>(1)
        decodeChars(
            (KeyEvent.normalizeMetaState(0) + 54817).toChar(),
            KeyEvent.normalizeMetaState(0) + 13,
            (ViewConfiguration.getLongPressTimeout() shr 16) + 53,
            subtitlePrefixOut,
        )
        val subtitlePrefix = (subtitlePrefixOut[0] as String).intern()

        // Only the sign of the maximum volume matters: it becomes -1, 0 or 1 in the length
        // argument.
        val maxVolume = AudioTrack.getMaxVolume()
        val hintPrefixOut = arrayOfNulls<Any>(1)
        decodeString(
            "",
            ExpandableListView.getPackedPositionChild(0L) + 18,
            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 18,
            false,
            TextUtils.lastIndexOf("", '0', 0) + 89,
            hintPrefixOut,
        )
        val hintPrefix = (hintPrefixOut[0] as String).intern()

        // Both values are reduced to their sign, which shifts the length and offset arguments by
        // at most one.
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val labelPrefixOut = arrayOfNulls<Any>(1)
        decodeString(
            "",
            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 16,
            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 21,
            true,
            84 - Gravity.getAbsoluteGravity(0, 0),
            labelPrefixOut,
        )
        val labelPrefix = (labelPrefixOut[0] as String).intern()

        val descriptionPrefixOut = arrayOfNulls<Any>(1)
        decodeChars(
            Drawable.resolveOpacity(0, 0).toChar(),
            24 - View.MeasureSpec.getMode(0),
            (ViewConfiguration.getWindowTouchSlop() shr 8) + 66,
            descriptionPrefixOut,
        )
        val descriptionPrefix = (descriptionPrefixOut[0] as String).intern()

        val tagPrefixOut = arrayOfNulls<Any>(1)
        decodeChars(
            TextUtils.indexOf("", "", 0, 0).toChar(),
            27 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
            View.MeasureSpec.getSize(0) + 90,
            tagPrefixOut,
        )
        val tagPrefix = (tagPrefixOut[0] as String).intern()

        // Null properties print as null; items and attributes use the standard List and Map string
        // forms.
        return typePrefix + typeText + sessionIdPrefix + sessionId + itemsPrefix + items +
            attributesPrefix + attributes + urlPrefix + url + subtitlePrefix + subtitle +
            hintPrefix + hint + labelPrefix + label + descriptionPrefix + description +
            tagPrefix + tag + ""
    }

    companion object {
        /**
         * Read by decodeBytes as a table of signed steps added to a running value. It may be null,
         * and decodeBytes adjusts its start when it is.
         */
        @JvmField
        val byteTable: ByteArray? = byteArrayOf()

        /**
         * decodeChars reads charBuffer[offset + index], so the buffer must hold at least offset +
         * length chars for every label toString requests.
         */
        @JvmField
        var charBuffer: CharArray = charArrayOf()

        /**
         * Mutable and shared by all calls; it is passed into the second reflective call of
         * decodeChars, so changing it changes every decoded label.
         */
        @JvmField
        var seedValue: Long = -8718281258991190468L

        /**
         * Passed with each shifted char to the reflective call in decodeString; like seedValue, it
         * is shared by all instances.
         */
        @JvmField
        var saltValue: Int = 1345649862

        @JvmField
        val CREATOR: Parcelable.Creator<SessionConfig> = SessionConfigCreator()

        // Builds a string from a start value and the running sum of byteTable steps.
        @JvmStatic
        fun decodeBytes(length: Int, offset: Byte, base: Int): String {
            // With length 0, count is 0, the byte array has one slot and last is 0. The first pass
            // therefore stores value at position 0 and returns before reading the table, so the
            // result is a single char derived from base.
            var index = 4 - offset * 2
            val count = length * 4
            var value = base + 97
            val bytes = ByteArray(1 - count)
            val last = 0 - count
            val table = byteTable
            var position = -1
            // When the table is null, value and index are each adjusted once before the loop
            // begins.
            if (table == null) {
                value += index
                index++
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                if (position == last) {
                    // The two-argument java.lang.String constructor uses the second argument as
                    // the high byte of each char, so with 0 each byte becomes one char from 0 to
                    // 255.
                    return java.lang.String(bytes, 0).toString()
                }
                val step = table!![index]
                index++
                value += step
            }
        }

        // Decodes length chars of charBuffer starting at offset through runtime-resolved methods.
        @JvmStatic
        fun decodeChars(key: Char, length: Int, offset: Int, out: Array<Any?>) {
            // Only the third reflective call changes state.index; nothing else in this loop moves
            // it forward.
            val state = CharDecodeState()
            // A first pass fills values and a second pass turns them into chars, so every
            // reflective call finishes before the string is built.
            val values = LongArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                val source = charBuffer[offset + index]
                val mixed = try {
                    // Each reflective step first asks MethodCache.lookup with a fixed id and calls
                    // resolve only when that returns null; when lookup succeeds, the resolve
                    // arguments are never evaluated.
                    var method = MethodCache.lookup(-642075941)
                    if (method == null) {
                        method = MethodCache.resolve(
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1398,
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                            (ViewConfiguration.getScrollBarSize() shr 8) + 76,
                            -1045602164,
                            false,
                            decodeBytes(0, 0, 1),
                            arrayOf<Class<*>>(Int::class.java),
                        )
                    }
                    (method as Method).invoke(null, source.code) as Long
                } catch (e: Throwable) {
                    // Exceptions raised inside an invoked method arrive wrapped, so rethrowing the
                    // cause surfaces the original exception; a throwable without a cause is
                    // rethrown unchanged.
                    throw e.cause ?: e
                }
                val encoded = try {
                    var method = MethodCache.lookup(-1880922990)
                    if (method == null) {
                        method = MethodCache.resolve(
                            3486 - ExpandableListView.getPackedPositionGroup(0L),
                            (14995 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            50 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            -1745570107,
                            false,
                            decodeBytes(0, 0, 2),
                            arrayOf<Class<*>>(Long::class.java, Long::class.java, Long::class.java, Int::class.java),
                        )
                    }
                    (method as Method).invoke(null, mixed, index.toLong(), seedValue, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = encoded
                // Advances state.index.
                try {
                    var method = MethodCache.lookup(-425826183)
                    if (method == null) {
                        val complexValue = TypedValue.complexToFloat(0)
                        method = MethodCache.resolve(
                            2673 - TextUtils.indexOf("", '0'),
                            (45170 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1)).toChar(),
                            Color.argb(0, 0, 0, 0) + 46,
                            -24528338,
                            false,
                            decodeBytes(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val chars = CharArray(length)
            // The index is reset because the first loop leaves it at length.
            state.index = 0
            while (state.index < length) {
                val index = state.index
                // toInt then toChar keeps only the low 16 bits of each computed long.
                chars[index] = values[index].toInt().toChar()
                // Advances state.index.
                try {
                    var method = MethodCache.lookup(-425826183)
                    if (method == null) {
                        val cpuTime = android.os.Process.getElapsedCpuTime()
                        // This resolve call uses the same id as the one in the first loop, but
                        // with differently computed arguments; it runs only if lookup still
                        // returns null at this point.
                        method = MethodCache.resolve(
                            TextUtils.indexOf("", "", 0, 0) + 2674,
                            (45171 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar(),
                            45 - ImageFormat.getBitsPerPixel(0),
                            -24528338,
                            false,
                            decodeBytes(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result is handed back through out[0] because the method returns nothing.
            out[0] = String(chars)
        }

        // Decodes source char by char, then optionally rotates by shift and reverses the result.
        @JvmStatic
        fun decodeString(source: String, shift: Int, length: Int, reverse: Boolean, base: Int, out: Array<Any?>) {
            // sourceChars is indexed from 0 to length - 1, so source must be at least length chars
            // long.
            val sourceChars = source.toCharArray()
            val state = DecodeState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                state.current = sourceChars[index]
                // base is added to the char code and the sum is truncated to 16 bits when
                // converted to a char.
                val shifted = (base + state.current.code).toChar()
                result[index] = shifted
                result[index] = try {
                    var method = MethodCache.lookup(-601151407)
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        method = MethodCache.resolve(
                            1947 - Color.blue(0),
                            Color.red(0).toChar(),
                            51 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                            -1002636794,
                            false,
                            decodeBytes(0, 0, 25),
                            arrayOf<Class<*>>(Int::class.java, Int::class.java),
                        )
                    }
                    (method as Method).invoke(null, shifted.code, saltValue) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Advances state.index.
                try {
                    var method = MethodCache.lookup(-1579004574)
                    if (method == null) {
                        method = MethodCache.resolve(
                            6845 - TextUtils.getTrimmedLength(""),
                            (28121 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar(),
                            82 - Drawable.resolveOpacity(0, 0),
                            -1175085259,
                            false,
                            "",
                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The rotation moves chars left by shift. For example, with length 5 and shift 2,
            // abcde becomes cdeab: copy[0..1] lands at result[3..4] and copy[2..4] at
            // result[0..2]. A shift of 0 or less leaves the array untouched.
            if (shift > 0) {
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                // Both copies read from the snapshot, not from result, because result is
                // overwritten in place.
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            // Reversal runs after the rotation, so in the example above cdeab becomes baedc.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    reversed[index] = result[length - index - 1]
                    // Advances state.index.
                    try {
                        var method = MethodCache.lookup(-1579004574)
                        if (method == null) {
                            method = MethodCache.resolve(
                                6845 - ExpandableListView.getPackedPositionType(0L),
                                (28120 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                                TextUtils.getOffsetBefore("", 0) + 82,
                                -1175085259,
                                false,
                                "",
                                arrayOf<Class<*>>(Any::class.java, Any::class.java),
                            )
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // result now points at the reversed array, which is what gets turned into the
                // returned string.
                result = reversed
            }
            // As in decodeChars, the string comes back through out[0].
            out[0] = String(result)
        }
    }
}
