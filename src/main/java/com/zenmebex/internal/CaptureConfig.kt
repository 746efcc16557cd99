/*
 * Holds one capture setting read through Gson: an output text, a length, an insert policy name and
 * a list of output transformations, the list parsed by TransformationListAdapter. The constructor
 * is private, and only the output, length and transformations have getters, yet equals and
 * hashCode also cover the insert policy. toString labels each field with text from the companion's
 * decrypt, which takes a key per field from a platform call and decodes each character through
 * methods that MethodCache resolves only when its lookup finds nothing.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

data class CaptureConfig private constructor(
    @SerializedName("output")
    private val output: String,
    @SerializedName("length")
    private val length: Int,
    @SerializedName("insert_policy")
    private val insertPolicy: String,
    @JsonAdapter(TransformationListAdapter::class)
    @SerializedName("transformation")
    private val transformation: List<OutputTransformation>
) {
    fun getOutputText(): String = output

    fun getLength(): Int = length

    fun getTransformation(): List<OutputTransformation> = transformation

    /**
     * Compares all four fields; the transformation lists must match element by element, in the
     * same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureConfig) return false

        if (output != other.output) return false
        if (length != other.length) return false
        if (insertPolicy != other.insertPolicy) return false
        if (transformation != other.transformation) return false

        return true
    }

    /**
     * Folds the same four fields as equals with multiplier 31, so equal configs hash the same; a
     * field added to one method must be added to the other.
     */
    override fun hashCode(): Int {
        var result = output.hashCode()
        result = 31 * result + length
        result = 31 * result + insertPolicy.hashCode()
        result = 31 * result + transformation.hashCode()
        return result
    }

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append(decrypt("", ExpandableListView.getPackedPositionType(0L)).intern()).append(output)
        val pointLength = PointF.length(0.0f, 0.0f)
        // Reduces the length to its sign; the zero vector has length 0, so this label's key is 0.
        val lengthKey = if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1
        builder.append(decrypt("", lengthKey).intern()).append(length)
        // Thread priorities run from -20 to 19, so adding 20 gives 0 to 39, and shifting right by
        // 6 maps every one of them to 0.
        val policyKey = (Process.getThreadPriority(0) + 20) shr 6
        builder.append(decrypt("", policyKey).intern()).append(insertPolicy)
        // Any velocity below 65536 shifts down to 0.
        val transformationKey = ViewConfiguration.getMaximumFlingVelocity() shr 16
        builder.append(decrypt("", transformationKey).intern()).append(transformation)
        return builder.append(')').toString()
    }

    private companion object {
        // Base of the XOR key used by the character decoder
        private const val CIPHER_KEY = -3118036044070297429L
        /**
         * NAME_SEED and 5 is 1, so the first resolve passes first 1 and second -1, which makes
         * count 0; buildName then returns a one-character name without reading nameBytes.
         */
        private const val NAME_SEED = 155
        private val nameBytes = byteArrayOf()

        // Decodes an encrypted string; each character step is resolved reflectively
        private fun decrypt(s: String, key: Int): String {
            val chars = s.toCharArray()
            val state = DecodeState()
            val decoded = DecodeState.prepare(CIPHER_KEY xor 0x6fea9bdc00b8c71fL, chars, key)
            // Positions 0 to 3 of the prepared array act as a header; decoding starts after them,
            // and each later char is mixed with header char position % 4, so position 9 uses
            // header char 1.
            state.position = 4
            while (state.position < decoded.size) {
                val position = state.position
                val index = position - 4
                state.index = index
                val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
                val decodedChar = try {
                    // The resolve arguments below are computed only when the lookup for this id
                    // returns null.
                    var method = MethodCache.lookup(14162608)
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val sign = if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1
                        val first = (NAME_SEED and 5).toByte()
                        val second = (-first).toByte()
                        method = MethodCache.resolve(
                            2829 - sign,
                            (1746 - TextUtils.indexOf("", "")).toChar(),
                            42 - Color.blue(0),
                            416270567,
                            false,
                            buildName(first, second, (second + 1).toByte().toInt()),
                            arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE)
                        )
                    }
                    (method as Method).invoke(null, mixed, index.toLong(), CIPHER_KEY) as Char
                } catch (e: Throwable) {
                    // Reflective calls wrap failures, so the cause is rethrown to let callers see
                    // the original exception rather than the wrapper.
                    throw e.cause ?: e
                }
                decoded[position] = decodedChar
                // The loop never increments state.position itself; this call, which gets the state
                // as both arguments, is what moves it forward, so without it the loop would not
                // end.
                try {
                    var method = MethodCache.lookup(-1271129833)
                    if (method == null) {
                        val first: Byte = 0
                        val second = (first - 1).toByte()
                        method = MethodCache.resolve(
                            TextUtils.getOffsetBefore("", 0) + 2323,
                            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                            -16777156 - Color.rgb(0, 0, 0),
                            -1406416064,
                            false,
                            buildName(first, second, (second + 1).toByte().toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Drops the four header chars, so an array of size 10 yields a 6-char string.
            return String(decoded, 4, decoded.size - 4)
        }

        // Builds the name of the reflectively resolved method
        private fun buildName(first: Byte, second: Byte, count: Int): String {
            // Writes count*4+1 bytes: the first is 121 - first*9, and each later one adds
            // nameBytes at a cursor that starts at second+4 and steps before every write, so the
            // first index read is second+5.
            var value = 121 - first * 9
            var cursor = second + 4
            val size = count * 4 + 1
            val bytes = ByteArray(size)
            var i = 0
            while (true) {
                cursor++
                val next = i + 1
                bytes[i] = value.toByte()
                if (next == size) {
                    // Bytes map to chars as unsigned values from 0 to 255, so a byte of -1 gives
                    // U+00FF instead of a negative code.
                    return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                value += nameBytes[cursor]
                i = next
            }
        }
    }
}
