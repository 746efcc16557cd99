/*
 * Rebuilds each outgoing OkHttp request with a fixed series of extra headers and passes it on down
 * the chain. Header names, several header values and parts of a client token come from two private
 * decoders in the companion. decodeShifted shifts, maps, rotates and optionally reverses chars.
 * decodeTable slices a shared table, then optionally mixes, rotates, reverses and subtracts. Both
 * return their text through a one-element array and hand per-char steps to methods fetched from
 * MethodCache by number, resolved on first use. The companion's counters and tables are shared by
 * every instance and are updated as requests pass through.
 */
package com.zenmebex.internal


import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response


import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Build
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

import com.zenmebex.liveness.sdk.core.SdkIdentity

import java.lang.reflect.Method
import java.util.Locale
import java.util.UUID

/**
 * Adds client, device and locale headers to every outgoing request.
 */
class RequestHeadersInterceptor(
    private val context: Context?,
    private val clientInfo: VersionInfo
) : Interceptor {

    /**
     * Builds the token and client name first, then adds headers in a fixed order: one constant
     * pair, OS version, client name, language, package, three more constant pairs, host package, a
     * request id and finally the token. The order matters only for how the headers appear, because
     * addHeader appends and never replaces.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        // Stays empty unless the context supplies a package name further down, so the host package
        // header is always sent, even with an empty value.
        var hostPackageValue = ""
        val identityKey = SdkIdentity.key
        val rawId = SdkIdentity.rawId()
        // Each decoder call writes its text into slot 0 of a fresh one-element array, and the
        // caller casts that slot back to String.
        val removedOut = arrayOfNulls<Any>(1)
        decodeShifted(
            "", 200 - AndroidCharacter.getMirror('0').code, Color.green(0) + 1, true,
            compareToZero(ViewConfiguration.getGlobalActionKeyTimeout()), removedOut
        )
        // Removes every occurrence of the decoded text from the raw id and keeps at most the first
        // 16 chars; an id that is 20 chars long after removal keeps 16, and a 10-char one keeps
        // all 10.
        val shortId = rawId.replace((removedOut[0] as String).interned(), "").take(16)
        val prefixOut = arrayOfNulls<Any>(1)
        decodeTable("", false, intArrayOf(), prefixOut)
        val tokenPrefix = (prefixOut[0] as String).interned()
        val suffixOut = arrayOfNulls<Any>(1)
        decodeTable("", true, intArrayOf(), suffixOut)
        // The token is prefix, identity key, short id and suffix joined with no separators; it is
        // built here but sent only as the last header.
        val clientToken = tokenPrefix + identityKey + "" + shortId + (suffixOut[0] as String).interned()

        // A primary name that is empty, or equal to the decoded placeholder, counts as absent and
        // sends control to the fallback below.
        var clientName: String? = ClientInfo.primaryName()
        if (clientName!!.length > 0) {
            val placeholderOut = arrayOfNulls<Any>(1)
            decodeTable("", true, intArrayOf(), placeholderOut)
            if (clientName != (placeholderOut[0] as String).interned()) {
                stateCounterA = (stateCounterB + 95) % 128
            } else {
                clientName = null
            }
        } else {
            clientName = null
        }
        // Falls back first to ClientInfo.fallbackName() and, if that is empty too, to a decoded
        // default.
        if (clientName == null) {
            clientName = ClientInfo.fallbackName()
            if (clientName!!.length > 0) {
                val counter = stateCounterB + 125
                stateCounterA = counter % 128
                if (counter % 2 != 0) {
                    throw NullPointerException()
                }
            } else {
                stateCounterA = (stateCounterB + 77) % 128
                stateCounterB = (stateCounterA + 27) % 128
                clientName = null
            }
            if (clientName == null) {
                val counter = stateCounterA + 85
                stateCounterB = counter % 128
                val defaultOut = arrayOfNulls<Any>(1)
                // Both branches decode with the same input and keys and differ only in the reverse
                // flag, so the parity of the counter decides which form of the default is used.
                if (counter % 2 == 0) {
                    decodeTable("", false, intArrayOf(), defaultOut)
                } else {
                    decodeTable("", true, intArrayOf(), defaultOut)
                }
                clientName = (defaultOut[0] as String).interned()
            }
        }

        // An empty suffix is treated as missing and replaced by a decoded default below.
        var clientSuffix: String? = ClientInfo.suffix()
        if (clientSuffix!!.length > 0) {
            stateCounterB = (stateCounterA + 111) % 128
        } else {
            clientSuffix = null
        }
        if (clientSuffix == null) {
            val counter = stateCounterB + 121
            stateCounterA = counter % 128
            // Both branches run the same decode, so the suffix default does not depend on the
            // counter's parity.
            if (counter % 2 != 0) {
                val defaultOut = arrayOfNulls<Any>(1)
                decodeTable("", true, intArrayOf(), defaultOut)
                clientSuffix = (defaultOut[0] as String).interned()
            } else {
                val defaultOut = arrayOfNulls<Any>(1)
                decodeTable("", true, intArrayOf(), defaultOut)
                clientSuffix = (defaultOut[0] as String).interned()
            }
        }

        // Takes the first locale of the current configuration; with a null context the whole chain
        // yields null, and the language header later falls back to an empty value.
        val locale: Locale? = context?.resources?.configuration?.locales?.get(0)

        // newBuilder starts from the incoming request, so its URL, body and existing headers are
        // kept and the headers below are appended to them.
        val requestBuilder: Request.Builder = chain.request().newBuilder()

        val firstNameOut = arrayOfNulls<Any>(1)
        // The numeric arguments are worked out at run time from framework calls and feed the
        // decoder's char offset, length and rotation.
        decodeShifted(
            "",
            compareToZero(SystemClock.uptimeMillis()) + 198,
            22 - (ViewConfiguration.getLongPressTimeout() shr 16),
            true,
            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 21,
            firstNameOut
        )
        // Interning makes repeated decodes of the same header text share one String instance.
        val firstConstantName = (firstNameOut[0] as String).interned()
        val firstValueOut = arrayOfNulls<Any>(1)
        decodeShifted(
            "",
            AndroidCharacter.getMirror('0').code + 164,
            8 - compareToZero(SystemClock.elapsedRealtime()),
            false,
            compareToZero(ViewConfiguration.getZoomControlsTimeout()) + 4,
            firstValueOut
        )
        val firstConstantValue = (firstValueOut[0] as String).interned()
        requestBuilder.addHeader(firstConstantName, firstConstantValue)

        val osVersionNameOut = arrayOfNulls<Any>(1)
        decodeTable(null, true, intArrayOf(), osVersionNameOut)
        val osVersionHeader = (osVersionNameOut[0] as String).interned()
        // The platform release string, for example "14", is sent exactly as reported.
        val osVersion = Build.VERSION.RELEASE
        requestBuilder.addHeader(osVersionHeader, osVersion)

        val clientNameOut = arrayOfNulls<Any>(1)
        decodeShifted(
            "",
            197 - (ViewConfiguration.getWindowTouchSlop() shr 8),
            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 20,
            false,
            Color.rgb(0, 0, 0) + 16777223,
            clientNameOut
        )
        val clientHeader = (clientNameOut[0] as String).interned()
        // Name and suffix are joined with one space, so "A" and "B" give "A B".
        val clientValue = clientName + " " + clientSuffix
        requestBuilder.addHeader(clientHeader, clientValue)

        val languageNameOut = arrayOfNulls<Any>(1)
        decodeTable("", true, intArrayOf(), languageNameOut)
        val languageHeader = (languageNameOut[0] as String).interned()
        val language: String? = locale?.language
        // A missing locale or language sends the header with an empty value rather than leaving it
        // out.
        requestBuilder.addHeader(languageHeader, language ?: "")

        val packageNameOut = arrayOfNulls<Any>(1)
        decodeShifted(
            "",
            compareToZero(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 198,
            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 21,
            false,
            11 - KeyEvent.keyCodeFromString(""),
            packageNameOut
        )
        val packageHeader = (packageNameOut[0] as String).interned()
        val packageContext = this.context
        val packageName: String?
        if (packageContext != null) {
            val counter = stateCounterB + 79
            stateCounterA = counter % 128
            if (counter % 2 != 0) {
                packageContext.packageName
                throw NullPointerException()
            }
            // With a context present the header carries its package name; with none, the value
            // falls back to an empty string.
            packageName = packageContext.packageName
        } else {
            packageName = null
        }
        // Either way the package header is always added.
        requestBuilder.addHeader(packageHeader, packageName ?: "")

        val secondNameOut = arrayOfNulls<Any>(1)
        decodeTable("", true, intArrayOf(), secondNameOut)
        val secondConstantName = (secondNameOut[0] as String).interned()
        val secondValueOut = arrayOfNulls<Any>(1)
        decodeShifted(
            "",
            157 - Color.blue(0),
            TextUtils.indexOf("", '0') + 9,
            false,
            2 - TextUtils.getCapsMode("", 0, 0),
            secondValueOut
        )
        val secondConstantValue = (secondValueOut[0] as String).interned()
        requestBuilder.addHeader(secondConstantName, secondConstantValue)

        val thirdNameOut = arrayOfNulls<Any>(1)
        decodeTable("", false, intArrayOf(), thirdNameOut)
        val thirdConstantName = (thirdNameOut[0] as String).interned()
        val thirdValueOut = arrayOfNulls<Any>(1)
        decodeTable("", false, intArrayOf(), thirdValueOut)
        val thirdConstantValue = (thirdValueOut[0] as String).interned()
        // The third pair takes both its name and its value from decodeTable, unlike the first and
        // second pairs, whose values come from decodeShifted.
        requestBuilder.addHeader(thirdConstantName, thirdConstantValue)

        val fourthNameOut = arrayOfNulls<Any>(1)
        decodeShifted(
            "",
            194 - (ViewConfiguration.getJumpTapTimeout() shr 16),
            20 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
            true,
            13 - Color.argb(0, 0, 0, 0),
            fourthNameOut
        )
        val fourthConstantName = (fourthNameOut[0] as String).interned()
        val fourthValueOut = arrayOfNulls<Any>(1)
        decodeShifted(
            "",
            157 - (android.os.Process.myPid() shr 22),
            8 - compareToZero(CdmaCellLocation.convertQuartSecToDecDegrees(0)),
            false,
            compareToZero(ViewConfiguration.getScrollFriction()) + 1,
            fourthValueOut
        )
        val fourthConstantValue = (fourthValueOut[0] as String).interned()
        requestBuilder.addHeader(fourthConstantName, fourthConstantValue)

        val fifthNameOut = arrayOfNulls<Any>(1)
        decodeShifted(
            "",
            198 - TextUtils.getOffsetAfter("", 0),
            22 - View.getDefaultSize(0, 0),
            true,
            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 19,
            fifthNameOut
        )
        val fifthConstantName = (fifthNameOut[0] as String).interned()
        val fifthValueOut = arrayOfNulls<Any>(1)
        decodeShifted(
            "",
            View.resolveSize(0, 0) + 157,
            8 - compareToZero(CdmaCellLocation.convertQuartSecToDecDegrees(0)),
            false,
            2 - (ViewConfiguration.getPressedStateDuration() shr 16),
            fifthValueOut
        )
        val fifthConstantValue = (fifthValueOut[0] as String).interned()
        requestBuilder.addHeader(fifthConstantName, fifthConstantValue)

        val sixthNameOut = arrayOfNulls<Any>(1)
        decodeTable("", false, intArrayOf(), sixthNameOut)
        val sixthConstantName = (sixthNameOut[0] as String).interned()
        val sixthValueOut = arrayOfNulls<Any>(1)
        decodeTable("", false, intArrayOf(), sixthValueOut)
        val sixthConstantValue = (sixthValueOut[0] as String).interned()
        requestBuilder.addHeader(sixthConstantName, sixthConstantValue)

        val hostPackageNameOut = arrayOfNulls<Any>(1)
        decodeShifted(
            "",
            192 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
            Gravity.getAbsoluteGravity(0, 0) + 24,
            true,
            14 - ExpandableListView.getPackedPositionGroup(0L),
            hostPackageNameOut
        )
        val hostPackageHeader = (hostPackageNameOut[0] as String).interned()
        val hostContext = this.context
        // Reads the same context as the package header above, so both headers normally carry the
        // same package name.
        val hostPackageName: String? = hostContext?.packageName
        if (hostPackageName == null) {
            val counter = stateCounterA + 47
            stateCounterB = counter % 128
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
        } else {
            hostPackageValue = hostPackageName
        }
        requestBuilder.addHeader(hostPackageHeader, hostPackageValue)

        val requestIdNameOut = arrayOfNulls<Any>(1)
        decodeTable("", false, intArrayOf(), requestIdNameOut)
        val requestIdHeader = (requestIdNameOut[0] as String).interned()
        // A new random UUID is made on each intercept call, so every request that passes through
        // gets its own id.
        val requestId = UUID.randomUUID().toString()
        requestBuilder.addHeader(requestIdHeader, requestId)

        val tokenNameOut = arrayOfNulls<Any>(1)
        decodeTable("", false, intArrayOf(), tokenNameOut)
        val tokenHeader = (tokenNameOut[0] as String).interned()
        // The token built at the start goes last, after all the other headers.
        requestBuilder.addHeader(tokenHeader, clientToken)
        // Sends the rebuilt request on and returns whatever response the rest of the chain
        // produces.
        return chain.proceed(requestBuilder.build())
    }

    companion object {
        /**
         * Byte source that decodeName reads after its first output byte; it is set by initTables.
         */
        private var encodedNameBytes: ByteArray? = null
        /**
         * Set to 110 by initTables; decodeTable uses its low two bits to build decodeName
         * arguments.
         */
        private var nameSeed: Int = 0
        /**
         * The branch counters are stepped modulo 128 inside both decoders and pick between code
         * paths by parity.
         */
        private var branchCounterA: Int = 0
        private var branchCounterB: Int = 0
        /**
         * The state counters are stepped modulo 128 in intercept and pick branches by parity;
         * every instance shares them.
         */
        private var stateCounterA: Int = 0
        private var stateCounterB: Int = 0
        /**
         * Passed unchanged as the second argument to the per-char mapping method in decodeShifted.
         */
        private var charKey: Int = 0
        /**
         * Read by decodeTable on each call; a decoded copy is made each time, so this array is
         * never changed.
         */
        private var cipherTable: CharArray? = null

        /**
         * initTables runs after nameSeed is zeroed, so nameSeed ends at 110; the fields set after
         * it then take their starting values.
         */
        init {
            nameSeed = 0
            initTables()
            branchCounterA = 0
            branchCounterB = 1
            stateCounterA = 0
            stateCounterB = 1
            charKey = 1345649836
            cipherTable = charArrayOf()
        }

        @JvmStatic
        fun initTables() {
            encodedNameBytes = byteArrayOf()
            nameSeed = 110
        }

        // Same as String.intern(), which kotlin.String does not expose.
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun String.interned(): String = (this as java.lang.String).intern()

        /**
         * Returns the sign as -1, 0 or 1; NaN fails both tests and gives -1, and -0.0 equals 0.0
         * and gives 0.
         */
        private fun compareToZero(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

        /**
         * Same sign rule for Float, including -1 for NaN.
         */
        private fun compareToZero(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        /**
         * Sign of a Long: -1, 0 or 1.
         */
        private fun compareToZero(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1

        // Rethrows the cause of a failed reflective call, or the failure itself.
        private inline fun <T> unwrapping(block: () -> T): T {
            // A successful block's value passes straight through; a throwable with no cause is
            // rethrown unchanged, which covers exceptions thrown before invoke is reached.
            try {
                return block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Decodes a string by shifting and key-mapping each char, then optionally
         * rotating and reversing the result. The result is stored in [out] at index 0.
         */
        private fun decodeShifted(
            input: String?,
            charOffset: Int,
            length: Int,
            reverse: Boolean,
            rotation: Int,
            out: Array<Any?>
        ) {
            // The output size comes from length, not from the input, so input must have at least
            // length chars to be read.
            val source = input?.toCharArray()
            val state = DecodeState()
            var result = CharArray(length)
            state.index = 0
            while (true) {
                // Nothing in this loop advances state.index; the loop moves on only because the
                // method invoked with state at the end of each pass changes it.
                val index = state.index
                if (index >= length) {
                    break
                }
                branchCounterA = (branchCounterB + 111) % 128
                state.current = source!![index]
                // Adds charOffset to the char code, and toChar keeps the low 16 bits; an offset of
                // 10 turns 'A' (65) into 'K' (75).
                val shifted = (charOffset + state.current.code).toChar()
                result[index] = shifted
                val key = charKey
                // The mapped char is what finally goes into result at this index, so the shifted
                // value stored just above is only a step on the way.
                val mapped = unwrapping {
                    // Looks the method up by number and resolves it only on a cache miss, so the
                    // resolve arguments are computed just once.
                    var method = MethodCache.lookup(-601151407)
                    if (method == null) {
                        val zero = 0.toByte()
                        method = MethodCache.resolve(
                            compareToZero(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 1947,
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                            51 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            -1002636794,
                            false,
                            decodeName(13.toShort(), zero, zero.toShort()),
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                        )
                    }
                    (method as Method).invoke(null, shifted.code, key) as Char
                }
                result[index] = mapped
                unwrapping {
                    var method = MethodCache.lookup(-1579004574)
                    if (method == null) {
                        method = MethodCache.resolve(
                            compareToZero(PointF.length(0.0f, 0.0f)) + 6845,
                            (TextUtils.getOffsetBefore("", 0) + 28121).toChar(),
                            View.resolveSizeAndState(0, 0, 0) + 82,
                            -1175085259,
                            false,
                            "",
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                }
            }
            // Rotates left by rotation: for length 5 and rotation 2, "abcde" becomes "cdeab".
            // rotation must not exceed length, or arraycopy throws.
            if (rotation > 0) {
                branchCounterA = (branchCounterB + 29) % 128
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
                branchCounterA = (branchCounterB + 31) % 128
            }
            // Writes chars in mirror order into a new array, so "cdeab" becomes "baedc"; as in the
            // first loop, only the invoked method moves state.index forward.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (true) {
                    val index = state.index
                    if (index >= length) {
                        result = reversed
                        break
                    }
                    reversed[index] = result[length - index - 1]
                    unwrapping {
                        var method = MethodCache.lookup(-1579004574)
                        if (method == null) {
                            method = MethodCache.resolve(
                                6845 - KeyEvent.normalizeMetaState(0),
                                (28121 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                                82 - (android.os.Process.myTid() shr 22),
                                -1175085259,
                                false,
                                "",
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, state)
                    }
                }
            }
            // The result is written to out[0] only after shifting, rotation and reversal are all
            // done.
            out[0] = String(result)
        }

        /**
         * Decodes a slice of the cipher table described by [keys] (start, length,
         * subtrahend, rotation), mixing it with the bytes of [input] when given.
         * The result is stored in [out] at index 0.
         */
        private fun decodeTable(input: String?, reverse: Boolean, keys: IntArray, out: Array<Any?>) {
            var bytes: ByteArray? = null
            // Bytes exist only when input is non-null, and only then does the mixing pass below
            // run.
            if (input != null) {
                val counter = branchCounterA + 13
                branchCounterB = counter % 128
                if (counter % 2 == 0) {
                    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                    (input as java.lang.String).getBytes("")
                    throw NullPointerException()
                }
                @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                bytes = (input as java.lang.String).getBytes("")
            }
            val state = DecodeState()
            // keys must hold at least four entries: start, length, subtrahend and rotation, in
            // that order.
            val start = keys[0]
            val length = keys[1]
            val subtrahend = keys[2]
            val rotation = keys[3]
            var table = cipherTable
            val intType = Int::class.javaPrimitiveType!!
            // Every char of the shared table is passed through a one-argument method into a fresh
            // array, so this full-table decode is repeated on every call.
            if (table != null) {
                val decodedTable = CharArray(table.size)
                for (position in table.indices) {
                    val encoded = table[position]
                    decodedTable[position] = unwrapping {
                        var method = MethodCache.lookup(-566781101)
                        if (method == null) {
                            val one = 1.toByte()
                            val zero = (one - 1).toByte()
                            method = MethodCache.resolve(
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 639,
                                (compareToZero(ExpandableListView.getPackedPositionForChild(0, 0)) + 36999).toChar(),
                                41 - compareToZero(ExpandableListView.getPackedPositionForChild(0, 0)),
                                -970962684,
                                false,
                                decodeName(one.toShort(), zero, zero.toShort()),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        (method as Method).invoke(null, encoded.code) as Char
                    }
                }
                table = decodedTable
            }
            var result = CharArray(length)
            // Copies chars start to start + length - 1, so start + length must not exceed the
            // table size.
            System.arraycopy(table, start, result, 0, length)
            if (bytes != null) {
                val mixed = CharArray(length)
                state.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = state.index
                    if (index >= length) {
                        result = mixed
                        break
                    }
                    if (bytes[index].toInt() == 1) {
                        val current = result[index]
                        mixed[index] = unwrapping {
                            var method = MethodCache.lookup(2057678190)
                            if (method == null) {
                                val zero = 0.toByte()
                                method = MethodCache.resolve(
                                    compareToZero(AudioTrack.getMaxVolume()) + 810,
                                    (13865 - compareToZero(TypedValue.complexToFraction(0, 0.0f, 0.0f))).toChar(),
                                    KeyEvent.normalizeMetaState(0) + 41,
                                    1655865145,
                                    false,
                                    decodeName(zero.toShort(), zero, zero.toShort()),
                                    arrayOf<Class<*>>(intType, intType)
                                )
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        }
                    } else {
                        val current = result[index]
                        mixed[index] = unwrapping {
                            var method = MethodCache.lookup(1501810157)
                            if (method == null) {
                                method = MethodCache.resolve(
                                    ExpandableListView.getPackedPositionChild(0L) + 270,
                                    compareToZero(AudioTrack.getMinVolume()).toChar(),
                                    TextUtils.lastIndexOf("", '0', 0, 0) + 34,
                                    1100226490,
                                    false,
                                    "",
                                    arrayOf<Class<*>>(intType, intType)
                                )
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        }
                    }
                    // Reads the char just written, before the method below advances state.index,
                    // so the next pass chains from this output.
                    previous = mixed[state.index]
                    unwrapping {
                        var method = MethodCache.lookup(-1387387101)
                        if (method == null) {
                            // With nameSeed at 110 the low two bits give 2, and offset becomes 0,
                            // so decodeName is called as (2, 0, 0).
                            val seed = (nameSeed and 3).toByte()
                            val offset = (seed - 2).toByte()
                            method = MethodCache.resolve(
                                TextUtils.indexOf("", "", 0, 0) + 1896,
                                (TextUtils.getCapsMode("", 0, 0) + 12158).toChar(),
                                51 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                -1252395660,
                                false,
                                decodeName(seed.toShort(), offset, offset.toShort()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, state)
                    }
                }
            }
            if (rotation > 0) {
                val counter = branchCounterA + 109
                branchCounterB = counter % 128
                if (counter % 2 == 0) {
                    val copy = CharArray(length)
                    System.arraycopy(result, 0, copy, 0, length)
                    System.arraycopy(copy, 1, result, length - rotation, rotation)
                    System.arraycopy(copy, rotation, result, 0, length * rotation)
                } else {
                    // On this branch the rotation is left by rotation places, just as in
                    // decodeShifted: length 4 and rotation 1 turn "abcd" into "bcda".
                    val copy = CharArray(length)
                    System.arraycopy(result, 0, copy, 0, length)
                    val tail = length - rotation
                    System.arraycopy(copy, 0, result, tail, rotation)
                    System.arraycopy(copy, rotation, result, 0, tail)
                }
            }
            if (reverse) {
                // Unlike decodeShifted, this loop moves its own index forward instead of leaving
                // it to a reflected call.
                val reversed = CharArray(length)
                state.index = 0
                while (true) {
                    var index = state.index
                    if (index >= length) {
                        break
                    }
                    val counter = branchCounterB + 57
                    branchCounterA = counter % 128
                    if (counter % 2 != 0) {
                        reversed[index] = result[length + index]
                    } else {
                        reversed[index] = result[length - index - 1]
                        index++
                    }
                    state.index = index
                }
                // The reversed copy replaces the result, so the subtraction step that follows
                // works on the mirrored text.
                result = reversed
            }
            // Lowers every char by keys[2], which is the same value as subtrahend, keeping the low
            // 16 bits; a subtrahend of 3 turns 'd' (100) into 'a' (97).
            if (subtrahend > 0) {
                state.index = 0
                while (true) {
                    var index = state.index
                    if (index >= length) {
                        break
                    }
                    result[index] -= keys[2]
                    index++
                    state.index = index
                    branchCounterB = (branchCounterA + 3) % 128
                }
            }
            // The finished text is handed back through slot 0, as decodeShifted does.
            out[0] = String(result)
        }

        /**
         * Builds 1 - 3 * lengthKey bytes, so lengthKey must be 0 or less; with lengthKey 0 one
         * byte, base + 109, is returned without reading encodedNameBytes.
         */
        private fun decodeName(base: Short, lengthKey: Byte, startKey: Short): String {
            // startKey moves the read position in steps of four, and with a null source it also
            // shifts the first value by that position.
            var position = 3 - startKey * 4
            var value = base + 109
            val lengthOffset = lengthKey * 3
            val source = encodedNameBytes
            val output = ByteArray(1 - lengthOffset)
            val last = 0 - lengthOffset
            var written = -1
            if (source == null) {
                value += position
                written = -1
            }
            while (true) {
                position++
                written++
                output[written] = value.toByte()
                // Stops once the write index reaches the last slot, so the final byte is written
                // but no further source byte is read.
                if (written == last) {
                    // Each byte becomes one char with a zero high byte.
                    return String(CharArray(output.size) { (output[it].toInt() and 0xff).toChar() })
                }
                // Each later byte is the running value plus the next source byte, so every output
                // byte depends on all the bytes before it.
                value = source!![position] + value
            }
        }
    }
}
