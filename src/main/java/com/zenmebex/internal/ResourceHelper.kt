/*
 * Provides display-density conversions, locale-specific contexts, Base64 decoding and a private
 * routine that turns packed int arrays into strings. The string routine runs each pair of ints
 * through a sixteen-round Feistel loop whose round step and index advance are static methods
 * resolved by reflection and kept in MethodCache under integer keys. transformKey derives the
 * round keys from keySchedule through another such method, and decodeName builds a method name
 * from nameData by running sums. decodeAndUnwrap combines these: it decodes Base64 text as UTF-8,
 * trims trailing newlines and strips a decrypted prefix and suffix.
 */
package com.zenmebex.internal

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Base64
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import java.util.Locale

object ResourceHelper {
    /**
     * Byte deltas that decodeName adds one by one, read from index start*3+4 onward.
     */
    private val nameData = byteArrayOf()
    /**
     * Input to transformKey; decrypt reads the transformed copy up to index 17.
     */
    private val keySchedule = intArrayOf()

    /**
     * Divides by density, so at density 2.0, 10 px gives 5.0 dp; toPx is the inverse.
     */
    @JvmStatic
    fun toDp(px: Int, context: Context): Float = px / context.resources.displayMetrics.density

    @JvmStatic
    fun toPx(dp: Float, context: Context): Float = context.resources.displayMetrics.density * dp

    @SuppressLint("AppBundleLocaleChanges")
    @JvmStatic
    fun withLocale(context: Context, locale: Locale?): Context {
        // A null locale returns the same context; otherwise the configuration is copied so the
        // original resources keep theirs, and a new context is built from the copy.
        return if (locale != null) {
            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(locale)
            context.createConfigurationContext(configuration)
        } else context
    }

    /**
     * Base64.DEFAULT tolerates line breaks in the input; malformed input makes Base64.decode throw
     * IllegalArgumentException.
     */
    @JvmStatic
    fun decodeBase64(encoded: String): ByteArray = Base64.decode(encoded, Base64.DEFAULT)

    @JvmStatic
    fun decodeAndUnwrap(encoded: String): String {
        // Only trailing '\n' characters are removed, so a trailing '\r' stays.
        val trimmed = decodeToString(encoded).trimEnd('\n')
        val prefix = decrypt(intArrayOf(), Color.blue(0) + 27).intern()
        val suffix = decrypt(
            intArrayOf(),
            25 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0)
        ).intern()
        // removeSurrounding strips only when both prefix and suffix are present; otherwise the
        // trimmed text comes back unchanged.
        return trimmed.removeSurrounding(prefix, suffix)
    }

    /**
     * Regex.matches requires the whole input to match, not just a part of it.
     */
    @JvmStatic
    fun matchesRegex(regex: Regex, input: CharSequence): Boolean = regex.matches(input)

    /**
     * toInt truncates toward zero, so density 1.5 times 3 dp gives 4.5 and returns 4.
     */
    @JvmStatic
    fun getDensityScaledInt(dp: Int, context: Context) = scaleByDensity(dp, context).toInt()

    @JvmStatic
    fun scaleByDensity(dp: Int, context: Context): Float = (context.resources.displayMetrics.density * dp)

    /**
     * The String constructor replaces invalid UTF-8 sequences rather than throwing.
     */
    private fun decodeToString(encoded: String): String = String(decodeBase64(encoded), Charsets.UTF_8)

    // Decrypts pairs of packed ints as 16-round Feistel blocks and keeps the first `length` chars.
    private fun decrypt(data: IntArray, length: Int): String {
        // The state holds the index and the two halves, and is passed to the reflected methods so
        // they work on the same values.
        val state = DecodeState()
        val block = CharArray(4)
        val output = CharArray(data.size * 2)
        // The first transformation only determines the key length.
        val keyLength = transformKey(keySchedule).size
        val key = IntArray(keyLength)
        // A second transformKey call supplies the key that is actually copied.
        System.arraycopy(transformKey(keySchedule), 0, key, 0, keyLength)
        state.index = 0
        while (state.index < data.size) {
            val index = state.index
            val first = data[index]
            // Each int is split into its high and low 16-bit chars and then rejoined, so
            // 0x00410042 yields chars 0x41 and 0x42 and left 0x00410042.
            block[0] = (first shr 16).toChar()
            block[1] = first.toChar()
            block[2] = (data[index + 1] shr 16).toChar()
            block[3] = data[index + 1].toChar()
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            // permuteKeys changes the key array before and after every block, so blocks must be
            // processed in order.
            DecodeState.permuteKeys(key)
            for (round in 0 until 16) {
                // Each round xors left with key[round], mixes it, and the reflected method's Int
                // result becomes the new right while the old right becomes left.
                state.left = state.left xor key[round]
                val mixed = DecodeState.roundFunction(state.left)
                val result = invokeCached(1402604013, arrayOf(state, mixed, state, state)) {
                    MethodCache.resolve(
                        2996 - TextUtils.getCapsMode("", 0, 0),
                        (Process.getElapsedCpuTime().compareTo(0L) - 1).toChar(),
                        41 - KeyEvent.getDeadChar(0, 0),
                        1267588026,
                        false,
                        decodeName(0, 0, 0),
                        arrayOf<Class<*>>(Any::class.java, Int::class.javaPrimitiveType!!, Any::class.java, Any::class.java)
                    )
                } as Int
                state.left = state.right
                state.right = result
            }
            val left = state.left
            val right = state.right
            // After the rounds the halves are swapped and each is xored with one of key[16] and
            // key[17].
            state.right = left xor key[16]
            state.left = right xor key[17]
            // ushr keeps the sign bit from spreading into the high char.
            block[0] = (state.left ushr 16).toChar()
            block[1] = state.left.toChar()
            block[2] = (state.right ushr 16).toChar()
            block[3] = state.right.toChar()
            DecodeState.permuteKeys(key)
            // Four chars are written at index*2, so blocks stay apart only if the index moves by
            // two per block; the loop changes state.index nowhere else, so the reflected call
            // below must advance it.
            val position = state.index * 2
            output[position] = block[0]
            output[position + 1] = block[1]
            output[position + 2] = block[2]
            output[position + 3] = block[3]
            invokeCached(990500625, arrayOf(state, state)) {
                MethodCache.resolve(
                    ExpandableListView.getPackedPositionGroup(0L) + 436,
                    (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                    39 - KeyEvent.normalizeMetaState(0),
                    589169990,
                    false,
                    "",
                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                )
            }
        }
        // Output holds two chars per int, and length keeps only the leading part of it.
        return String(output, 0, length)
    }

    /**
     * Maps each key through a cached one-int method into an array of the same size; an empty input
     * gives an empty result.
     */
    private fun transformKey(keys: IntArray): IntArray {
        val result = IntArray(keys.size)
        for (i in keys.indices) {
            result[i] = invokeCached(1848292517, arrayOf(keys[i])) {
                MethodCache.resolve(
                    2720 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                    (61385 - Color.blue(0)).toChar(),
                    AndroidCharacter.getMirror('0').code + 3,
                    1983735538,
                    false,
                    decodeName(0, 1, 0),
                    arrayOf<Class<*>>(Int::class.javaPrimitiveType!!)
                )
            } as Int
        }
        return result
    }

    // Invokes a cached static method, resolving it on first use; reflection errors are unwrapped.
    private fun invokeCached(key: Int, args: Array<Any?>, lookup: () -> Any): Any? =
        try {
            // When the cache yields null, the lambda resolves the method instead.
            val method = MethodCache.lookup(key) ?: lookup()
            (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // An InvocationTargetException is replaced by its cause, so callers see the invoked
            // method's own exception.
            throw e.cause ?: e
        }

    /**
     * Builds count*3+1 bytes: the first is 114 - offset and each later one adds the next nameData
     * byte; ISO-8859-1 maps each byte to one char, and count 0 reads no nameData.
     */
    private fun decodeName(count: Int, offset: Int, start: Int): String {
        var position = start * 3 + 4
        val last = count * 3
        var value = 114 - offset
        val bytes = ByteArray(last + 1)
        var n = 0
        while (true) {
            bytes[n] = value.toByte()
            if (n == last) {
                return String(bytes, Charsets.ISO_8859_1)
            }
            n++
            value += nameData[position]
            position++
        }
    }
}
