package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.media.AudioTrack
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.SdkCore
import com.zenmebex.liveness.sdk.customization.Customization
import common.Dependency
import java.io.File
import java.lang.reflect.Method

class CameraRecorder : BaseRecorder() {
    private var cameraThread: HandlerThread? = null
    private var cameraDevice: CameraDevice? = null
    private var cameraHandler: Handler? = null
    private val logger: Logger
    private val settings: RecorderSettings
    private val customization: Customization
    private val dependency: Dependency
    private val sdkCore: SdkCore
    private val cameraManager: CameraManager

    override fun startRecording(file: File) {
        runTask(true, StartRecordingTask(this, file))
        startCounter = (startState + 57) % 128
    }

    private class StartRecordingTask(
        private val recorder: CameraRecorder,
        private val file: File
    ) : () -> Unit {

        private fun start() {
            val log = recorder.logger
            val tagStart = -922457001 - ExpandableListView.getPackedPositionGroup(0L)
            val tagLength = TextUtils.indexOf("", '0') - 35
            val tagShift = (67 - TextUtils.indexOf("", '0')).toShort()
            val tagSeed = -36013644 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
            val tagMask = (5 - TextUtils.indexOf("", '0', 0, 0)).toByte()
            val tagOut = arrayOfNulls<Any>(1)
            decode(tagStart, tagLength, tagShift, tagSeed, tagMask, tagOut)
            val tag = (tagOut[0] as String).intern()
            val messageStart = -922456988 - ExpandableListView.getPackedPositionType(0L)
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            val messageLength = -35 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
            val messageShift = (-14 - (ViewConfiguration.getTapTimeout() shr 16)).toShort()
            val messageSeed = (ViewConfiguration.getWindowTouchSlop() shr 8) - 36013608
            val messageMask = (TextUtils.lastIndexOf("", '0') + 125).toByte()
            val messageOut = arrayOfNulls<Any>(1)
            decode(messageStart, messageLength, messageShift, messageSeed, messageMask, messageOut)
            log.log(tag, (messageOut[0] as String).intern())
            if (file.exists()) {
                val counter = invokeCounter + 25
                invokeState = counter % 128
                val parity = counter % 2
                var started: Unit? = null
                if (parity == 0) {
                    file.canWrite()
                    throw NullPointerException()
                }
                if (file.canWrite()) {
                    if (recorder.isRecorderMode) {
                        val branch = invokeState + 51
                        invokeCounter = branch % 128
                        if (branch % 2 != 0) {
                            recorder.startRecorderRecording(file)
                            throw NullPointerException()
                        }
                        recorder.startRecorderRecording(file)
                    } else {
                        val session = recorder.captureSession
                        if (session != null) {
                            val target = recorder
                            val outputFile = file
                            target.prepareSession(session, true)
                            target.startSessionRecording(outputFile)
                            started = Unit
                            invokeState = (invokeCounter + 9) % 128
                        }
                        if (started == null) {
                            val errorStart = (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 922456914
                            val errorLength = (Process.myPid() shr 22) - 36
                            val errorShift = (MotionEvent.axisFromString("") - 8).toShort()
                            val errorSeed = (ViewConfiguration.getKeyRepeatDelay() shr 16) - 36013656
                            val errorMask = ((Process.myPid() shr 22) - 14).toByte()
                            val errorOut = arrayOfNulls<Any>(1)
                            decode(errorStart, errorLength, errorShift, errorSeed, errorMask, errorOut)
                            val errorMessage = (errorOut[0] as String).intern()
                            throw IllegalStateException(errorMessage)
                        }
                    }
                    recorder.recordingFlag().set(true)
                    val startedLog = recorder.logger
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val doneTagStart = (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 922457002
                    val doneTagLength = -36 - ((Process.getThreadPriority(0) + 20) shr 6)
                    val doneTagShift = (TextUtils.indexOf("", "", 0, 0) + 68).toShort()
                    val doneTagSeed = -36013644 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                    val doneTagMask = (6 - (Process.myTid() shr 22)).toByte()
                    val doneTagOut = arrayOfNulls<Any>(1)
                    decode(doneTagStart, doneTagLength, doneTagShift, doneTagSeed, doneTagMask, doneTagOut)
                    val doneTag = (doneTagOut[0] as String).intern()
                    val pointLength = PointF.length(0.0f, 0.0f)
                    val doneStart = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) - 922456847
                    val minVolume = AudioTrack.getMinVolume()
                    val doneLength = -36 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                    val doneShift = (ExpandableListView.getPackedPositionType(0L) - 79).toShort()
                    val doneSeed = -36013608 - (ViewConfiguration.getTouchSlop() shr 8)
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val doneMask = ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) - 35).toByte()
                    val doneOut = arrayOfNulls<Any>(1)
                    decode(doneStart, doneLength, doneShift, doneSeed, doneMask, doneOut)
                    startedLog.log(doneTag, (doneOut[0] as String).intern())
                    return
                }
            }
            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
            val failStart = -922456954 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
            val failLength = -37 - MotionEvent.axisFromString("")
            val failShift = (-53 - Color.green(0)).toShort()
            val failSeed = TextUtils.indexOf("", "") - 36013653
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val failMask = (1 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toByte()
            val failOut = arrayOfNulls<Any>(1)
            decode(failStart, failLength, failShift, failSeed, failMask, failOut)
            val failMessage = (failOut[0] as String).intern() + file.absolutePath
            throw IllegalArgumentException(failMessage)
        }

        override fun invoke() {
            invokeCounter = (invokeState + 1) % 128
            start()
            val result = Unit
            invokeState = (invokeCounter + 67) % 128
            return result
        }

        companion object {
            private var seedBytes: ByteArray? = null
            private var seedOffset = 0
            private var keyShorts: ShortArray? = null
            private var decodeCounter = 0
            private var decodeState = 0
            private var invokeCounter = 0
            private var invokeState = 0
            private var indexKey = 0
            private var charKey = 0
            private var builderKey = 0
            private var keyBytes: ByteArray? = null

            init {
                initSeed()
                decodeCounter = 0
                decodeState = 1
                invokeCounter = 0
                invokeState = 1
                indexKey = -436935680
                charKey = -753961078
                builderKey = -785714894
                keyBytes = byteArrayOf()
            }

            // Decodes an obfuscated string and stores it in out[0].
            private fun decode(start: Int, lengthSeed: Int, shift: Short, builderSeed: Int, mask: Byte, out: Array<Any?>) {
                val state = DecodeState()
                val builder = StringBuilder()
                val charSeed = charKey
                try {
                    val lengthArgs = arrayOfNulls<Any>(2)
                    lengthArgs[1] = charSeed
                    lengthArgs[0] = lengthSeed
                    var lengthMethod = MethodCache.lookup(1767298343)
                    val intType = Int::class.javaPrimitiveType
                    if (lengthMethod == null) {
                        val loadId = Gravity.getAbsoluteGravity(0, 0) + 2175
                        val loadChar = View.resolveSize(0, 0).toChar()
                        val loadSize = View.MeasureSpec.getMode(0) + 43
                        val nameSeed: Byte = 0
                        val nameStart = (nameSeed - 1).toByte()
                        lengthMethod = MethodCache.resolve(loadId, loadChar, loadSize, 1900087152, false,
                                decodeName(nameSeed.toShort(), nameStart.toInt(), (-nameStart).toByte()),
                                arrayOf(intType, intType))
                    }
                    var length = (lengthMethod as Method).invoke(null, *lengthArgs) as Int
                    val fromTable: Int
                    if (length == -1) {
                        fromTable = 1
                    } else {
                        fromTable = 0
                    }
                    if (fromTable != 0) {
                        var table = keyBytes
                        if (table != null) {
                            val size = table.size
                            val copy = ByteArray(size)
                            for (index in 0 until size) {
                                val value = table[index]
                                val byteArgs = arrayOf<Any?>(value.toInt())
                                var byteMethod = MethodCache.lookup(-1856334906)
                                if (byteMethod == null) {
                                    val loadId = (KeyEvent.getMaxKeyCode() shr 16) + 681
                                    val loadChar = (TextUtils.indexOf("", '0') + 30270).toChar()
                                    val loadSize = ((Process.getThreadPriority(0) + 20) shr 6) + 41
                                    val nameSeed: Byte = 0
                                    val nameStart = (nameSeed - 1).toByte()
                                    byteMethod = MethodCache.resolve(loadId, loadChar, loadSize, -1991425647, false,
                                            decodeName(nameSeed.toShort(), nameStart.toInt(), (nameStart + 1).toByte()),
                                            arrayOf(intType))
                                }
                                val byteValue = (byteMethod as Method).invoke(null, *byteArgs) as Byte
                                copy[index] = byteValue
                            }
                            table = copy
                        }
                        if (table != null) {
                            val source = keyBytes
                            val offset = indexKey
                            val offsetArgs = arrayOfNulls<Any>(2)
                            offsetArgs[1] = offset
                            offsetArgs[0] = start
                            var offsetMethod = MethodCache.lookup(1767298343)
                            if (offsetMethod == null) {
                                val loadId = 2175 - View.MeasureSpec.makeMeasureSpec(0, 0)
                                val minVolume = AudioTrack.getMinVolume()
                                val loadChar = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
                                val loadSize = 43 - ExpandableListView.getPackedPositionType(0L)
                                val nameSeed: Byte = 0
                                val nameStart = (nameSeed - 1).toByte()
                                offsetMethod = MethodCache.resolve(loadId, loadChar, loadSize, 1900087152, false,
                                        decodeName(nameSeed.toShort(), nameStart.toInt(), (-nameStart).toByte()),
                                        arrayOf(intType, intType))
                            }
                            val position = (offsetMethod as Method).invoke(null, *offsetArgs) as Int
                            length = ((source!![position].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte()
                                    + (charKey.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()).toByte().toInt()
                        } else {
                            length = ((keyShorts!![start
                                    + (indexKey.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toShort()
                                    + (charKey.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()).toShort().toInt()
                        }
                    }
                    if (length > 0) {
                        val counter = decodeCounter + 25
                        decodeState = counter % 128
                        val base: Int
                        val extra: Int
                        if (counter % 2 == 0) {
                            base = ((start + length) ushr 2) * (indexKey * 6781732593463162793L).toInt()
                            if (fromTable != 1) {
                                extra = 0
                            } else {
                                extra = 1
                            }
                        } else {
                            base = start + length - 2 + (indexKey.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()
                            if (fromTable == 0) {
                                extra = 0
                            } else {
                                extra = 1
                            }
                        }
                        state.index = base + extra
                        val builderSeedKey = builderKey
                        val builderArgs = arrayOfNulls<Any>(4)
                        builderArgs[3] = builder
                        builderArgs[2] = builderSeedKey
                        builderArgs[1] = builderSeed
                        builderArgs[0] = state
                        var builderMethod = MethodCache.lookup(-1949185822)
                        if (builderMethod == null) {
                            val loadId = AndroidCharacter.getMirror('0').code + 1676
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val loadChar = ((if (globalActionKeyTimeout < 0L) -1
                                    else if (globalActionKeyTimeout == 0L) 0 else 1) - 1).toChar()
                            val loadSize = Color.rgb(0, 0, 0) + 16777258
                            val nameSeed: Byte = 0
                            val nameStart = (nameSeed - 1).toByte()
                            builderMethod = MethodCache.resolve(loadId, loadChar, loadSize, -1815733579, false,
                                    decodeName(nameSeed.toShort(), nameStart.toInt(), (nameStart + 3).toByte()),
                                    arrayOf(Any::class.java, intType, intType, Any::class.java))
                        }
                        val target = (builderMethod as Method).invoke(null, *builderArgs)
                        (target as StringBuilder).append(state.current)
                        state.previous = state.current
                        var table = keyBytes
                        if (table != null) {
                            val branch = decodeCounter + 111
                            decodeState = branch % 128
                            val size: Int
                            val copy: ByteArray
                            if (branch % 2 == 0) {
                                size = table.size
                                copy = ByteArray(size)
                            } else {
                                size = table.size
                                copy = ByteArray(size)
                            }
                            for (index in 0 until size) {
                                copy[index] = (table[index].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte()
                            }
                            table = copy
                        }
                        val hasTable = if (table != null) 1 else 0
                        state.count = 1
                        while (state.count < length) {
                            decodeCounter = (decodeState + 1) % 128
                            if (hasTable == 0) {
                                val value = (keyShorts!![state.index--].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toShort()
                                state.current = (state.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                            } else {
                                val value = (keyBytes!![state.index--].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte()
                                state.current = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                            }
                            builder.append(state.current)
                            state.previous = state.current
                            state.count++
                        }
                    }
                    out[0] = builder.toString()
                    return
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }

            private fun decodeName(s: Short, start: Int, seed: Byte): String {
                val source = seedBytes
                val size = s * 3
                var value = seed + 66
                var position = start + 4
                val result = ByteArray(1 - size)
                val last = 0 - size
                var index: Int
                if (source == null) {
                    value = position + -value
                    index = 0
                } else {
                    index = 0
                }
                while (true) {
                    result[index] = value.toByte()
                    position++
                    val next = index + 1
                    if (index == last) {
                        // ISO-8859-1 maps every byte to the char with the same unsigned value
                        return String(result, Charsets.ISO_8859_1)
                    }
                    value += -source!![position]
                    index = next
                }
            }

            fun initSeed() {
                seedBytes = byteArrayOf()
                seedOffset = 90
            }
        }
    }

    companion object {
        private var sharedSeedBytes: ByteArray? = null
        private var sharedSeedOffset = 0
        private var callCounter = 0
        private var callState = 0
        private var startCounter = 0
        private var startState = 0
    }
}
