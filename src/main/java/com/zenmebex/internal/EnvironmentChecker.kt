package com.zenmebex.internal

import android.content.Context
import android.graphics.Color
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.io.File
import java.lang.reflect.Method
import kotlin.math.sign

class EnvironmentChecker(private val context: Context) : EnvironmentCheck {

    // True as soon as one of the checks matches: installer package, marker file, Wi-Fi SSID.
    override fun check(): Boolean {
        fun hasInstallerMatch(context: Context): Boolean {
            checkCounterShadow = (checkCounter + 43) % 128
            val installerPackageName = context.packageManager.getInstallerPackageName(context.packageName)
            val output = arrayOfNulls<Any>(1)
            decryptString("", (((Process.getThreadPriority(0) + 20) shr 6) + 97).toByte(),
                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 34, output)
            val matches = installerPackageName == (output[0] as String).intern()
            val counter = checkCounterShadow + 65
            checkCounter = counter % 128
            if (counter % 2 != 0) {
                val unused = 77 / 0
            }
            return matches
        }

        fun markerFileExists(): Boolean {
            val output = arrayOfNulls<Any>(1)
            decryptString("", (Color.red(0) + 97).toByte(), 27 - Process.getGidForName(""), output)
            val exists = File((output[0] as String).intern()).exists()
            checkCounter = (checkCounterShadow + 45) % 128
            return exists
        }

        fun matchesWifiSsid(context: Context): Boolean {
            return runCatching {
                val serviceName = arrayOfNulls<Any>(1)
                decryptString("", (86 - View.getDefaultSize(0, 0)).toByte(),
                    (ViewConfiguration.getKeyRepeatDelay() shr 16) + 4, serviceName)
                val systemService = context.applicationContext.getSystemService((serviceName[0] as String).intern())
                var ssid: String? = null
                val wifiManager: WifiManager?
                if (systemService !is WifiManager) {
                    wifiManager = null
                } else {
                    val counter = checkCounter + 73
                    checkCounterShadow = counter % 128
                    if (counter % 2 == 0) {
                        throw NullPointerException()
                    }
                    wifiManager = systemService
                }
                val connectionInfo: WifiInfo? = wifiManager?.connectionInfo
                if (connectionInfo != null) {
                    ssid = connectionInfo.ssid
                    checkCounter = (checkCounterShadow + 109) % 128
                }
                val expected = arrayOfNulls<Any>(1)
                decryptString("", (82 - Color.red(0)).toByte(),
                    ExpandableListView.getPackedPositionForGroup(0).sign + 10, expected)
                ssid == (expected[0] as String).intern()
            }.getOrElse {
                checkCounter = (checkCounterShadow + 19) % 128
                false
            }
        }

        checkCounter = (checkCounterShadow + 27) % 128
        if (!hasInstallerMatch(context)) {
            checkCounter = (checkCounterShadow + 95) % 128
            if (!markerFileExists() && !matchesWifiSsid(context)) {
                checkCounter = (checkCounterShadow + 123) % 128
                return false
            }
        }
        return true
    }

    companion object {

        private var literalTable: ByteArray? = null
        private var literalKey: Int = 0

        // Counters that only feed the opaque branches of the decoding and checking code.
        private var decodeCounter: Int = 0
        private var decodeCounterShadow: Int = 0
        private var checkCounter: Int = 0
        private var checkCounterShadow: Int = 0

        private var cipherAlphabet: CharArray? = null
        private var cipherKey: Char = '\u0000'

        private fun decodeLiteral(first: Int, second: Int, third: Int): String {
            val count = 1 - first * 3
            var offset = 4 - second * 3
            var value = 105 - third
            val array = literalTable
            val result = ByteArray(count)
            var index = 0
            if (array == null) {
                offset++
                value = count - value
            }
            while (true) {
                result[index] = value.toByte()
                index++
                if (index == count) {
                    return java.lang.String(result, 0).toString()
                }
                val current = array!![offset]
                offset++
                value = -current + value
            }
        }

        fun initDecodeTables() {
            literalTable = byteArrayOf()
            literalKey = 151
        }

        // Decodes an obfuscated string character pair by character pair and stores it in output[0].
        private fun decryptString(input: String, shift: Byte, length: Int, output: Array<Any?>) {
            val source = input.toCharArray()
            val state = DecodeState()
            var alphabet = cipherAlphabet
            val intType = Int::class.javaPrimitiveType
            if (alphabet != null) {
                val size = alphabet.size
                val mappedAlphabet = CharArray(size)
                decodeCounterShadow = (decodeCounter + 7) % 128
                for (position in 0 until size) {
                    val entry = alphabet[position]
                    val mapped = try {
                        val arguments = arrayOf<Any?>(entry.code)
                        var method: Any? = MethodCache.lookup(1378506639)
                        if (method == null) {
                            method = MethodCache.resolve(1075 - Color.blue(0),
                                (TextUtils.indexOf("", '0', 0) + 57599).toChar(),
                                40 - SystemClock.uptimeMillis().sign, 1245545944, false,
                                decodeLiteral(0, 0, 1), arrayOf<Class<*>?>(intType))
                        }
                        (method as Method).invoke(null, *arguments) as Char
                    } catch (throwable: Throwable) {
                        throw throwable.cause ?: throwable
                    }
                    mappedAlphabet[position] = mapped
                }
                alphabet = mappedAlphabet
            }

            val key = cipherKey
            val keyChar = try {
                val arguments = arrayOf<Any?>(key.code)
                var method: Any? = MethodCache.lookup(1378506639)
                if (method == null) {
                    method = MethodCache.resolve(Color.green(0) + 1075,
                        (57598 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                        ExpandableListView.getPackedPositionForGroup(0).sign + 39, 1245545944, false,
                        decodeLiteral(0, 0, 1), arrayOf<Class<*>?>(intType))
                }
                (method as Method).invoke(null, *arguments) as Char
            } catch (throwable: Throwable) {
                throw throwable.cause ?: throwable
            }

            val panda = CharArray(length)
            val evenLength: Int
            if (length % 2 != 0) {
                evenLength = length - 1
                panda[evenLength] = (source[evenLength].code - shift).toChar()
            } else {
                evenLength = length
            }
            if (evenLength > 1) {
                state.index = 0
                while (true) {
                    var index = state.index
                    if (index >= evenLength) {
                        break
                    }
                    val first = source[index]
                    state.first = first
                    val second = source[index + 1]
                    state.second = second
                    if (first == second) {
                        decodeCounterShadow = (decodeCounter + 47) % 128
                        panda[index] = (first.code - shift).toChar()
                        index++
                        panda[index] = (second.code - shift).toChar()
                    } else {
                        val lookup = try {
                            val arguments = arrayOf<Any?>(state, state, keyChar.code, state, state, keyChar.code,
                                state, state, keyChar.code, state, state, keyChar.code, state)
                            var method: Any? = MethodCache.lookup(368793849)
                            if (method == null) {
                                method = MethodCache.resolve(2511 - TextUtils.getCapsMode("", 0, 0),
                                    (1 - SystemClock.elapsedRealtime().sign).toChar(),
                                    41 - ExpandableListView.getPackedPositionGroup(0L), 233605806, false,
                                    decodeLiteral(0, 0, 2),
                                    arrayOf<Class<*>?>(Any::class.java, Any::class.java, intType, Any::class.java,
                                        Any::class.java, intType, Any::class.java, Any::class.java, intType,
                                        Any::class.java, Any::class.java, intType, Any::class.java))
                            }
                            (method as Method).invoke(null, *arguments) as Int
                        } catch (throwable: Throwable) {
                            throw throwable.cause ?: throwable
                        }
                        val mid = state.mid
                        if (lookup == mid) {
                            decodeCounterShadow = (decodeCounter + 23) % 128
                            val position = try {
                                val arguments = arrayOf<Any?>(state, state, keyChar.code, keyChar.code, state, state,
                                    keyChar.code, keyChar.code, state, keyChar.code, state)
                                var method: Any? = MethodCache.lookup(-1224004659)
                                if (method == null) {
                                    method = MethodCache.resolve(TextUtils.indexOf("", "", 0, 0) + 2911,
                                        (56841 - View.MeasureSpec.getSize(0)).toChar(),
                                        40 - KeyEvent.getModifierMetaStateMask().toByte(), -1357055590, false,
                                        decodeLiteral(0, 0, 0),
                                        arrayOf<Class<*>?>(Any::class.java, Any::class.java, intType, intType,
                                            Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                            intType, Any::class.java))
                                }
                                (method as Method).invoke(null, *arguments) as Int
                            } catch (throwable: Throwable) {
                                throw throwable.cause ?: throwable
                            }
                            val secondPosition = state.col * keyChar.code + state.mid
                            val target = state.index
                            panda[target] = alphabet!![position]
                            panda[target + 1] = alphabet[secondPosition]
                        } else {
                            val row = state.row
                            val col = state.col
                            if (row == col) {
                                decodeCounter = (decodeCounterShadow + 75) % 128
                                val offset = MathUtils.wrap(state.offset, keyChar.code, 1, keyChar.code)
                                state.offset = offset
                                val shiftedMid = MathUtils.wrap(mid, keyChar.code, 1, keyChar.code)
                                state.mid = shiftedMid
                                val target = state.index
                                panda[target] = alphabet!![row * keyChar.code + offset]
                                panda[target + 1] = alphabet[col * keyChar.code + shiftedMid]
                            } else {
                                val secondPosition = col * keyChar.code + state.offset
                                val target = state.index
                                panda[target] = alphabet!![row * keyChar.code + mid]
                                panda[target + 1] = alphabet[secondPosition]
                            }
                        }
                    }
                    state.index += 2
                }
            }
            var i = 0
            while (i < length) {
                panda[i] = (panda[i].code xor 13722).toChar()
                i += 1
                decodeCounterShadow = (decodeCounter + 17) % 128
            }
            val decoded = String(panda)
            val counter = decodeCounterShadow + 23
            decodeCounter = counter % 128
            if (counter % 2 != 0) {
                throw NullPointerException()
            }
            output[0] = decoded
        }

        init {
            initDecodeTables()
            decodeCounter = 0
            decodeCounterShadow = 1
            checkCounter = 0
            checkCounterShadow = 1
            cipherAlphabet = charArrayOf()
            cipherKey = '\u2377'
        }
    }
}
