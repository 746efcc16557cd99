package com.zenmebex.internal

import android.graphics.Color
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration

import java.lang.reflect.Method

import com.google.gson.annotations.SerializedName

internal data class NetworkOperatorInfo(
    @field:SerializedName("network_operator_name")
    private val networkOperatorName: String?,
    @field:SerializedName("sim_operator_name")
    private val simOperatorName: String?,
) {

    override fun toString(): String {
        val prefix = decrypt("", 54346 - TextUtils.indexOf("", '0')).intern()
        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
        val separator = decrypt("", (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 20592).intern()
        return "$prefix$networkOperatorName$separator$simOperatorName)"
    }

    companion object {
        private const val DECRYPTION_KEY = 902758158319822894L
        private val NAME_DATA = byteArrayOf()

        // Decodes a string char by char through methods that are loaded at run time
        private fun decrypt(encoded: String, seed: Int): String {
            val chars = encoded.toCharArray()
            val state = DecodeState()
            state.seed = seed
            val length = chars.size
            val values = LongArray(length)
            state.position = 0
            while (state.position < chars.size) {
                val i = state.position
                val mixed = unwrapping { mixMethod().invoke(null, chars[i].code, state, state) as Long }
                values[i] = mixed xor (DECRYPTION_KEY xor 0xed6b163c1ba8eb6L)
                unwrapping { advanceMethod().invoke(null, state, state) }
            }
            val result = CharArray(length)
            state.position = 0
            while (state.position < chars.size) {
                val i = state.position
                result[i] = values[i].toInt().toChar()
                unwrapping { advanceMethod().invoke(null, state, state) }
            }
            return String(result)
        }

        private fun mixMethod(): Method {
            var method = MethodCache.lookup(-494588736)
            if (method == null) {
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                method = MethodCache.resolve(
                    59 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                    (56300 - Color.blue(0)).toChar(),
                    44 - KeyEvent.keyCodeFromString(""),
                    -91029865,
                    false,
                    "",
                    arrayOf<Class<*>>(Int::class.java, Any::class.java, Any::class.java),
                )
            }
            return method as Method
        }

        private fun advanceMethod(): Method {
            var method = MethodCache.lookup(-314945608)
            if (method == null) {
                method = MethodCache.resolve(
                    2511 - Color.argb(0, 0, 0, 0),
                    Color.alpha(0).toChar(),
                    AndroidCharacter.getMirror('0').code - 7,
                    -181559825,
                    false,
                    decodeName(0, 0, 0),
                    arrayOf<Class<*>>(Any::class.java, Any::class.java),
                )
            }
            return method as Method
        }

        private fun decodeName(lengthParam: Short, start: Int, offset: Int): String {
            val size = 1 - lengthParam * 4
            var index = offset * 2 + 4
            var value = start * 4 + 118
            val data = NAME_DATA
            val out = ByteArray(size)
            var i = 0
            while (true) {
                out[i] = value.toByte()
                if (++i == size) {
                    return String(out, Charsets.ISO_8859_1)
                }
                value += data[index]
                index++
            }
        }

        // Errors from reflective calls are rethrown as their cause when there is one
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
    }

}
