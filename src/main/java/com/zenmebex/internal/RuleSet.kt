/*
 * Holds a rule set read from JSON (a union operation, its actions and a list of rules) and decides
 * which rule, if any, fails for a map of metrics. failing asks every rule for its own result and
 * combines them by AND or OR. toString builds its text from three labels made by the companion's
 * decrypt. decrypt maps a char table through methods fetched from MethodCache and writes its
 * output into a one-slot array. decodeString supplies the name arguments those fetches need.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.math.sign
import com.google.gson.annotations.SerializedName
import com.google.gson.annotations.JsonAdapter

/**
 * SerializedName ties each property to its JSON key, and JsonAdapter makes Gson read the union
 * operation through UnionOperationBinding.
 */
internal data class RuleSet(
    @JsonAdapter(UnionOperationBinding::class)
    @SerializedName("union_operation")
    val unionOperation: UnionOperation,

    @SerializedName("actions")
    val actions: Actions,

    @SerializedName("rules")
    val rules: List<Rule>
) {
    /**
     * Mutable static fields shared by decrypt and decodeString; each call reads their current
     * values.
     */
    private companion object {
        @JvmField var charTable: CharArray? = charArrayOf()
        @JvmField var scrambleBytes: ByteArray? = byteArrayOf()
        @JvmField var scrambleOffset: Int = 115
        /**
         * Passed through a fetched one-int method; the result is subtracted from every output
         * char.
         */
        @JvmField var magic: Int = 1512724290
        /**
         * reversed picks the byte path; when it is false, useInstant picks the char path, and
         * otherwise the int array path runs.
         */
        @JvmField var useInstant: Boolean = true
        @JvmField var reversed: Boolean = true

        // Decodes an obfuscated string into out[0] through the translated char table
        private fun decrypt(isArr: IntArray?, constant: Int, counter: String?, scrambled: String?, out: Array<Any?>) {
            // Each branch below reads only its own input: bytes, chars or isArr.
            val bytes = scrambled?.toByteArray(charset(""))
            val chars = counter?.toCharArray()
            // Holds index and end; the invoked method receives this same object, so its changes
            // drive the loop.
            val cursor = DecodeState()
            // Rebuilt on every call: each table char's code goes through a fetched one-int method,
            // and the Char it returns takes that slot.
            val table = charTable?.let { ct ->
                CharArray(ct.size) { j ->
                    try {
                        // MethodCache is consulted by key first; only a null result leads to
                        // resolve, whose arguments are computed from runtime calls, such as
                        // Color.alpha(0) + 58, which is 58.
                        var method = MethodCache.lookup(-846999388)
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            method = MethodCache.resolve(
                                2772 - elapsedRealtime.sign,
                                (3611 - View.getDefaultSize(0, 0)).toChar(),
                                Color.alpha(0) + 58,
                                -711720205,
                                false,
                                decodeString(0, 0, 0),
                                arrayOf(Int::class.javaPrimitiveType)
                            )
                        }
                        (method as Method).invoke(null, ct[j].code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps a thrown exception, so its cause is rethrown when
                        // present, and the original throwable otherwise.
                        throw e.cause ?: e
                    }
                }
            }
            val magicResult = try {
                var method = MethodCache.lookup(-27569825)
                if (method == null) {
                    val first = Color.alpha(0) + 3581
                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                    val second = (elapsedCpuTime.sign + 35166).toChar()
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val third = elapsedRealtime.sign + 35
                    method = MethodCache.resolve(
                        first,
                        second,
                        third,
                        -431193336,
                        false,
                        decodeString(0, 0, 1),
                        arrayOf(Int::class.javaPrimitiveType)
                    )
                }
                (method as Method).invoke(null, magic) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Input is read back to front: with end 3, step 0 reads bytes[2] and step 2 reads
            // bytes[0].
            if (reversed) {
                cursor.end = bytes!!.size
                val result = CharArray(cursor.end)
                cursor.index = 0
                while (cursor.index < cursor.end) {
                    // Kotlin bytes are signed, so values above 127 are negative before the
                    // constant is added; the table char minus magicResult gives the output char.
                    result[cursor.index] = table!![bytes[cursor.end - 1 - cursor.index] + constant] - magicResult
                    // the cached method advances the cursor
                    try {
                        var method = MethodCache.lookup(-679834271)
                        if (method == null) {
                            method = MethodCache.resolve(
                                (ViewConfiguration.getEdgeSlop() shr 16) + 2383,
                                (Color.rgb(0, 0, 0) + 16826661).toChar(),
                                TextUtils.indexOf("", "") + 41,
                                -814915786,
                                false,
                                decodeString(0, 0, 0x1b),
                                arrayOf(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The caller reads the result from out[0] as a String.
                out[0] = String(result)
            } else if (useInstant) {
                cursor.end = chars!!.size
                val result = CharArray(cursor.end)
                cursor.index = 0
                while (cursor.index < cursor.end) {
                    // This path subtracts the constant from the char code, while the byte path
                    // adds it.
                    result[cursor.index] = table!![chars[cursor.end - 1 - cursor.index].code - constant] - magicResult
                    // the cached method advances the cursor
                    try {
                        var method = MethodCache.lookup(-679834271)
                        if (method == null) {
                            method = MethodCache.resolve(
                                KeyEvent.keyCodeFromString("") + 2383,
                                (49444 - MotionEvent.axisFromString("")).toChar(),
                                41 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                -814915786,
                                false,
                                decodeString(0, 0, 0x1b),
                                arrayOf(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result)
            } else {
                // Unlike the other two paths, this loop advances the cursor itself.
                cursor.end = isArr!!.size
                val result = CharArray(cursor.end)
                cursor.index = 0
                while (cursor.index < cursor.end) {
                    result[cursor.index] = table!![isArr[cursor.end - 1 - cursor.index] - constant] - magicResult
                    cursor.index++
                }
                out[0] = String(result)
            }
        }

        // Builds a short string from the scramble bytes, one byte per step
        private fun decodeString(charLen: Byte, seedShort: Short, labHash: Int): String {
            // Starts from 119 - 2 * labHash and subtracts one scramble byte per step; the output
            // holds 2 * charLen + 1 bytes, so charLen 2 gives 5.
            var aI = 119 - labHash * 2
            val bytes = scrambleBytes
            val last = charLen * 2
            var lIdx = seedShort * 3 + 4
            val decoded = ByteArray(last + 1)
            var i: Int
            var ls: Int
            // Without scramble bytes the first step subtracts last from the start index, and
            // writing begins at slot 0.
            if (bytes == null) {
                ls = last
                aI = lIdx
                i = 0
            } else {
                // With scramble bytes, slot 0 takes the start value, and charLen 0 returns that
                // single byte.
                decoded[0] = aI.toByte()
                i = 1
                if (last == 0) {
                    return String(decoded, Charsets.ISO_8859_1)
                }
                ls = bytes[lIdx].toInt()
            }
            while (true) {
                lIdx++
                aI += -ls
                decoded[i] = aI.toByte()
                // The post-increment compares the old i, so slot last is written before the loop
                // stops.
                if (i++ == last) {
                    break
                }
                ls = bytes!![lIdx].toInt()
            }
            // ISO_8859_1 maps each byte to the char with the same code, from 0 to 255.
            return String(decoded, Charsets.ISO_8859_1)
        }
    }

    /**
     * The rule whose hint to show for these metrics, or null when the set holds: every rule for
     * [UnionOperation.AND], at least one for [UnionOperation.OR].
     */
    fun failing(metrics: Map<String, Float>): Rule? {
        // Per the KDoc, a null result means the rule holds.
        val failed = rules.map { it.failing(metrics) }
        // With OR, [null, r2] holds and failing returns null; with AND, the same list returns r2,
        // the first non-null result.
        val holds = if (unionOperation == UnionOperation.OR) failed.any { it == null } else failed.all { it == null }
        return if (holds) null else failed.firstOrNull { it != null }
    }

    override fun toString(): String =
        buildString {
            val operation = unionOperation
            val actionSet = actions
            val ruleList = rules
            val prefix = arrayOfNulls<Any>(1)
            // Thread priorities run from -20 to 19, so adding 20 gives 0 to 39, shifting by 6
            // gives 0, and the constant is 127.
            decrypt(null, 127 - ((android.os.Process.getThreadPriority(0) + 20) shr 6), null, "", prefix)
            append((prefix[0] as String).intern()).append(operation)
            val actionsLabel = arrayOfNulls<Any>(1)
            // Color.rgb(0, 0, 0) is opaque black, -16777216, so the constant is 127.
            decrypt(null, -16777089 - Color.rgb(0, 0, 0), null, "", actionsLabel)
            append((actionsLabel[0] as String).intern()).append(actionSet)
            val rulesLabel = arrayOfNulls<Any>(1)
            // Any key repeat timeout below 65536 ms shifts to 0, giving 127.
            decrypt(null, (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 127, null, "", rulesLabel)
            append((rulesLabel[0] as String).intern()).append(ruleList).append(')')
        }

}
