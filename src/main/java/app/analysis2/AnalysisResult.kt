/*
 * Holds the outcome of an analysis, meaning its resolution, type, mode, per-media results, score
 * and an optional error, and carries it through Gson field names and Android Parcels. The
 * secondary constructor builds a result from a MediaRequest and a map of per-media verdicts,
 * producing one AnalysisResult2 for each media item. writeToParcel and AnalysisResultCreator must
 * agree on one fixed field order, with an int presence flag before the score, analysis, params and
 * error blocks. The toString methods build their labels at run time through the companion
 * decoders, which resolve helper methods through MethodCache and reflection. The equality, hash
 * and parcel methods also advance static counters shared through the companions.
 */
package app.analysis2

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.MathUtils
import com.zenmebex.liveness.sdk.core.model.BaseModel
import java.lang.reflect.Method

/**
 * Result of an analysis together with the results for every checked media.
 */
data class AnalysisResult(
        @field:SerializedName("resolution") val resolution: Resolution,
        @field:SerializedName("type") val type: AnalysisType,
        @field:SerializedName("mode") val mode: AnalysisMode,
        /** Results on all checked media
         */
        @field:SerializedName("result_media") val resultMedia: List<AnalysisResult2>,
        @field:SerializedName("confidence_score") val confidenceScore: Float? = null,
        @field:SerializedName("analysis") val analysis: MediaRequest? = null,
        @field:SerializedName("analysis_id") val analysisId: String? = null,
        @field:SerializedName("params") val params: Map<String, Any?>? = null,
        @field:SerializedName("error") val error: ErrorDetails? = null,
        @field:SerializedName("server_raw_response") val serverRawResponse: String? = null
) : Parcelable {

    /** Error reported for the analysis.
     * @property code Numeric value of the error
     * @property message Text of the error
     */
    data class ErrorDetails(
            val code: Int? = null,
            val message: String? = null
    ) : Parcelable {

        /**
         * Builds the text from a decoded label, the message, a second decoded label and the code,
         * in that order. Each label comes from decryptPairs, which stores its string in slot 0 of
         * a one-element array.
         */
        override fun toString(): String {
            // makeMeasureSpec(0, 0) yields 0, so the shift is 125; the length on the next line is
            // 22 because getCapsMode returns 0 when no modes are requested.
            val prefixShift = (125 - View.MeasureSpec.makeMeasureSpec(0, 0)).toByte()
            val prefixLength = TextUtils.getCapsMode("", 0, 0) + 22
            val prefix = arrayOfNulls<Any>(1)
            decryptPairs("", prefixShift, prefixLength, prefix)
            // Interning makes equal decoded labels share one String instance across calls.
            val label = (prefix[0] as String).intern()
            val message = message
            val separatorShift = (ExpandableListView.getPackedPositionGroup(0L) + 100).toByte()
            val separatorLength = 15 - (KeyEvent.getMaxKeyCode() shr 16)
            val separator = arrayOfNulls<Any>(1)
            decryptPairs("", separatorShift, separatorLength, separator)
            val text = label + message + (separator[0] as String).intern() + code + ""
            // Uses the shared counter; with the initial errorGuardOdd of 1, errorGuardEven becomes
            // 122.
            errorGuardEven = (errorGuardOdd + 121) % 128
            return text
        }

        /**
         * The identity and type checks return the parity of a counter sum rather than a constant.
         * With the initial errorGuardEven of 0, the identity case computes 51, which is odd, so it
         * returns true.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                val next = errorGuardEven + 51
                errorGuardOdd = next % 128
                return next % 2 != 0
            }
            // With the initial errorGuardOdd of 1, the sum is 106, which is even, so a
            // non-ErrorDetails argument yields false.
            if (other !is ErrorDetails) {
                val next = errorGuardOdd + 105
                errorGuardEven = next % 128
                return next % 2 != 0
            }

            // The message is compared first and the code second; both use Kotlin's null-aware
            // equality, so two nulls count as equal.
            if (message != other.message) {
                errorGuardEven = (errorGuardOdd + 51) % 128
                return false
            }
            if (code != other.code) return false

            return true
        }

        /**
         * The message hash is weighted by 31 and the code hash is added, and a null field counts
         * as 0. For example, a null message with code 5 gives 0 * 31 + 5 = 5. The counter writes
         * do not affect the returned value.
         */
        override fun hashCode(): Int {
            var current = errorGuardEven
            errorGuardOdd = (current + 37) % 128
            var codeHash = 0
            val message = message
            val messageHash: Int
            if (message == null) {
                current += 41
                errorGuardOdd = current % 128
                messageHash = 0
            } else {
                messageHash = message.hashCode()
            }
            // The message is weighted even though code comes first in the constructor, so swapping
            // the two fields would change hash values.
            val partial = messageHash * 31
            val code = code
            if (code != null) {
                codeHash = code.hashCode()
                errorGuardOdd = (errorGuardEven + 87) % 128
            }
            return partial + codeHash
        }

        /*PARCELABLE*/
        override fun describeContents(): Int {
            val next = errorGuardOdd + 95
            errorGuardEven = next % 128
            if (next % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return 0
        }

        /**
         * Writes the message, then the code: a null code writes a single 0, and a present code
         * writes 1 followed by the value. CREATOR reads back in exactly this order. With
         * errorGuardOdd at 1, the first sum is 88 (even, no throw), errorGuardEven becomes 88, and
         * the closing sum is 105 (odd, no throw).
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            val next = errorGuardOdd + 87
            errorGuardEven = next % 128
            val parity = next % 2
            val message = message
            parcel.writeString(message)
            if (parity != 0) {
                throw NullPointerException()
            }
            val code = code
            val value: Int
            // Only 0 is written for null; the marker 1 is written just in the else branch, so each
            // case writes a different number of ints.
            if (code == null) {
                value = 0
            } else {
                parcel.writeInt(1)
                value = code
            }
            parcel.writeInt(value)
            val last = errorGuardEven + 17
            errorGuardOdd = last % 128
            if (last % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Shared state for decryptPairs and decodeName, plus the two counters that ErrorDetails
         * methods advance.
         */
        companion object {
            @JvmField
            var pairTable: CharArray? = null
            @JvmField
            var widthKey: Char = '\u0000'
            @JvmField
            var pairBytes: ByteArray? = null
            @JvmField
            var maskSeed: Int = 0
            @JvmField
            var pairGuardEven: Int = 0
            @JvmField
            var pairGuardOdd: Int = 0
            @JvmField
            var errorGuardEven: Int = 0
            @JvmField
            var errorGuardOdd: Int = 0

            /**
             * Order matters: initPairData sets maskSeed to 70, replacing the 0 written just
             * before, and initPairTables runs last to set the table and widthKey.
             */
            init {
                maskSeed = 0
                initPairData()
                pairGuardEven = 0
                pairGuardOdd = 1
                errorGuardEven = 0
                errorGuardOdd = 1
                initPairTables()
            }

            /** Builds a name from the byte table, used for the reflective lookups. */
            @JvmStatic
            fun decodeName(start: Short, size: Int, offset: Int): String {
                // The first output byte is start + 103. Each later byte subtracts the next
                // pairBytes entry, starting at index offset * 4 + 4. The length is 1 - size * 2,
                // so a size of 0 gives a one-byte name.
                var value = start + 103
                val length = 1 - size * 2
                var index = offset * 4 + 4
                val bytes = ByteArray(length)
                val table = pairBytes
                var position: Int
                // When pairBytes is null, the first value becomes length minus the start index.
                if (table == null) {
                    value = length + -index
                    index++
                    position = 0
                } else {
                    position = 0
                }
                while (true) {
                    val next = position + 1
                    bytes[position] = value.toByte()
                    // With a length of 1 the method returns after storing the first byte, without
                    // reading the table.
                    if (next == length) {
                        return String(bytes, Charsets.ISO_8859_1)
                    }
                    value += -table!![index]
                    index++
                    position = next
                }
            }

            /** Decodes an obfuscated string by character pairs and stores it in decrypted[0]. */
            @JvmStatic
            fun decryptPairs(keyValue: String, shift: Byte, length: Int, decrypted: Array<Any?>) {
                // Decodes keyValue in two-character pairs laid out on a grid of width characters,
                // taken from pairTable. Each result character is then XORed with a fixed mask, and
                // the string is stored in decrypted[0]. On the first call, pairGuardOdd becomes 83
                // and then pairGuardEven becomes 80.
                pairGuardOdd = (pairGuardEven + 83) % 128
                val chars = keyValue.toCharArray()
                val state = DecodeState()
                var table = pairTable
                // Each pairTable character is first passed through the reflected method cached
                // under 1378506639, and the converted copy replaces table for the rest of the
                // call. An empty table leaves the loop without any passes.
                if (table != null) {
                    pairGuardEven = (pairGuardOdd + 125) % 128
                    val size = table.size
                    val decodedTable = CharArray(size)
                    var index = 0
                    while (index < size) {
                        val next = pairGuardOdd + 75
                        pairGuardEven = next % 128
                        // The branch depends on the parity of pairGuardOdd + 75, and the loop body
                        // does not assign pairGuardOdd. On the first call the sum is 83 + 75 =
                        // 158, which is even, so the lower branch runs.
                        if (next % 2 != 0) {
                            val tableChar = table[index]
                            val charValue = try {
                                val args = arrayOf<Any?>(tableChar.code)
                                var method = MethodCache.lookup(1378506639)
                                if (method == null) {
                                    // On a cache miss, MethodCache.resolve receives arguments
                                    // derived from platform calls, together with a one-byte name
                                    // from decodeName and a single Int parameter type.
                                    val first = (ViewConfiguration.getEdgeSlop() shr 16) + 1075
                                    val second = (ExpandableListView.getPackedPositionChild(0L) + 57599).toChar()
                                    val third = 39 - KeyEvent.normalizeMetaState(0)
                                    val seed: Byte = 1
                                    val zero = (seed - 1).toByte()
                                    method = MethodCache.resolve(first, second, third, 1245545944, false,
                                            decodeName(seed.toShort(), zero.toInt(), zero.toInt()),
                                            arrayOf<Class<*>>(Int::class.java))
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                // Method.invoke wraps exceptions from the target in
                                // InvocationTargetException; rethrowing the cause surfaces the
                                // original exception to the caller.
                                throw e.cause ?: e
                            }
                            decodedTable[index] = charValue
                            index %= 1
                            continue
                        }
                        val tableChar = table[index]
                        val charValue = try {
                            val args = arrayOf<Any?>(tableChar.code)
                            var method = MethodCache.lookup(1378506639)
                            if (method == null) {
                                val first = 1075 - TextUtils.indexOf("", "", 0, 0)
                                val second = (View.MeasureSpec.getSize(0) + 57598).toChar()
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val third = 39 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                                val seed: Byte = 1
                                val zero = (seed - 1).toByte()
                                method = MethodCache.resolve(first, second, third, 1245545944, false,
                                        decodeName(seed.toShort(), zero.toInt(), zero.toInt()),
                                        arrayOf<Class<*>>(Int::class.java))
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decodedTable[index] = charValue
                        index++
                    }
                    table = decodedTable
                }
                // The grid width is widthKey passed through the same reflected method. Every grid
                // position is then computed as row * width + column; for example, row 2 and column
                // 3 at width 5 give index 13.
                val width = try {
                    val args = arrayOf<Any?>(widthKey.code)
                    var method = MethodCache.lookup(1378506639)
                    if (method == null) {
                        val first = 1075 - View.resolveSizeAndState(0, 0, 0)
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val second = (57599 - threadTime.compareTo(-1L)).toChar()
                        val third = 39 - TextUtils.getOffsetAfter("", 0)
                        val seed: Byte = 1
                        val zero = (seed - 1).toByte()
                        method = MethodCache.resolve(first, second, third, 1245545944, false,
                                decodeName(seed.toShort(), zero.toInt(), zero.toInt()),
                                arrayOf<Class<*>>(Int::class.java))
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val result = CharArray(length)
                val limit: Int
                // An odd-length input has its last character decoded alone by subtracting shift.
                // For example, length 5 gives limit 4, so result[4] = chars[4] - shift, and the
                // pairs start at 0 and 2.
                if (length % 2 != 0) {
                    limit = length - 1
                    result[limit] = (chars[limit].code - shift).toChar()
                } else {
                    limit = length
                }
                // With a limit of 0 or 1 there is no full pair, so only the lone odd character, if
                // any, is decoded.
                if (limit > 1) {
                    var position = 0
                    while (true) {
                        // The pair start is stored in state so that the reflected helpers can read
                        // it. The next start is taken from state.index after those calls.
                        state.index = position
                        val index = state.index
                        if (index >= limit) {
                            break
                        }
                        val first = chars[index]
                        state.first = first
                        val nextIndex = index + 1
                        val second = chars[nextIndex]
                        state.second = second
                        // A pair of identical characters skips the grid: both are shifted back,
                        // so, for example, 'd','d' with shift 3 become 'a','a'.
                        if (first == second) {
                            pairGuardOdd = (pairGuardEven + 97) % 128
                            result[index] = (first.code - shift).toChar()
                            result[nextIndex] = (second.code - shift).toChar()
                        } else {
                            // The helper cached under 368793849 receives the shared state and the
                            // width; its Int result is compared with state.secondColumn, which is
                            // read after the call returns.
                            val firstLookup = try {
                                val args = arrayOf<Any?>(state, state, width.code, state, state, width.code,
                                        state, state, width.code, state, state, width.code, state)
                                var method = MethodCache.lookup(368793849)
                                if (method == null) {
                                    val firstArg = (Process.myPid() shr 22) + 2511
                                    val secondArg = (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                                    val thirdArg = 41 - (Process.myTid() shr 22)
                                    val seed: Byte = 0
                                    val zero = seed
                                    val name = decodeName(seed.toShort(), zero.toInt(), zero.toInt())
                                    val intType = Int::class.java
                                    method = MethodCache.resolve(firstArg, secondArg, thirdArg, 233605806, false, name,
                                            arrayOf<Class<*>>(Any::class.java, Any::class.java, intType, Any::class.java,
                                                    Any::class.java, intType, Any::class.java, Any::class.java, intType,
                                                    Any::class.java, Any::class.java, intType, Any::class.java))
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondColumn = state.secondColumn
                            // In this case the first index comes from the helper cached under
                            // -1224004659, and the second is secondRow * width + secondColumn.
                            if (firstLookup == secondColumn) {
                                val firstTarget = try {
                                    val args = arrayOf<Any?>(state, state, width.code, width.code, state, state,
                                            width.code, width.code, state, width.code, state)
                                    var method = MethodCache.lookup(-1224004659)
                                    if (method == null) {
                                        val firstArg = Color.argb(0, 0, 0, 0) + 2911
                                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                        val secondArg = (zoomControlsTimeout.compareTo(0L) + 56840).toChar()
                                        val thirdArg = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 41
                                        // maskSeed is 70 after init, so 0xb and 70 gives 2, and
                                        // the shifted value passed to decodeName is 0, which
                                        // yields a one-byte name.
                                        val seed = (0xb and maskSeed).toByte()
                                        val shifted = (seed - 2).toByte()
                                        val name = decodeName(seed.toShort(), shifted.toInt(), shifted.toInt())
                                        val intType = Int::class.java
                                        method = MethodCache.resolve(firstArg, secondArg, thirdArg, -1357055590, false,
                                                name, arrayOf<Class<*>>(Any::class.java, Any::class.java, intType, intType,
                                                Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                                intType, Any::class.java))
                                    }
                                    (method as Method).invoke(null, *args) as Int
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                val secondTarget = state.secondRow * width.code + state.secondColumn
                                val target = state.index
                                result[target] = table!![firstTarget]
                                result[target + 1] = table[secondTarget]
                            } else {
                                val firstRow = state.firstRow
                                val secondRow = state.secondRow
                                // When both characters share a row, each column goes through
                                // MathUtils.wrap with the width before the grid lookup. The row
                                // stays the same and only the columns change.
                                if (firstRow == secondRow) {
                                    state.firstColumn = MathUtils.wrap(state.firstColumn, width.code, 1,
                                            width.code)
                                    val firstColumn = state.firstColumn
                                    state.secondColumn = MathUtils.wrap(secondColumn, width.code, 1,
                                            width.code)
                                    val shiftedColumn = state.secondColumn
                                    val target = state.index
                                    result[target] = table!![firstRow * width.code + firstColumn]
                                    result[target + 1] = table[secondRow * width.code + shiftedColumn]
                                } else {
                                    val secondTarget = secondRow * width.code + state.firstColumn
                                    val target = state.index
                                    result[target] = table!![firstRow * width.code + secondColumn]
                                    result[target + 1] = table[secondTarget]
                                }
                            }
                        }
                        // Each step moves two characters forward, so an odd trailing character is
                        // never revisited here.
                        position = state.index + 2
                    }
                }
                // The mask is applied to every slot, including the odd trailing character decoded
                // earlier.
                for (i in 0 until length) {
                    result[i] = (result[i].code xor 0x359a).toChar()
                }
                decrypted[0] = String(result)
            }

            /**
             * Sets the grid source to an empty array and sets widthKey, which decryptPairs
             * converts into the grid width.
             */
            @JvmStatic
            fun initPairTables() {
                pairTable = charArrayOf()
                widthKey = '\u2377'
            }

            /**
             * Sets the byte source for decodeName and the maskSeed value that decryptPairs masks
             * with 0xb.
             */
            @JvmStatic
            fun initPairData() {
                pairBytes = byteArrayOf()
                maskSeed = 70
            }

            /**
             * Reads in the order writeToParcel writes: the message, then a flag where 0 means a
             * null code and any other value is followed by the code.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<ErrorDetails> = object : Parcelable.Creator<ErrorDetails> {
                override fun createFromParcel(parcel: Parcel): ErrorDetails {
                    val message = parcel.readString()
                    val code = when (parcel.readInt()) {
                        0 -> null
                        else -> parcel.readInt()
                    }
                    return ErrorDetails(code, message)
                }

                override fun newArray(size: Int): Array<ErrorDetails?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Builds a result from a liveness verdict and a MediaRequest. isLive selects SUCCESS or
     * FAILED, and type, mode and params come from the request. analysisId and error are set to
     * null, and serverRawResponse keeps its null default.
     */
    constructor(
            isLive: Boolean,
            mediaRequest: MediaRequest,
            confidenceScore: Float?,
            flags: LinkedHashMap<BaseModel, Pair<*, *>>?
    ) : this(
            resolution = when (isLive) {
                true -> Resolution.SUCCESS
                else -> Resolution.FAILED
            },
            type = mediaRequest.type,
            mode = mediaRequest.mode,
            resultMedia = mediaRequest.media.map { media ->
                val mediaResult = flags?.get(media) ?: Pair(isLive, null)
                // The casts need the pair's first component to be a Boolean and the second to be a
                // Float or null; any other type throws ClassCastException.
                val isMediaLive = mediaResult.first as Boolean
                val mediaScore = mediaResult.second as Float?
                AnalysisResult2(
                        when (isMediaLive) {
                            true -> Resolution.SUCCESS
                            else -> Resolution.FAILED
                        },
                        mediaRequest.type,
                        true,
                        MediaItem(media),
                        mediaScore
                )
            },
            confidenceScore = confidenceScore,
            analysis = mediaRequest,
            analysisId = null,
            params = mediaRequest.params,
            error = null
    )

    /**
     * Compares every field in declared order. The identity case steps guardOdd and returns true.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            guardOdd = (guardEven + 45) % 128
            return true
        }
        // With the initial guardEven of 0, the sum is 15, which is odd, so a non-AnalysisResult
        // argument yields false; an even sum throws ArithmeticException.
        if (other !is AnalysisResult) {
            val next = guardEven + 15
            guardOdd = next % 128
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return false
        }
        // Enum fields are compared by reference. For a differing resolution, the result is the
        // parity of guardEven + 29, which is 29 (false) when guardEven is 0.
        if (resolution !== other.resolution) {
            val next = guardEven + 29
            guardOdd = next % 128
            return next % 2 == 0
        }
        if (type !== other.type) return false
        // A differing mode returns the parity of guardEven + 41, which is 41 (false) when
        // guardEven is 0.
        if (mode !== other.mode) {
            val next = guardEven + 41
            guardOdd = next % 128
            return next % 2 == 0
        }
        if (resultMedia != other.resultMedia) return false
        // Boxing makes the comparison use Float.equals, so two NaN scores count as equal, while
        // 0.0 and -0.0 do not.
        if ((confidenceScore as Any?) != (other.confidenceScore as Any?)) return false
        // Only when the analyses match are the id, params, error and raw response compared; a
        // mismatch anywhere in this chain reaches the final false.
        if (analysis == other.analysis) {
            if (analysisId != other.analysisId) return false
            if (params != other.params) return false
            if (error != other.error) return false
            if (serverRawResponse == other.serverRawResponse) return true
            guardOdd = (guardEven + 73) % 128
        }
        return false
    }

    /**
     * Chains the field hashes with a factor of 31 in declared order, and most null fields
     * contribute 0. Two nulls use counter parity instead. Starting from guardOdd 1 with every
     * nullable field null, the score sum is 14 (hash 0), guardOdd becomes 43, and the id sum is 46
     * (hash 0).
     */
    override fun hashCode(): Int {
        val resolutionHash = resolution.hashCode() * 31
        val typeHash = (type.hashCode() + resolutionHash) * 31
        val mediaHash = ((mode.hashCode() + typeHash) * 31 + resultMedia.hashCode()) * 31
        // analysisIdHash starts at 1 and becomes 0 only when analysisId is null and guardOdd + 3
        // is even.
        var analysisIdHash = 1
        val scoreHash: Int
        if (confidenceScore == null) {
            val next = guardOdd + 13
            guardEven = next % 128
            scoreHash = if (next % 2 != 0) 1 else 0
        } else {
            scoreHash = confidenceScore.hashCode()
        }
        val scoreTotal = (mediaHash + scoreHash) * 31
        val analysisHash: Int
        if (analysis == null) {
            guardOdd = (guardEven + 29) % 128
            analysisHash = 0
        } else {
            analysisHash = analysis.hashCode()
        }
        val analysisTotal = (scoreTotal + analysisHash) * 31
        if (analysisId == null) {
            val next = guardOdd + 3
            guardEven = next % 128
            if (next % 2 == 0) {
                analysisIdHash = 0
            }
        } else {
            analysisIdHash = analysisId.hashCode()
        }
        val idTotal = (analysisTotal + analysisIdHash) * 31
        val paramsTotal = (idTotal + (params?.hashCode() ?: 0)) * 31
        val errorTotal = (paramsTotal + (error?.hashCode() ?: 0)) * 31
        return errorTotal + (serverRawResponse?.hashCode() ?: 0)
    }

    /**
     * Appends a decoded label before each field value in declared order and closes with ')'. Each
     * label comes from decryptChars or decryptBytes with a key derived from platform calls.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        val resolutionKey = 8860 - ExpandableListView.getPackedPositionChild(0L)
        val resolutionLabel = arrayOfNulls<Any>(1)
        decryptChars("", resolutionKey, resolutionLabel)
        val withResolution = builder.append((resolutionLabel[0] as String).intern()).append(resolution)
        val typeKey = 127 - ((Process.getThreadPriority(0) + 20) shr 6)
        val typeLabel = arrayOfNulls<Any>(1)
        decryptBytes("", typeKey, typeLabel)
        val withType = withResolution.append((typeLabel[0] as String).intern()).append(type)
        val modeKey = View.MeasureSpec.getMode(0) + 127
        val modeLabel = arrayOfNulls<Any>(1)
        decryptBytes("", modeKey, modeLabel)
        val withMode = withType.append((modeLabel[0] as String).intern()).append(mode)
        val mediaKey = 127 - TextUtils.indexOf("", "", 0)
        val mediaLabel = arrayOfNulls<Any>(1)
        decryptBytes("", mediaKey, mediaLabel)
        val withMedia = withMode.append((mediaLabel[0] as String).intern()).append(resultMedia)
        val scoreKey = Gravity.getAbsoluteGravity(0, 0) + 18181
        val scoreLabel = arrayOfNulls<Any>(1)
        decryptChars("", scoreKey, scoreLabel)
        val withScore = withMedia.append((scoreLabel[0] as String).intern()).append(confidenceScore)
        val analysisKey = -16767083 - Color.rgb(0, 0, 0)
        val analysisLabel = arrayOfNulls<Any>(1)
        decryptChars("", analysisKey, analysisLabel)
        val withAnalysis = withScore.append((analysisLabel[0] as String).intern()).append(analysis)
        val idKey = View.MeasureSpec.getSize(0) + 34841
        val idLabel = arrayOfNulls<Any>(1)
        decryptChars("", idKey, idLabel)
        val withId = withAnalysis.append((idLabel[0] as String).intern()).append(analysisId)
        val paramsKey = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 55579
        val paramsLabel = arrayOfNulls<Any>(1)
        decryptChars("", paramsKey, paramsLabel)
        val withParams = withId.append((paramsLabel[0] as String).intern()).append(params)
        val errorKey = 127 - TextUtils.getOffsetBefore("", 0)
        val errorLabel = arrayOfNulls<Any>(1)
        decryptBytes("", errorKey, errorLabel)
        val withError = withParams.append((errorLabel[0] as String).intern()).append(error)
        val rawKey = Color.alpha(0) + 46411
        val rawLabel = arrayOfNulls<Any>(1)
        decryptChars("", rawKey, rawLabel)
        val text = withError.append((rawLabel[0] as String).intern()).append(serverRawResponse).append(')').toString()
        // With guardEven at 0, the sum is 49, which is odd, so the text is returned; an even sum
        // throws ArithmeticException.
        val next = guardEven + 49
        guardOdd = next % 128
        if (next % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return text
    }

    /*PARCELABLE*/
    override fun describeContents(): Int {
        // Starting from guardOdd 1, guardEven becomes 48 and the next sum is 131, which is odd, so
        // the method returns 0.
        guardEven = (guardOdd + 47) % 128
        val next = guardEven + 83
        guardOdd = next % 128
        if (next % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return 0
    }

    /**
     * Writes, in order, the three enum names, the media count with each media item, the score
     * block, the analysis block, analysisId, the params block, the error block and the raw
     * response. AnalysisResultCreator reads exactly this sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(resolution.name)
        parcel.writeString(type.name)
        parcel.writeString(mode.name)
        parcel.writeInt(resultMedia.size)
        resultMedia.forEach {
            it.writeToParcel(parcel, flags)
        }
        // A present score writes 1 and then the float. A null score writes only a flag chosen by
        // counter parity: with guardEven at 0 the sum is 21, which is odd, so 0 is written and the
        // reader restores null.
        when (confidenceScore) {
            null -> {
                val next = guardEven + 21
                guardOdd = next % 128
                if (next % 2 == 0) {
                    parcel.writeInt(1)
                } else {
                    parcel.writeInt(0)
                }
            }
            else -> {
                parcel.writeInt(1)
                parcel.writeFloat(confidenceScore)
            }
        }
        when (analysis) {
            null -> {
                val next = guardEven + 111
                guardOdd = next % 128
                parcel.writeInt(0)
            }
            else -> {
                parcel.writeInt(1)
                analysis.writeToParcel(parcel, flags)
                guardOdd = (guardEven + 111) % 128
            }
        }
        parcel.writeString(analysisId)
        // Params are written as a flag, the entry count, and then a key string and a writeValue
        // payload per entry. writeValue accepts only types that Parcel supports and throws a
        // RuntimeException for others.
        when (params) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                parcel.writeInt(params.size)
                for (entry in params.entries) {
                    parcel.writeString(entry.key)
                    parcel.writeValue(entry.value)
                }
            }
        }
        when (error) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                error.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(serverRawResponse)
    }

    /**
     * Rebuilds an AnalysisResult by reading fields in the order writeToParcel writes them.
     */
    class AnalysisResultCreator : Parcelable.Creator<AnalysisResult> {

        override fun newArray(size: Int): Array<AnalysisResult?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): AnalysisResult {
            // valueOf throws IllegalArgumentException for an unknown name, and the !! throws when
            // the string is null.
            val resolution = Resolution.valueOf(parcel.readString()!!)
            val type = AnalysisType.valueOf(parcel.readString()!!)
            val mode = AnalysisMode.valueOf(parcel.readString()!!)
            val mediaCount = parcel.readInt()
            val resultMedia = ArrayList<AnalysisResult2>(mediaCount)
            var mediaIndex = 0
            // The loop uses != rather than <, so the count read must be non-negative; a negative
            // count already fails in the ArrayList constructor.
            while (mediaIndex != mediaCount) {
                resultMedia.add(AnalysisResult2.CREATOR.createFromParcel(parcel))
                mediaIndex++
            }
            // Each nullable block starts with an int flag, where 0 means null and any other value
            // means the payload follows.
            val confidenceScore = if (parcel.readInt() == 0) null else parcel.readFloat()
            val analysis = if (parcel.readInt() == 0) null else MediaRequest.CREATOR.createFromParcel(parcel)
            val analysisId = parcel.readString()
            val params: LinkedHashMap<String?, Any?>?
            if (parcel.readInt() == 0) {
                params = null
            } else {
                val paramsCount = parcel.readInt()
                params = LinkedHashMap(paramsCount)
                var paramIndex = 0
                while (paramIndex != paramsCount) {
                    // Values are read with this class's ClassLoader so that writeValue payloads of
                    // app types can be resolved. Keys may be null, and the map is cast unchecked
                    // at the end.
                    params[parcel.readString()] = parcel.readValue(AnalysisResult::class.java.classLoader)
                    paramIndex++
                }
            }
            val error = if (parcel.readInt() != 0) ErrorDetails.CREATOR.createFromParcel(parcel) else null
            val serverRawResponse = parcel.readString()
            @Suppress("UNCHECKED_CAST")
            return AnalysisResult(
                resolution,
                type,
                mode,
                resultMedia,
                confidenceScore,
                analysis,
                analysisId,
                params as Map<String, Any?>?,
                error,
                serverRawResponse
            )
        }
    }

    /**
     * Shared state for the toString decoders: key, charTable, offset and the two flags feed
     * decryptChars and decryptBytes, and dataBytes feeds decodeString. The counters are stepped by
     * the methods above.
     */
    companion object {
        @JvmField
        var key: Long = 0
        @JvmField
        var charTable: CharArray? = null
        @JvmField
        var offset: Int = 0
        @JvmField
        var useFallback: Boolean = false
        @JvmField
        var enabled: Boolean = false
        @JvmField
        var dataBytes: ByteArray? = null
        @JvmField
        var decodeGuard: Int = 0
        @JvmField
        var guardEven: Int = 0
        @JvmField
        var guardOdd: Int = 0

        /**
         * initData runs first, the counters are then reset, and initTables runs last to set the
         * key, table, offset and flags.
         */
        init {
            initData()
            decodeGuard = 0
            guardEven = 0
            guardOdd = 1
            initTables()
        }

        /** Builds a name from the byte table, used for the reflective lookups. */
        @JvmStatic
        fun decodeString(seed: Byte, sizeFactor: Int, valueShift: Int): String {
            // The first byte is 119 - valueShift, and each later byte adds the next dataBytes
            // entry, starting at seed + 5. The length is 1 - sizeFactor * 4, so a sizeFactor of 0
            // returns a single byte without reading the table.
            var index = seed + 4
            var value = 119 - valueShift
            val length = 1 - sizeFactor * 4
            val bytes = ByteArray(length)
            val table = dataBytes
            var position: Int
            if (table == null) {
                value = length + value
                position = 0
            } else {
                position = 0
            }
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                index++
                if (next == length) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                value += table!![index]
                position = next
            }
        }

        /** Decodes an obfuscated character string and stores it in decrypted[0]. */
        @JvmStatic
        fun decryptChars(keyValue: String, decryptKey: Int, decrypted: Array<Any?>) {
            // Proceeds only when decodeGuard + 91 is odd; with the initial decodeGuard of 0, the
            // sum is 91, so decoding runs.
            if ((decodeGuard + 91) % 2 == 0) {
                throw NullPointerException()
            }
            val keyArray: CharArray = keyValue.toCharArray()
            val state = DecodeState()
            state.index = decryptKey
            val length = keyArray.size
            val resultLongArray = LongArray(length)
            state.position = 0

            // The loop body never increments state.position, so termination depends on the helper
            // cached under -314945608 moving it forward.
            while (state.position < keyArray.size) {
                val position = state.position
                val ch = keyArray[position]

                // Each character code is converted to a Long by the helper cached under
                // -494588736, which also receives the shared state.
                val code = try {
                    val args = arrayOf<Any?>(ch.code, state, state)
                    var method = MethodCache.lookup(-494588736)
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val first = 60 - uptimeMillis.compareTo(0L)
                        val second = (View.MeasureSpec.getSize(0) + 56300).toChar()
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        method = MethodCache.resolve(first, second, 45 - elapsedRealtimeNanos.compareTo(0L),
                                -91029865, false, "",
                                arrayOf<Class<*>>(Int::class.java, Any::class.java, Any::class.java))
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // Each value is XORed with key combined with a fixed constant; the original value
                // comes back if the same mask is applied again.
                resultLongArray[position] = code xor (key xor 0xed6b163c1ba8eb6L)

                try {
                    val args = arrayOf<Any?>(state, state)
                    var method = MethodCache.lookup(-314945608)
                    if (method == null) {
                        val first = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2511
                        val second = (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                        val third = View.MeasureSpec.makeMeasureSpec(0, 0) + 41
                        val seed: Byte = -1
                        val zero = (seed + 1).toByte()
                        method = MethodCache.resolve(first, second, third, -181559825, false,
                                decodeString(seed, zero.toInt(), zero + 1),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            val decoded = CharArray(length)
            state.position = 0

            while (true) {
                val position = state.position
                if (position >= keyArray.size) {
                    decrypted[0] = String(decoded)
                    return
                }
                // Only the low 16 bits of each long survive the conversion to Char.
                decoded[position] = resultLongArray[position].toInt().toChar()
                // As in the first pass, the loop relies on this helper to advance state.position.
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method = MethodCache.lookup(-314945608)
                    if (method == null) {
                        val first = View.getDefaultSize(0, 0) + 2511
                        val second = (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                        val third = View.resolveSize(0, 0) + 41
                        val seed: Byte = -1
                        val zero = (seed + 1).toByte()
                        method = MethodCache.resolve(first, second, third, -181559825, false,
                                decodeString(seed, zero.toInt(), zero + 1),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /** Decodes an obfuscated byte string and stores it in decrypted[0]. */
        @JvmStatic
        fun decryptBytes(byteValues: String, offsetValue: Int, decrypted: Array<Any?>) {
            val encrypted = byteValues.toByteArray(charset(""))
            val keyState = DecodeState()
            var keyTable = charTable
            // Each charTable entry is passed through the helper cached under -846999388, and the
            // converted copy replaces keyTable for this call.
            if (keyTable != null) {
                val length = keyTable.size
                val decodedTable = CharArray(length)
                for (i in 0 until length) {
                    val keyChar = keyTable[i]
                    val charValue = try {
                        val args = arrayOf<Any?>(keyChar.code)
                        var method = MethodCache.lookup(-846999388)
                        if (method == null) {
                            val first = (ViewConfiguration.getJumpTapTimeout() shr 16) + 2771
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val second = (uptimeMillis.compareTo(0L) + 3610).toChar()
                            val third = View.getDefaultSize(0, 0) + 58
                            val seed: Byte = -1
                            val zero = (seed + 1).toByte()
                            method = MethodCache.resolve(first, second, third, -711720205, false,
                                    decodeString(seed, zero.toInt(), zero.toInt()),
                                    arrayOf<Class<*>>(Int::class.java))
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodedTable[i] = charValue
                }
                keyTable = decodedTable
            }

            val tableOffset = offset
            // The multiplier comes from the helper cached under -27569825, applied to the static
            // offset.
            val multiplier = try {
                val args = arrayOf<Any?>(tableOffset)
                var method = MethodCache.lookup(-27569825)
                if (method == null) {
                    val first = (KeyEvent.getMaxKeyCode() shr 16) + 3581
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val second = (uptimeMillis.compareTo(0L) + 35166).toChar()
                    val third = (ViewConfiguration.getTouchSlop() shr 8) + 36
                    val seed: Byte = -1
                    val zero = (seed + 1).toByte()
                    method = MethodCache.resolve(first, second, third, -431193336, false,
                            decodeString(seed, zero.toInt(), zero + 2),
                            arrayOf<Class<*>>(Int::class.java))
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // Decoding continues only when enabled is true, as initTables sets it; otherwise both
            // paths throw NullPointerException.
            if (!enabled) {
                if (useFallback) {
                    throw NullPointerException()
                }
                throw NullPointerException()
            }

            // With decodeGuard at 0, guard becomes 19 and decodeGuard becomes 50.
            val guard = (decodeGuard + 19) % 128
            keyState.length = encrypted.size
            val result = CharArray(keyState.length)
            keyState.index = 0
            decodeGuard = (guard + 31) % 128

            // The loop body does not increment keyState.index; it relies on the helper cached
            // under -679834271 to advance it.
            while (true) {
                val index = keyState.index
                var length = keyState.length
                if (index >= length) {
                    decrypted[0] = String(result)
                    return
                }
                // The branch follows the parity of decodeGuard + 27. With decodeGuard at 50 the
                // sum is 77, which is odd, so the else branch runs, and the loop does not reassign
                // decodeGuard.
                if ((decodeGuard + 27) % 2 == 0) {
                    result[index] = (keyTable!![encrypted[length / index] - offsetValue].code * multiplier).toChar()
                    try {
                        val args = arrayOf<Any?>(keyState, keyState)
                        var method = MethodCache.lookup(-679834271)
                        if (method == null) {
                            val first = View.MeasureSpec.makeMeasureSpec(0, 0) + 2383
                            val second = (49445 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
                            val third = ExpandableListView.getPackedPositionGroup(0L) + 41
                            val seed: Byte = -1
                            val zero = (seed + 1).toByte()
                            method = MethodCache.resolve(first, second, third, -814915786, false,
                                    decodeString(seed, zero.toInt(), zero.toInt() or 0x36),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // This branch reads the bytes from the end: for a length of 4, index 0 reads
                    // encrypted[3]. The byte plus offsetValue selects a keyTable entry, and the
                    // multiplier is then subtracted.
                    length--
                    result[index] = (keyTable!![encrypted[length - index] + offsetValue].code - multiplier).toChar()
                    try {
                        val args = arrayOf<Any?>(keyState, keyState)
                        var method = MethodCache.lookup(-679834271)
                        if (method == null) {
                            val first = AndroidCharacter.getMirror('0').code + 2335
                            val second = (Color.green(0) + 49445).toChar()
                            val third = Process.getGidForName("") + 42
                            val seed: Byte = -1
                            val zero = (seed + 1).toByte()
                            method = MethodCache.resolve(first, second, third, -814915786, false,
                                    decodeString(seed, zero.toInt(), zero.toInt() or 0x36),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }

        /**
         * Sets the byte source that decodeString reads.
         */
        @JvmStatic
        fun initData() {
            dataBytes = byteArrayOf()
        }

        /**
         * Sets the key used by decryptChars, and the table, offset and flags used by decryptBytes;
         * enabled must stay true for decryptBytes to decode.
         */
        @JvmStatic
        fun initTables() {
            key = -8029867842312803374L
            charTable = charArrayOf()
            offset = 1512724184
            useFallback = true
            enabled = true
        }

        @JvmField
        val CREATOR: Parcelable.Creator<AnalysisResult> = AnalysisResultCreator()
    }
}
