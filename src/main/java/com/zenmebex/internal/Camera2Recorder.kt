package com.zenmebex.internal

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaRecorder
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Size
import android.util.TypedValue
import android.view.KeyEvent
import android.view.Surface
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.ErrorCallback
import com.zenmebex.liveness.sdk.customization.SessionConfig2
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.lang.reflect.Method

class Camera2Recorder(
    context: Context,
    listener: CameraSessionBase.Listener,
    private val errorCallback: ErrorCallback,
    private val logger: CameraLogger,
    private val fileStore: MediaFileStore,
    private val config: SessionConfig2,
    private val scope: CoroutineScope,
) : CameraSessionBase(listener, logger) {

    private var recordingListener: RecordingParams.Listener? = null
    private var isActive = false
    private var backgroundThread: HandlerThread? = null
    private var mediaRecorder: MediaRecorder? = null
    private var cameraDevice: CameraDevice? = null
    private var recorderSurface: Surface? = null
    private var captureSession: CameraCaptureSession? = null
    private var backgroundHandler: Handler? = null

    private val cameraSetup: CameraSetup = CameraSessionBase.selectCamera(context, isFrontCamera())
    private val cameraManager: CameraManager

    init {
        val keyByte = (android.os.Process.getGidForName("") + 84).toByte()
        val shift = KeyEvent.getDeadChar(0, 0) + 6
        val out = arrayOfNulls<Any>(1)
        decodeWithByteKey("", keyByte, shift, out)
        cameraManager = context.getSystemService((out[0] as String).intern()) as CameraManager
    }

    private val persistentSurface: Lazy<Surface> = lazy(RecorderSurfaceFactory(this))

    private val recordingParams: Lazy<RecordingParams> = lazy(RecordingParamsFactory(this, listener))

    /** Creates the persistent input surface for the recorder on first use. */
    private class RecorderSurfaceFactory(private val environment: Camera2Recorder) : () -> Surface {

        private fun createSurface(): Surface {
            if (Camera2Recorder.isReleased(environment)) {
                throw IllegalStateException()
            }
            callCounter = (callState + 9) % 128
            val surface = MediaCodec.createPersistentInputSurface()
            val owner = environment
            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
            val keyMask = (1 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)).toChar()
            val shift = (ViewConfiguration.getWindowTouchSlop() shr 8) - 2047626316
            val out = arrayOfNulls<Any>(1)
            decodeString("", "", keyMask, "", shift, out)
            val recorder = Camera2Recorder.createRecorder(owner, surface, (out[0] as String).intern())
            recorder.prepare()
            recorder.release()
            callCounter = (callState + 107) % 128
            return surface
        }

        override fun invoke(): Surface {
            val i = callState + 119
            callCounter = i % 128
            val surface: Surface
            if (i % 2 != 0) {
                surface = createSurface()
                81 / 0
            } else {
                surface = createSurface()
            }
            val i1 = callCounter + 49
            callState = i1 % 128
            if (i1 % 2 == 0) {
                throw NullPointerException()
            }
            return surface
        }

        companion object {
            private var nameTable: ByteArray? = null
            private var nameSeed = 0
            private var flowCounter = 0
            private var flowState = 0
            private var callCounter = 0
            private var callState = 0
            private var longKey = 0L
            private var intKey = 0
            private var charKey = '\u0000'

            init {
                initTable()
                flowCounter = 0
                flowState = 1
                callCounter = 0
                callState = 1
                longKey = 4976889784764427797L
                intKey = 804952652
                charKey = '\u6e15'
            }

            private fun decodeString(data: String?, keyText: String?, keyMask: Char, tableText: String?, shift: Int, out: Array<Any?>) {
                val tableChars = tableText?.toCharArray()
                val keyChars: CharArray?
                if (keyText != null) {
                    val i1 = flowState + 101
                    flowCounter = i1 % 128
                    if (i1 % 2 != 0) {
                        keyText.toCharArray()
                        throw NullPointerException()
                    }
                    keyChars = keyText.toCharArray()
                } else {
                    keyChars = null
                }
                val dataChars: CharArray?
                if (data != null) {
                    val i1 = flowCounter + 55
                    flowState = i1 % 128
                    if (i1 % 2 == 0) {
                        dataChars = data.toCharArray()
                        45 / 0
                    } else {
                        dataChars = data.toCharArray()
                    }
                } else {
                    dataChars = null
                }
                val state = DecodeState()
                val keyLength = keyChars!!.size
                val keyCopy = CharArray(keyLength)
                val tableLength = tableChars!!.size
                val tableCopy = CharArray(tableLength)
                System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
                System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
                keyCopy[0] = (keyCopy[0].code xor keyMask.code).toChar()
                tableCopy[2] = (tableCopy[2].code + shift).toChar()
                val dataLength = dataChars!!.size
                val decoded = CharArray(dataLength)
                val intType = Int::class.javaPrimitiveType!!
                state.position = 0
                while (state.position < dataLength) {
                    flowState = (flowCounter + 15) % 128
                    val first = try {
                        var method = MethodCache.lookup(557946287)
                        if (method == null) {
                            val i1 = (android.os.Process.myPid() shr 22) + 3773
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val c1 = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1).toChar()
                            val i2 = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 57
                            val b1: Byte = -1
                            val b2 = (b1 + 1).toByte()
                            method = MethodCache.resolve(i1, c1, i2, 961955832, false, memberName(b1, b2.toShort(), b2),
                                arrayOf<Class<*>>(Any::class.java))
                        }
                        (method as Method).invoke(null, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val second = try {
                        var method = MethodCache.lookup(-491044003)
                        if (method == null) {
                            val i1 = (ViewConfiguration.getScrollBarSize() shr 8) + 1154
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val c1 = ((if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) - 1).toChar()
                            val i2 = 38 - (ViewConfiguration.getEdgeSlop() shr 16)
                            val b1: Byte = -1
                            val b2 = (-b1).toByte()
                            method = MethodCache.resolve(i1, c1, i2, -89353974, false, memberName(b1, b2.toShort(), (b2 - 1).toByte()),
                                arrayOf<Class<*>>(Any::class.java))
                        }
                        (method as Method).invoke(null, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val keyProduct = keyCopy[state.position % 4].code * 32718
                    val tableChar = tableCopy[first]
                    try {
                        var method = MethodCache.lookup(1798227334)
                        if (method == null) {
                            val i2 = 960 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                            val c3 = (31112 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
                            val i3 = ExpandableListView.getPackedPositionGroup(0L) + 42
                            val b1: Byte = -1
                            method = MethodCache.resolve(i2, c3, i3, 1933121489, false,
                                memberName(b1, (b1.toInt() and 6).toByte().toShort(), 0),
                                arrayOf<Class<*>>(Any::class.java, intType, intType))
                        }
                        (method as Method).invoke(null, state, keyProduct, tableChar.code)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val swapProduct = keyCopy[second].code * 32718
                    val swapChar = tableCopy[first]
                    val charValue = try {
                        var method = MethodCache.lookup(140119719)
                        if (method == null) {
                            val i3 = 811 - (ViewConfiguration.getPressedStateDuration() shr 16)
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val c4 = (13864 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)).toChar()
                            val i4 = 41 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                            val b1: Byte = -1
                            val b2 = (b1 + 3).toByte()
                            method = MethodCache.resolve(i3, c4, i4, 273538288, false, memberName(b1, b2.toShort(), (b2 - 2).toByte()),
                                arrayOf<Class<*>>(intType, intType))
                        }
                        (method as Method).invoke(null, swapProduct, swapChar.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    tableCopy[second] = charValue
                    val output = state.output
                    keyCopy[second] = output
                    val position = state.position
                    decoded[position] = (output.code.toLong() xor dataChars[position].code.toLong() xor
                        (longKey xor 0x451176e3fb276e15L) xor
                        (intKey.toLong() xor 0x451176e3fb276e15L).toInt().toLong() xor
                        (charKey.code.toLong() xor 0x451176e3fb276e15L).toInt().toChar().code.toLong()).toInt().toChar()
                    state.position = position + 1
                }
                out[0] = String(decoded)
            }

            private fun memberName(offset: Byte, start: Short, count: Byte): String {
                var value = start + 100
                var index = offset + 4
                val table = nameTable
                val last = count * 4
                val bytes = ByteArray(last + 1)
                var position = -1
                if (table == null) {
                    value = index + value
                    position = -1
                }
                while (true) {
                    position++
                    index++
                    bytes[position] = value.toByte()
                    if (position == last) {
                        // Each byte becomes one char with a zero high byte.
                        return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    }
                    value = table!![index] + value
                }
            }

            @JvmStatic
            fun initTable() {
                nameTable = byteArrayOf()
                nameSeed = 81
            }
        }
    }

    /** Builds the recording parameters from the selected camera's video size on first use. */
    private class RecordingParamsFactory(
        private val environment: Camera2Recorder,
        private val listener: CameraSessionBase.Listener,
    ) : () -> RecordingParams {

        private fun createParams(): RecordingParams {
            val size: Size = environment.currentSetup().videoSize()
            val params = RecordingParams(size.width, size.height, Camera2Recorder.qualitySetting(environment),
                Camera2Recorder.outputSetting(environment), true, listener::onRecordingEvent)
            val i = callState + 81
            callCounter = i % 128
            if (i % 2 != 0) {
                throw NullPointerException()
            }
            return params
        }

        override fun invoke(): RecordingParams {
            val i = callState + 89
            callCounter = i % 128
            if (i % 2 != 0) {
                createParams()
                throw NullPointerException()
            }
            val params = createParams()
            callState = (callCounter + 115) % 128
            return params
        }

        companion object {
            private var nameTable: ByteArray? = null
            private var nameSeed = 0
            private var flowCounter = 0
            private var flowState = 0
            private var callCounter = 0
            private var callState = 0
            private var charTable: CharArray? = null
            private var tableOffsetKey = 0
            private var charInput = false
            private var byteInput = false
            private var longKey = 0L
            private var intKey = 0
            private var charKey = '\u0000'

            init {
                initTable()
                flowCounter = 0
                flowState = 1
                callCounter = 0
                callState = 1
                charTable = charArrayOf()
                tableOffsetKey = 1512724461
                charInput = true
                byteInput = true
                longKey = 4976889784764427797L
                intKey = -616862102
                charKey = '\u6e15'
            }

            private fun decodeIndexed(codes: IntArray?, offset: Int, text: String?, bytesText: String?, out: Array<Any?>) {
                val bytes = if (bytesText != null) (bytesText as java.lang.String).getBytes("") else null
                val chars: CharArray?
                if (text != null) {
                    chars = text.toCharArray()
                    flowCounter = (flowState + 79) % 128
                } else {
                    chars = null
                }
                val cursor = DecodeState()
                var table = charTable
                val intType = Int::class.javaPrimitiveType!!
                if (table != null) {
                    val length = table.size
                    val copy = CharArray(length)
                    var i1 = 0
                    while (i1 < length) {
                        val i2 = flowCounter + 21
                        flowState = i2 % 128
                        if (i2 % 2 == 0) {
                            val c1 = table[i1]
                            val charValue = try {
                                var method = MethodCache.lookup(-846999388)
                                if (method == null) {
                                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                    val i3 = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 2770
                                    val c2 = (3611 - TextUtils.getOffsetBefore("", 0)).toChar()
                                    val i4 = 57 - android.os.Process.getGidForName("")
                                    val b1: Byte = 0
                                    val b2 = b1
                                    method = MethodCache.resolve(i3, c2, i4, -711720205, false,
                                        memberName(b1.toInt(), b2.toShort(), b2), arrayOf<Class<*>>(intType))
                                }
                                (method as Method).invoke(null, c1.code) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            copy[i1] = charValue
                            i1--
                            continue
                        }
                        val c1 = table[i1]
                        val charValue = try {
                            var method = MethodCache.lookup(-846999388)
                            if (method == null) {
                                val i3 = 2771 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                                val c2 = (KeyEvent.keyCodeFromString("") + 3611).toChar()
                                val i4 = 58 - View.MeasureSpec.makeMeasureSpec(0, 0)
                                val b1: Byte = 0
                                val b2 = b1
                                method = MethodCache.resolve(i3, c2, i4, -711720205, false,
                                    memberName(b1.toInt(), b2.toShort(), b2), arrayOf<Class<*>>(intType))
                            }
                            (method as Method).invoke(null, c1.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        copy[i1] = charValue
                        i1++
                    }
                    flowCounter = (flowState + 97) % 128
                    table = copy
                }
                val tableOffset = tableOffsetKey
                val shiftValue = try {
                    var method = MethodCache.lookup(-27569825)
                    if (method == null) {
                        val i1 = KeyEvent.normalizeMetaState(0) + 3581
                        val c1 = (35167 - (android.os.Process.myPid() shr 22)).toChar()
                        val i2 = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 36
                        val b1: Byte = 0
                        val b2 = b1
                        method = MethodCache.resolve(i1, c1, i2, -431193336, false,
                            memberName(b1.toInt(), b2.toShort(), (b2 + 2).toByte()), arrayOf<Class<*>>(intType))
                    }
                    (method as Method).invoke(null, tableOffset) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                if (!byteInput) {
                    if (charInput) {
                        cursor.length = chars!!.size
                        val result = CharArray(cursor.length)
                        cursor.index = 0
                        while (true) {
                            val i1 = cursor.index
                            var remaining = cursor.length
                            if (i1 >= remaining) {
                                out[0] = String(result)
                                return
                            }
                            remaining--
                            result[i1] = (table!![chars[remaining - i1].code - offset].code - shiftValue).toChar()
                            try {
                                var method = MethodCache.lookup(-679834271)
                                if (method == null) {
                                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                    val i2 = 2384 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
                                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                    val c1 = ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 49444).toChar()
                                    val elapsedRealtime = SystemClock.elapsedRealtime()
                                    val i3 = 42 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                                    val b1: Byte = 0
                                    val b2 = b1
                                    method = MethodCache.resolve(i2, c1, i3, -814915786, false,
                                        memberName(b1.toInt(), b2.toShort(), (b2.toInt() or 0x36).toByte()),
                                        arrayOf<Class<*>>(Any::class.java, Any::class.java))
                                }
                                (method as Method).invoke(null, cursor, cursor)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                    }
                    var i1 = 0
                    cursor.length = codes!!.size
                    val result = CharArray(cursor.length)
                    while (true) {
                        cursor.index = i1
                        i1 = cursor.index
                        var remaining = cursor.length
                        if (i1 >= remaining) {
                            break
                        }
                        remaining--
                        result[i1] = (table!![codes[remaining - i1] - offset].code - shiftValue).toChar()
                        i1++
                    }
                    out[0] = String(result)
                    return
                }
                cursor.length = bytes!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val i1 = cursor.index
                    var remaining = cursor.length
                    if (i1 >= remaining) {
                        out[0] = String(result)
                        return
                    }
                    val i2 = flowState + 69
                    flowCounter = i2 % 128
                    if (i2 % 2 != 0) {
                        result[i1] = (table!![bytes[(remaining ushr 1) * i1] % offset].code + shiftValue).toChar()
                        try {
                            var method = MethodCache.lookup(-679834271)
                            if (method == null) {
                                val i3 = TextUtils.indexOf("", '0', 0, 0) + 2384
                                val c1 = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 49445).toChar()
                                val i4 = 40 - ExpandableListView.getPackedPositionChild(0L)
                                val b1: Byte = 0
                                val b2 = b1
                                method = MethodCache.resolve(i3, c1, i4, -814915786, false,
                                    memberName(b1.toInt(), b2.toShort(), (b2.toInt() or 0x36).toByte()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        remaining--
                        result[i1] = (table!![bytes[remaining - i1] + offset].code - shiftValue).toChar()
                        try {
                            var method = MethodCache.lookup(-679834271)
                            if (method == null) {
                                val i3 = 2383 - KeyEvent.normalizeMetaState(0)
                                val c1 = (49444 - TextUtils.lastIndexOf("", '0')).toChar()
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val i4 = 41 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                                val b1: Byte = 0
                                val b2 = b1
                                method = MethodCache.resolve(i3, c1, i4, -814915786, false,
                                    memberName(b1.toInt(), b2.toShort(), (b2.toInt() or 0x36).toByte()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
            }

            private fun decodeString(data: String?, shift: Int, keyMask: Char, tableText: String?, keyText: String?, out: Array<Any?>) {
                val i1 = flowState + 81
                flowCounter = i1 % 128
                if (i1 % 2 != 0) {
                    throw NullPointerException()
                }
                val keyChars = keyText?.toCharArray()
                val tableChars: CharArray?
                if (tableText != null) {
                    val i2 = flowState + 81
                    flowCounter = i2 % 128
                    if (i2 % 2 != 0) {
                        tableText.toCharArray()
                        throw NullPointerException()
                    }
                    tableChars = tableText.toCharArray()
                } else {
                    tableChars = null
                }
                val dataChars = data?.toCharArray()
                val state = DecodeState()
                val keyLength = keyChars!!.size
                val keyCopy = CharArray(keyLength)
                val tableLength = tableChars!!.size
                val tableCopy = CharArray(tableLength)
                System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
                System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
                keyCopy[0] = (keyCopy[0].code xor keyMask.code).toChar()
                tableCopy[2] = (tableCopy[2].code + shift).toChar()
                val dataLength = dataChars!!.size
                val decoded = CharArray(dataLength)
                val intType = Int::class.javaPrimitiveType!!
                state.position = 0
                while (state.position < dataLength) {
                    val first = try {
                        var method = MethodCache.lookup(557946287)
                        if (method == null) {
                            val i2 = (ViewConfiguration.getTouchSlop() shr 8) + 3773
                            val c1 = TextUtils.indexOf("", "", 0).toChar()
                            val i3 = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 57
                            val b1: Byte = 0
                            val b2 = b1
                            method = MethodCache.resolve(i2, c1, i3, 961955832, false,
                                memberName(b1.toInt(), b2.toShort(), (b2.toInt() or 0x13).toByte()),
                                arrayOf<Class<*>>(Any::class.java))
                        }
                        (method as Method).invoke(null, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val second = try {
                        var method = MethodCache.lookup(-491044003)
                        if (method == null) {
                            val i2 = 1153 - TextUtils.lastIndexOf("", '0', 0)
                            val c1 = Color.alpha(0).toChar()
                            val i3 = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 38
                            val b1: Byte = 0
                            val b2 = b1
                            method = MethodCache.resolve(i2, c1, i3, -89353974, false,
                                memberName(b1.toInt(), b2.toShort(), (b2.toInt() or 0x12).toByte()),
                                arrayOf<Class<*>>(Any::class.java))
                        }
                        (method as Method).invoke(null, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val keyProduct = keyCopy[state.position % 4].code * 32718
                    val tableChar = tableCopy[first]
                    try {
                        var method = MethodCache.lookup(1798227334)
                        if (method == null) {
                            val i3 = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 960
                            val c3 = (View.MeasureSpec.makeMeasureSpec(0, 0) + 31112).toChar()
                            val maxVolume = AudioTrack.getMaxVolume()
                            val i4 = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 41
                            val b1: Byte = 0
                            val b2 = b1
                            method = MethodCache.resolve(i3, c3, i4, 1933121489, false,
                                memberName(b1.toInt(), b2.toShort(), (b2.toInt() or 0xd).toByte()),
                                arrayOf<Class<*>>(Any::class.java, intType, intType))
                        }
                        (method as Method).invoke(null, state, keyProduct, tableChar.code)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val swapProduct = keyCopy[second].code * 32718
                    val swapChar = tableCopy[first]
                    val charValue = try {
                        var method = MethodCache.lookup(140119719)
                        if (method == null) {
                            val i4 = (ViewConfiguration.getWindowTouchSlop() shr 8) + 811
                            val c4 = (13865 - TextUtils.indexOf("", "")).toChar()
                            val i5 = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 41
                            val b1: Byte = 0
                            val b2 = b1
                            method = MethodCache.resolve(i4, c4, i5, 273538288, false,
                                memberName(b1.toInt(), b2.toShort(), (b2.toInt() or 0x11).toByte()),
                                arrayOf<Class<*>>(intType, intType))
                        }
                        (method as Method).invoke(null, swapProduct, swapChar.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    tableCopy[second] = charValue
                    val output = state.output
                    keyCopy[second] = output
                    val position = state.position
                    decoded[position] = (output.code.toLong() xor dataChars[position].code.toLong() xor
                        (longKey xor 0x451176e3fb276e15L) xor
                        (intKey.toLong() xor 0x451176e3fb276e15L).toInt().toLong() xor
                        (charKey.code.toLong() xor 0x451176e3fb276e15L).toInt().toChar().code.toLong()).toInt().toChar()
                    state.position = position + 1
                    flowCounter = (flowState + 13) % 128
                }
                out[0] = String(decoded)
            }

            @JvmStatic
            fun verifyContext(context: Context?, seed: Int, salt: Int): Array<Any?> {
                if (context == null) {
                    val result = arrayOfNulls<Any>(4)
                    val seedCell = IntArray(1)
                    result[0] = seedCell
                    val mixCell = IntArray(1)
                    result[1] = mixCell
                    val copyCell = IntArray(1)
                    result[2] = copyCell
                    seedCell[0] = seed
                    copyCell[0] = seed
                    result[3] = null
                    val inverted = seed.inv()
                    val mixed = RuntimeNoise.mix(
                        (inverted or 0xee0ab17d.toInt()).inv() or 0xe408203d.toInt(), 564,
                        (seed or 0xee5ffbff.toInt()).inv() * 1128 +
                            (((0xf5a8243d.toInt() or inverted).inv() or 0xee0ab17d.toInt() or (0xa57dbc2 or seed).inv()) * -564 + 1433164612),
                        salt
                    )
                    val shifted = mixed xor (mixed shl 13)
                    val folded = shifted xor (shifted ushr 17)
                    mixCell[0] = folded xor (folded shl 5)
                    return result
                }
                run check@{
                    val holders: Array<Any?>
                    val shift: Int
                    val indexOf: Int
                    try {
                        val i3 = Color.rgb(0, 0, 0) + 16777343
                        val out = arrayOfNulls<Any>(1)
                        decodeIndexed(null, i3, null, "", out)
                        @Suppress("UNCHECKED_CAST")
                        holders = java.lang.reflect.Array.newInstance(Class.forName((out[0] as String).intern()), 2) as Array<Any?>
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        shift = -312833316 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                        indexOf = TextUtils.indexOf("", "", 0)
                    } catch (e: Throwable) {
                        return@check
                    }
                    try {
                        val firstOut = arrayOfNulls<Any>(1)
                        decodeString("", shift, (indexOf + 52685).toChar(), "", "", firstOut)
                        val firstName = (firstOut[0] as String).intern()
                        val firstHolder = try {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val i3 = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 126
                            val out = arrayOfNulls<Any>(1)
                            decodeIndexed(null, i3, null, "", out)
                            Class.forName((out[0] as String).intern()).getDeclaredConstructor(String::class.java)
                                .newInstance(firstName)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        holders[0] = firstHolder
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val i3 = 127 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                        val secondOut = arrayOfNulls<Any>(1)
                        decodeIndexed(null, i3, null, "", secondOut)
                        val secondName = (secondOut[0] as String).intern()
                        val secondHolder = try {
                            val i4 = 127 - (ViewConfiguration.getTapTimeout() shr 16)
                            val out = arrayOfNulls<Any>(1)
                            decodeIndexed(null, i4, null, "", out)
                            Class.forName((out[0] as String).intern()).getDeclaredConstructor(String::class.java)
                                .newInstance(secondName)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        holders[1] = secondHolder
                        val provider = try {
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val i4 = 128 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
                            val classOut = arrayOfNulls<Any>(1)
                            decodeIndexed(null, i4, null, "", classOut)
                            val type = Class.forName((classOut[0] as String).intern())
                            val i5 = View.MeasureSpec.getSize(0) - 1951745366
                            val c1 = ((ViewConfiguration.getFadingEdgeLength() shr 16) + 29470).toChar()
                            val methodOut = arrayOfNulls<Any>(1)
                            decodeString("", i5, c1, "", "", methodOut)
                            type.getMethod((methodOut[0] as String).intern()).invoke(context)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val identifier = try {
                            val i4 = 126 - TextUtils.indexOf("", '0', 0)
                            val classOut = arrayOfNulls<Any>(1)
                            decodeIndexed(null, i4, null, "", classOut)
                            val type = Class.forName((classOut[0] as String).intern())
                            val size = View.MeasureSpec.getSize(0)
                            val c1 = (17722 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
                            val methodOut = arrayOfNulls<Any>(1)
                            decodeString("", size, c1, "", "", methodOut)
                            type.getMethod((methodOut[0] as String).intern()).invoke(context)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val info = try {
                            val i4 = 956940200 - TextUtils.indexOf("", "", 0, 0)
                            val c = Drawable.resolveOpacity(0, 0).toChar()
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString("", i4, c, "", "", classOut)
                            val type = Class.forName((classOut[0] as String).intern())
                            val i5 = 127 - View.MeasureSpec.makeMeasureSpec(0, 0)
                            val methodOut = arrayOfNulls<Any>(1)
                            decodeIndexed(null, i5, null, "", methodOut)
                            type.getMethod((methodOut[0] as String).intern(), String::class.java, Int::class.javaPrimitiveType!!)
                                .invoke(provider, identifier, 64)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val i4 = 127 - ExpandableListView.getPackedPositionType(0L)
                        val infoClassOut = arrayOfNulls<Any>(1)
                        decodeIndexed(null, i4, null, "", infoClassOut)
                        val infoClass = Class.forName((infoClassOut[0] as String).intern())
                        val i5 = ViewConfiguration.getKeyRepeatDelay() shr 16
                        val c1 = (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                        val fieldOut = arrayOfNulls<Any>(1)
                        decodeString("", i5, c1, "", "", fieldOut)
                        for (entry in infoClass.getField((fieldOut[0] as String).intern()).get(info) as Array<*>) {
                            val i7 = -2117381966 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                            val c2 = (54488 - TextUtils.lastIndexOf("", '0')).toChar()
                            val typeOut = arrayOfNulls<Any>(1)
                            decodeString("", i7, c2, "", "", typeOut)
                            val typeName = (typeOut[0] as String).intern()
                            val factory = try {
                                val i8 = 1047466098 - AndroidCharacter.getMirror('0').code
                                val c3 = (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString("", i8, c3, "", "", classOut)
                                val factoryClass = Class.forName((classOut[0] as String).intern())
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val i9 = 128 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                                val methodOut = arrayOfNulls<Any>(1)
                                decodeIndexed(null, i9, null, "", methodOut)
                                factoryClass.getMethod((methodOut[0] as String).intern(), String::class.java).invoke(null, typeName)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val bytes = try {
                                val i8 = ExpandableListView.getPackedPositionChild(0L) + 128
                                val classOut = arrayOfNulls<Any>(1)
                                decodeIndexed(null, i8, null, "", classOut)
                                val entryClass = Class.forName((classOut[0] as String).intern())
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val i9 = -248044060 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val c4 = (1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar()
                                val methodOut = arrayOfNulls<Any>(1)
                                decodeString("", i9, c4, "", "", methodOut)
                                entryClass.getMethod((methodOut[0] as String).intern()).invoke(entry) as ByteArray
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val stream = ByteArrayInputStream(bytes)
                            val parsed = try {
                                val i9 = 1047466050 - (android.os.Process.myTid() shr 22)
                                val maxVolume = AudioTrack.getMaxVolume()
                                val c3 = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar()
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString("", i9, c3, "", "", classOut)
                                val factoryClass = Class.forName((classOut[0] as String).intern())
                                val i10 = 1359858824 - (android.os.Process.myTid() shr 22)
                                val c5 = ((KeyEvent.getMaxKeyCode() shr 16) + 61567).toChar()
                                val methodOut = arrayOfNulls<Any>(1)
                                decodeString("", i10, c5, "", "", methodOut)
                                factoryClass.getMethod((methodOut[0] as String).intern(), InputStream::class.java).invoke(factory, stream)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            for (index in 0 until 2) {
                                val expected = holders[index]
                                val actual = try {
                                    val i9 = 127 - TextUtils.getOffsetBefore("", 0)
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeIndexed(null, i9, null, "", classOut)
                                    val parsedClass = Class.forName((classOut[0] as String).intern())
                                    val i10 = 127 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                                    val methodOut = arrayOfNulls<Any>(1)
                                    decodeIndexed(null, i10, null, "", methodOut)
                                    parsedClass.getMethod((methodOut[0] as String).intern()).invoke(parsed)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                if (expected!! == actual) {
                                    val result = arrayOfNulls<Any>(4)
                                    val seedCell = IntArray(1)
                                    result[0] = seedCell
                                    result[1] = IntArray(1)
                                    val flagCell = IntArray(1)
                                    result[2] = flagCell
                                    seedCell[0] = seed
                                    flagCell[0] = seed xor 1
                                    result[3] = null
                                    val threadId = Thread.currentThread().id.toInt()
                                    val mixed = RuntimeNoise.mix(
                                        (threadId or 0xe3e46c88.toInt()).inv() or 0xffce6932.toInt(), 502,
                                        (threadId.inv() or 0xffdffb77.toInt()).inv() * -502 +
                                            (((0xffce6932.toInt() or threadId).inv() or 0xe3c46800.toInt()) * -502 + 1601680616),
                                        16, salt
                                    )
                                    val shifted = mixed xor (mixed shl 13)
                                    val folded = shifted xor (shifted ushr 17)
                                    (result[1] as IntArray)[0] = folded xor (folded shl 5)
                                    return result
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        // Any failure falls through to the default result below.
                    }
                }
                val result = arrayOfNulls<Any>(4)
                val seedCell = IntArray(1)
                result[0] = seedCell
                val mixCell = IntArray(1)
                result[1] = mixCell
                val copyCell = IntArray(1)
                result[2] = copyCell
                seedCell[0] = seed
                copyCell[0] = seed
                result[3] = null
                val inverted = seed.inv()
                val masked = (0xcf430d8 or inverted).inv()
                val mixed = RuntimeNoise.mix(
                    0x308c924 or masked, 516,
                    ((seed or 0xf3afcfb7.toInt()).inv() or (inverted or 0xfcf736db.toInt()).inv()) * 516 +
                        (((0xf30bcf27.toInt() or seed).inv() or (0xf58f96c or inverted).inv() or masked) * -516 + 1227415540),
                    salt
                )
                val shifted = mixed xor (mixed shl 13)
                val folded = shifted xor (shifted ushr 17)
                mixCell[0] = folded xor (folded shl 5)
                return result
            }

            private fun memberName(offset: Int, start: Short, count: Byte): String {
                val table = nameTable
                var value = 119 - count
                var index = 4 - offset * 3
                val doubled = start * 2
                val bytes = ByteArray(1 - doubled)
                val last = 0 - doubled
                var position: Int
                if (table == null) {
                    position = 0
                    var next = index
                    next++
                    value = index + -value
                    index = next
                } else {
                    position = 0
                }
                while (true) {
                    bytes[position] = value.toByte()
                    if (position == last) {
                        // Each byte becomes one char with a zero high byte.
                        return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    }
                    position++
                    val step = table!![index]
                    index++
                    value += -step
                }
            }

            @JvmStatic
            fun initTable() {
                nameTable = byteArrayOf()
                nameSeed = 26
            }
        }
    }

    companion object {
        private var decodeTable: ByteArray? = null
        private var decodeSeed = 0
        private var flowCounter = 0
        private var flowState = 0
        private var stepCounter = 0
        private var stepState = 0
        private var charTable: CharArray? = null
        private var charKey = '\u0000'
        private var longKey = 0L

        init {
            decodeSeed = 0
            initDecodeTable()
            flowCounter = 0
            flowState = 1
            stepCounter = 0
            stepState = 1
            charTable = charArrayOf()
            charKey = '\u2374'
            longKey = 3767085687805150729L
        }
    }
}
