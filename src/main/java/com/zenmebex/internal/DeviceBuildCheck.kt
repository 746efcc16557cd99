package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

class DeviceBuildCheck : BooleanCheck {

    override fun check(): Boolean {
        val brand = Build.BRAND
        val device = Build.DEVICE
        val fingerprint = Build.FINGERPRINT
        val hardware = Build.HARDWARE
        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER
        val product = Build.PRODUCT
        val board = Build.BOARD

        val brandPrefix = arrayOfNulls<Any>(1)
        decodeString("", 7 - (Process.myTid() shr 22), brandPrefix)
        if (brand.startsWith((brandPrefix[0] as String).intern())) {
            securityProviderBase = (secondNumberField + 31) % 128
            val devicePrefix = arrayOfNulls<Any>(1)
            decodeString("", KeyEvent.keyCodeFromString("") + 7, devicePrefix)
            if (device.startsWith((devicePrefix[0] as String).intern())) {
                return true
            }
        }

        val elapsedCpuTime = Process.getElapsedCpuTime()
        val fingerprintPrefix = arrayOfNulls<Any>(1)
        decodeString("", 8 - elapsedCpuTime.sign, fingerprintPrefix)
        if (fingerprint.startsWith((fingerprintPrefix[0] as String).intern())) {
            return true
        }

        val fingerprintSuffix = arrayOfNulls<Any>(1)
        decodeStringWithKey("", -1240630792 - Color.green(0), Color.argb(0, 0, 0, 0).toChar(), "", "", fingerprintSuffix)
        if (fingerprint.endsWith((fingerprintSuffix[0] as String).intern())) {
            return true
        }

        val boardName = arrayOfNulls<Any>(1)
        decodeStringWithKey(
            "",
            1805491674 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
            (53404 - View.getDefaultSize(0, 0)).toChar(),
            "",
            "",
            boardName
        )
        if (board.equals((boardName[0] as String).intern(), true)) {
            return true
        }

        val brandName = arrayOfNulls<Any>(1)
        decodeStringWithKey(
            "",
            1805491674 - (ViewConfiguration.getFadingEdgeLength() shr 16),
            (View.resolveSizeAndState(0, 0, 0) + 53404).toChar(),
            "",
            "",
            brandName
        )
        if (brand.equals((brandName[0] as String).intern(), true)) {
            return true
        }

        if (hardwareList.any { hardware.equals(it, true) }) {
            return true
        }

        if (modelList.isEmpty()) {
            val counter = securityProviderBase + 109
            secondNumberField = counter % 128
            if (counter % 2 == 0) {
                return true
            }
        } else {
            secondNumberField = (securityProviderBase + 123) % 128
            for (entry in modelList) {
                secondNumberField = (securityProviderBase + 117) % 128
                if (model.equals(entry, true)) {
                    return true
                }
            }
        }

        if (manufacturerList.any { manufacturer.equals(it, true) }) {
            return true
        }

        for (entry in productList) {
            if (product.equals(entry, true)) {
                securityProviderBase = (secondNumberField + 17) % 128
                return true
            }
        }
        return false
    }

    companion object {

        private var keyBytes: ByteArray? = null

        private var keyOffset: Int = 0

        private var timestampValidatorBase64: Char = '\u0000'

        private var modelListBase64: Long = 0L

        private var getAnalysisRequestBase64: Char = '\u0000'

        private var performanceCheck: Char = '\u0000'

        private var getManufacturerListBase64: Int = 0

        private var securityProviderBase64: Char = '\u0000'

        private var getProductListBase64: Char = '\u0000'

        private var x: Int = 0

        private var y: Int = 0

        private var z: Int = 0

        private var timestampValidatorImpl: Int = 0

        private var securityProviderBase: Int = 0

        private var secondNumberField: Int = 0

        private val hardwareList: List<String>

        private val modelList: List<String>

        private val productList: List<String>

        private val manufacturerList: List<String>

        init {
            keyOffset = 0
            initKeyBytes()
            x = 0
            y = 1
            z = 0
            timestampValidatorImpl = 1
            securityProviderBase = 0
            secondNumberField = 1
            initCharConstants()

            val scrollFriction = ViewConfiguration.getScrollFriction()
            var out = arrayOfNulls<Any>(1)
            decodeString("", 9 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1), out)
            val hardware0 = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodeString("", KeyEvent.getModifierMetaStateMask().toByte() + 7, out)
            val hardware1 = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodeString("", -16777210 - Color.rgb(0, 0, 0), out)
            val hardware2 = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodeStringWithKey(
                "",
                1805491673 - Process.getGidForName(""),
                (53404 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                "",
                "",
                out
            )
            val hardware3 = (out[0] as String).intern()
            hardwareList = listOf(hardware0, hardware1, hardware2, hardware3)

            out = arrayOfNulls(1)
            decodeString("", (ViewConfiguration.getScrollBarSize() shr 8) + 10, out)
            val model0 = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodeString("", 19 - View.MeasureSpec.getSize(0), out)
            val model1 = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodeString("", TextUtils.getOffsetAfter("", 0) + 8, out)
            val model2 = (out[0] as String).intern()
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            val minVolume = AudioTrack.getMinVolume()
            out = arrayOfNulls(1)
            decodeStringWithKey(
                "",
                1202782321 - elapsedRealtimeNanos.sign,
                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                "",
                "",
                out
            )
            val model3 = (out[0] as String).intern()
            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            out = arrayOfNulls(1)
            decodeStringWithKey(
                "",
                (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) - 1586166589,
                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                "",
                "",
                out
            )
            val model4 = (out[0] as String).intern()
            modelList = listOf(model0, model1, model2, model3, model4)

            out = arrayOfNulls(1)
            decodeStringWithKey(
                "",
                ViewConfiguration.getFadingEdgeLength() shr 16,
                Gravity.getAbsoluteGravity(0, 0).toChar(),
                "",
                "",
                out
            )
            val product0 = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodeString("", TextUtils.indexOf("", "", 0) + 10, out)
            val product1 = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodeStringWithKey(
                "",
                TextUtils.indexOf("", '0', 0) - 81855788,
                ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 49443).toChar(),
                "",
                "",
                out
            )
            val product2 = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodeStringWithKey(
                "",
                (ViewConfiguration.getScrollBarSize() shr 8) + 1907900017,
                Color.red(0).toChar(),
                "",
                "",
                out
            )
            val product3 = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodeString("", KeyEvent.getDeadChar(0, 0) + 18, out)
            val product4 = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodeString("", 7 - (Process.myTid() shr 22), out)
            val product5 = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodeString("", 8 - (ViewConfiguration.getJumpTapTimeout() shr 16), out)
            val product6 = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodeStringWithKey(
                "",
                -738678739 - (Process.myTid() shr 22),
                ExpandableListView.getPackedPositionType(0L).toChar(),
                "",
                "",
                out
            )
            val product7 = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodeStringWithKey(
                "",
                TextUtils.lastIndexOf("", '0', 0) + 1805491675,
                ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 53404).toChar(),
                "",
                "",
                out
            )
            val product8 = (out[0] as String).intern()
            productList = listOf(product0, product1, product2, product3, product4, product5, product6, product7, product8)

            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
            out = arrayOfNulls(1)
            decodeStringWithKey(
                "",
                -1 - packedPositionForChild.sign,
                Gravity.getAbsoluteGravity(0, 0).toChar(),
                "",
                "",
                out
            )
            val manufacturer0 = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodeString("", 10 - Drawable.resolveOpacity(0, 0), out)
            val manufacturer1 = (out[0] as String).intern()
            manufacturerList = listOf(manufacturer0, manufacturer1)

            timestampValidatorImpl = (z + 111) % 128
        }

        private fun decodeString(
            string: String?,
            offset: Int,
            result: Array<Any?>
        ) {
            var chars: CharArray? = null
            if (string != null) {
                val counter = y + 21
                x = counter % 128
                if (counter % 2 != 0) {
                    chars = string.toCharArray()
                    // always throws ArithmeticException
                    61 / 0
                } else {
                    chars = string.toCharArray()
                }
                y = (x + 23) % 128
            }
            val helper = DecodeState()
            val out = CharArray(chars!!.size)
            helper.index = 0
            val buffer = CharArray(2)
            val intType = Int::class.javaPrimitiveType!!
            while (helper.index < chars.size) {
                var position = helper.index
                buffer[0] = chars[position]
                position++
                buffer[1] = chars[position]
                var constant = 58224

                // Process pairs of characters
                for (round in 0 until 16) {
                    y = (x + 9) % 128
                    val tempChar = buffer[1]
                    val leftChar = buffer[0]
                    val xor = (leftChar.code + constant) xor
                            ((leftChar.code shl 4) +
                                    (performanceCheck.code.toLong() xor 0x76b1e987dd1e8951L).toInt().toChar().code)
                    val shift = leftChar.code ushr 5
                    val firstKeyChar = getProductListBase64
                    val first = try {
                        var method = MethodCache.lookup(-1476571571)
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val seed = (keyOffset - 5).toByte()
                            method = MethodCache.resolve(
                                View.combineMeasuredStates(0, 0) + 811,
                                (13866 - zoomControlsTimeout.sign).toChar(),
                                KeyEvent.getDeadChar(0, 0) + 41,
                                -1075143654,
                                false,
                                decryptLiteral(seed.toInt(), seed, (seed.toInt() or 8).toByte()),
                                arrayOf<Class<*>>(intType, intType, intType, intType)
                            )
                        }
                        (method as Method).invoke(null, tempChar.code, xor, shift, firstKeyChar.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    buffer[1] = first
                    val rightChar = buffer[0]
                    val secondXor = (first.code + constant) xor
                            ((first.code shl 4) +
                                    (getAnalysisRequestBase64.code.toLong() xor 0x76b1e987dd1e8951L).toInt().toChar().code)
                    val secondShift = first.code ushr 5
                    val secondKeyChar = securityProviderBase64
                    val second = try {
                        var method = MethodCache.lookup(-1476571571)
                        if (method == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val seed = (keyOffset - 5).toByte()
                            method = MethodCache.resolve(
                                uptimeMillis.sign + 810,
                                ((ViewConfiguration.getJumpTapTimeout() shr 16) + 13865).toChar(),
                                41 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                -1075143654,
                                false,
                                decryptLiteral(seed.toInt(), seed, (seed.toInt() or 8).toByte()),
                                arrayOf<Class<*>>(intType, intType, intType, intType)
                            )
                        }
                        (method as Method).invoke(null, rightChar.code, secondXor, secondShift, secondKeyChar.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    buffer[0] = second

                    constant -= 40503
                }

                // Store the processed pair and advance the cursor
                val pairStart = helper.index
                out[pairStart] = buffer[0]
                out[pairStart + 1] = buffer[1]
                try {
                    var method = MethodCache.lookup(425828588)
                    if (method == null) {
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val seed = (keyOffset - 5).toByte()
                        method = MethodCache.resolve(
                            java.lang.Long.compare(currentThreadTimeMillis, -1L) + 3879,
                            (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                            TextUtils.lastIndexOf("", '0', 0, 0) + 43,
                            24539835,
                            false,
                            decryptLiteral(seed.toInt(), seed, seed),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, helper, helper)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            val decoded = String(out, 0, offset)
            val counter = y + 27
            x = counter % 128
            if (counter % 2 != 0) {
                throw NullPointerException()
            }
            result[0] = decoded
        }

        private fun decodeStringWithKey(
            keyArray: String?,
            offset: Int,
            firstChar: Char,
            initVector: String?,
            encodedStr: String?,
            result: Array<Any?>
        ) {
            // Convert input strings to char arrays
            var firstKey: CharArray? = null
            if (encodedStr != null) {
                firstKey = encodedStr.toCharArray()
                x = (y + 11) % 128
            }
            val secondKey: CharArray? = initVector?.toCharArray()
            var encodedValues: CharArray? = null
            if (keyArray != null) {
                val counter = x + 15
                y = counter % 128
                if (counter % 2 == 0) {
                    keyArray.toCharArray()
                    throw NullPointerException()
                }
                encodedValues = keyArray.toCharArray()
            }
            val secondSyncField = DecodeState()

            val firstKeyArray = firstKey!!.copyOf()
            val updatedSecondKey = secondKey!!.copyOf()

            // Modify key arrays based on parameters
            firstKeyArray[0] = (firstKeyArray[0].code xor firstChar.code).toChar()
            updatedSecondKey[2] = (updatedSecondKey[2].code + offset).toChar()

            val decryptedOutput = CharArray(encodedValues!!.size)
            secondSyncField.index = 0
            val intType = Int::class.javaPrimitiveType!!
            while (secondSyncField.index < encodedValues.size) {
                x = (y + 23) % 128
                val firstKeyIndex = try {
                    var method = MethodCache.lookup(557946287)
                    if (method == null) {
                        val seed = (keyOffset - 5).toByte()
                        method = MethodCache.resolve(
                            ImageFormat.getBitsPerPixel(0) + 3774,
                            (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(),
                            TextUtils.getCapsMode("", 0, 0) + 57,
                            961955832,
                            false,
                            decryptLiteral(seed.toInt(), seed, (seed.toInt() or 0x10).toByte()),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, secondSyncField) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val secondKeyIndex = try {
                    var method = MethodCache.lookup(-491044003)
                    if (method == null) {
                        val seed = (keyOffset - 5).toByte()
                        method = MethodCache.resolve(
                            TextUtils.getCapsMode("", 0, 0) + 1154,
                            (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                            Color.red(0) + 38,
                            -89353974,
                            false,
                            decryptLiteral(seed.toInt(), seed, (seed.toInt() or 0xf).toByte()),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, secondSyncField) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val keySelector =
                    firstKeyArray[secondSyncField.index % 4].code * 32718
                val selectedChar = updatedSecondKey[firstKeyIndex]

                try {
                    var method = MethodCache.lookup(1798227334)
                    if (method == null) {
                        val seed = (keyOffset - 5).toByte()
                        method = MethodCache.resolve(
                            959 - TextUtils.indexOf("", '0'),
                            ((ViewConfiguration.getWindowTouchSlop() shr 8) + 31112).toChar(),
                            Color.alpha(0) + 42,
                            1933121489,
                            false,
                            decryptLiteral(seed.toInt(), seed, (seed.toInt() or 0xa).toByte()),
                            arrayOf<Class<*>>(Any::class.java, intType, intType)
                        )
                    }
                    (method as Method).invoke(null, secondSyncField, keySelector, selectedChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                val newKeySelector =
                    firstKeyArray[secondKeyIndex].code * 32718
                val replacedChar = updatedSecondKey[firstKeyIndex]

                updatedSecondKey[secondKeyIndex] = try {
                    var method = MethodCache.lookup(140119719)
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val seed = (keyOffset - 5).toByte()
                        method = MethodCache.resolve(
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 810,
                            (13865 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                            41 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                            273538288,
                            false,
                            decryptLiteral(seed.toInt(), seed, (seed.toInt() or 0xe).toByte()),
                            arrayOf<Class<*>>(intType, intType)
                        )
                    }
                    (method as Method).invoke(null, newKeySelector, replacedChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                firstKeyArray[secondKeyIndex] = secondSyncField.value
                val currentKeyChar = firstKeyArray[secondKeyIndex]

                // Calculate decrypted character
                val position = secondSyncField.index
                decryptedOutput[position] =
                    ((currentKeyChar.code xor encodedValues[position].code).toLong() xor
                            (modelListBase64 xor 0x451176e3fb276e15L) xor
                            (getManufacturerListBase64.toLong() xor 0x451176e3fb276e15L).toInt().toLong() xor
                            (timestampValidatorBase64.code.toLong() xor 0x451176e3fb276e15L).toInt().toChar().code.toLong()
                            ).toInt().toChar()

                secondSyncField.index = position + 1
            }

            result[0] = String(decryptedOutput)
        }

        @JvmStatic
        fun initCharConstants() {
            getAnalysisRequestBase64 = '\u58e8'
            securityProviderBase64 = '\u6195'
            performanceCheck = '\ubc55'
            getProductListBase64 = '\u4114'
            modelListBase64 = 4976889784764427797L
            getManufacturerListBase64 = -81301995
            timestampValidatorBase64 = '\udb04'
        }

        @JvmStatic
        fun initKeyBytes() {
            keyBytes = byteArrayOf()
            keyOffset = 5
        }

        private fun decryptLiteral(seed: Int, length: Byte, limit: Byte): String {
            var i = length * 4 + 4
            val bytes = keyBytes
            val scaled = seed * 3
            var key = 116 - limit
            val arr = ByteArray(1 - scaled)
            val last = 0 - scaled
            var idx2 = 0
            if (bytes == null) {
                val next = i + 1
                key = i + key
                i = next
            }
            while (true) {
                arr[idx2] = key.toByte()
                if (idx2 == last) {
                    // Each byte becomes one char with a zero high byte
                    return String(CharArray(arr.size) { (arr[it].toInt() and 0xff).toChar() })
                }
                val delta = bytes!![i]
                idx2++
                i++
                key = delta + key
            }
        }
    }
}
