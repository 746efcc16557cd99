package com.zenmebex.internal

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.media.AudioTrack
import android.media.MediaRecorder
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.Surface
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.SdkCore
import com.zenmebex.liveness.sdk.customization.SessionConfig2
import com.zenmebex.liveness.sdk.exceptions.OzException
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.Method

class CameraRecorder : RecorderBase() {

    private var recordingListener: RecordingEvents.Listener? = null
    private var handlerThread: HandlerThread? = null
    private var mediaRecorder: MediaRecorder? = null
    private var cameraDevice: CameraDevice? = null
    private var surface: Surface? = null
    private var handler: Handler? = null
    private lateinit var eventLogger: EventLogger
    private lateinit var base64Helper: StatusReporter
    private lateinit var sessionConfig: SessionConfig2
    private lateinit var sessionFrame: CoroutineScope
    private lateinit var sdkCore: SdkCore
    private lateinit var eventsConnection: EventsConnection
    private lateinit var cameraManager: CameraManager

    @SuppressLint("MissingPermission")
    private fun openCamera(texture: SurfaceTexture) {
        val cameraEnv = this

        val deviceCallback = object : CameraDevice.StateCallback() {
            private var decodeTable: ByteArray? = null
            private var decodeSeed = 0
            private var shortTable: ShortArray? = null
            private var decodeGuardA = 0
            private var decodeGuardB = 0
            private var decodeIndexA = 0
            private var decodeIndexB = 0
            private var charTable: CharArray? = null
            private var longKey = 0L
            private var intKeyA = 0
            private var intKeyB = 0
            private var intKeyC = 0
            private var byteTable: ByteArray? = null

            init {
                initTables()
                decodeGuardA = 0
                decodeGuardB = 1
                decodeIndexA = 0
                decodeIndexB = 1
                charTable = charArrayOf()
                longKey = -9009111309587137354L
                intKeyA = -1212258269
                intKeyB = -753961079
                intKeyC = 555673217
                byteTable = byteArrayOf()
            }

            // Decodes a string from the char table; each step runs through reflectively resolved helpers.
            private fun decryptChars(offset: Int, length: Int, key: Char, out: Array<Any?>) {
                val decodeState = CharDecodeState()
                val result = LongArray(length)
                decodeState.index = 0
                decodeGuardB = (decodeGuardA + 49) % 128
                lateinit var failure: Throwable
                while (true) {
                    val position = decodeState.index
                    if (position >= length) {
                        val chars = CharArray(length)
                        decodeState.index = 0
                        while (true) {
                            val charIndex = decodeState.index
                            if (charIndex >= length) {
                                out[0] = String(chars)
                                return
                            }
                            decodeGuardB = (decodeGuardA + 125) % 128
                            chars[charIndex] = result[charIndex].toInt().toChar()
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = decodeState
                                args[0] = decodeState
                                var method = MethodCache.lookup(-425826183)
                                if (method == null) {
                                    val nameIndex = 2673 - TextUtils.indexOf("", '0', 0, 0)
                                    val nameKey = (45170 - View.resolveSize(0, 0)).toChar()
                                    val nameLength = Drawable.resolveOpacity(0, 0) + 46
                                    val seed = decodeTable!![2]
                                    method = MethodCache.resolve(nameIndex, nameKey, nameLength, -24528338, false,
                                        decodeName(seed.toInt(), seed, (seed.toInt() or 0x1f).toByte().toShort()),
                                        arrayOf<Class<*>>(Any::class.java, Any::class.java))
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                failure = e
                                break
                            }
                        }
                        break
                    }
                    val step = decodeGuardA + 97
                    decodeGuardB = step % 128
                    val parity = step % 2
                    val intType = java.lang.Integer.TYPE
                    if (parity == 0) {
                        val encoded = charTable!![offset - position]
                        val mixed = try {
                            val args = arrayOf<Any?>(encoded.code)
                            var method = MethodCache.lookup(-642075941)
                            if (method == null) {
                                val nameIndex = 1398 - ExpandableListView.getPackedPositionGroup(0L)
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val nameKey = ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1).toChar()
                                val nameLength = ExpandableListView.getPackedPositionGroup(0L) + 76
                                val seed = decodeTable!![2]
                                method = MethodCache.resolve(nameIndex, nameKey, nameLength, -1045602164, false,
                                    decodeName(seed.toInt(), seed, (seed.toInt() or 0x20).toByte().toShort()),
                                    arrayOf<Class<*>>(intType))
                            }
                            (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            failure = e
                            break
                        }
                        val index = position.toLong()
                        val keyValue = longKey
                        val value = try {
                            val args = arrayOfNulls<Any>(4)
                            args[3] = key.code
                            args[2] = keyValue
                            args[1] = index
                            args[0] = mixed
                            var method = MethodCache.lookup(-1880922990)
                            if (method == null) {
                                val nameIndex = Color.rgb(0, 0, 0) + 16780702
                                val nameKey = (14996 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()
                                val complexValue = TypedValue.complexToFloat(0)
                                val nameLength = (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 50
                                val seed = decodeTable!![2]
                                val name = decodeName(seed.toInt(), seed, (seed.toInt() or 0x21).toByte().toShort())
                                val types = arrayOfNulls<Class<*>>(4)
                                val longType = java.lang.Long.TYPE
                                types[0] = longType
                                types[1] = longType
                                types[2] = longType
                                types[3] = intType
                                method = MethodCache.resolve(nameIndex, nameKey, nameLength, -1745570107, false, name, types)
                            }
                            (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            failure = e
                            break
                        }
                        result[position] = value
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = decodeState
                            args[0] = decodeState
                            var method = MethodCache.lookup(-425826183)
                            if (method == null) {
                                val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val nameIndex = 2675 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)
                                val nameKey = (android.os.Process.getGidForName("") + 45171).toChar()
                                val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val nameLength = 47 - (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1)
                                val seed = decodeTable!![2]
                                method = MethodCache.resolve(nameIndex, nameKey, nameLength, -24528338, false,
                                    decodeName(seed.toInt(), seed, (seed.toInt() or 0x1f).toByte().toShort()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, *args)
                            continue
                        } catch (e: Throwable) {
                            failure = e
                        }
                    } else {
                        val encoded = charTable!![offset + position]
                        val mixed = try {
                            val args = arrayOf<Any?>(encoded.code)
                            var method = MethodCache.lookup(-642075941)
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val nameIndex = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1398
                                val nameKey = (android.os.Process.myTid() shr 22).toChar()
                                val nameLength = 76 - View.MeasureSpec.getSize(0)
                                val seed = decodeTable!![2]
                                method = MethodCache.resolve(nameIndex, nameKey, nameLength, -1045602164, false,
                                    decodeName(seed.toInt(), seed, (seed.toInt() or 0x20).toByte().toShort()),
                                    arrayOf<Class<*>>(intType))
                            }
                            (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            failure = e
                            break
                        }
                        val index = position.toLong()
                        val keyValue = longKey
                        val value = try {
                            val args = arrayOfNulls<Any>(4)
                            args[3] = key.code
                            args[2] = keyValue
                            args[1] = index
                            args[0] = mixed
                            var method = MethodCache.lookup(-1880922990)
                            if (method == null) {
                                val nameIndex = Color.blue(0) + 3486
                                val nameKey = (TextUtils.indexOf("", '0') + 14997).toChar()
                                val nameLength = 50 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                                val seed = decodeTable!![2]
                                val name = decodeName(seed.toInt(), seed, (seed.toInt() or 0x21).toByte().toShort())
                                val types = arrayOfNulls<Class<*>>(4)
                                val longType = java.lang.Long.TYPE
                                types[0] = longType
                                types[1] = longType
                                types[2] = longType
                                types[3] = intType
                                method = MethodCache.resolve(nameIndex, nameKey, nameLength, -1745570107, false, name, types)
                            }
                            (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            failure = e
                            break
                        }
                        result[position] = value
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = decodeState
                            args[0] = decodeState
                            var method = MethodCache.lookup(-425826183)
                            if (method == null) {
                                val complexValue = TypedValue.complexToFloat(0)
                                val nameIndex = (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 2674
                                val nameKey = (45169 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                                val nameLength = 46 - (android.os.Process.myPid() shr 22)
                                val seed = decodeTable!![2]
                                method = MethodCache.resolve(nameIndex, nameKey, nameLength, -24528338, false,
                                    decodeName(seed.toInt(), seed, (seed.toInt() or 0x1f).toByte().toShort()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, *args)
                            continue
                        } catch (e: Throwable) {
                            failure = e
                        }
                    }
                    break
                }
                val cause = failure.cause
                if (cause != null) {
                    throw cause
                }
                throw failure
            }

            // Decodes a string from the byte or short table, appending through reflectively resolved helpers.
            private fun decryptBytes(offset: Int, xorKey: Byte, shift: Short, builderKey: Int, lengthKey: Int, out: Array<Any?>) {
                val decodeState = DecodeState()
                val builder = StringBuilder()
                val lengthMix = intKeyB
                lateinit var failure: Throwable
                decode@ do {
                    val args = arrayOfNulls<Any>(2)
                    var method = try {
                        args[1] = lengthMix
                        args[0] = lengthKey
                        MethodCache.lookup(1767298343)
                    } catch (e: Throwable) {
                        failure = e
                        break@decode
                    }
                    val intType = java.lang.Integer.TYPE
                    var count = try {
                        if (method == null) {
                            val nameIndex = (ViewConfiguration.getPressedStateDuration() shr 16) + 2175
                            val nameKey = TextUtils.getTrimmedLength("").toChar()
                            val nameLength = 16777259 + Color.rgb(0, 0, 0)
                            val seed = decodeTable!![2]
                            method = MethodCache.resolve(nameIndex, nameKey, nameLength, 1900087152, false,
                                decodeName(seed.toInt(), seed, (seed + 1).toByte().toShort()),
                                arrayOf<Class<*>>(intType, intType))
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        failure = e
                        break@decode
                    }
                    val mode = if (count == -1) 1 else 0
                    if (mode != 0) {
                        var table = byteTable
                        if (table != null) {
                            decodeGuardB = (decodeGuardA + 47) % 128
                            val length = table.size
                            val decoded = ByteArray(length)
                            for (index in 0 until length) {
                                val raw = table[index]
                                val value = try {
                                    val byteArgs = arrayOf<Any?>(raw.toInt())
                                    var byteMethod = MethodCache.lookup(-1856334906)
                                    if (byteMethod == null) {
                                        val nameIndex = 681 - Gravity.getAbsoluteGravity(0, 0)
                                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                        val nameKey = (30269 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar()
                                        val nameLength = 40 - TextUtils.indexOf("", '0', 0, 0)
                                        val seed = decodeTable!![2]
                                        byteMethod = MethodCache.resolve(nameIndex, nameKey, nameLength, -1991425647, false,
                                            decodeName(seed.toInt(), seed, seed.toShort()),
                                            arrayOf<Class<*>>(intType))
                                    }
                                    (byteMethod as Method).invoke(null, *byteArgs) as Byte
                                } catch (e: Throwable) {
                                    failure = e
                                    break@decode
                                }
                                decoded[index] = value
                            }
                            table = decoded
                        }
                        if (table != null) {
                            decodeGuardA = (decodeGuardB + 11) % 128
                            val source = byteTable
                            val offsetMix = intKeyA
                            val tableIndex = try {
                                val indexArgs = arrayOfNulls<Any>(2)
                                indexArgs[1] = offsetMix
                                indexArgs[0] = offset
                                var indexMethod = MethodCache.lookup(1767298343)
                                if (indexMethod == null) {
                                    val nameIndex = 2175 - Color.red(0)
                                    val nameKey = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                                    val nameLength = AndroidCharacter.getMirror('0').code - 5
                                    val seed = decodeTable!![2]
                                    indexMethod = MethodCache.resolve(nameIndex, nameKey, nameLength, 1900087152, false,
                                        decodeName(seed.toInt(), seed, (seed + 1).toByte().toShort()),
                                        arrayOf<Class<*>>(intType, intType))
                                }
                                (indexMethod as Method).invoke(null, *indexArgs) as Int
                            } catch (e: Throwable) {
                                failure = e
                                break@decode
                            }
                            count = ((source!![tableIndex].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte() +
                                    (intKeyB.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()).toByte().toInt()
                        } else {
                            count = ((shortTable!![offset + (intKeyA.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()].toLong()
                                    xor 0x5e1d8ddcd30f77a9L).toInt().toShort() +
                                    (intKeyB.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()).toShort().toInt()
                        }
                    }
                    if (count > 0) {
                        decodeGuardA = (decodeGuardB + 49) % 128
                        decodeState.position = offset + count - 2 + (intKeyA.toLong() xor 0x5e1d8ddcd30f77a9L).toInt() + mode
                        val mixKey = intKeyC
                        val appended = try {
                            val appendArgs = arrayOfNulls<Any>(4)
                            appendArgs[3] = builder
                            appendArgs[2] = mixKey
                            appendArgs[1] = builderKey
                            appendArgs[0] = decodeState
                            var appendMethod = MethodCache.lookup(-1949185822)
                            if (appendMethod == null) {
                                val nameIndex = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1724
                                val nameKey = View.resolveSize(0, 0).toChar()
                                val nameLength = 42 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                                val seed = decodeTable!![2]
                                appendMethod = MethodCache.resolve(nameIndex, nameKey, nameLength, -1815733579, false,
                                    decodeName(seed.toInt(), seed, (seed + 2).toByte().toShort()),
                                    arrayOf<Class<*>>(Any::class.java, intType, intType, Any::class.java))
                            }
                            (appendMethod as Method).invoke(null, *appendArgs)
                        } catch (e: Throwable) {
                            failure = e
                            break@decode
                        }
                        (appended as StringBuilder).append(decodeState.current)
                        decodeState.previous = decodeState.current
                        var table = byteTable
                        if (table != null) {
                            val length = table.size
                            val decoded = ByteArray(length)
                            for (index in 0 until length) {
                                decodeGuardB = (decodeGuardA + 31) % 128
                                decoded[index] = (table[index].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte()
                            }
                            table = decoded
                        }
                        val hasTable: Int
                        if (table != null) {
                            decodeGuardB = (decodeGuardA + 73) % 128
                            hasTable = 1
                        } else {
                            hasTable = 0
                        }
                        decodeState.count = 1
                        while (decodeState.count < count) {
                            if ((hasTable xor 1) != 1) {
                                decodeGuardB = (decodeGuardA + 71) % 128
                                val value = (byteTable!![decodeState.position--].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte()
                                decodeState.current = (decodeState.previous.code + ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                            } else {
                                val value = (shortTable!![decodeState.position--].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toShort()
                                decodeState.current = (decodeState.previous.code + ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                            }
                            builder.append(decodeState.current)
                            decodeState.previous = decodeState.current
                            decodeState.count++
                        }
                    }
                    out[0] = builder.toString()
                    return
                } while (false)
                val cause = failure.cause
                if (cause != null) {
                    throw cause
                }
                throw failure
            }

            override fun onClosed(device: CameraDevice) {
                decodeIndexA = (decodeIndexB + 113) % 128
                val stateArgs = arrayOf<Any?>(cameraEnv, true)
                val uptime = SystemClock.elapsedRealtime().toInt()
                val pid = android.os.Process.myPid()
                dispatch(-452213014, 452213015, uptime, stateArgs, Thread.currentThread().priority,
                    pid, Thread.currentThread().priority)
                val decodeGuardC = decodeIndexB + 77
                decodeIndexA = decodeGuardC % 128
                if (decodeGuardC % 2 != 0) {
                    36 / 0
                }
            }

            override fun onDisconnected(device: CameraDevice) {
                cameraEnv.postTask(false, CameraSessionTask(cameraEnv, device))
                val decodeGuardC = decodeIndexA + 81
                decodeIndexB = decodeGuardC % 128
                if (decodeGuardC % 2 == 0) {
                    throw NullPointerException()
                }
            }

            override fun onError(device: CameraDevice, error: Int) {
                val stateArgs = arrayOf<Any?>(cameraEnv, true)
                val uptime = SystemClock.elapsedRealtime().toInt()
                val pid = android.os.Process.myPid()
                dispatch(-452213014, 452213015, uptime, stateArgs, Thread.currentThread().priority,
                    pid, Thread.currentThread().priority)
                if (error != 1) {
                    if (error == 4) {
                        val reporter = cameraEnv.base64Helper
                        val start = View.combineMeasuredStates(0, 0)
                        val length = 44 - KeyEvent.getModifierMetaStateMask().toByte()
                        val key = (17142 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
                        val decoded = arrayOfNulls<Any>(1)
                        decryptChars(start, length, key, decoded)
                        reporter.report((decoded[0] as String).intern(), true)
                    }
                } else {
                    val deviceArgs = arrayOf<Any?>(cameraEnv)
                    val priority = Thread.currentThread().priority
                    val mixed = RuntimeNoise.mix(2113015165)
                    val openDevice = dispatch(1195997662, -1195997656, priority, deviceArgs,
                        Runtime.getRuntime().maxMemory().toInt(), mixed, SystemClock.uptimeMillis().toInt()) as CameraDevice?
                    openDevice?.close()
                    cameraEnv.cameraDevice = null
                }
                val reason: String
                when (error) {
                    1 -> {
                        val start = 107 - AndroidCharacter.getMirror('0').code
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val length = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 13
                        val key = ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
                        val decoded = arrayOfNulls<Any>(1)
                        decryptChars(start, length, key, decoded)
                        reason = (decoded[0] as String).intern()
                    }
                    2 -> {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val offset = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1689329534
                        val xorKey = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) - 109).toByte()
                        val shift = TextUtils.indexOf("", "", 0).toShort()
                        val elapsed = SystemClock.elapsedRealtime()
                        val builderKey = (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 233729828
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        val lengthKey = (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) - 33
                        val decoded = arrayOfNulls<Any>(1)
                        decryptBytes(offset, xorKey, shift, builderKey, lengthKey, decoded)
                        reason = (decoded[0] as String).intern()
                        decodeIndexA = (decodeIndexB + 79) % 128
                    }
                    3 -> {
                        val offset = -1689329546 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        val xorKey = (TextUtils.getOffsetAfter("", 0) + 111).toByte()
                        val shift = KeyEvent.normalizeMetaState(0).toShort()
                        val builderKey = View.MeasureSpec.getMode(0) + 233729820
                        val lengthKey = (ViewConfiguration.getWindowTouchSlop() shr 8) - 33
                        val decoded = arrayOfNulls<Any>(1)
                        decryptBytes(offset, xorKey, shift, builderKey, lengthKey, decoded)
                        reason = (decoded[0] as String).intern()
                    }
                    4 -> {
                        val start = TextUtils.getOffsetBefore("", 0) + 45
                        val length = TextUtils.indexOf("", '0', 0, 0) + 15
                        val key = (KeyEvent.getMaxKeyCode() shr 16).toChar()
                        val decoded = arrayOfNulls<Any>(1)
                        decryptChars(start, length, key, decoded)
                        reason = (decoded[0] as String).intern()
                        decodeIndexB = (decodeIndexA + 93) % 128
                    }
                    5 -> {
                        val start = 72 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        val length = 15 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        val key = ((ViewConfiguration.getScrollBarSize() shr 8) + 45232).toChar()
                        val decoded = arrayOfNulls<Any>(1)
                        decryptChars(start, length, key, decoded)
                        reason = (decoded[0] as String).intern()
                    }
                    else -> {
                        val start = 87 - TextUtils.getOffsetBefore("", 0)
                        val length = View.getDefaultSize(0, 0) + 7
                        val key = (Color.red(0) + 64269).toChar()
                        val decoded = arrayOfNulls<Any>(1)
                        decryptChars(start, length, key, decoded)
                        reason = (decoded[0] as String).intern()
                    }
                }
                val prefixStart = ExpandableListView.getPackedPositionGroup(0L) + 94
                val prefixLength = Gravity.getAbsoluteGravity(0, 0) + 7
                val prefixKey = ExpandableListView.getPackedPositionGroup(0L).toChar()
                val prefixOut = arrayOfNulls<Any>(1)
                decryptChars(prefixStart, prefixLength, prefixKey, prefixOut)
                val prefix = (prefixOut[0] as String).intern()
                val cameraId = cameraEnv.getEventsConnection().getMediaSetId()
                val middleStart = (ViewConfiguration.getPressedStateDuration() shr 16) + 101
                val nanos = SystemClock.elapsedRealtimeNanos()
                val middleLength = 10 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1)
                val threadTime = SystemClock.currentThreadTimeMillis()
                val middleKey = ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1).toChar()
                val middleOut = arrayOfNulls<Any>(1)
                decryptChars(middleStart, middleLength, middleKey, middleOut)
                val middle = (middleOut[0] as String).intern()
                val suffixStart = Color.alpha(0) + 110
                val suffixLength = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2
                val suffixKey = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                val suffixOut = arrayOfNulls<Any>(1)
                decryptChars(suffixStart, suffixLength, suffixKey, suffixOut)
                val message = prefix + cameraId + middle + error + (suffixOut[0] as String).intern() + reason
                val logger = cameraEnv.eventLogger
                val tagOffset = -1689329511 - TextUtils.getOffsetBefore("", 0)
                val tagXor = (-28 - View.MeasureSpec.getSize(0)).toByte()
                val maxVolume = AudioTrack.getMaxVolume()
                val tagShift = (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toShort()
                val tagBuilderKey = 233729831 - TextUtils.indexOf("", "", 0)
                val cpuTime = android.os.Process.getElapsedCpuTime()
                val tagLengthKey = -32 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                val tagOut = arrayOfNulls<Any>(1)
                decryptBytes(tagOffset, tagXor, tagShift, tagBuilderKey, tagLengthKey, tagOut)
                logger.log((tagOut[0] as String).intern(), message)
                cameraEnv.onError(OzException(5, message))
            }

            override fun onOpened(device: CameraDevice) {
                val stateArgs = arrayOf<Any?>(cameraEnv, false)
                val uptime = SystemClock.elapsedRealtime().toInt()
                val pid = android.os.Process.myPid()
                dispatch(-452213014, 452213015, uptime, stateArgs, Thread.currentThread().priority,
                    pid, Thread.currentThread().priority)
                val cameraSessionTask = MediaSetTask(device, cameraEnv)

                cameraEnv.cameraDevice = device

                cameraEnv.postTask(true, AnalysisRequestTask(
                        device,
                        cameraEnv,
                        texture,
                        cameraSessionTask
                    )
                )
                decodeIndexA = (decodeIndexB + 63) % 128
            }

            // Builds a reflective member name from the decode table.
            private fun decodeName(lengthKey: Int, startKey: Byte, valueKey: Short): String {
                val table = decodeTable
                var value = valueKey + 66
                var index = 3 - startKey * 3
                val length = 1 - lengthKey * 2
                val result = ByteArray(length)
                var position: Int
                if (table == null) {
                    value = index + length
                    position = 0
                } else {
                    position = 0
                }
                while (true) {
                    val next = position + 1
                    result[position] = value.toByte()
                    if (next == length) {
                        return java.lang.String(result, 0).toString()
                    }
                    index++
                    value += table!![index]
                    position = next
                }
            }

            fun initTables() {
                decodeTable = byteArrayOf()
                decodeSeed = 170
            }
        }

        val result: Result<Unit> = try {
            cameraManager.openCamera(getEventsConnection().getMediaSetId(), deviceCallback, handler)
            openGuardB = (openGuardA + 81) % 128
            Result.success(Unit)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        val failure = result.exceptionOrNull()
        val next: Int
        if (failure != null) {
            handleError(failure)
            next = openGuardA + 95
        } else {
            next = openGuardA + 43
        }
        openGuardB = next % 128
        val check = openGuardB + 75
        openGuardA = check % 128
        if (check % 2 != 0) {
            96 / 0
        }
    }

    companion object {
        private var stringTable: ByteArray? = null
        private var stringSeed = 0
        private var branchGuardA = 0
        private var branchGuardB = 0
        private var openGuardA = 0
        private var openGuardB = 0
    }
}
