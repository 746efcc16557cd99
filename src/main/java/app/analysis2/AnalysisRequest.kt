/*
 * Holds one analysis request, made of an optional folder id, a Resolution and a list of
 * AnalysisResult, and moves it through Gson field names and Android Parcel. writeToParcel writes
 * the folder id, the resolution's enum name, the list size and then each result, and
 * AnalysisRequestCreator reads them back in that same order. Most instance members also step the
 * shared companion counters flowCounter and flowCursor modulo 128 and branch on the parity of the
 * step. toString gets its labels from fillDecoded, which builds a string from a key, a length and
 * a base char using decodeChars, decodeSeed and reflective helpers found through MethodCache, with
 * decodeString supplying the helper names.
 */
package app.analysis2

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.MethodCache
import java.lang.reflect.Method
import com.google.gson.annotations.SerializedName

/**
 * All three fields are private; Gson maps them under the snake_case names in the annotations, and
 * other code reads them through getFolderId and getAnalysisResults.
 */
class AnalysisRequest(
    @SerializedName("folder_id")
    private val folderId: String?,
    @SerializedName("resolution")
    private val resolution: Resolution,
    @SerializedName("analysis_results")
    private val analyses: List<AnalysisResult>
) : Parcelable {

    /**
     * Each default expression runs only when its argument is omitted and also steps the shared
     * counters. Example after init (flowCounter 0, flowCursor 1): the folder default sets
     * flowCounter to 120, the resolution default sets it to 96, and the analyses default computes
     * step 181 and sets flowCursor to 53.
     */
    fun copy(
        folderId: String? = run {
            flowCounter = (flowCursor + 119) % 128
            this.folderId
        },
        resolution: Resolution = run {
            flowCounter = (flowCursor + 95) % 128
            this.resolution
        },
        analyses: List<AnalysisResult> = run {
            val step = flowCounter + 85
            flowCursor = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            this.analyses
        }
    ): AnalysisRequest {
        // The copy is built from the chosen arguments before the counters move, so the counter
        // step below does not change its contents.
        val copied = AnalysisRequest(folderId, resolution, analyses)
        // Example: with flowCursor 53 the step is 174, so flowCounter becomes 46.
        val step = flowCursor + 121
        flowCounter = step % 128
        if (step % 2 != 0) {
            val trap = 43 / 0
        }
        return copied
    }

    /**
     * Returns 0, so the parcel declares no file descriptors; the lines above only advance the
     * counters. With flowCounter 0, flowCursor becomes 27, the step is 52 and flowCounter becomes
     * 52.
     */
    override fun describeContents(): Int {
        flowCursor = (flowCounter + 27) % 128
        val step = flowCursor + 25
        flowCounter = step % 128
        if (step % 2 != 0) {
            val trap = 67 / 0
        }
        return 0
    }

    /**
     * Returns the stored list reference itself. flowCursor is stepped twice from the same starting
     * flowCounter: with flowCounter 10 it becomes 89 and then 103.
     */
    fun getAnalysisResults(): List<AnalysisResult> {
        var step = flowCounter
        val check = step + 79
        flowCursor = check % 128
        if (check % 2 == 0) {
            throw NullPointerException()
        }
        val result = analyses
        step += 93
        flowCursor = step % 128
        if (step % 2 == 0) {
            val trap = 71 / 0
        }
        return result
    }

    /**
     * Two requests are equal only when folder id, resolution and analyses are all equal under ==,
     * checked in that order. The counter writes on the false paths do not change the result.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AnalysisRequest) {
            flowCursor = (flowCounter + 109) % 128
            return false
        }
        if (folderId != other.folderId) {
            flowCounter = (flowCursor + 41) % 128
            return false
        }
        if (resolution != other.resolution) {
            return false
        }
        if (analyses != other.analyses) {
            flowCounter = (flowCursor + 75) % 128
            return false
        }
        return true
    }

    /**
     * Both branches read the same folderId, so only the counters depend on the parity. With
     * flowCounter 0 the step is 3, flowCursor becomes 3, the odd branch runs and flowCounter
     * becomes 106.
     */
    fun getFolderId(): String? {
        val step = flowCounter + 3
        var next = step % 128
        flowCursor = next
        val result: String?
        if (step % 2 == 0) {
            result = folderId
            val trap = 61 / 0
        } else {
            result = folderId
        }
        next += 103
        flowCounter = next % 128
        return result
    }

    /**
     * Combines the fields as (folderHash * 31 + resolution hash) * 31 + analyses hash, using 0 for
     * a null folder id, so it agrees with equals over the same three fields. Example: folderHash
     * 2, resolution hash 5 and analyses hash 7 give (62 + 5) * 31 + 7 = 2084.
     */
    override fun hashCode(): Int {
        val folder = folderId
        val folderHash: Int
        if (folder == null) {
            flowCursor = (flowCounter + 37) % 128
            folderHash = 0
        } else {
            folderHash = folder.hashCode()
            flowCursor = (flowCounter + 93) % 128
        }
        val partial = folderHash * 31
        val withResolution = (resolution.hashCode() + partial) * 31
        val result = analyses.hashCode() + withResolution
        flowCursor = (flowCounter + 125) % 128
        return result
    }

    /**
     * The output is a label, the folder id, a label, the resolution, a label, the analyses and a
     * closing parenthesis. Each label comes from fillDecoded, whose key, length and base arguments
     * are computed from platform queries.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        val firstKey = Process.myPid() shr 22
        val firstLength = (ViewConfiguration.getPressedStateDuration() shr 16) + 23
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val firstBase = ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 15523).toChar()
        val firstPart = arrayOfNulls<Any>(1)
        // fillDecoded has no return value; it stores the string in slot 0 of the one-element
        // array, which is then cast to String and interned.
        fillDecoded(firstKey, firstLength, firstBase, firstPart)
        val withFolder = builder.append((firstPart[0] as String).intern()).append(folderId)
        val secondKey = (Process.myTid() shr 22) + 23
        val secondLength = 13 - Color.blue(0)
        val secondBase = (KeyEvent.getDeadChar(0, 0) + 19418).toChar()
        val secondPart = arrayOfNulls<Any>(1)
        fillDecoded(secondKey, secondLength, secondBase, secondPart)
        val withResolution = withFolder.append((secondPart[0] as String).intern()).append(resolution)
        val friction = ViewConfiguration.getScrollFriction()
        val thirdKey = (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 35
        val thirdLength = 17 - Process.getGidForName("")
        val thirdBase = (Process.myPid() shr 22).toChar()
        val thirdPart = arrayOfNulls<Any>(1)
        fillDecoded(thirdKey, thirdLength, thirdBase, thirdPart)
        val result = withResolution.append((thirdPart[0] as String).intern())
            .append(analyses)
            .append(')')
            .toString()
        // The counter step runs only after the whole string is built, so it never changes the
        // text.
        val check = flowCounter + 23
        flowCursor = check % 128
        if (check % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * The write order must match createFromParcel: folder id, resolution enum name, result count,
     * then each result. The branch depends on the parity of flowCounter + 67; with flowCounter 0
     * the step is 67, which is odd, so the full write path runs.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val step = flowCounter + 67
        flowCursor = step % 128
        val parity = step % 2
        if (parity != 0) {
            parcel.writeString(folderId)
            // The resolution is written by enum name, so the reader's Resolution.valueOf must know
            // the same constant names.
            parcel.writeString(resolution.name)
            val analyses = this.analyses
            // The count comes before the items so the reader knows how many results follow; there
            // is no length per item.
            parcel.writeInt(analyses.size)
            val iterator = analyses.iterator()
            while (iterator.hasNext()) {
                flowCursor = (flowCounter + 83) % 128
                // Each result writes itself straight into the same parcel, and the reader must
                // consume them one by one in this order.
                iterator.next().writeToParcel(parcel, flags)
            }
            val check = flowCursor + 13
            flowCounter = check % 128
            if (check % 2 != 0) {
                throw NullPointerException()
            }
            return
        }
        parcel.writeString(folderId)
        parcel.writeString(resolution.name)
        val analyses = this.analyses
        parcel.writeInt(analyses.size)
        analyses.iterator()
        throw NullPointerException()
    }

    class AnalysisRequestCreator : Parcelable.Creator<AnalysisRequest> {

        override fun createFromParcel(source: Parcel): AnalysisRequest = with(source) {
            val folderId = readString()
            // The not-null assertion throws if a null string sits in this slot, and valueOf throws
            // IllegalArgumentException for a name that Resolution does not define.
            val resolution = Resolution.valueOf(readString()!!)
            val analysesCount = readInt()
            // The list is presized to the stored count; a count of 0 gives an empty list and reads
            // nothing more.
            val analyses: List<AnalysisResult> = ArrayList<AnalysisResult>(analysesCount).apply {
                for (i in 0 until analysesCount) {
                    add(AnalysisResult.CREATOR.createFromParcel(source))
                }
            }
            AnalysisRequest(folderId, resolution, analyses)
        }

        /**
         * Returns an array of nulls of the requested size, as the Parcelable.Creator contract
         * expects.
         */
        override fun newArray(size: Int): Array<AnalysisRequest?> = arrayOfNulls(size)

    }

    companion object {
        /**
         * Source characters for fillDecoded, indexed through decodeKey and the running position;
         * set by initCharsAndSeed.
         */
        @JvmField
        var decodeChars: CharArray? = null

        /**
         * Passed unchanged to the mixing helper for every character that fillDecoded computes.
         */
        @JvmField
        var decodeSeed: Long = 0

        /**
         * Step table for decodeString; each output byte after the first adds the next entry of
         * this table.
         */
        @JvmField
        var decodeBytes: ByteArray? = null

        // Counters stepped by the parity checks in the decoding routine.
        @JvmField
        var decodeCounter: Int = 0

        @JvmField
        var decodeCursor: Int = 0

        // Counters stepped by the parity checks in the instance members.
        @JvmField
        var flowCounter: Int = 0

        @JvmField
        var flowCursor: Int = 0

        @JvmField
        val CREATOR: Parcelable.Creator<AnalysisRequest>

        /**
         * initBytes must run before anything reads decodeBytes, and initCharsAndSeed before
         * fillDecoded reads decodeChars and decodeSeed. The counter pairs start at 0 and 1, and
         * CREATOR is assigned last.
         */
        init {
            initBytes()
            decodeCounter = 0
            decodeCursor = 1
            flowCounter = 0
            flowCursor = 1
            initCharsAndSeed()
            CREATOR = AnalysisRequestCreator()
        }

        /**
         * Produces 1 - shift * 3 bytes. The first byte is start + 97, and each later byte adds the
         * next decodeBytes entry, reading from index offset * 4 + 4 onward. Example: shift -1
         * gives 4 bytes with last index 3, so three table entries are read.
         */
        @JvmStatic
        fun decodeString(shift: Short, start: Int, offset: Byte): String {
            var position = offset * 4 + 4
            var value = start + 97
            val span = shift * 3
            val bytes = ByteArray(1 - span)
            val last = 0 - span
            val table = decodeBytes
            var index: Int
            if (table == null) {
                index = 0
                value = last + value
                position++
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    // This String constructor turns each byte into one char with high byte 0, so
                    // every byte maps to a char from 0 to 255.
                    return java.lang.String(bytes, 0).toString()
                }
                index++
                value += table!![position]
                position++
            }
        }

        @JvmStatic
        fun initCharsAndSeed() {
            // Sets the characters and the seed together; fillDecoded reads both for each character
            // it builds.
            decodeChars = charArrayOf()
            decodeSeed = 4399777940440074732L
        }

        /**
         * Builds a string of [length] chars through reflectively resolved helpers and stores it in [decoded].
         */
        @JvmStatic
        fun fillDecoded(
            decodeKey: Int,
            length: Int,
            base: Char,
            decoded: Array<Any?>
        ) {
            // The loops read their position from state.index, and they write it only to reset it
            // to 0. Each pass instead hands state to the helper resolved under id -425826183.
            val state = DecodeState()
            val values = LongArray(length)
            state.index = 0
            while (true) {
                val index = state.index
                // Once the first phase reaches length, the second phase turns each computed long
                // into a char by keeping its low 16 bits.
                if (index >= length) {
                    val chars = CharArray(length)
                    state.index = 0
                    decodeCounter = (decodeCursor + 37) % 128
                    while (true) {
                        val charIndex = state.index
                        if (charIndex >= length) {
                            // The result goes back through the caller's array, replacing slot 0.
                            decoded[0] = String(chars)
                            return
                        }
                        chars[charIndex] = values[charIndex].toInt().toChar()
                        try {
                            // MethodCache.lookup is tried first. Only on a miss is the Method
                            // resolved from the id, char, size and name computed in this block.
                            var method = MethodCache.lookup(-425826183)
                            if (method == null) {
                                val lookupId = 2674 - Color.blue(0)
                                val lookupChar = (45170 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
                                val lookupSize = KeyEvent.getDeadChar(0, 0) + 46
                                val zero: Byte = 0
                                val same: Byte = zero
                                method = MethodCache.resolve(
                                    lookupId, lookupChar, lookupSize, -24528338, false,
                                    decodeString(zero.toShort(), same.toInt(), same),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            // Method.invoke wraps anything the helper throws in
                            // InvocationTargetException, so the cause is rethrown to surface the
                            // helper's own exception.
                            throw e.cause ?: e
                        }
                        // This counter step runs after each character pass and has no effect on
                        // the chars already written.
                        decodeCursor = (decodeCounter + 57) % 128
                    }
                }
                // The branch is chosen by the parity of decodeCounter + 69: even reads decodeChars
                // at decodeKey % index, odd reads it at decodeKey + index. Both branches then run
                // the same three helpers. Example: decodeCounter 0 gives step 69, so the odd
                // branch runs.
                val step = decodeCounter + 69
                decodeCursor = step % 128
                val parity = step % 2
                // Primitive class objects are needed so that reflection matches helper signatures
                // declared with long and int parameters rather than boxed types.
                val longType = Long::class.javaPrimitiveType!!
                val intType = Int::class.javaPrimitiveType!!
                if (parity == 0) {
                    val source = decodeChars!![decodeKey % index]
                    val mixed = try {
                        // The first helper takes the source char's code as an int and returns a
                        // Long.
                        var method = MethodCache.lookup(-642075941)
                        if (method == null) {
                            val lookupId = 1398 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                            val lookupChar = Color.green(0).toChar()
                            val cpuTime = Process.getElapsedCpuTime()
                            val lookupSize = 77 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                            val zero: Byte = 0
                            val one = (zero + 1).toByte()
                            method = MethodCache.resolve(
                                lookupId, lookupChar, lookupSize, -1045602164, false,
                                decodeString(zero.toShort(), one.toInt(), (one - 1).toByte()),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        (method as Method).invoke(null, source.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The second helper receives four arguments: the mixed value, the current
                    // position as a long, decodeSeed and the base char's code.
                    val position = index.toLong()
                    val seed = decodeSeed
                    val next = try {
                        var method = MethodCache.lookup(-1880922990)
                        if (method == null) {
                            val lookupId = 3486 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                            val lookupChar = ((ViewConfiguration.getTapTimeout() shr 16) + 14996).toChar()
                            val lookupSize = View.resolveSizeAndState(0, 0, 0) + 50
                            val zero: Byte = 0
                            val two = (zero + 2).toByte()
                            method = MethodCache.resolve(
                                lookupId, lookupChar, lookupSize, -1745570107, false,
                                decodeString(zero.toShort(), two.toInt(), (two - 2).toByte()),
                                arrayOf<Class<*>>(longType, longType, longType, intType)
                            )
                        }
                        (method as Method).invoke(null, mixed, position, seed, base.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Stored at the current position and read back in the second phase when chars
                    // are built.
                    values[index] = next
                    try {
                        var method = MethodCache.lookup(-425826183)
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val lookupId = 2674 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                            val lookupChar = (45170 - Drawable.resolveOpacity(0, 0)).toChar()
                            val lookupSize = 46 - View.resolveSize(0, 0)
                            val zero: Byte = 0
                            val same: Byte = zero
                            method = MethodCache.resolve(
                                lookupId, lookupChar, lookupSize, -24528338, false,
                                decodeString(zero.toShort(), same.toInt(), same),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // Same three helper steps as the even branch; only the decodeChars index
                    // expression and the platform queries feeding the lookup arguments differ.
                    val source = decodeChars!![decodeKey + index]
                    val mixed = try {
                        var method = MethodCache.lookup(-642075941)
                        if (method == null) {
                            val lookupId = 1398 - View.MeasureSpec.getSize(0)
                            val lookupChar = Color.green(0).toChar()
                            val lookupSize = TextUtils.getCapsMode("", 0, 0) + 76
                            val zero: Byte = 0
                            val one = (zero + 1).toByte()
                            method = MethodCache.resolve(
                                lookupId, lookupChar, lookupSize, -1045602164, false,
                                decodeString(zero.toShort(), one.toInt(), (one - 1).toByte()),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        (method as Method).invoke(null, source.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val position = index.toLong()
                    val seed = decodeSeed
                    val next = try {
                        var method = MethodCache.lookup(-1880922990)
                        if (method == null) {
                            val lookupId = (ViewConfiguration.getFadingEdgeLength() shr 16) + 3486
                            val lookupChar = (14996 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
                            val lookupSize = 50 - (ViewConfiguration.getScrollBarSize() shr 8)
                            val zero: Byte = 0
                            val two = (zero + 2).toByte()
                            method = MethodCache.resolve(
                                lookupId, lookupChar, lookupSize, -1745570107, false,
                                decodeString(zero.toShort(), two.toInt(), (two - 2).toByte()),
                                arrayOf<Class<*>>(longType, longType, longType, intType)
                            )
                        }
                        (method as Method).invoke(null, mixed, position, seed, base.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Written at the same index as in the even branch, so the second phase does
                    // not need to know which branch ran.
                    values[index] = next
                    try {
                        var method = MethodCache.lookup(-425826183)
                        if (method == null) {
                            val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val lookupId = 2675 - (if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1)
                            val friction = ViewConfiguration.getScrollFriction()
                            val lookupChar = ((if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 45169).toChar()
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val lookupSize = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 46
                            val zero: Byte = 0
                            val same: Byte = zero
                            method = MethodCache.resolve(
                                lookupId, lookupChar, lookupSize, -24528338, false,
                                decodeString(zero.toShort(), same.toInt(), same),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }

        @JvmStatic
        fun initBytes() {
            // Sets the table that decodeString steps through; it must be set before any helper
            // name is built.
            decodeBytes = byteArrayOf()
        }
    }

}
