/*
 * Evaluates a threshold rule against a map of named metric values and resolves the feedback
 * message and palette entry tied to the rule. The fields are filled from JSON by Gson through
 * their annotations. failing() reads the output values, folds them through the transformations,
 * compares the result with the threshold using the operator, and then descends into the sub-rules.
 * message() turns the message key into a string resource id and pairs it with a settings value
 * that dispatch picks from the SDK palette by animation key. Every key is matched first by hash
 * and then by equality with a string built by decodeRotated or decodeXor, whose per-char steps run
 * through methods fetched from MethodCache. Almost every member also updates counters held in the
 * companion, so all instances and threads share that state.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.customization.CustomizationPalette
import com.zenmebex.liveness.sdk.customization.SettingsHolder
import java.lang.reflect.Method

internal class Rule private constructor(
    @field:SerializedName("output") private val output: List<String>,
    @field:JsonAdapter(TransformationListAdapter::class) @field:SerializedName("transformation") private val transformations: List<Transformation>,
    @field:JsonAdapter(OperatorAdapter::class) @field:SerializedName("operator") private val operatorValue: Operator?,
    @field:SerializedName("threshold") private val threshold: Float,
    @field:SerializedName("message_key") private val messageKey: String,
    @field:SerializedName("animation_key") private val animationKey: String?,
    @field:SerializedName("sub_rules") private val subRules: List<Rule>?
) {
    /**
     * Everything here is static and shared by every Rule instance. The vars are read and written
     * without synchronization, so concurrent calls interleave their counter updates.
     */
    companion object {
        /**
         * Read only by nameOf and assigned by initNameTable. While it is null, nameOf takes a
         * different first step.
         */
        private var decodeTable: ByteArray? = null
        /**
         * Assigned in initNameTable. No shown method reads it.
         */
        private var decodeOffset = 0

        /**
         * Runs when the companion is first initialized, so decodeTable is assigned before any
         * decoder or dispatch call can reach nameOf.
         */
        init {
            initNameTable()
        }

        // Counters that drive the scattered parity checks.
        private var cursorA = 0
        /**
         * cursorA and cursorB are advanced by the two decoders. Each update is reduced modulo 128,
         * so after the first update both stay in 0..127.
         */
        private var cursorB = 1
        /**
         * table0 and opState are updated by nearly every accessor, as well as by equals, hashCode,
         * copy and toString. Each write is taken modulo 128, so a call's path can depend on calls
         * made earlier by any instance.
         */
        private var table0 = 0
        private var opState = 1
        /**
         * Passed unchanged as the key argument to the per-char method inside decodeRotated.
         */
        private var rotateKey = 1345649774
        /**
         * Passed to the per-char method inside decodeXor. A masked copy of it also seeds
         * DecodeState.prepare.
         */
        private var xorIv = 1785331561833524648L

        /**
         * Reached from dispatch when the key arguments select the operator branch. args[0] must be
         * a Rule, or the cast throws ClassCastException. It returns the deserialized
         * operatorValue, which may be null, and advances opState and table0 modulo 128 on the way.
         */
        private fun operatorOf(args: Array<Any?>): Any? {
            val rule = args[0] as Rule
            opState = (table0 + 5) % 128
            val state = opState
            val operator = rule.operatorValue
            val step = state + 83
            table0 = step % 128
            if (step % 2 != 0) {
                val trap = 82 / 0
            }
            return operator
        }

        // Decodes a string by shifting each char, rotating the result and optionally reversing it.
        private fun decodeRotated(source: String?, offset: Int, length: Int, reverse: Boolean, shift: Int, out: Array<Any?>) {
            // Each char of source is shifted by offset, passed together with rotateKey through a
            // reflectively resolved (Int, Int) method, and stored. Then the result is optionally
            // rotated left by shift and optionally reversed. source must hold at least length
            // chars. A null source, or a shorter one, makes the loop throw on its first missing
            // char. A length of 0 gives an empty string.
            cursorA = (cursorB + 109) % 128
            val chars: CharArray?
            if (source != null) {
                chars = source.toCharArray()
                cursorA = (cursorB + 61) % 128
            } else {
                chars = null
            }
            // A fresh DecodeState holds the loop index and the current char. Nothing in this
            // method increments state.index directly; the loop ends only because the method
            // invoked with (state, state) at the end of each pass moves the index forward.
            val state = DecodeState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                // Throws NullPointerException when source was null, because chars is then null.
                // Throws ArrayIndexOutOfBoundsException once index passes the end of source.
                state.current = chars!![index]
                // The addition is done on Int and then truncated to a 16-bit Char. For example,
                // offset 278 and a char code of 10 give 288, and any sum above 65535 wraps around.
                val shifted = (offset + state.current.code).toChar()
                result[index] = shifted
                val key = rotateKey
                val decoded = try {
                    // When lookup yields nothing for this id, the method is resolved right below.
                    // The id, tag and size given to resolve come from framework getters evaluated
                    // at that moment, and they are passed with a fixed key, a one-char name from
                    // nameOf and the parameter types (Int, Int).
                    var rotate = MethodCache.lookup(-601151407)
                    if (rotate == null) {
                        val id = 1947 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        val tag = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                        val size = java.lang.Long.signum(SystemClock.elapsedRealtimeNanos()) + 50
                        val zero: Byte = 0
                        val same: Byte = zero
                        // zero, same and same give nameOf start 0, base 0 and half 0. As nameOf
                        // shows, that produces a single byte of value 122 without reading
                        // decodeTable.
                        val name = nameOf(zero.toInt(), same.toInt(), same)
                        rotate = MethodCache.resolve(id, tag, size, -1002636794, false, name,
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!))
                    }
                    (rotate as Method).invoke(null, shifted.code, key) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps anything the target throws in InvocationTargetException.
                    // Rethrowing the cause hands callers the original exception, and anything
                    // without a cause is rethrown as it came.
                    throw e.cause ?: e
                }
                // This overwrites the shifted char written two steps earlier, so only the value
                // returned by the (Int, Int) method stays in result.
                result[index] = decoded
                try {
                    // This cached method takes two Object arguments. It is called as (state,
                    // state) and is the only step in the loop that can advance state.index.
                    var advance = MethodCache.lookup(-1579004574)
                    if (advance == null) {
                        val id = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 6845
                        val tag = (28121 - Drawable.resolveOpacity(0, 0)).toChar()
                        val minVolume = AudioTrack.getMinVolume()
                        // The size argument is 82 plus the sign (-1, 0 or 1) of the minimum
                        // AudioTrack volume.
                        advance = MethodCache.resolve(id, tag,
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 82,
                            -1175085259, false, "", arrayOf<Class<*>>(Any::class.java, Any::class.java))
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // This is a left rotation by shift. For example, length 5, shift 2 and "abcde" give
            // "cdeab". shift must not exceed length, or the arraycopy calls throw
            // IndexOutOfBoundsException. A shift of 0 or less skips the rotation.
            if (shift > 0) {
                cursorB = (cursorA + 13) % 128
                state.shift = shift
                // The rotation needs a snapshot, because both arraycopy calls write into result
                // while reading the chars that were there before.
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                val firstShift = state.shift
                // The first shift chars of the snapshot move to the last shift slots of result.
                // With length 5 and shift 2, copy[0..2) lands in result[3..5).
                System.arraycopy(copy, 0, result, length - firstShift, firstShift)
                val secondShift = state.shift
                // The remaining length - shift chars move to the front. With the same numbers,
                // copy[2..5) lands in result[0..3).
                System.arraycopy(copy, secondShift, result, 0, length - secondShift)
            }
            // Reversal fills a new array, so reading from result is never disturbed by the writes.
            // The branch taken for each index is chosen by the parity of cursorA + 27, which
            // cursorB then stores modulo 128.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    val step = cursorA + 27
                    cursorB = step % 128
                    if (step % 2 == 0) {
                        reversed[index] = result[length / index % 1]
                        try {
                            // As in the main loop, the same two-Object method advances state.index
                            // here. This branch resolves it with id and tag values taken from
                            // other framework getters.
                            var advance = MethodCache.lookup(-1579004574)
                            if (advance == null) {
                                val id = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 6845
                                val tag = (28121 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar()
                                val minVolume = AudioTrack.getMinVolume()
                                advance = MethodCache.resolve(id, tag,
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 82,
                                    -1175085259, false, "", arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            }
                            (advance as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        // This mirrors the index, so slot i takes char length - i - 1. For length
                        // 4, slots 0..3 read 3, 2, 1, 0.
                        reversed[index] = result[length - index - 1]
                        try {
                            var advance = MethodCache.lookup(-1579004574)
                            if (advance == null) {
                                // The packed position of group 0 only contributes its sign to the
                                // id.
                                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                                advance = MethodCache.resolve(java.lang.Long.signum(packedPositionForGroup) + 6845,
                                    (KeyEvent.normalizeMetaState(0) + 28121).toChar(),
                                    82 - View.resolveSize(0, 0), -1175085259, false, "",
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            }
                            (advance as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // result now refers to the reversed array, and the rotated array is dropped.
                result = reversed
            }
            // The string is returned through out[0], not as a return value. Callers pass a
            // one-element array and cast out[0] to String.
            out[0] = String(result)
        }

        // Decodes a string by xor-ing its expanded chars against a running key.
        private fun decodeXor(source: String?, seed: Int, out: Array<Any?>) {
            // The source chars and the seed go to DecodeState.prepare, which returns the working
            // char array. Its first four chars act as a key block, and the decoded text is every
            // char after them. This method needs prepare to return at least four chars; with
            // fewer, the final String constructor gets a negative count and throws.
            val step = cursorA + 15
            var state = step % 128
            cursorB = state
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            val chars: CharArray?
            if (source != null) {
                state += 15
                cursorA = state % 128
                chars = source.toCharArray()
            } else {
                chars = null
            }
            val cursor = DecodeState()
            // prepare receives xorIv combined with a fixed 64-bit mask, while the per-char method
            // below receives xorIv itself.
            val decoded = DecodeState.prepare(xorIv xor 0x6fea9bdc00b8c71fL, chars, seed)
            // Decoding starts at position 4 because positions 0..3 hold the key block that
            // position % 4 indexes into.
            cursor.position = 4
            while (true) {
                val position = cursor.position
                // The loop stops when the position reaches the array size. Nothing here increments
                // cursor.position; the two-Object method invoked at the end of each pass is the
                // only step that moves it.
                if (position >= decoded.size) {
                    break
                }
                cursorB = (cursorA + 45) % 128
                // offset is the output index, which runs four behind the array position. For
                // example, position 4 is output index 0.
                cursor.offset = position - 4
                val offset = cursor.offset
                // Each char is xored with the key-block char at position % 4. For example,
                // position 5 is combined with position 1, and position 8 with position 0.
                val value = (decoded[position].code xor decoded[position % 4].code).toLong()
                val index = offset.toLong()
                val key = xorIv
                // The (Long, Long, Long) method receives the xored value, the output index and
                // xorIv, and returns the final char for this position.
                val decodedChar = try {
                    var xorMethod = MethodCache.lookup(14162608)
                    if (xorMethod == null) {
                        val id = 2829 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        val tag = (KeyEvent.keyCodeFromString("") + 1746).toChar()
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val size = 43 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)
                        val zero: Byte = 0
                        // The name here comes from nameOf with base 10 and half 0, which gives a
                        // single byte of value 112.
                        val name = nameOf(zero.toInt(), (zero.toInt() or 0xa).toByte().toInt(), zero)
                        val longType = Long::class.javaPrimitiveType!!
                        xorMethod = MethodCache.resolve(id, tag, size, 416270567, false, name,
                            arrayOf<Class<*>>(longType, longType, longType))
                    }
                    (xorMethod as Method).invoke(null, value, index, key) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The decoded char is written back in place. Later positions only read slots 0..3
                // through position % 4, so overwriting this slot does not affect them.
                decoded[position] = decodedChar
                try {
                    // The advance method here has a different cache id from the one in
                    // decodeRotated. It is invoked with (cursor, cursor).
                    var advance = MethodCache.lookup(-1271129833)
                    if (advance == null) {
                        val id = TextUtils.getTrimmedLength("") + 2323
                        val tag = View.combineMeasuredStates(0, 0).toChar()
                        val size = 60 - (ViewConfiguration.getScrollBarSize() shr 8)
                        val zero: Byte = 0
                        val one = (zero + 1).toByte()
                        advance = MethodCache.resolve(id, tag, size, -1406416064, false,
                            nameOf(zero.toInt(), one.toInt(), (one - 1).toByte()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java))
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The four key-block chars are left out of the result.
            out[0] = String(decoded, 4, decoded.size - 4)
        }

        // Resolves either the rule's operator or the customization entry for its animation key,
        // depending on the key arguments.
        @JvmStatic
        fun dispatch(time: Int, key: Int, memory: Int, token: Int, inverseKey: Int, owner: Int, args: Array<Any?>): Any? {
            // The branch test is an integer expression over all six arguments. Int arithmetic
            // wraps on overflow, so every product and sum is exact modulo 2^32. The expression
            // also uses the and/or/not masks built from key, token and inverseKey. When the test
            // is not 1, the palette branch runs; when it is 1, operatorOf returns the rule's
            // operator. In this file, settings and operator each pass their own fixed key pair and
            // cast the result to SettingsHolder? or Operator? respectively.
            val notKey = key.inv()
            val notToken = token.inv()
            val both = (notKey or notToken).inv()
            val neither = (inverseKey or token).inv()
            val maskA = both or neither
            val notInverse = inverseKey.inv()
            val maskB = both or (notInverse or key).inv() or neither
            val maskC = (inverseKey or key or token).inv() or (notKey or notInverse or notToken).inv()
            // base is squared on the next line, and then mixed is squared inside the test, so the
            // test combines quadratic terms in these inputs.
            val base = 440487356 * time + (1322235619 * memory + (inverseKey + key + owner))
            val square = base * base
            val mixed = square * -899022848 + (-1869533796 * time + (-982187909 * memory + (157035401 * owner
                + (maskC * 984 + (maskB * 984 + (maskA * -1968 + (key * 157036385 + (inverseKey * 157034417 + 1376579869))))))))
            if (mixed * mixed * -511311872 + (1251606528 * square + (-1410334720 * time + (-942931968 * memory + (-691798016 * owner
                    + (410367768 * maskC
                    + (maskB * 410367768 + (-820735536 * maskA + (-281430247 * key + (-1102165783 * inverseKey - 2100690944))))))))) != 1) {
                // In the palette branch, args[0] must also be a Rule.
                val rule = args[0] as Rule
                opState = (table0 + 83) % 128
                // The palette is read from the SDK configuration on every call, so a change to the
                // settings shows up the next time the rule resolves its message.
                val palette = LivenessSdk.configuration.getSettings().palette
                val animationKey = rule.animationKey
                // A rule without an animation key resolves to null and touches no palette
                // counters.
                if (animationKey != null) {
                    val step: Int
                    // The hash only narrows the choice. Each branch rebuilds a key string and
                    // compares it with equals, so a key that merely collides on its hash still
                    // returns null. Any hash not listed returns null straight away.
                    when (animationKey.hashCode()) {
                        -1447336563 -> {
                            val seed = java.lang.Long.signum(ViewConfiguration.getZoomControlsTimeout())
                            val out = arrayOfNulls<Any>(1)
                            decodeXor("", seed, out)
                            // Kotlin != is structural equality, so interning the decoded string
                            // does not change the result of this check.
                            if (animationKey != (out[0] as String).intern()) {
                                return null
                            }
                            // These branches advance the shared CustomizationPalette counters
                            // modulo 128 before returning the palette field, so resolving a rule
                            // changes state that other code using those counters also sees.
                            var counter = CustomizationPalette.flowCounterNext
                            val first = counter + 77
                            CustomizationPalette.flowCounter = first % 128
                            if (first % 2 != 0) {
                                val trap = 81 / 0
                            }
                            counter += 87
                            CustomizationPalette.flowCounter = counter % 128
                            if (counter % 2 != 0) {
                                throw NullPointerException()
                            }
                            return palette.background
                        }
                        -1314403491 -> {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val offset = 278 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                            val length = TextUtils.indexOf("", '0') + 8
                            val shift = 55 - AndroidCharacter.getMirror('0').code
                            val out = arrayOfNulls<Any>(1)
                            // The offset, length and shift passed in come from framework calls
                            // whose results the argument computations fold into small adjustments
                            // around fixed bases. Each rebuilt key is decoded with its own
                            // combination.
                            decodeRotated("", offset, length, true, shift, out)
                            if (animationKey != (out[0] as String).intern()) {
                                return null
                            }
                            CustomizationPalette.flowCounter = (CustomizationPalette.flowCounterNext + 115) % 128
                            CustomizationPalette.flowCounterNext = (CustomizationPalette.flowCounter + 119) % 128
                            return palette.text
                        }
                        -525361288 -> {
                            val offset = TextUtils.indexOf("", '0', 0) + 278
                            val length = 8 - View.combineMeasuredStates(0, 0)
                            val shift = Color.green(0) + 8
                            val out = arrayOfNulls<Any>(1)
                            decodeRotated("", offset, length, true, shift, out)
                            if (animationKey != (out[0] as String).intern()) {
                                return null
                            }
                            val first = CustomizationPalette.flowCounterNext + 71
                            var counter = first % 128
                            CustomizationPalette.flowCounter = counter
                            if (first % 2 != 0) {
                                val trap = 17 / 0
                            }
                            counter += 33
                            CustomizationPalette.flowCounterNext = counter % 128
                            return palette.primary
                        }
                        -421873436 -> {
                            val offset = 277 - ((Process.getThreadPriority(0) + 20) shr 6)
                            val length = 8 - TextUtils.indexOf("", '0', 0)
                            val shift = KeyEvent.getModifierMetaStateMask().toByte() + 8
                            val out = arrayOfNulls<Any>(1)
                            decodeRotated("", offset, length, true, shift, out)
                            if (animationKey != (out[0] as String).intern()) {
                                return null
                            }
                            CustomizationPalette.flowCounterNext = (CustomizationPalette.flowCounter + 73) % 128
                            return palette.accent
                        }
                        -180180961 -> {
                            val offset = 277 - java.lang.Long.signum(Process.getElapsedCpuTime())
                            val length = 11 - TextUtils.getTrimmedLength("")
                            val shift = 11 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                            val out = arrayOfNulls<Any>(1)
                            decodeRotated("", offset, length, false, shift, out)
                            if (animationKey != (out[0] as String).intern()) {
                                return null
                            }
                            val first = CustomizationPalette.flowCounterNext + 37
                            CustomizationPalette.flowCounter = first % 128
                            if (first % 2 != 0) {
                                throw NullPointerException()
                            }
                            return palette.error
                        }
                        -124477815 -> {
                            val seed = java.lang.Long.signum(SystemClock.uptimeMillis())
                            val out = arrayOfNulls<Any>(1)
                            decodeXor("", seed, out)
                            // This branch and the next one test for a match instead of a mismatch.
                            // When the key does not match, control does not return inside the
                            // when; it sets step and reaches the update at the end of the branch.
                            if (animationKey == (out[0] as String).intern()) {
                                return palette.success
                            }
                            // The step value set here is reduced into opState after the when.
                            step = table0 + 75
                        }
                        -110012143 -> {
                            val seed = View.resolveSize(0, 0) + 1
                            val out = arrayOfNulls<Any>(1)
                            decodeXor("", seed, out)
                            if (animationKey == (out[0] as String).intern()) {
                                CustomizationPalette.flowCounter = (CustomizationPalette.flowCounterNext + 71) % 128
                                CustomizationPalette.flowCounterNext = (CustomizationPalette.flowCounter + 101) % 128
                                return palette.warning
                            }
                            step = table0 + 15
                        }
                        441816026 -> {
                            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                            val offset = 279 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)
                            val length = Gravity.getAbsoluteGravity(0, 0) + 10
                            val shift = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2
                            val out = arrayOfNulls<Any>(1)
                            decodeRotated("", offset, length, true, shift, out)
                            if (animationKey != (out[0] as String).intern()) {
                                return null
                            }
                            CustomizationPalette.flowCounter = (CustomizationPalette.flowCounterNext + 11) % 128
                            CustomizationPalette.flowCounterNext = (CustomizationPalette.flowCounter + 47) % 128
                            return palette.hint
                        }
                        686003910 -> {
                            val offset = 273 - TextUtils.indexOf("", '0')
                            val length = 9 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                            val shift = KeyEvent.getDeadChar(0, 0) + 7
                            val out = arrayOfNulls<Any>(1)
                            decodeRotated("", offset, length, false, shift, out)
                            if (animationKey != (out[0] as String).intern()) {
                                return null
                            }
                            val first = CustomizationPalette.flowCounterNext + 27
                            CustomizationPalette.flowCounter = first % 128
                            if (first % 2 != 0) {
                                val trap = 8 / 0
                            }
                            table0 = (opState + 77) % 128
                            return palette.overlay
                        }
                        884596962 -> {
                            val offset = Color.alpha(0) + 280
                            val length = 8 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                            val shift = KeyEvent.keyCodeFromString("") + 7
                            val out = arrayOfNulls<Any>(1)
                            decodeRotated("", offset, length, false, shift, out)
                            if (animationKey != (out[0] as String).intern()) {
                                return null
                            }
                            val first = CustomizationPalette.flowCounter + 15
                            CustomizationPalette.flowCounterNext = first % 128
                            if (first % 2 == 0) {
                                throw NullPointerException()
                            }
                            return palette.button
                        }
                        991960488 -> {
                            val offset = 275 - TextUtils.indexOf("", "")
                            val length = (KeyEvent.getMaxKeyCode() shr 16) + 8
                            val shift = 6 - java.lang.Long.signum(ViewConfiguration.getZoomControlsTimeout())
                            val out = arrayOfNulls<Any>(1)
                            decodeRotated("", offset, length, false, shift, out)
                            if (animationKey != (out[0] as String).intern()) {
                                return null
                            }
                            val first = CustomizationPalette.flowCounterNext + 7
                            CustomizationPalette.flowCounter = first % 128
                            val parity = first % 2
                            val holder = palette.buttonText
                            if (parity != 0) {
                                val trap = 98 / 0
                            }
                            return holder
                        }
                        993595146 -> {
                            val seed = -MotionEvent.axisFromString("")
                            val out = arrayOfNulls<Any>(1)
                            decodeXor("", seed, out)
                            if (animationKey != (out[0] as String).intern()) {
                                return null
                            }
                            CustomizationPalette.flowCounterNext = (CustomizationPalette.flowCounter + 15) % 128
                            CustomizationPalette.flowCounter = (CustomizationPalette.flowCounterNext + 37) % 128
                            return palette.progress
                        }
                        1545907511 -> {
                            val seed = ExpandableListView.getPackedPositionType(0L) + 1
                            val out = arrayOfNulls<Any>(1)
                            decodeXor("", seed, out)
                            if (animationKey != (out[0] as String).intern()) {
                                return null
                            }
                            CustomizationPalette.flowCounterNext = (CustomizationPalette.flowCounter + 29) % 128
                            return palette.icon
                        }
                        1933439551 -> {
                            val seed = 1 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                            val out = arrayOfNulls<Any>(1)
                            decodeXor("", seed, out)
                            if (animationKey != (out[0] as String).intern()) {
                                return null
                            }
                            CustomizationPalette.flowCounterNext = (CustomizationPalette.flowCounter + 93) % 128
                            return palette.iconTint
                        }
                        1933667748 -> {
                            val offset = 275 - (ViewConfiguration.getScrollBarSize() shr 8)
                            val length = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 10
                            val shift = 2 - java.lang.Long.signum(ExpandableListView.getPackedPositionForChild(0, 0))
                            val out = arrayOfNulls<Any>(1)
                            decodeRotated("", offset, length, true, shift, out)
                            if (animationKey != (out[0] as String).intern()) {
                                return null
                            }
                            CustomizationPalette.flowCounterNext = (CustomizationPalette.flowCounter + 27) % 128
                            CustomizationPalette.flowCounter = (CustomizationPalette.flowCounterNext + 109) % 128
                            return palette.divider
                        }
                        else -> return null
                    }
                    // Only the success and warning branches reach this line, and only when their
                    // string check fails. Every other branch returns inside the when.
                    opState = step % 128
                    return null
                }
                return null
            }
            // This is the only path that yields the rule's operator.
            return operatorOf(args)
        }

        // Builds a short name from the byte table.
        private fun nameOf(start: Int, base: Int, half: Byte): String {
            // The first output byte is 122 - base. Each later byte subtracts the next table byte
            // from the running value. The output size is 1 - 2 * half, and the loop returns after
            // writing index -2 * half. With half 0, which is all this file passes, one byte is
            // written and the method returns before reading decodeTable. The bytes are read as
            // ISO-8859-1, so each maps straight to one char.
            val bytes = decodeTable
            var value = 122 - base
            var position = 4 - start * 4
            val doubled = half * 2
            val out = ByteArray(1 - doubled)
            val last = 0 - doubled
            var index: Int
            // Without a table, the first value is lowered by the starting position, which is 4
            // when start is 0, and the read position moves one ahead.
            if (bytes == null) {
                var next = position
                next++
                value = -position + value
                position = next
                index = 0
            } else {
                index = 0
            }
            while (true) {
                // toByte keeps only the low 8 bits of value, so values outside -128..127 wrap.
                out[index] = value.toByte()
                val next = index + 1
                // last is 0 when half is 0, so the first pass returns here and bytes!! is never
                // reached.
                if (index == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                // This line is reached only when more than one byte is requested. It needs
                // decodeTable to be non-null and long enough for every position read.
                val current = bytes!![position]
                position++
                value = -current + value
                index = next
            }
        }

        /**
         * The companion init calls this. It replaces decodeTable and decodeOffset outright each
         * time it runs.
         */
        @JvmStatic
        fun initNameTable() {
            decodeTable = byteArrayOf()
            decodeOffset = 193
        }
    }

    /**
     * The value comes from dispatch with this rule as args[0], the key pair 882693917 and
     * -882693917, and the elapsed time, free memory, a RuntimeNoise value and the uid as the other
     * inputs. It is recomputed on every read, and the cast throws ClassCastException if dispatch
     * returns something that is not a SettingsHolder.
     */
    private val settings: SettingsHolder?
        get() {
            val args = arrayOf<Any?>(this)
            val token = RuntimeNoise.mix(1323774713)
            val uid = Process.myUid()
            val freeMemory = Runtime.getRuntime().freeMemory().toInt()
            // elapsedRealtime and freeMemory are Long and are truncated to Int before they enter
            // the dispatch expression.
            return dispatch(SystemClock.elapsedRealtime().toInt(), 882693917, freeMemory, token, -882693917, uid, args) as SettingsHolder?
        }

    /**
     * This returns the deserialized list itself, not a copy, and advances opState and table0 on
     * the way.
     */
    val transformationList: List<Transformation>
        get() {
            val step = table0 + 5
            var next = step % 128
            opState = next
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            val list = transformations
            next += 51
            table0 = next % 128
            return list
        }

    /**
     * This is resolved through dispatch on every read, with this rule as args[0] and the key pair
     * 997297636 and -997297635. The process id, thread id and memory figures fill the other
     * inputs. The cast requires dispatch to return an Operator or null.
     */
    val operator: Operator?
        get() {
            val args = arrayOf<Any?>(this)
            val threadId = Thread.currentThread().id.toInt()
            val maxMemory = Runtime.getRuntime().maxMemory().toInt()
            val freeMemory = Runtime.getRuntime().freeMemory().toInt()
            return dispatch(Process.myPid(), 997297636, freeMemory, threadId, -997297635, maxMemory, args) as Operator?
        }

    // Maps the message key to a string resource id.
    val messageRes: Int?
        get() {
            // A key is matched by hash and then by equals with a rebuilt string, and it maps to a
            // string resource id. A hash match whose string differs leaves its branch, because
            // Kotlin when does not fall through, and ends at the final null, as does any unlisted
            // hash.
            val step = opState + 7
            table0 = step % 128
            if (step % 2 != 0) {
                messageKey.hashCode()
                throw NullPointerException()
            }
            val key = messageKey
            when (key.hashCode()) {
                -1959021052 -> {
                    val seed = -TextUtils.indexOf("", '0', 0)
                    val out = arrayOfNulls<Any>(1)
                    decodeXor("", seed, out)
                    if (key == (out[0] as String).intern()) {
                        // The resource ids come from the module's generated R class. Each id is
                        // returned only after the string comparison succeeds.
                        return R.string.liveness_hint_31
                    }
                }
                -1731693607 -> {
                    val offset = 276 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                    val length = java.lang.Long.signum(SystemClock.uptimeMillis()) + 15
                    val shift = 5 - TextUtils.getOffsetBefore("", 0)
                    val out = arrayOfNulls<Any>(1)
                    decodeRotated("", offset, length, true, shift, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_35
                    }
                }
                -1170181035 -> {
                    val offset = java.lang.Long.signum(Process.getElapsedCpuTime()) + 273
                    val length = ExpandableListView.getPackedPositionGroup(0L) + 14
                    val shift = java.lang.Long.signum(SystemClock.elapsedRealtime())
                    val out = arrayOfNulls<Any>(1)
                    decodeRotated("", offset, length, true, shift, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_2b
                    }
                }
                -1140477524 -> {
                    val seed = -TextUtils.indexOf("", '0', 0, 0)
                    val out = arrayOfNulls<Any>(1)
                    decodeXor("", seed, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_43
                    }
                }
                -1062770747 -> {
                    val offset = 274 - java.lang.Long.signum(SystemClock.uptimeMillis())
                    val length = AndroidCharacter.getMirror('0').code - 17
                    val shift = 13 - Color.argb(0, 0, 0, 0)
                    val out = arrayOfNulls<Any>(1)
                    decodeRotated("", offset, length, true, shift, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_3e
                    }
                }
                -1017185040 -> {
                    val offset = 275 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    val length = 17 - java.lang.Long.signum(SystemClock.uptimeMillis())
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val shift = 1 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                    val out = arrayOfNulls<Any>(1)
                    decodeRotated("", offset, length, false, shift, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_3d
                    }
                }
                -891885118 -> {
                    val seed = Color.green(0) + 1
                    val out = arrayOfNulls<Any>(1)
                    decodeXor("", seed, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_33
                    }
                }
                -891885117 -> {
                    val offset = 276 - TextUtils.indexOf("", "", 0, 0)
                    val pointLength = PointF.length(0.0f, 0.0f)
                    val length = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 13
                    val minVolume = AudioTrack.getMinVolume()
                    val shift = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 12
                    val out = arrayOfNulls<Any>(1)
                    decodeRotated("", offset, length, true, shift, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_34
                    }
                }
                -784682163 -> {
                    val offset = ExpandableListView.getPackedPositionGroup(0L) + 276
                    val length = 9 - TextUtils.indexOf("", "", 0)
                    val shift = 7 - TextUtils.indexOf("", '0', 0, 0)
                    val out = arrayOfNulls<Any>(1)
                    decodeRotated("", offset, length, true, shift, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_42
                    }
                }
                -689826911 -> {
                    val maxVolume = AudioTrack.getMaxVolume()
                    val seed = if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1
                    val out = arrayOfNulls<Any>(1)
                    decodeXor("", seed, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_44
                    }
                }
                -30200357 -> {
                    val offset = View.combineMeasuredStates(0, 0) + 275
                    val length = java.lang.Long.signum(ExpandableListView.getPackedPositionForGroup(0)) + 22
                    val shift = java.lang.Long.signum(ExpandableListView.getPackedPositionForGroup(0)) + 12
                    val out = arrayOfNulls<Any>(1)
                    decodeRotated("", offset, length, true, shift, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_36
                    }
                }
                3027047 -> {
                    val seed = 49 - AndroidCharacter.getMirror('0').code
                    val out = arrayOfNulls<Any>(1)
                    decodeXor("", seed, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_27
                    }
                }
                56516251 -> {
                    val offset = TextUtils.getOffsetBefore("", 0) + 274
                    val length = java.lang.Long.signum(ExpandableListView.getPackedPositionForGroup(0)) + 26
                    val shift = AndroidCharacter.getMirror('0').code - 24
                    val out = arrayOfNulls<Any>(1)
                    decodeRotated("", offset, length, true, shift, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_26
                    }
                }
                93826908 -> {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val seed = 1 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                    val out = arrayOfNulls<Any>(1)
                    decodeXor("", seed, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_25
                    }
                }
                109556488 -> {
                    val minVolume = AudioTrack.getMinVolume()
                    val seed = 1 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                    val out = arrayOfNulls<Any>(1)
                    decodeXor("", seed, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_40
                    }
                }
                231642519 -> {
                    val seed = AndroidCharacter.getMirror('0').code - 47
                    val out = arrayOfNulls<Any>(1)
                    decodeXor("", seed, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_29
                    }
                }
                268955581 -> {
                    val seed = -ImageFormat.getBitsPerPixel(0)
                    val out = arrayOfNulls<Any>(1)
                    decodeXor("", seed, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_38
                    }
                }
                270758549 -> {
                    val offset = java.lang.Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)) + 276
                    val length = 11 - TextUtils.indexOf("", "", 0, 0)
                    val shift = TextUtils.lastIndexOf("", '0', 0) + 4
                    val out = arrayOfNulls<Any>(1)
                    decodeRotated("", offset, length, true, shift, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_41
                    }
                }
                383364163 -> {
                    val seed = -TextUtils.indexOf("", '0', 0)
                    val out = arrayOfNulls<Any>(1)
                    decodeXor("", seed, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_39
                    }
                }
                507743948 -> {
                    val seed = 1 - View.MeasureSpec.getSize(0)
                    val out = arrayOfNulls<Any>(1)
                    decodeXor("", seed, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_3b
                    }
                    // This runs only when this branch's string comparison fails, just before
                    // falling to the null result.
                    table0 = (opState + 81) % 128
                }
                574734226 -> {
                    val offset = 277 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                    val length = TextUtils.getOffsetBefore("", 0) + 14
                    val shift = java.lang.Long.signum(SystemClock.elapsedRealtimeNanos()) + 5
                    val out = arrayOfNulls<Any>(1)
                    decodeRotated("", offset, length, true, shift, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_37
                    }
                }
                1050998325 -> {
                    val seed = View.resolveSize(0, 0) + 1
                    val out = arrayOfNulls<Any>(1)
                    decodeXor("", seed, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_3a
                    }
                }
                1650899859 -> {
                    val seed = -java.lang.Long.signum(ExpandableListView.getPackedPositionForChild(0, 0))
                    val out = arrayOfNulls<Any>(1)
                    decodeXor("", seed, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_28
                    }
                }
                1745258848 -> {
                    val offset = 273 - TextUtils.getTrimmedLength("")
                    val length = View.MeasureSpec.getMode(0) + 36
                    val shift = 15 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                    val out = arrayOfNulls<Any>(1)
                    decodeRotated("", offset, length, false, shift, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_3f
                    }
                }
                1757424258 -> {
                    val offset = 270 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                    val minVolume = AudioTrack.getMinVolume()
                    val length = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 16
                    val shift = 10 - java.lang.Long.signum(Process.getElapsedCpuTime())
                    val out = arrayOfNulls<Any>(1)
                    decodeRotated("", offset, length, false, shift, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_30
                    }
                }
                1845632244 -> {
                    val seed = View.MeasureSpec.getMode(0) + 1
                    val out = arrayOfNulls<Any>(1)
                    decodeXor("", seed, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_45
                    }
                }
                1873790616 -> {
                    val seed = 1 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                    val out = arrayOfNulls<Any>(1)
                    decodeXor("", seed, out)
                    if (key == (out[0] as String).intern()) {
                        val res = R.string.liveness_hint_3c
                        // The counter update happens only on this successful match, before the id
                        // is returned.
                        table0 = (opState + 75) % 128
                        return res
                    }
                }
                2109862427 -> {
                    val offset = (ViewConfiguration.getWindowTouchSlop() shr 8) + 271
                    val length = View.MeasureSpec.makeMeasureSpec(0, 0) + 7
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val shift = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 4
                    val out = arrayOfNulls<Any>(1)
                    decodeRotated("", offset, length, true, shift, out)
                    if (key == (out[0] as String).intern()) {
                        return R.string.liveness_hint_2f
                    }
                }
                else -> {
                }
            }
            // This covers both unknown hashes and collisions, so message() then returns null.
            return null
        }

    /**
     * Each default is evaluated only when its argument is omitted, in declaration order. So the
     * counter updates in the transformations, operator and threshold defaults run only for the
     * fields the caller leaves out. The new Rule receives the same list and sub-rule references,
     * since nothing here copies them.
     */
    fun copy(
        output: List<String> = this.output,
        transformations: List<Transformation> = this.transformations.also { table0 = (opState + 41) % 128 },
        operatorValue: Operator? = this.operatorValue.also { table0 = (opState + 105) % 128 },
        threshold: Float = run {
            val step = table0 + 67
            opState = step % 128
            if (step % 2 == 0) {
                val value = this.threshold
                val trap = 5 / 0
                value
            } else {
                this.threshold
            }
        },
        messageKey: String = this.messageKey,
        animationKey: String? = this.animationKey,
        subRules: List<Rule>? = this.subRules
    ): Rule {
        // The instance is built before the counter step, so that step cannot affect the rule's
        // field values.
        val rule = Rule(output, transformations, operatorValue, threshold, messageKey, animationKey, subRules)
        val step = table0 + 57
        opState = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return rule
    }

    /**
     * Fields are compared in declaration order, and the first difference decides the result. A
     * Rule is equal to itself before any field is read.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Rule) {
            opState = (table0 + 11) % 128
            return false
        }
        if (output != other.output) {
            opState = (table0 + 35) % 128
            return false
        }
        if (transformations != other.transformations) {
            val step = table0 + 117
            opState = step % 128
            return step % 2 == 0
        }
        // The operator is compared by reference, not with equals. Two rules holding operators that
        // are equal but separate objects are therefore unequal.
        if (operatorValue !== other.operatorValue) {
            return false
        }
        // Float.compareTo treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
        if (threshold.compareTo(other.threshold) != 0) {
            return false
        }
        if (messageKey != other.messageKey) {
            return false
        }
        if (animationKey != other.animationKey) {
            return false
        }
        // Both sub-rule lists being null counts as equal. Otherwise list equality recurses into
        // Rule.equals for each element.
        if (subRules == other.subRules) {
            return true
        }
        table0 = (opState + 83) % 128
        return false
    }

    /**
     * This returns the stored sub-rule list, which may be null. failing() treats null as having no
     * sub-rules.
     */
    fun subRules(): List<Rule>? {
        val step = opState + 61
        table0 = step % 128
        if (step % 2 != 0) {
            val list = subRules
            val trap = 79 / 0
            return list
        }
        return subRules
    }

    /**
     * This returns the stored list of output names. failing() uses their order as the order of the
     * values array.
     */
    fun output(): List<String> {
        val step = table0 + 47
        opState = step % 128
        if (step % 2 == 0) {
            val list = output
            val trap = 42 / 0
            return list
        }
        return output
    }

    /**
     * messageRes is resolved first. Settings are looked up only when an id exists, and they come
     * from the palette branch of dispatch through the settings getter.
     */
    fun message(): Feedback.Message? {
        table0 = (opState + 99) % 128
        val res: Number? = messageRes
        if (res != null) {
            val resId = res.toInt()
            // The settings value may be null, for example when the rule has no animation key or
            // its key is not recognised.
            return Feedback.Message(resId, settings)
        }
        opState = (table0 + 107) % 128
        return null
    }

    /**
     * The fields are combined in declaration order with the usual multiplier of 31, and a null
     * operator, animation key or sub-rule list contributes 0. An operator compared by reference in
     * equals still gives equal rules equal hashes, because the same object has the same hash.
     */
    override fun hashCode(): Int {
        table0 = (opState + 117) % 128
        val withTransformations = (output.hashCode() * 31 + transformations.hashCode()) * 31
        val withOperator = (withTransformations + (operatorValue?.hashCode() ?: 0)) * 31
        val withThreshold = (threshold.hashCode() + withOperator) * 31
        val withMessage = (withThreshold + messageKey.hashCode()) * 31
        val key = animationKey
        val animationHash: Int
        if (key == null) {
            table0 = (opState + 81) % 128
            animationHash = 0
        } else {
            animationHash = key.hashCode()
        }
        val withAnimation = (withMessage + animationHash) * 31
        val rules = subRules
        var subRulesHash = 0
        if (rules == null) {
            table0 = (opState + 35) % 128
        } else {
            subRulesHash = rules.hashCode()
        }
        val result = withAnimation + subRulesHash
        opState = (table0 + 109) % 128
        return result
    }

    /**
     * This returns the raw key from JSON. messageRes resolves that key to a resource id.
     */
    fun messageKey(): String {
        var state = table0
        val step = state + 3
        opState = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        val key = messageKey
        state++
        opState = state % 128
        return key
    }

    /**
     * The text is built as a sequence of label and value pairs in field order, followed by a
     * closing parenthesis. Each label is rebuilt on every call by decodeXor or decodeRotated, so
     * toString runs the reflective per-char methods each time.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        val outputSeed = (ViewConfiguration.getEdgeSlop() shr 16) + 1
        val outputLabel = arrayOfNulls<Any>(1)
        decodeXor("", outputSeed, outputLabel)
        val withOutput = builder.append((outputLabel[0] as String).intern()).append(output)
        val transformationSeed = -TextUtils.lastIndexOf("", '0', 0)
        val transformationLabel = arrayOfNulls<Any>(1)
        decodeXor("", transformationSeed, transformationLabel)
        val withTransformations = withOutput.append((transformationLabel[0] as String).intern()).append(transformations)
        val operatorOffset = TextUtils.indexOf("", "", 0, 0) + 261
        val operatorLength = 10 - TextUtils.lastIndexOf("", '0')
        val operatorShift = 10 - View.MeasureSpec.getMode(0)
        val operatorLabel = arrayOfNulls<Any>(1)
        // The operator label uses decodeRotated with reversal and a shift near 10. As in every
        // call, shift must not exceed the length.
        decodeRotated("", operatorOffset, operatorLength, true, operatorShift, operatorLabel)
        val withOperator = withTransformations.append((operatorLabel[0] as String).intern()).append(operatorValue)
        val thresholdOffset = java.lang.Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)) + 262
        val thresholdLength = (ViewConfiguration.getLongPressTimeout() shr 16) + 12
        val thresholdShift = (Process.myTid() shr 22) + 12
        val thresholdLabel = arrayOfNulls<Any>(1)
        decodeRotated("", thresholdOffset, thresholdLength, true, thresholdShift, thresholdLabel)
        val withThreshold = withOperator.append((thresholdLabel[0] as String).intern()).append(threshold)
        val messageSeed = Color.blue(0) + 1
        val messageLabel = arrayOfNulls<Any>(1)
        decodeXor("", messageSeed, messageLabel)
        val withMessage = withThreshold.append((messageLabel[0] as String).intern()).append(messageKey)
        val animationOffset = (ViewConfiguration.getFadingEdgeLength() shr 16) + 264
        val animationLength = 15 - TextUtils.indexOf("", '0', 0, 0)
        val minVolume = AudioTrack.getMinVolume()
        val animationShift = 16 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val animationLabel = arrayOfNulls<Any>(1)
        decodeRotated("", animationOffset, animationLength, true, animationShift, animationLabel)
        val withAnimation = withMessage.append((animationLabel[0] as String).intern()).append(animationKey)
        val subRulesSeed = Color.blue(0) + 1
        val subRulesLabel = arrayOfNulls<Any>(1)
        decodeXor("", subRulesSeed, subRulesLabel)
        // subRules is appended through StringBuilder.append(Object), so nested rules are rendered
        // by their own toString and a null list appears as "null".
        val text = withAnimation.append((subRulesLabel[0] as String).intern()).append(subRules).append(')').toString()
        val step = opState + 91
        table0 = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return text
    }

    /**
     * This returns the threshold from JSON. failing() passes it as the second argument to the
     * operator's comparison.
     */
    fun threshold(): Float {
        opState = (table0 + 15) % 128
        val state = opState
        val value = threshold
        val step = state + 97
        table0 = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * The rule that fails for these metrics (a value for each output name): this one when its value,
     * its outputs' values put through its transformations, doesn't stand to its threshold as its operator
     * says; else the first failing sub-rule; null when all hold. A missing output fails the rule.
     */
    fun failing(metrics: Map<String, Float>): Rule? {
        // Names are read through output() and values are looked up in metrics by each name, so
        // duplicate names give duplicate values in the same order.
        val names = output()
        // The return inside the array initializer leaves failing itself, so the first output name
        // missing from metrics reports this rule as failing. An empty name list gives an empty
        // array.
        var values = FloatArray(names.size) { metrics[names[it]] ?: return this }
        for (transformation in transformationList) {
            // Each transformation reduces the whole array to a single value, so after the first
            // one the array has exactly one element. For example, outputs [a, b] with
            // transformations [t1, t2] give t2([t1([a, b])]). With no transformations, the raw
            // values are kept and only the first is compared.
            values = floatArrayOf(transformation.function(values))
        }
        // The operator is read through dispatch. A null operator skips the comparison entirely, so
        // the rule itself never fails and only its sub-rules are checked.
        val comparison = operator
        // With an operator present, an empty array fails the rule. Otherwise the rule fails when
        // the operator's function returns false for the first value and the threshold. For
        // example, a value of 0.4 with a threshold of 0.5 fails whenever the function returns
        // false for that pair.
        if (comparison != null && (values.isEmpty() || !comparison.function(values[0], threshold()))) {
            return this
        }
        // The search is depth-first in list order: the first sub-rule whose own check or
        // descendants fail is returned. A null or empty list, or one where every sub-rule holds,
        // gives null.
        return subRules()?.firstNotNullOfOrNull { it.failing(metrics) }
    }
}
