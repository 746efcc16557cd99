package com.zenmebex.internal

import analysis.AnalysisSpec
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.customization.SessionConfig2
import com.zenmebex.liveness.sdk.network.MediaUploader
import metrics.RuntimeProbe
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.Method

class AnalysisManager(
    private val mediaUploader: MediaUploader,
    private val md5Hasher: Md5Hasher,
    private val analysisRequest: AnalysisRequestProvider,
    private val sessionConfig: SessionConfig2,
    private val sessionLogger: CoroutineScope,
    private val rxClientSettings: ClientSettings
) {

    companion object {
        private val decryptKey: ByteArray? = null
        private val decryptKeyOffset = 0
        private var charTable: CharArray? = null
        private var fallbackChar: Char = 0.toChar()
        private var keyTable: CharArray? = null
        private var counterA: Int = 0
        private var counterB: Int = 0
        private var stateA: Int = 0
        private var stateB: Int = 0
        private var stateC: Int = 0
        private var stateD: Int = 0

        @Deprecated("")
        private val folderId: String

        init {
            initStatics()
            counterA = 0
            counterB = 1
            stateA = 0
            stateB = 1
            stateC = 0
            stateD = 1
            initDecodeTables()
            val intArray = intArrayOf()
            val arrayOfNull = arrayOfNulls<Any>(1)
            decodeString("", false, intArray, arrayOfNull)
            folderId = (arrayOfNull[0] as String).intern()
            stateA = (stateB + 63) % 128
        }

        @JvmStatic
        fun forwardRequest(manager: AnalysisManager, spec: AnalysisSpec) {
            val step = stateD + 67
            stateC = step % 128
            if (step % 2 == 0) {
                val args = arrayOf<Any?>(spec)
                val maxMemory = Runtime.getRuntime().maxMemory().toInt()
                val freeMemory = Runtime.getRuntime().freeMemory().toInt()
                val cpuTime = Process.getElapsedCpuTime().toInt()
                dispatch(-781918094, freeMemory, RuntimeProbe.sample(), maxMemory, cpuTime, args, 781918099)
                return
            }
            val args = arrayOf<Any?>(spec)
            val maxMemory = Runtime.getRuntime().maxMemory().toInt()
            val freeMemory = Runtime.getRuntime().freeMemory().toInt()
            val cpuTime = Process.getElapsedCpuTime().toInt()
            dispatch(-781918094, freeMemory, RuntimeProbe.sample(), maxMemory, cpuTime, args, 781918099)
            throw NullPointerException()
        }

        // Decodes a string from the key table; the counter updates only steer opaque branches.
        private fun decodeString(e: String?, safeMode: Boolean, indices: IntArray, finalResult: Array<Any?>) {
            val step = counterB + 19
            counterA = step % 128
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            val chars = e?.toByteArray(Charsets.ISO_8859_1)
            val array = DecodeCursor()
            val offset = indices[0]
            val length = indices[1]
            val count = indices[2]
            val rotation = indices[3]
            var msbKeys = keyTable
            val intClass = Int::class.java
            if (msbKeys != null) {
                val keysSize = msbKeys.size
                val decodedKeys = CharArray(keysSize)
                for (i in 0 until keysSize) {
                    val key = msbKeys[i]
                    decodedKeys[i] = try {
                        var method = ReflectionCache.cached(-566781101)
                        if (method == null) {
                            val methodOffset = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 639
                            val maxVolume = AudioTrack.getMaxVolume()
                            val methodKey =
                                ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 36997).toChar()
                            val methodLength = 42 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                            val nameSeed: Byte = -1
                            val nameBase = (nameSeed + 1).toByte()
                            method = ReflectionCache.load(
                                methodOffset, methodKey, methodLength, -970962684, false,
                                decryptString(nameSeed, nameBase.toShort(), (nameBase.toInt() or 7).toByte()),
                                arrayOf<Class<*>>(intClass)
                            )
                        }
                        (method as Method).invoke(null, key.code) as Char
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                }
                msbKeys = decodedKeys
            }
            var topLevelArray = CharArray(length)
            System.arraycopy(msbKeys, offset, topLevelArray, 0, length)
            if (chars != null) {
                val nextStep = counterA + 49
                counterB = nextStep % 128
                val topLevelArray2: CharArray
                var previous: Char
                if (nextStep % 2 == 0) {
                    topLevelArray2 = CharArray(length)
                    array.index = 1
                    previous = '\u0001'
                } else {
                    topLevelArray2 = CharArray(length)
                    array.index = 0
                    previous = '\u0000'
                }
                while (true) {
                    val position = array.index
                    if (position >= length) {
                        topLevelArray = topLevelArray2
                        break
                    }
                    if (chars[position].toInt() == 1) {
                        val current = topLevelArray[position]
                        topLevelArray2[position] = try {
                            var method = ReflectionCache.cached(2057678190)
                            if (method == null) {
                                val methodOffset = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 811
                                val methodKey = (13864 - TextUtils.lastIndexOf("", '0')).toChar()
                                val methodLength = 41 - (ViewConfiguration.getPressedStateDuration() shr 16)
                                val nameSeed: Byte = -1
                                val nameBase = (nameSeed + 1).toByte()
                                method = ReflectionCache.load(
                                    methodOffset, methodKey, methodLength, 1655865145, false,
                                    decryptString(nameSeed, nameBase.toShort(), (nameBase.toInt() or 6).toByte()),
                                    arrayOf<Class<*>>(intClass, intClass)
                                )
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                    } else {
                        val current = topLevelArray[position]
                        topLevelArray2[position] = try {
                            var method = ReflectionCache.cached(1501810157)
                            if (method == null) {
                                method = ReflectionCache.load(
                                    268 - ImageFormat.getBitsPerPixel(0),
                                    KeyEvent.getDeadChar(0, 0).toChar(), 32 - TextUtils.indexOf("", '0'),
                                    1100226490, false, "", arrayOf<Class<*>>(intClass, intClass)
                                )
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                    }
                    previous = topLevelArray2[array.index]
                    try {
                        var method = ReflectionCache.cached(-1387387101)
                        if (method == null) {
                            val methodOffset = 1896 - ExpandableListView.getPackedPositionType(0L)
                            val methodKey = (ImageFormat.getBitsPerPixel(0) + 12159).toChar()
                            val methodLength = KeyEvent.normalizeMetaState(0) + 51
                            val nameSeed: Byte = -1
                            val nameBase = (nameSeed + 1).toByte()
                            method = ReflectionCache.load(
                                methodOffset, methodKey, methodLength, -1252395660, false,
                                decryptString(nameSeed, nameBase.toShort(), (nameBase.toInt() or 8).toByte()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, array, array)
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                }
            }
            var position = 0
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(topLevelArray, 0, copy, 0, length)
                val partSize = length - rotation
                System.arraycopy(copy, 0, topLevelArray, partSize, rotation)
                System.arraycopy(copy, rotation, topLevelArray, 0, partSize)
            }
            if (safeMode) {
                val reversedArray = CharArray(length)
                while (true) {
                    array.index = position
                    position = array.index
                    if (position >= length) {
                        break
                    }
                    reversedArray[position] = topLevelArray[length - position - 1]
                    position++
                }
                counterA = (counterB + 87) % 128
                topLevelArray = reversedArray
            }
            if (count > 0) {
                array.index = 0
                while (true) {
                    val pos = array.index
                    if (pos >= length) {
                        break
                    }
                    counterA = (counterB + 29) % 128
                    topLevelArray[pos] = (topLevelArray[pos].code - indices[2]).toChar()
                    array.index = pos + 1
                }
            }
            finalResult[0] = String(topLevelArray)
        }

        // Decodes a string pairwise through the char table, then unmasks every char.
        private fun decodeChars(e: String?, counter1: Byte, counter2: Int, finalResult: Array<Any?>) {
            val extraChars = e?.toCharArray()
            val ruseState = PairDecodeState()
            var bTable = charTable
            val intClass = Int::class.java
            val anyClass = Any::class.java
            if (bTable != null) {
                val tableSize = bTable.size
                val decodedTable = CharArray(tableSize)
                counterA = (counterB + 35) % 128
                for (i in 0 until tableSize) {
                    val entry = bTable[i]
                    decodedTable[i] = try {
                        var method = ReflectionCache.cached(1378506639)
                        if (method == null) {
                            val methodOffset = Color.rgb(0, 0, 0) + 16778291
                            val methodKey = (Process.getGidForName("") + 57599).toChar()
                            val methodLength = (ViewConfiguration.getWindowTouchSlop() shr 8) + 39
                            val nameSeed: Byte = -1
                            val nameBase = (nameSeed + 1).toByte()
                            method = ReflectionCache.load(
                                methodOffset, methodKey, methodLength, 1245545944, false,
                                decryptString(nameSeed, nameBase.toShort(), (nameBase + 1).toByte()),
                                arrayOf<Class<*>>(intClass)
                            )
                        }
                        (method as Method).invoke(null, entry.code) as Char
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                }
                bTable = decodedTable
            }
            val fallback = fallbackChar
            val defaultCharValue = try {
                var method = ReflectionCache.cached(1378506639)
                if (method == null) {
                    val methodOffset = (ViewConfiguration.getPressedStateDuration() shr 16) + 1075
                    val methodKey = (57598 - TextUtils.indexOf("", "")).toChar()
                    val methodLength = 38 - TextUtils.lastIndexOf("", '0', 0, 0)
                    val nameSeed: Byte = -1
                    val nameBase = (nameSeed + 1).toByte()
                    method = ReflectionCache.load(
                        methodOffset, methodKey, methodLength, 1245545944, false,
                        decryptString(nameSeed, nameBase.toShort(), (nameBase + 1).toByte()),
                        arrayOf<Class<*>>(intClass)
                    )
                }
                (method as Method).invoke(null, fallback.code) as Char
            } catch (error: Throwable) {
                throw error.cause ?: error
            }
            val chars = CharArray(counter2)
            val evenTotal: Int
            if (counter2 % 2 != 0) {
                evenTotal = counter2 - 1
                chars[evenTotal] = (extraChars!![evenTotal].code - counter1).toChar()
            } else {
                evenTotal = counter2
            }
            if (evenTotal > 1) {
                ruseState.index = 0
                while (true) {
                    var currentChar = ruseState.index
                    if (currentChar >= evenTotal) {
                        break
                    }
                    val firstChar = extraChars!![currentChar]
                    ruseState.first = firstChar
                    val secondChar = extraChars[currentChar + 1]
                    ruseState.second = secondChar
                    if (firstChar == secondChar) {
                        val step = counterA + 33
                        counterB = step % 128
                        if (step % 2 == 0) {
                            chars[currentChar] = (firstChar.code / counter1).toChar()
                            chars[currentChar % 1] = (secondChar.code shr counter1.toInt()).toChar()
                        } else {
                            chars[currentChar] = (firstChar.code - counter1).toChar()
                            currentChar++
                            chars[currentChar] = (secondChar.code - counter1).toChar()
                        }
                    } else {
                        val indexOfChar1 = try {
                            val parameters = arrayOf<Any?>(
                                ruseState,
                                ruseState,
                                defaultCharValue.code,
                                ruseState,
                                ruseState,
                                defaultCharValue.code,
                                ruseState,
                                ruseState,
                                defaultCharValue.code,
                                ruseState,
                                ruseState,
                                defaultCharValue.code,
                                ruseState
                            )
                            var method = ReflectionCache.cached(368793849)
                            if (method == null) {
                                val methodOffset = (ViewConfiguration.getEdgeSlop() shr 16) + 2511
                                val methodKey = (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                                val methodLength = TextUtils.indexOf("", '0', 0, 0) + 42
                                val nameSeed: Byte = -1
                                val nameBase = (nameSeed + 1).toByte()
                                val methodName = decryptString(nameSeed, nameBase.toShort(), nameBase)
                                val parameterTypes = arrayOf<Class<*>>(
                                    anyClass, anyClass, intClass, anyClass, anyClass, intClass, anyClass,
                                    anyClass, intClass, anyClass, anyClass, intClass, anyClass
                                )
                                method = ReflectionCache.load(
                                    methodOffset, methodKey, methodLength, 233605806, false, methodName,
                                    parameterTypes
                                )
                            }
                            (method as Method).invoke(null, *parameters) as Int
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        val firstColumn = ruseState.firstColumn
                        if (indexOfChar1 == firstColumn) {
                            val indexOfChar2 = try {
                                val parameters = arrayOf<Any?>(
                                    ruseState,
                                    ruseState,
                                    defaultCharValue.code,
                                    defaultCharValue.code,
                                    ruseState,
                                    ruseState,
                                    defaultCharValue.code,
                                    defaultCharValue.code,
                                    ruseState,
                                    defaultCharValue.code,
                                    ruseState
                                )
                                var method = ReflectionCache.cached(-1224004659)
                                if (method == null) {
                                    val methodOffset = KeyEvent.normalizeMetaState(0) + 2911
                                    val pointLength = PointF.length(0.0f, 0.0f)
                                    val methodKey =
                                        ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 56841).toChar()
                                    val methodLength = 41 - Gravity.getAbsoluteGravity(0, 0)
                                    val nameSeed: Byte = -1
                                    val nameBase = (nameSeed + 1).toByte()
                                    val methodName = decryptString(nameSeed, nameBase.toShort(), (nameBase + 2).toByte())
                                    val parameterTypes = arrayOf<Class<*>>(
                                        anyClass, anyClass, intClass, intClass, anyClass, anyClass,
                                        intClass, intClass, anyClass, intClass, anyClass
                                    )
                                    method = ReflectionCache.load(
                                        methodOffset, methodKey, methodLength, -1357055590, false, methodName,
                                        parameterTypes
                                    )
                                }
                                (method as Method).invoke(null, *parameters) as Int
                            } catch (error: Throwable) {
                                throw error.cause ?: error
                            }
                            val rowIndex = ruseState.secondRow * defaultCharValue.code + ruseState.firstColumn
                            val position = ruseState.index
                            chars[position] = bTable!![indexOfChar2]
                            chars[position + 1] = bTable[rowIndex]
                        } else {
                            val firstRow = ruseState.firstRow
                            val secondRow = ruseState.secondRow
                            if (firstRow == secondRow) {
                                val newFirstIndex = MathUtils.advance(
                                    ruseState.secondColumn,
                                    defaultCharValue.code,
                                    1,
                                    defaultCharValue.code
                                )
                                ruseState.secondColumn = newFirstIndex
                                val newSecondIndex = MathUtils.advance(
                                    firstColumn,
                                    defaultCharValue.code,
                                    1,
                                    defaultCharValue.code
                                )
                                ruseState.firstColumn = newSecondIndex
                                val position = ruseState.index
                                chars[position] = bTable!![firstRow * defaultCharValue.code + newFirstIndex]
                                chars[position + 1] = bTable[secondRow * defaultCharValue.code + newSecondIndex]
                            } else {
                                val secondIndex = secondRow * defaultCharValue.code + ruseState.secondColumn
                                val position = ruseState.index
                                chars[position] = bTable!![firstRow * defaultCharValue.code + firstColumn]
                                chars[position + 1] = bTable[secondIndex]
                                counterA = (counterB + 125) % 128
                            }
                        }
                    }
                    ruseState.index += 2
                }
            }
            for (i in 0 until counter2) {
                val valueOfChar = chars[i].code
                chars[i] = (valueOfChar xor 13722).toChar()
            }
            finalResult[0] = String(chars)
        }

        @JvmStatic
        fun getMd5hasher(manager: AnalysisManager): Md5Hasher {
            var current = stateD
            val step = current + 73
            stateC = step % 128
            val parity = step % 2
            val hasher = manager.md5Hasher
            if (parity != 0) {
                throw NullPointerException()
            }
            current += 3
            stateC = current % 128
            return hasher
        }

        @JvmStatic
        fun getSessionConfig(manager: AnalysisManager): SessionConfig2 {
            val step = (stateD + 69) % 128
            stateC = step
            val config = manager.sessionConfig
            val next = step + 43
            stateD = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return config
        }
    }
}
