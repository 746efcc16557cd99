package com.zenmebex.internal

import com.google.common.util.concurrent.ListenableFuture
import android.graphics.Color
import android.graphics.PointF
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ExpandableListView
import androidx.camera.view.PreviewView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class CameraPreviewStartAction(
    private val connection: CameraXRecorder,
    private val view: PreviewView,
    private val cameraProviderFuture: ListenableFuture<*>
) : Lambda<Unit>(0), () -> Unit {
    companion object {
        private var stringKeys: ByteArray? = null
        private var stringSeed: Int = 0

        private var stringData: ByteArray? = null
        private var stringSeed2: Int = 0

        private var stateA = 0
        private var stateB = 1
        private var analysisIndex = 0
        private var mediaSetKey = 0L

        private var mixIndex = 1
        public const val defaultIndex = 0

        init {
            initStringData()
            stateA = 0
            stateB = 1
            initStringKeys()
            analysisIndex = 0
            mixIndex = 1
            mediaSetKey = 2865220813414206079L
        }

        // Builds a string from the stringData table, one byte per character.
        @JvmStatic
        private fun decryptString(text: Byte, startOffset: Int, length: Byte): String {
            var position = 118 - startOffset * 3
            val endPosition = text * 2
            val data = stringData
            var key = 4 - length * 4
            val result = ByteArray(endPosition + 1)
            var index = -1
            if (data == null) {
                position = -position + endPosition
                key++
                index = -1
            }
            while (true) {
                index++
                result[index] = position.toByte()
                if (index == endPosition) {
                    return String(result, Charsets.ISO_8859_1)
                }
                position = -data!![key] + position
                key++
            }
        }

        // Builds a string from the stringKeys table and stores it in states[0].
        @JvmStatic
        private fun decodeString(initialPos: Short, initialOffset: Byte, count: Int, states: Array<Any?>) {
            val mask = stringKeys
            var state = count * 4 + 65
            var position = 3 - initialOffset * 2
            val offset = initialPos * 4
            val buffer = ByteArray(15 - offset)
            val endPosition = 14 - offset
            var i = -1
            if (mask == null) {
                state = position + endPosition + 6
            }
            while (true) {
                i++
                position++
                buffer[i] = state.toByte()
                if (i == endPosition) {
                    states[0] = String(buffer, Charsets.ISO_8859_1)
                    return
                }
                state = state + mask!![position] + 6
            }
        }

        @JvmStatic
        fun initStringKeys() {
            stringKeys = byteArrayOf()
            stringSeed = 238
        }

        @JvmStatic
        fun initStringData() {
            stringData = byteArrayOf()
            stringSeed2 = 234
        }

        // Decodes the characters of text through reflectively resolved helpers and stores the result in states[0].
        @JvmStatic
        private fun decodeChars(text: String?, key: Int, states: Array<Any?>) {
            val chars = text?.toCharArray()
            val decodeState = CharDecodeState()
            decodeState.value = key
            val size = chars!!.size
            val values = LongArray(size)
            decodeState.index = 0
            stateA = (stateB + 97) % 128
            while (decodeState.index < chars.size) {
                val i = decodeState.index
                val c = chars[i]
                val value = try {
                    val args = arrayOf<Any?>(c.code, decodeState, decodeState)
                    var method = MethodCache.lookup(-494588736)
                    if (method == null) {
                        val measured = PointF.length(0.0f, 0.0f)
                        val elapsed = android.os.Process.getElapsedCpuTime()
                        method = MethodCache.resolve(
                            58 - TextUtils.lastIndexOf("", '0', 0, 0),
                            ((if (measured > 0.0f) 1 else if (measured == 0.0f) 0 else -1) + 56300).toChar(),
                            elapsed.compareTo(0L) + 43,
                            -91029865,
                            false,
                            "",
                            arrayOf(Int::class.java, Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (throwable: Throwable) {
                    throw throwable.cause ?: throwable
                }
                values[i] = value xor (mediaSetKey xor 0xed6b163c1ba8eb6L)
                try {
                    val args = arrayOf<Any?>(decodeState, decodeState)
                    var method = MethodCache.lookup(-314945608)
                    if (method == null) {
                        method = MethodCache.resolve(
                            Color.blue(0) + 2511,
                            TextUtils.getOffsetBefore("", 0).toChar(),
                            TextUtils.lastIndexOf("", '0', 0, 0) + 42,
                            -181559825,
                            false,
                            decryptString(0, 0, 0),
                            arrayOf(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (throwable: Throwable) {
                    throw throwable.cause ?: throwable
                }
                stateB = (stateA + 51) % 128
            }
            val result = CharArray(size)
            decodeState.index = 0
            while (decodeState.index < chars.size) {
                val i = decodeState.index
                result[i] = values[i].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(decodeState, decodeState)
                    var method = MethodCache.lookup(-314945608)
                    if (method == null) {
                        method = MethodCache.resolve(
                            2511 - View.MeasureSpec.getSize(0),
                            KeyEvent.getDeadChar(0, 0).toChar(),
                            Color.blue(0) + 41,
                            -181559825,
                            false,
                            decryptString(0, 0, 0),
                            arrayOf(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (throwable: Throwable) {
                    throw throwable.cause ?: throwable
                }
                stateB = (stateA + 97) % 128
            }
            states[0] = String(result)
        }

        @JvmStatic
        fun invokeHidden(text: Long, length: Long) {
            val next = mixIndex + 93
            analysisIndex = next % 128
            val state: Long
            val instance: Any?
            val code: Int
            if (next % 2 != 0) {
                state = text / (length shl 45)
                instance = StateRegistry::class.java.getField("getMediaSet").get(null)
                code = 21163
            } else {
                state = text xor (length shl 32)
                instance = StateRegistry::class.java.getField("getMediaSet").get(null)
                code = 902
            }
            mixIndex = (analysisIndex + 115) % 128
            try {
                val names = arrayOfNulls<Any>(1)
                decodeString(0, 0, 0, names)
                val method = StateRegistry::class.java.getMethod(names[0] as String, Int::class.java)
                method.isAccessible = true
                method.invoke(instance, code)
            } catch (throwable: Throwable) {
                throw throwable.cause ?: throwable
            }
            val target = StateRegistry::class.java.getField("getMediaSet").get(null)
            try {
                val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                val converterKey = 55126 - packed.compareTo(0L)
                val converterNames = arrayOfNulls<Any>(1)
                decodeChars("", converterKey, converterNames)
                val converter = Long::class.javaObjectType.getMethod(
                    (converterNames[0] as String).intern(),
                    Long::class.java
                )
                converter.isAccessible = true
                val boxed = converter.invoke(null, state)
                val nameKey = 19571 - View.getDefaultSize(0, 0)
                val names = arrayOfNulls<Any>(1)
                decodeChars("", nameKey, names)
                val method = StateRegistry::class.java.getMethod(
                    (names[0] as String).intern(),
                    StateRegistry::class.java,
                    Int::class.java,
                    Long::class.javaObjectType,
                    Boolean::class.java,
                    Int::class.java,
                    Any::class.java
                )
                method.isAccessible = true
                method.invoke(null, target, 202, boxed, false, 4, null)
            } catch (throwable: Throwable) {
                throw throwable.cause ?: throwable
            }
        }
    }

    private fun launchBinding() {
        val scope = CameraXRecorder.getScope(connection)
        scope.launch(Dispatchers.Main, block = BindCameraBlock(view, connection, cameraProviderFuture, null) as suspend CoroutineScope.() -> Unit)
        val next = analysisIndex + 43
        mixIndex = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
    }

    override fun invoke() {
        analysisIndex = (mixIndex + 53) % 128
        launchBinding()
        val next = mixIndex + 109
        analysisIndex = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
    }
}
