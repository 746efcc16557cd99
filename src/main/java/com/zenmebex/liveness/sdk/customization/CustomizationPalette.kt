/*
 * Holds eighteen color settings for the liveness screen customization, each defaulting to a
 * ResourceRef built from a raw resource and, for text, primary and accent, also a DefaultColors
 * value. equals compares the fields in declaration order and returns at the first mismatch, and
 * hashCode folds all eighteen into one Int; both also step the shared companion counters
 * flowCounter and flowCounterNext. toString builds each field's label at run time by passing an
 * encoded string to decodeWithTable or decodeShifted. Those decoders read the companion's tables
 * and keys and call methods that MethodCache returns, invoked by reflection. The companion's init
 * block sets byteTable when the class loads, before any decoder can run.
 */
package com.zenmebex.liveness.sdk.customization

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.DecodeState
import java.lang.reflect.Method
import com.zenmebex.internal.R

/**
 * Container of possible palette colors.
 */
data class CustomizationPalette(
    val background: SettingsHolder = ResourceRef(R.raw.palette_background),
    val text: SettingsHolder = ResourceRef(R.raw.palette_text, DefaultColors.LEFT),
    val primary: SettingsHolder = ResourceRef(R.raw.palette_primary, DefaultColors.RIGHT),
    val accent: SettingsHolder = ResourceRef(R.raw.palette_accent, DefaultColors.BOTTOM),
    val error: SettingsHolder = ResourceRef(R.raw.palette_error),
    val success: SettingsHolder = ResourceRef(R.raw.palette_success),
    val warning: SettingsHolder = ResourceRef(R.raw.palette_warning),
    val hint: SettingsHolder = ResourceRef(R.raw.palette_hint),
    val overlay: SettingsHolder = ResourceRef(R.raw.palette_overlay),
    val button: SettingsHolder = ResourceRef(R.raw.palette_button),
    val buttonText: SettingsHolder = ResourceRef(R.raw.palette_button_text),
    val progress: SettingsHolder = ResourceRef(R.raw.palette_progress),
    val icon: SettingsHolder = ResourceRef(R.raw.palette_icon),
    val iconTint: SettingsHolder = ResourceRef(R.raw.palette_icon_tint),
    val divider: SettingsHolder = ResourceRef(R.raw.palette_divider),
    val shadow: SettingsHolder = ResourceRef(R.raw.palette_shadow),
    val highlight: SettingsHolder = ResourceRef(R.raw.palette_highlight),
    val footer: SettingsHolder = ResourceRef(R.raw.palette_footer),
) {

    /**
     * Compares two palettes field by field in declaration order and stops at the first unequal
     * field, so a mismatch in background never evaluates the later fields; some exits also advance
     * the shared counters.
     */
    override fun equals(other: Any?): Boolean {
        // Identity shortcut: the same instance is equal without comparing any field, and the
        // counters are left untouched.
        if (this === other) {
            return true
        }
        // Any non-palette, including null, is unequal; the counter update keeps the value in
        // 0..127 through % 128, e.g. flowCounter 40 gives (40 + 105) % 128 = 17.
        if (other !is CustomizationPalette) {
            flowCounterNext = (flowCounter + 105) % 128
            return false
        }
        if (background != other.background) {
            return false
        }
        if (text != other.text) {
            return false
        }
        if (primary != other.primary) {
            // Two chained updates: flowCounterNext is derived from flowCounter, then flowCounter
            // from the new flowCounterNext, so this branch writes both counters.
            flowCounterNext = (flowCounter + 45) % 128
            flowCounter = (flowCounterNext + 107) % 128
            return false
        }
        if (accent != other.accent) {
            val step = flowCounterNext + 53
            flowCounter = step % 128
            return step % 2 != 0
        }
        if (error != other.error) {
            return false
        }
        if (success != other.success) {
            return false
        }
        if (warning != other.warning) {
            return false
        }
        if (hint != other.hint) {
            return false
        }
        if (overlay != other.overlay) {
            return false
        }
        if (button != other.button) {
            return false
        }
        if (buttonText != other.buttonText) {
            return false
        }
        if (progress != other.progress) {
            // Counter updates on these mismatch exits only touch flowCounter, and the returned
            // value is still false regardless of the counter.
            flowCounter = (flowCounterNext + 23) % 128
            return false
        }
        if (icon != other.icon) {
            return false
        }
        if (iconTint != other.iconTint) {
            flowCounter = (flowCounterNext + 111) % 128
            return false
        }
        if (divider != other.divider) {
            flowCounter = (flowCounterNext + 47) % 128
            return false
        }
        if (shadow != other.shadow) {
            return false
        }
        if (highlight != other.highlight) {
            return false
        }
        if (footer != other.footer) {
            return false
        }
        // Reached only when all eighteen fields are equal; flowCounter is refreshed before
        // reporting equality.
        flowCounter = (flowCounterNext + 47) % 128
        return true
    }

    /**
     * Combines the eighteen field hashes with the usual multiply-by-31 scheme in declaration
     * order, so swapping two field values normally changes the result; Int arithmetic wraps on
     * overflow instead of failing.
     */
    override fun hashCode(): Int {
        // Counter update before hashing, e.g. flowCounterNext 1 gives flowCounter (1 + 71) % 128 =
        // 72.
        flowCounter = (flowCounterNext + 71) % 128
        var result = background.hashCode()
        result = result * 31 + text.hashCode()
        result = result * 31 + primary.hashCode()
        result = result * 31 + accent.hashCode()
        result = result * 31 + error.hashCode()
        result = result * 31 + success.hashCode()
        result = result * 31 + warning.hashCode()
        result = result * 31 + hint.hashCode()
        result = result * 31 + overlay.hashCode()
        result = result * 31 + button.hashCode()
        result = result * 31 + buttonText.hashCode()
        result = result * 31 + progress.hashCode()
        result = result * 31 + icon.hashCode()
        result = result * 31 + iconTint.hashCode()
        result = result * 31 + divider.hashCode()
        result = result * 31 + shadow.hashCode()
        result = result * 31 + highlight.hashCode()
        result = result * 31 + footer.hashCode()
        val step = flowCounterNext + 61
        flowCounter = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * Builds the text as label, value, label, value for every field in declaration order, where
     * each label comes from a decoder call and each value from that field's own toString.
     */
    override fun toString(): String {
        val backgroundParts = arrayOfNulls<Any>(1)
        // The offset argument is computed from library calls on constant inputs; Color.rgb(0, 0,
        // 0) is opaque black, -16777216, so -16777089 minus it gives 127.
        decodeWithTable("", -16777089 - Color.rgb(0, 0, 0), backgroundParts)
        // The decoder writes its result into slot 0 of the one-element array; the cast needs a
        // non-null String there, and intern returns the canonical instance of that text.
        val backgroundLabel = (backgroundParts[0] as String).intern()
        val backgroundValue = background.toString()

        val textParts = arrayOfNulls<Any>(1)
        // View.MeasureSpec.getMode(0) and makeMeasureSpec(0, 0) on the next pair both yield 0 for
        // a zero spec, so these offsets also come to 127.
        decodeWithTable("", View.MeasureSpec.getMode(0) + 127, textParts)
        val textLabel = (textParts[0] as String).intern()
        val textValue = text.toString()

        val primaryParts = arrayOfNulls<Any>(1)
        decodeWithTable("", View.MeasureSpec.makeMeasureSpec(0, 0) + 127, primaryParts)
        val primaryLabel = (primaryParts[0] as String).intern()
        val primaryValue = primary.toString()

        // The sign of complexToFloat(0) is turned into -1, 0 or 1 and added to 13 to form the
        // length passed to decodeShifted, so the decoded label length follows that sign.
        val complexToFloat = TypedValue.complexToFloat(0)
        val accentParts = arrayOfNulls<Any>(1)
        // decodeShifted takes a rotation amount, an output length, a reverse flag and a per-char
        // delta; the encoded source must hold at least as many chars as the length or the read
        // loop fails.
        decodeShifted(
            "",
            4 - Drawable.resolveOpacity(0, 0),
            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 13,
            true,
            196 - Color.alpha(0),
            accentParts
        )
        val accentLabel = (accentParts[0] as String).intern()
        val accentValue = accent.toString()

        val errorParts = arrayOfNulls<Any>(1)
        // Color.red(0) extracts the red byte of 0, which is 0, so the offset is 127.
        decodeWithTable("", 127 - Color.red(0), errorParts)
        val errorLabel = (errorParts[0] as String).intern()
        val errorValue = error.toString()

        val successParts = arrayOfNulls<Any>(1)
        decodeWithTable("", TextUtils.getCapsMode("", 0, 0) + 127, successParts)
        val successLabel = (successParts[0] as String).intern()
        val successValue = success.toString()

        val warningParts = arrayOfNulls<Any>(1)
        decodeWithTable("", 126 - TextUtils.lastIndexOf("", '0', 0), warningParts)
        val warningLabel = (warningParts[0] as String).intern()
        val warningValue = warning.toString()

        val hintParts = arrayOfNulls<Any>(1)
        // Offsets built with shr on device values such as touch slop only stay at 127 while the
        // shifted-out bits are zero.
        decodeWithTable("", (ViewConfiguration.getTouchSlop() shr 8) + 127, hintParts)
        val hintLabel = (hintParts[0] as String).intern()
        val hintValue = hint.toString()

        val overlayParts = arrayOfNulls<Any>(1)
        decodeWithTable("", (KeyEvent.getMaxKeyCode() shr 16) + 127, overlayParts)
        val overlayLabel = (overlayParts[0] as String).intern()
        val overlayValue = overlay.toString()

        val buttonParts = arrayOfNulls<Any>(1)
        // TextUtils.indexOf on two empty strings is 0, so the rotation amount passed is 4.
        decodeShifted(
            "",
            4 - TextUtils.indexOf("", "", 0),
            (KeyEvent.getMaxKeyCode() shr 16) + 9,
            true,
            (ViewConfiguration.getWindowTouchSlop() shr 8) + 185,
            buttonParts
        )
        val buttonLabel = (buttonParts[0] as String).intern()
        val buttonValue = button.toString()

        val buttonTextParts = arrayOfNulls<Any>(1)
        decodeShifted(
            "",
            5 - TextUtils.lastIndexOf("", '0'),
            12 - TextUtils.getCapsMode("", 0, 0),
            false,
            193 - (ViewConfiguration.getEdgeSlop() shr 16),
            buttonTextParts
        )
        val buttonTextLabel = (buttonTextParts[0] as String).intern()
        val buttonTextValue = buttonText.toString()

        // AudioTrack.getMaxVolume is turned into its sign and subtracted from 7, so the rotation
        // argument depends on that value.
        val maxVolume = AudioTrack.getMaxVolume()
        val progressParts = arrayOfNulls<Any>(1)
        decodeShifted(
            "",
            7 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
            Color.blue(0) + 11,
            true,
            Drawable.resolveOpacity(0, 0) + 190,
            progressParts
        )
        val progressLabel = (progressParts[0] as String).intern()
        val progressValue = progress.toString()

        // getPackedPositionForGroup(0) gives a packed long whose sign is folded into the delta for
        // the icon label, ranging from 189 to 191.
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val iconParts = arrayOfNulls<Any>(1)
        decodeShifted(
            "",
            6 - (ViewConfiguration.getTouchSlop() shr 8),
            ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 10,
            true,
            (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 190,
            iconParts
        )
        val iconLabel = (iconParts[0] as String).intern()
        val iconValue = icon.toString()

        val iconTintParts = arrayOfNulls<Any>(1)
        // Edge slop shifted right by 16 is subtracted from 127 for the icon tint offset.
        decodeWithTable("", 127 - (ViewConfiguration.getEdgeSlop() shr 16), iconTintParts)
        val iconTintLabel = (iconTintParts[0] as String).intern()
        val iconTintValue = iconTint.toString()

        // elapsedRealtime is reduced to its sign, so on a running device, where it is positive,
        // the offset is 128 - 1 = 127.
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val dividerParts = arrayOfNulls<Any>(1)
        decodeWithTable(
            "",
            128 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
            dividerParts
        )
        val dividerLabel = (dividerParts[0] as String).intern()
        val dividerValue = divider.toString()

        val shadowParts = arrayOfNulls<Any>(1)
        // Drawable.resolveOpacity(0, 0) returns 0, giving a rotation of 6;
        // ExpandableListView.getPackedPositionChild(0L) feeds the delta.
        decodeShifted(
            "",
            Drawable.resolveOpacity(0, 0) + 6,
            9 - TextUtils.indexOf("", '0'),
            true,
            190 - ExpandableListView.getPackedPositionChild(0L),
            shadowParts
        )
        val shadowLabel = (shadowParts[0] as String).intern()
        val shadowValue = shadow.toString()

        val highlightParts = arrayOfNulls<Any>(1)
        // AndroidCharacter.getMirror returns the mirrored form of a char or the char itself; its
        // code plus 79 is the offset for the highlight label.
        decodeWithTable("", AndroidCharacter.getMirror('0').code + 79, highlightParts)
        val highlightLabel = (highlightParts[0] as String).intern()
        val highlightValue = highlight.toString()

        val footerParts = arrayOfNulls<Any>(1)
        decodeWithTable("", (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 127, footerParts)
        // The labels and values are joined in declaration order; footer is converted through its
        // own toString by the string concatenation, and the trailing empty literal adds nothing.
        val result = backgroundLabel + backgroundValue + textLabel + textValue + primaryLabel + primaryValue +
            accentLabel + accentValue + errorLabel + errorValue + successLabel + successValue +
            warningLabel + warningValue + hintLabel + hintValue + overlayLabel + overlayValue +
            buttonLabel + buttonValue + buttonTextLabel + buttonTextValue + progressLabel + progressValue +
            iconLabel + iconValue + iconTintLabel + iconTintValue + dividerLabel + dividerValue +
            shadowLabel + shadowValue + highlightLabel + highlightValue +
            (footerParts[0] as String).intern() + footer + ""
        // flowCounter is refreshed after the text is built, so a failing decoder call earlier
        // leaves the counter unchanged.
        flowCounter = (flowCounterNext + 19) % 128
        return result
    }

    /**
     * Static state shared by every palette instance and by the decoders; the counters here are
     * plain mutable fields with no synchronization.
     */
    companion object {
        /**
         * Read by decodeBytes when it builds strings longer than one byte; initByteTable sets it
         * from the init block below.
         */
        @JvmField
        var byteTable: ByteArray? = null

        // Step counters that drive the branch selection in the string decoders.
        @JvmField
        var decodeCounter: Int = 0

        /**
         * Companion partner of decodeCounter; each update derives one counter from the other
         * modulo 128.
         */
        @JvmField
        var decodeCounterNext: Int = 1

        // Step counters that drive the branch selection in equals, hashCode and toString.
        @JvmField
        var flowCounter: Int = 0

        /**
         * Starts at 1, so the first equals or hashCode call derives flowCounter from 1.
         */
        @JvmField
        var flowCounterNext: Int = 1

        /**
         * When non-null, decodeWithTable maps every char of this table through a reflected method
         * before using the result as its lookup table.
         */
        @JvmField
        val charTable: CharArray? = CharArray(0)

        /**
         * Passed to a reflected method in decodeWithTable; the Int that comes back is subtracted
         * from every looked-up char.
         */
        @JvmField
        val charOffsetKey: Int = 1512724179

        /**
         * Checked only after decodeWithTable finds decoding disabled; both of its branches then
         * throw NullPointerException.
         */
        @JvmField
        val failHard: Boolean = true

        /**
         * Gates the decode loop in decodeWithTable; when false, nothing is written to out and the
         * call ends with an exception.
         */
        @JvmField
        val decodeEnabled: Boolean = true

        /**
         * Passed as the second argument, next to each shifted char, to the reflected method in
         * decodeShifted.
         */
        @JvmField
        val charMaskKey: Int = 1345649839

        /**
         * Runs once when the companion is initialized, so byteTable is assigned before any decoder
         * call can reach decodeBytes.
         */
        init {
            initByteTable()
        }

        /**
         * Builds a short string from [byteTable], starting at the given value and walking the table backwards.
         */
        @JvmStatic
        fun decodeBytes(value: Int, offset: Short, count: Byte): String {
            // count must be zero or negative, because a positive count makes the length negative
            // and ByteArray then throws NegativeArraySizeException; all callers here pass 0,
            // giving a length of 1.
            val length = 1 - count * 3
            // index is advanced once per byte but only read for bytes after the first, so a length
            // of 1 returns before the table is ever read.
            var index = 3 - offset * 3
            var current = 122 - value
            val result = ByteArray(length)
            val table = byteTable
            var position = 0
            // When byteTable is null, the start value is reduced by the length before the first
            // byte is written.
            if (table == null) {
                current += -length
            }
            while (true) {
                // Each byte keeps only the low 8 bits of current, so values outside -128..127 wrap
                // when converted with toByte.
                result[position] = current.toByte()
                position++
                index++
                if (position == length) {
                    // Each byte becomes one char with a zero high byte.
                    return String(CharArray(length) { (result[it].toInt() and 0xff).toChar() })
                }
                // Every later byte subtracts the next table entry from the running value; this
                // needs byteTable to be non-null and long enough for index.
                current += -table!![index]
            }
        }

        /**
         * Decodes [encoded] through the reflected char table and stores the result in `out[0]`.
         */
        @JvmStatic
        fun decodeWithTable(encoded: String, offset: Int, out: Array<Any?>) {
            val bytes = encoded.toByteArray(charset(""))
            // Holds the loop position and limit; nothing in this method moves state.position
            // except possibly the reflected call at the bottom of the loop, so that call is what
            // lets the loop end.
            val state = DecodeState()
            var table = charTable
            // With a non-null table, a remapped copy is built char by char and then replaces the
            // table for the lookups below.
            if (table != null) {
                val length = table.size
                val decoded = CharArray(length)
                for (index in 0 until length) {
                    val ch = table[index]
                    decoded[index] = try {
                        // MethodCache.lookup is tried first; only when it returns null are resolve
                        // and decodeBytes called to obtain the Method.
                        var method = MethodCache.lookup(-846999388)
                        if (method == null) {
                            val base: Byte = 3
                            val zero = (base - 3).toByte()
                            method = MethodCache.resolve(
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2771,
                                (3611 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                                58 - KeyEvent.getDeadChar(0, 0),
                                -711720205,
                                false,
                                decodeBytes(base.toInt(), zero.toShort(), zero),
                                arrayOf<Class<*>>(Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, ch.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps failures in InvocationTargetException, so the cause
                        // is rethrown when present, otherwise the caught throwable itself.
                        throw e.cause ?: e
                    }
                }
                table = decoded
            }
            // The mask is computed once per call and applied to every output char.
            val mask = try {
                var method = MethodCache.lookup(-27569825)
                if (method == null) {
                    val base: Byte = 5
                    val zero = (base - 5).toByte()
                    method = MethodCache.resolve(
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 3581,
                        (35167 - View.MeasureSpec.getSize(0)).toChar(),
                        TextUtils.lastIndexOf("", '0') + 37,
                        -431193336,
                        false,
                        decodeBytes(base.toInt(), zero.toShort(), zero),
                        arrayOf<Class<*>>(Int::class.java)
                    )
                }
                (method as Method).invoke(null, charOffsetKey) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (decodeEnabled) {
                // Counter step, e.g. decodeCounter 20 gives decodeCounterNext (20 + 113) % 128 =
                // 5.
                decodeCounterNext = (decodeCounter + 113) % 128
                // The output has one char per encoded byte, so its length equals the byte count,
                // not the char count of encoded.
                state.limit = bytes.size
                val chars = CharArray(state.limit)
                state.position = 0
                while (true) {
                    val position = state.position
                    var limit = state.limit
                    // The loop ends when position reaches the limit; with no bytes, it stores an
                    // empty char array as the string at once.
                    if (position >= limit) {
                        out[0] = String(chars)
                        return
                    }
                    // Reads bytes from the end, so output is reversed: with 3 bytes, position 0
                    // reads bytes[2] and position 2 reads bytes[0]; the signed byte plus offset
                    // indexes the table, and the mask is subtracted.
                    limit--
                    chars[position] = (table!![bytes[limit - position] + offset].code - mask).toChar()
                    try {
                        // The reflected call receives state twice and is expected to move
                        // state.position forward for the next pass.
                        var method = MethodCache.lookup(-679834271)
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val zero: Byte = 0
                            method = MethodCache.resolve(
                                ExpandableListView.getPackedPositionGroup(0L) + 2383,
                                ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 49444).toChar(),
                                TextUtils.indexOf("", "") + 41,
                                -814915786,
                                false,
                                decodeBytes(57, zero.toShort(), zero),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            if (failHard) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }

        /**
         * Decodes [encoded] by shifting, masking, rotating and optionally reversing its chars;
         * the result goes to `out[0]`.
         */
        @JvmStatic
        fun decodeShifted(
            encoded: String,
            shift: Int,
            length: Int,
            reverse: Boolean,
            delta: Int,
            out: Array<Any?>
        ) {
            // source must hold at least length chars, since the loop reads source[position] for
            // every position below length.
            val source = encoded.toCharArray()
            val state = DecodeState()
            var chars = CharArray(length)
            state.position = 0
            while (state.position < length) {
                val position = state.position
                state.current = source[position]
                // Adds delta to the char code before masking, e.g. delta 190 and a source char
                // with code 10 give code 200.
                val shiftedChar = (delta + state.current.code).toChar()
                chars[position] = shiftedChar
                // The shifted char is replaced by the Char that the reflected method returns for
                // it and charMaskKey.
                chars[position] = try {
                    var method = MethodCache.lookup(-601151407)
                    if (method == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val zero: Byte = 0
                        method = MethodCache.resolve(
                            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 1947,
                            (-1 - android.os.Process.getGidForName("")).toChar(),
                            51 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            -1002636794,
                            false,
                            decodeBytes(zero.toInt(), zero.toShort(), zero),
                            arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, shiftedChar.code, charMaskKey) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Same lookup key as the call in the reverse loop; it receives state twice and
                // must advance state.position or this loop repeats the same index.
                try {
                    var method = MethodCache.lookup(-1579004574)
                    if (method == null) {
                        method = MethodCache.resolve(
                            6844 - MotionEvent.axisFromString(""),
                            (28121 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                            View.MeasureSpec.getMode(0) + 82,
                            -1175085259,
                            false,
                            "",
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by shift using a snapshot so the two copies never read overwritten
            // data; for length 5 and shift 2, abcde becomes cdeab, and shift must not exceed
            // length.
            if (shift > 0) {
                decodeCounter = (decodeCounterNext + 3) % 128
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                System.arraycopy(copy, 0, chars, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, chars, 0, length - state.shift)
            }
            // Reverses the rotated chars into a new array, so for length 4 the output at position
            // 0 is the input at position 3.
            if (reverse) {
                val step = decodeCounterNext + 107
                decodeCounter = step % 128
                val reversed = CharArray(length)
                state.position = if (step % 2 != 0) 1 else 0
                while (state.position < length) {
                    val position = state.position
                    // Counter step inside the loop, e.g. decodeCounter 70 gives decodeCounterNext
                    // (70 + 67) % 128 = 9.
                    decodeCounterNext = (decodeCounter + 67) % 128
                    reversed[position] = chars[length - position - 1]
                    try {
                        var method = MethodCache.lookup(-1579004574)
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            method = MethodCache.resolve(
                                (ViewConfiguration.getScrollBarSize() shr 8) + 6845,
                                (28121 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)).toChar(),
                                82 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                -1175085259,
                                false,
                                "",
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The reversed array replaces chars so the single store below serves both the
                // reversed and unreversed paths.
                chars = reversed
            }
            // The result is always written to slot 0 of out, which callers read straight after the
            // call.
            out[0] = String(chars)
        }

        /**
         * Assigns a new array to byteTable on every call; the companion's init block calls it once
         * when the class loads.
         */
        @JvmStatic
        fun initByteTable() {
            byteTable = byteArrayOf()
        }
    }
}
