package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

internal data class NetworkSnapshot(
    @field:SerializedName("wi_fi_ssid") val wifiSsid: String,
    @field:SerializedName("sims") val sims: List<NetworkOperatorInfo>,
) {
    private companion object {
        private var cipherBytes: ByteArray? = null
        private var keySeed: Int = 0
        private var shortTable: ShortArray? = null

        // Obfuscation counters.
        private var phaseA: Int = 0
        private var phaseB: Int = 1
        private var stateA: Int = 0
        private var stateB: Int = 1

        private var indexKey: Int = 464133592
        private var lengthKey: Int = -753961041
        private var builderKey: Int = -945607321
        private var byteTable: ByteArray? = ByteArray(0)

        init {
            initCipher()
        }

        // Decodes an obfuscated string into out[0].
        private fun decryptString(
            indexSeed: Int,
            lengthSeed: Int,
            offset: Short,
            builderSeed: Int,
            mask: Byte,
            out: Array<Any?>,
        ) {
            val state = DecodeState()
            val builder = StringBuilder()
            val intType: Class<*> = Int::class.javaPrimitiveType!!
            var length = try {
                val args = arrayOf<Any?>(lengthSeed, lengthKey)
                var method = MethodCache.lookup(1767298343)
                if (method == null) {
                    val loaderId = 2175 - TextUtils.getOffsetBefore("", 0)
                    val loaderChar = (-1 - TextUtils.lastIndexOf("", '0')).toChar()
                    val loaderLength = View.combineMeasuredStates(0, 0) + 43
                    val nameSeed = (keySeed and 7).toByte()
                    val nameShift = (nameSeed - 1).toByte()
                    method = MethodCache.resolve(
                        loaderId, loaderChar, loaderLength, 1900087152, false,
                        decodeCipherString(nameSeed.toShort(), nameShift, nameShift.toShort()),
                        arrayOf<Class<*>>(intType, intType)
                    )
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val lengthFlag = if (length == -1) 1 else 0
            if (lengthFlag != 0) {
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        val value = table[index]
                        val byteValue = try {
                            val args = arrayOf<Any?>(value.toInt())
                            var method = MethodCache.lookup(-1856334906)
                            if (method == null) {
                                val loaderId = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 681
                                val loaderChar = (30269 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val loaderLength =
                                    (if (complexToFloat > 0f) 1 else if (complexToFloat == 0f) 0 else -1) + 41
                                val nameSeed: Byte = 0
                                val nameShift = nameSeed
                                method = MethodCache.resolve(
                                    loaderId, loaderChar, loaderLength, -1991425647, false,
                                    decodeCipherString(nameSeed.toShort(), nameShift, nameShift.toShort()),
                                    arrayOf<Class<*>>(intType)
                                )
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = byteValue
                    }
                    table = decoded
                }
                if (table != null) {
                    phaseA = (phaseB + 13) % 128
                    val bytes = byteTable
                    val index = try {
                        val args = arrayOf<Any?>(indexSeed, indexKey)
                        var method = MethodCache.lookup(1767298343)
                        if (method == null) {
                            val loaderId = 2175 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                            val loaderChar = (-1 - TextUtils.indexOf("", '0', 0)).toChar()
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val loaderLength =
                                (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 42
                            val nameSeed = (keySeed and 7).toByte()
                            val nameShift = (nameSeed - 1).toByte()
                            method = MethodCache.resolve(
                                loaderId, loaderChar, loaderLength, 1900087152, false,
                                decodeCipherString(nameSeed.toShort(), nameShift, nameShift.toShort()),
                                arrayOf<Class<*>>(intType, intType)
                            )
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    length = ((bytes!![index].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte() +
                        (lengthKey.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()).toByte().toInt()
                } else {
                    length = ((shortTable!![indexSeed + (indexKey.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()]
                        .toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toShort() +
                        (lengthKey.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()).toShort().toInt()
                }
            }
            if (length > 0) {
                phaseA = (phaseB + 67) % 128
                state.position = indexSeed + length - 2 + (indexKey.toLong() xor 0x5e1d8ddcd30f77a9L).toInt() + lengthFlag
                val result = try {
                    val args = arrayOf<Any?>(state, builderSeed, builderKey, builder)
                    var method = MethodCache.lookup(-1949185822)
                    if (method == null) {
                        val loaderId = TextUtils.getOffsetBefore("", 0) + 1724
                        val loaderChar = ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val loaderLength =
                            42 - (if (complexToFloat > 0f) 1 else if (complexToFloat == 0f) 0 else -1)
                        val nameSeed: Byte = 2
                        val nameShift = (nameSeed - 2).toByte()
                        method = MethodCache.resolve(
                            loaderId, loaderChar, loaderLength, -1815733579, false,
                            decodeCipherString(nameSeed.toShort(), nameShift, nameShift.toShort()),
                            arrayOf<Class<*>>(Any::class.java, intType, intType, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.current)
                state.previous = state.current
                var table = byteTable
                if (table != null) {
                    phaseA = (phaseB + 23) % 128
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        decoded[index] = (table[index].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte()
                    }
                    table = decoded
                }
                val useBytes = if (table != null) 1 else 0
                var next = 1
                while (true) {
                    state.count = next
                    if (state.count >= length) {
                        break
                    }
                    if (useBytes != 0) {
                        val value = (byteTable!![state.position--].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte()
                        state.current = (state.previous.code + ((value + offset).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (shortTable!![state.position--].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toShort()
                        state.current = (state.previous.code + ((value + offset).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    next = state.count + 1
                }
            }
            out[0] = builder.toString()
        }

        // Builds a lookup name from the cipher bytes.
        private fun decodeCipherString(
            start: Short,
            shift: Byte,
            count: Short,
        ): String {
            var position = 3 - (4 * shift)
            var value = 66 + start
            val table = cipherBytes
            val limit = count * 2
            val result = ByteArray(limit + 1)
            if (table == null) {
                value = position - limit
            }
            var index = 0
            while (true) {
                result[index] = value.toByte()
                if (index == limit) {
                    break
                }
                index++
                position++
                value += -table!![position].toInt()
            }
            return String(result, Charsets.ISO_8859_1)
        }

        fun initCipher() {
            cipherBytes = ByteArray(0)
            keySeed = 0x59
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val counter = stateA + 53
            stateB = counter % 128
            if (counter % 2 == 0) throw NullPointerException()
            return true
        }
        if (other !is NetworkSnapshot) return false
        if (wifiSsid != other.wifiSsid) return false
        if (sims != other.sims) {
            val counter = stateB + 97
            stateA = counter % 128
            if (counter % 2 != 0) throw NullPointerException()
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        stateA = (stateB + 111) % 128
        val i = wifiSsid.hashCode() * 31 + sims.hashCode()
        val counter = stateB + 3
        stateA = counter % 128
        if (counter % 2 != 0) throw NullPointerException()
        return i
    }

    override fun toString(): String {
        val builder = StringBuilder()
        val firstIndex = 928683406 - TextUtils.indexOf("", '0', 0)
        val zeroLength = PointF.length(0f, 0f)
        val firstLength = 11 - (if (zeroLength > 0f) 1 else if (zeroLength == 0f) 0 else -1)
        val firstOffset = (62 - TextUtils.lastIndexOf("", '0')).toShort()
        val firstBuilder = -346839680 - ExpandableListView.getPackedPositionGroup(0L)
        val firstMask = (TextUtils.indexOf("", "", 0, 0) - 22).toByte()
        val first = arrayOfNulls<Any>(1)
        decryptString(firstIndex, firstLength, firstOffset, firstBuilder, firstMask, first)
        val withSsid = builder.append((first[0] as String).intern()).append(wifiSsid)
        val secondIndex = 928683423 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
        val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val secondLength = if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1
        val secondOffset = (73 - Color.blue(0)).toShort()
        val secondBuilder = KeyEvent.getModifierMetaStateMask().toByte() - 346839713
        val secondMask = (116 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toByte()
        val second = arrayOfNulls<Any>(1)
        decryptString(secondIndex, secondLength, secondOffset, secondBuilder, secondMask, second)
        val s = withSsid.append((second[0] as String).intern()).append(sims).append(')').toString()
        val counter = stateA + 57
        stateB = counter % 128
        if (counter % 2 == 0) throw NullPointerException()
        return s
    }
}
