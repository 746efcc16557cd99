package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import kotlin.random.Random

class ABFlagsCameraConfiguration {

    companion object {

        private const val MASK = 0x5e1d8ddcd30f77a9L

        private var nameTable: ByteArray? = null
        private var nameSeed: Int = 0
        private var charKey: Int = 0
        private var shortTable: ShortArray? = null
        private var lengthKey: Int = 0
        private var indexKey: Int = 0
        private var cipherBytes: ByteArray? = null
        private var lookupCounter: Int = 0
        private var lookupParity: Int = 0
        private var initCounter: Int = 0
        private var initParity: Int = 0
        private var encryptCounter: Int = 0
        private var encryptParity: Int = 0
        private val decodedText: String

        init {
            initNameTable()
            lookupCounter = 0
            lookupParity = 1
            initCounter = 0
            initParity = 1
            encryptCounter = 0
            encryptParity = 1
            initKeys()
            val indexSeed = 1322300038 - View.combineMeasuredStates(0, 0)
            val lengthSeed = (ViewConfiguration.getWindowTouchSlop() shr 8) - 61
            val offset = Gravity.getAbsoluteGravity(0, 0).toShort()
            val charSeed = TextUtils.getCapsMode("", 0, 0) - 1461776721
            val mask = ((ViewConfiguration.getJumpTapTimeout() shr 16) + 57).toByte()
            val out = arrayOfNulls<Any>(1)
            decode(indexSeed, lengthSeed, offset, charSeed, mask, out)
            decodedText = (out[0] as String).intern()
            val step = initCounter + 95
            initParity = step % 128
            if (step % 2 == 0) {
                val unreachable = 3 / 0
            }
        }

        // Decodes an obfuscated string into out[0]; helper methods are resolved reflectively
        private fun decode(indexSeed: Int, lengthSeed: Int, offset: Short, charSeed: Int, mask: Byte, out: Array<Any?>) {
            val state = DecodeState()
            val builder = StringBuilder()
            val lengthKeyValue = lengthKey
            val intType = Int::class.javaPrimitiveType
            var length: Int = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = lengthKeyValue
                args[0] = lengthSeed
                var method = MethodCache.lookup(1767298343)
                if (method == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val id = java.lang.Long.signum(zoomControlsTimeout) + 2174
                    val key = (KeyEvent.getMaxKeyCode() shr 16).toChar()
                    val size = ImageFormat.getBitsPerPixel(0) + 44
                    val first: Byte = 0
                    val second = (first + 1).toByte()
                    method = MethodCache.resolve(
                        id, key, size, 1900087152, false,
                        decodeName(first.toInt(), second.toShort(), (-second).toByte().toInt()),
                        arrayOf<Class<*>?>(intType, intType)
                    )
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val fromBytes = if (length == -1) 1 else 0
            if (fromBytes != 0) {
                var bytes = cipherBytes
                if (bytes != null) {
                    val step = lookupCounter + 61
                    lookupParity = step % 128
                    val size = bytes.size
                    val converted = ByteArray(size)
                    var position = if (step % 2 == 0) 1 else 0
                    while (position < size) {
                        val value = bytes[position]
                        val byteValue = try {
                            val args = arrayOf<Any?>(value.toInt())
                            var method = MethodCache.lookup(-1856334906)
                            if (method == null) {
                                val id = 681 - View.resolveSize(0, 0)
                                val key = (30268 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                                val nameSize = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 41
                                val first: Byte = 0
                                val second = first
                                method = MethodCache.resolve(
                                    id, key, nameSize, -1991425647, false,
                                    decodeName(first.toInt(), second.toShort(), (second - 1).toByte().toInt()),
                                    arrayOf<Class<*>?>(intType)
                                )
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        converted[position] = byteValue
                        position++
                        lookupParity = (lookupCounter + 117) % 128
                    }
                    bytes = converted
                }
                if (bytes != null) {
                    val step = lookupCounter + 15
                    lookupParity = step % 128
                    val shifted: Int
                    if (step % 2 == 0) {
                        val table = cipherBytes
                        val indexKeyValue = indexKey
                        val position = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = indexKeyValue
                            args[0] = indexSeed
                            var method = MethodCache.lookup(1767298343)
                            if (method == null) {
                                val id = 2175 - View.resolveSizeAndState(0, 0, 0)
                                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                                val key = (-1 - java.lang.Long.signum(packedPositionForChild)).toChar()
                                val nameSize = 43 - Gravity.getAbsoluteGravity(0, 0)
                                val first: Byte = 0
                                val second = (first + 1).toByte()
                                method = MethodCache.resolve(
                                    id, key, nameSize, 1900087152, false,
                                    decodeName(first.toInt(), second.toShort(), (-second).toByte().toInt()),
                                    arrayOf<Class<*>?>(intType, intType)
                                )
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        shifted = (table!![position] - MASK).toInt().toByte().toInt() shr
                                (lengthKey.toLong() or MASK).toInt()
                    } else {
                        val table = cipherBytes
                        val indexKeyValue = indexKey
                        val position = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = indexKeyValue
                            args[0] = indexSeed
                            var method = MethodCache.lookup(1767298343)
                            if (method == null) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                val id = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 2174
                                val elapsedCpuTime = Process.getElapsedCpuTime()
                                val key = (java.lang.Long.signum(elapsedCpuTime) - 1).toChar()
                                val nameSize = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 43
                                val first: Byte = 0
                                val second = (first + 1).toByte()
                                method = MethodCache.resolve(
                                    id, key, nameSize, 1900087152, false,
                                    decodeName(first.toInt(), second.toShort(), (-second).toByte().toInt()),
                                    arrayOf<Class<*>?>(intType, intType)
                                )
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        shifted = (table!![position].toLong() xor MASK).toInt().toByte() +
                                (lengthKey.toLong() xor MASK).toInt()
                    }
                    length = shifted.toByte().toInt()
                } else {
                    length = ((shortTable!![indexSeed + (indexKey.toLong() xor MASK).toInt()].toLong() xor MASK)
                        .toInt().toShort() + (lengthKey.toLong() xor MASK).toInt()).toShort().toInt()
                }
            }
            if (length > 0) {
                val step = lookupParity + 97
                val parity = step % 128
                lookupCounter = parity
                val start: Int
                val extra: Int
                if (step % 2 != 0) {
                    start = (indexSeed ushr length) % 2 + (indexKey / MASK).toInt()
                    if (fromBytes != 0) {
                        extra = 1
                    } else {
                        lookupParity = (parity + 1) % 128
                        extra = 0
                    }
                } else {
                    start = indexSeed + length - 2 + (indexKey.toLong() xor MASK).toInt()
                    if (fromBytes == 1) {
                        extra = 1
                    } else {
                        lookupParity = (parity + 1) % 128
                        extra = 0
                    }
                }
                state.index = start + extra
                val charKeyValue = charKey
                val result = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = charKeyValue
                    args[1] = charSeed
                    args[0] = state
                    var method = MethodCache.lookup(-1949185822)
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val id = java.lang.Long.signum(uptimeMillis) + 1723
                        val key = (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
                        val nameSize = Color.red(0) + 42
                        val first: Byte = 0
                        val second = (first + 2).toByte()
                        method = MethodCache.resolve(
                            id, key, nameSize, -1815733579, false,
                            decodeName(first.toInt(), second.toShort(), (second - 3).toByte().toInt()),
                            arrayOf<Class<*>?>(Any::class.java, intType, intType, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.current)
                state.previous = state.current
                var bytes = cipherBytes
                if (bytes != null) {
                    lookupCounter = (lookupParity + 81) % 128
                    val size = bytes.size
                    val converted = ByteArray(size)
                    for (position in 0 until size) {
                        converted[position] = (bytes[position].toLong() xor MASK).toInt().toByte()
                    }
                    bytes = converted
                }
                val hasBytes = if (bytes != null) 1 else 0
                state.count = 1
                while (state.count < length) {
                    if (hasBytes != 0) {
                        val value = (cipherBytes!![state.index--].toLong() xor MASK).toInt().toByte()
                        state.current = (state.previous.code + ((value + offset).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (shortTable!![state.index--].toLong() xor MASK).toInt().toShort()
                        state.current = (state.previous.code + ((value + offset).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            out[0] = builder.toString()
        }

        @JvmStatic
        fun givenASIMDCounter(text: String, sdkInt: Long, trim: ByteArray): String {
            encryptParity = (encryptCounter + 53) % 128
            trim[0] = (sdkInt shr 24 and 0xffL).toInt().toByte()
            trim[4] = (sdkInt shr 16 and 0xffL).toInt().toByte()
            trim[8] = (sdkInt shr 8 and 0xffL).toInt().toByte()
            trim[12] = (sdkInt and 0xffL).toInt().toByte()
            val provider = CipherProvider
            val firstIndexSeed = 1322300086 - AndroidCharacter.getMirror('0').code
            val firstLengthSeed = -13 - AndroidCharacter.getMirror('0').code
            val firstOffset = (Color.rgb(0, 0, 0) + 16777216).toShort()
            val firstCharSeed = -1461776721 - TextUtils.getOffsetAfter("", 0)
            val maxVolume = AudioTrack.getMaxVolume()
            val firstMask = (58 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toByte()
            val firstOut = arrayOfNulls<Any>(1)
            decode(firstIndexSeed, firstLengthSeed, firstOffset, firstCharSeed, firstMask, firstOut)
            val str2 = (firstOut[0] as String).intern()
            val secondIndexSeed = 1322300082 - View.resolveSize(0, 0)
            val secondLengthSeed = TextUtils.getTrimmedLength("") - 61
            val secondOffset = (ViewConfiguration.getTapTimeout() shr 16).toShort()
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val secondCharSeed = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) - 1461776723
            val secondMask = (((Process.getThreadPriority(0) + 20) shr 6) + 98).toByte()
            val secondOut = arrayOfNulls<Any>(1)
            decode(secondIndexSeed, secondLengthSeed, secondOffset, secondCharSeed, secondMask, secondOut)
            val str4 = (secondOut[0] as String).intern()
            val bytes = text.toByteArray(Charsets.UTF_8)
            val encodedText = Base64.encode(bytes, 2)
            val encrypted = encryptWithKey(provider, str2, str4, trim, encodedText)
            // Four random bytes are prepended to the encrypted payload
            val prefix = ByteArray(4)
            Random.nextBytes(prefix)
            val combined = prefix + encrypted
            val result = Base64.encodeToString(combined, 2)
            val step = encryptCounter + 121
            encryptParity = step % 128
            if (step % 2 == 0) {
                val unreachable = 67 / 0
            }
            return result
        }

        @JvmStatic
        fun initKeys() {
            indexKey = 1646279379
            lengthKey = -753961067
            charKey = -2077260227
            cipherBytes = byteArrayOf()
        }

        private fun decodeName(count: Int, start: Short, offset: Int): String {
            val table = nameTable
            var value = start + 66
            var position = offset + 4
            val last = count * 3
            val result = ByteArray(last + 1)
            if (table == null) {
                value += last
            }
            var index = 0
            while (true) {
                position++
                result[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes one char with a zero high byte
                    return String(result, Charsets.ISO_8859_1)
                }
                value += table!![position]
                index++
            }
        }

        @JvmStatic
        fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 51
        }
    }
}
