/*
 * Holds the per-session configuration of the liveness SDK: licence limit, timeout, locale, retry
 * policy, analysis options and the A/B flags that switch features, with each flag getter falling
 * back to a fixed value or to SdkDefaults when the flag is unset. Server flags enter through
 * applyFlags, which derives the model size, hands the status level to the hash helper and the
 * frame settings to FrameConfigurator, stores the flags and reports a copy to the tracker. The
 * companion object turns encoded strings into text with decryptText: a pairwise substitution over
 * a character table, then an XOR on every character, used for the tracker event name and the
 * timeout error message. Its counters live in the companion, so every instance and every call
 * reads and changes the same values.
 */
package com.zenmebex.liveness.sdk.customization

import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.EventTracker
import com.zenmebex.internal.FrameConfigurator
import com.zenmebex.internal.HashHelper
import com.zenmebex.internal.MathUtils
import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.SdkDefaults
import com.zenmebex.internal.StatusLevel
import com.zenmebex.internal.VersionInfo
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.core.model.IntegerPair
import com.zenmebex.liveness.sdk.core.model.RecordingModel
import java.lang.reflect.Method
import java.util.Locale
import kotlin.math.sign

/**
 * The tracker receives the flag report from applyFlags, and version selects the SdkDefaults used
 * for enabled and media settings; hashHelper is a plain constructor parameter, not a property.
 */
class SessionConfig2(
    private val tracker: EventTracker,
    hashHelper: HashHelper,
    private val version: VersionInfo,
) {
    /**
     * Set only by applyFlags from modelSize, so it stays null until flags with a size arrive.
     */
    private var model: IntegerPair? = null
    var timeout: Int? = null
    var locale: Locale? = null
    var minWidth: Int? = null
    var analysisModel: RecordingModel? = null
    /**
     * setSettings replaces the whole bundle, and getSettings returns this same reference.
     */
    private var settings = CustomizationBundle()
    var initialized = false
    private var timer = ChallengeToken(0L, 1)
    /**
     * Starts as a default ABFlags; the getters below read its nullable fields, so an unset
     * mediaSettings means recording off but upload on, and an unset recordSettings gives a maximum
     * duration of 10_000_000.
     */
    private var flags = ABFlags()
    /**
     * Both media switches start from SdkDefaults and change only when applyFlags receives a
     * non-null value for them.
     */
    private var mediaEnabled = SdkDefaults.defaultMediaEnabled(version)
    private var audioEnabled = !SdkDefaults.defaultAudioDisabled()

    var timestamp: Long? = null

    /** The usage limit that the licence sets, and how the licence check treats unknown server errors. */
    var licenseLimit: Int? = null
    var errorHandling = ErrorHandling()

    class ErrorHandling(val ignoreUnknownErrors: Boolean? = null)

    /**
     * An explicit flag value wins; null falls back to the version-specific default.
     */
    fun isEnabled(): Boolean = flags.enabled ?: SdkDefaults.defaultEnabled(version)

    fun getSettings() = settings
    fun isFlagSet() = flags.flagSet ?: false

    fun isRecordingAllowed() = flags.mediaSettings?.recordingAllowed ?: false
    fun isUploadAllowed() = flags.mediaSettings?.uploadAllowed ?: true
    fun isDebugMode() = flags.debugMode ?: false
    fun isEncryptionEnabled() = flags.encryptionEnabled ?: false

    fun getFlags() = flags

    /** What the analyses send with the media. */
    val options = AnalysisOptions()

    fun isAuthHeaderEnabled(): Boolean = options.authHeader ?: false
    fun getModel() = model

    fun getTimer() = timer
    fun getMaxRecordDuration(): Int = flags.recordSettings?.maxDuration ?: 10_000_000

    fun isInitialized() = initialized

    /** Whether the SDK works without the analysis API, and how MediaUploader retries a failed upload. */
    var offline = false
    fun isOffline() = offline
    var retryPolicy = RetryPolicy()

    class RetryPolicy(val maxAttempts: Int = 3, val delayMs: Long = 1000L)

    fun setSettings(settings: CustomizationBundle) {
        this.settings = settings
    }

    /**
     * Accepts 500 through 5000 inclusive, so 500 and 5000 are stored while 499 makes require throw
     * IllegalArgumentException, with the message decoded only on that failure path.
     */
    fun setTimeout(value: Int) {
        require(value in 500..5000) {
            val res = arrayOfNulls<Any>(1)
            decryptText("", 22, 45, res)
            (res[0] as String).intern()
        }
        this.timeout = value
    }

    /**
     * Null flags leave the previous flags, model and media switches as they were.
     */
    fun applyFlags(abFlags: ABFlags?) {
        if (abFlags == null) return

        // build model
        with(abFlags.modelSize) {
            // A null modelSize keeps any earlier model rather than clearing it.
            if (this != null) model =
                IntegerPair(this.width, this.height)
        }
        // apply status level
        abFlags.statusLevel?.let { level ->
            LivenessSdk.hashHelper.applyStatusLevel(StatusLevel.fromValue(level) ?: StatusLevel.DEFAULT)
        }
        abFlags.audioEnabled?.let { audioEnabled = it }
        abFlags.mediaEnabled?.let { mediaEnabled = it }
        abFlags.frameSettings?.let {
            FrameConfigurator.applySettings(it)
        }
        // Stored after the side effects above, so the getters see the new set as soon as this
        // method moves on to tracking.
        flags = abFlags
        // The decoded string, read back from res[0], becomes the event name paired with the
        // tracked flags.
        val res = arrayOfNulls<Any>(1)
        decryptText(
            "",
            (android.os.Process.getGidForName("") + 79).toByte(),
            TextUtils.lastIndexOf("", '0', 0, 0) + 52,
            res,
        )
        // the tracked copy leaves the payload out
        tracker.track(
            Pair(
                (res[0] as String).intern(),
                abFlags.copy(payload = null),
            )
        )
    }

    companion object {
        /**
         * Read by decodeString; the companion init block resets it through initKeyBytes before the
         * counters are set.
         */
        var keyBytes: ByteArray? = null
        // Counters that only steer the analysis pipeline's parity checks.
        var flowIndex = 0
        var flowSeed = 0
        var predicateCounter = 0
        var predicateSeed = 0
        var stateIndex: Int
        var stateCounter: Int
        var sequenceIndex: Int
        var sequenceCounter: Int

        init {
            initKeyBytes()
            stateIndex = 0
            stateCounter = 1
            sequenceIndex = 0
            sequenceCounter = 1
        }

        /**
         * Moves sequenceCounter and sequenceIndex on modulo 128; from sequenceIndex 0,
         * sequenceCounter becomes 87, next is 168 and sequenceIndex becomes 40, and the even next
         * skips the branch.
         */
        fun advanceSequence() {
            val next = ((sequenceIndex + 87) % 128).also { sequenceCounter = it } + 81
            sequenceIndex = next % 128
            if (next % 2 != 0) {
                6 / 0
            }
        }

        fun initKeyBytes() {
            keyBytes = ByteArray(0)
        }

        val charTable = charArrayOf()
        val mask = '\u2375'

        /**
         * Builds a byte array of length 1 - 3 * base, starting at 105 - offset and adding
         * successive keyBytes entries from index 2 * index + 4, and reads it as ISO-8859-1; with
         * base 0 the array has one byte and the loop returns on its first pass without reading
         * keyBytes, while base -2 gives seven bytes.
         */
        fun decodeString(
            index: Int,
            base: Byte,
            offset: Byte,
        ): String {
            var value = 105 - offset
            var position = index * 2 + 4
            val scaled = base * 3
            val bytes = ByteArray(1 - scaled)
            val last = 0 - scaled
            val source = keyBytes
            var current = -1
            if (source == null) {
                position++
                value += last
            }
            while (true) {
                current++
                bytes[current] = value.toByte()
                if (current == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                val step = source!![position]
                position++
                value += step
            }
        }

        /**
         * Decodes length characters of str with key and hands the text back through res[0] instead
         * of a return value, changing stateIndex and stateCounter on the way.
         */
        fun decryptText(
            str: String?,
            key: Byte,
            length: Int,
            res: Array<Any?>,
        ) {
            stateCounter = (stateIndex + 27) % 128
            // A null str throws NullPointerException before any table work.
            val xs = str?.toCharArray() ?: throw NullPointerException()
            val state = DecodeState()
            val intType = Int::class.javaPrimitiveType!!
            val objectType = Any::class.java

            // decode the substitution table
            val table = CharArray(charTable.size)
            for (index in charTable.indices) {
                table[index] = try {
                    val method = MethodCache.lookup(1378506639) ?: MethodCache.resolve(
                        1074 - ExpandableListView.getPackedPositionChild(0L),
                        (View.resolveSize(0, 0) + 57598).toChar(),
                        39 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        1245545944,
                        false,
                        decodeString(0, 0, 1),
                        arrayOf<Class<*>>(intType),
                    )
                    (method as Method).invoke(null, charTable[index].code) as Char
                } catch (e: Throwable) {
                    // Rethrows the wrapped cause so callers see the invoked method's own exception
                    // rather than the reflection wrapper.
                    throw e.cause ?: e
                }
            }
            // table row width
            val width = try {
                val method = MethodCache.lookup(1378506639) ?: MethodCache.resolve(
                    1075 - (ViewConfiguration.getPressedStateDuration() shr 16),
                    (ViewConfiguration.getGlobalActionKeyTimeout().sign + 57597).toChar(),
                    KeyEvent.normalizeMetaState(0) + 39,
                    1245545944,
                    false,
                    decodeString(0, 0, 1),
                    arrayOf<Class<*>>(intType),
                )
                (method as Method).invoke(null, mask.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val ys = CharArray(length)
            val pairedLength: Int
            // For an odd length the last character is shifted by key alone and pairs cover the
            // rest; length 5 gives pairedLength 4 and ys[4] = xs[4] - key.
            if (length % 2 != 0) {
                stateCounter = (stateIndex + 23) % 128
                pairedLength = length - 1
                ys[pairedLength] = (xs[pairedLength].code - key).toChar()
            } else {
                pairedLength = length
            }
            if (pairedLength > 1) {
                state.position = 0
                while (true) {
                    val position = state.position
                    if (position >= pairedLength) break
                    // The parity of stateCounter + 107 chooses the path; on an odd step the second
                    // slot takes a copy of the first character instead of the next one.
                    val step = stateCounter + 107
                    var counter = step % 128
                    stateIndex = counter
                    // pairs of equal characters are only shifted by the key
                    var substituted = false
                    if (step % 2 != 0) {
                        state.firstChar = xs[position]
                        state.secondChar = state.firstChar
                    } else {
                        state.firstChar = xs[position]
                        state.secondChar = xs[position + 1]
                        if (state.firstChar != state.secondChar) {
                            substituted = true
                            // The call receives state and the width, and afterwards the row and
                            // column fields of state are read for both characters.
                            val firstColumn = try {
                                val method = MethodCache.lookup(368793849) ?: MethodCache.resolve(
                                    2510 - ExpandableListView.getPackedPositionForChild(0, 0).sign,
                                    ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
                                    View.getDefaultSize(0, 0) + 41,
                                    233605806,
                                    false,
                                    decodeString(0, 0, 2),
                                    arrayOf<Class<*>>(
                                        objectType, objectType, intType, objectType, objectType, intType, objectType,
                                        objectType, intType, objectType, objectType, intType, objectType,
                                    ),
                                )
                                (method as Method).invoke(
                                    null,
                                    state, state, width.code, state, state, width.code, state,
                                    state, width.code, state, state, width.code, state,
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondColumn = state.secondColumn
                            // Same column: the first output index comes from the reflective call
                            // and the second from secondRow * width + secondColumn.
                            if (firstColumn == secondColumn) {
                                val shiftedIndex = try {
                                    val method = MethodCache.lookup(-1224004659) ?: MethodCache.resolve(
                                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2911,
                                        (56840 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                                        ExpandableListView.getPackedPositionForGroup(0).sign + 41,
                                        -1357055590,
                                        false,
                                        decodeString(0, 0, 0),
                                        arrayOf<Class<*>>(
                                            objectType, objectType, intType, intType, objectType, objectType,
                                            intType, intType, objectType, intType, objectType,
                                        ),
                                    )
                                    (method as Method).invoke(
                                        null,
                                        state, state, width.code, width.code, state, state,
                                        width.code, width.code, state, width.code, state,
                                    ) as Int
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                val secondIndex = state.secondRow * width.code + state.secondColumn
                                val target = state.position
                                ys[target] = table[shiftedIndex]
                                ys[target + 1] = table[secondIndex]
                            } else {
                                val firstRow = state.firstRow
                                val secondRow = state.secondRow
                                // Same row: both columns are moved with MathUtils.wrap and written
                                // back to state before indexing the table.
                                if (firstRow == secondRow) {
                                    stateIndex = (stateCounter + 85) % 128
                                    val firstShifted = MathUtils.wrap(state.firstColumn, width.code, 1, width.code)
                                    state.firstColumn = firstShifted
                                    val secondShifted = MathUtils.wrap(secondColumn, width.code, 1, width.code)
                                    state.secondColumn = secondShifted
                                    val target = state.position
                                    ys[target] = table[firstRow * width.code + firstShifted]
                                    ys[target + 1] = table[secondRow * width.code + secondShifted]
                                } else {
                                    val secondIndex = secondRow * width.code + state.firstColumn
                                    val target = state.position
                                    ys[target] = table[firstRow * width.code + secondColumn]
                                    ys[target + 1] = table[secondIndex]
                                }
                            }
                        }
                    }
                    // Unsubstituted pairs are each shifted down by key, and stateCounter moves on
                    // by 79 modulo 128.
                    if (!substituted) {
                        ys[position] = (state.firstChar.code - key).toChar()
                        ys[position + 1] = (state.secondChar.code - key).toChar()
                        counter += 79
                        stateCounter = counter % 128
                    }
                    state.position += 2
                }
            }
            // Runs over every position, including an odd trailing character, XORing each with the
            // same fixed constant.
            for (index in 0 until length) {
                ys[index] = (ys[index].code xor 0x359a).toChar()
            }
            res[0] = ys.concatToString()
        }
    }
}
