/*
 * Waits, uploads a pending media item's id with an UploadMeta built from the path, processed
 * folder and reports, and, only for a FLAGGED item whose upload finished, sets a flag in the
 * owner's flagStore. The flag key comes from decodeLiteral, which builds a string char by char
 * through methods fetched from MethodCache and may rotate and reverse it. decodeName builds a
 * method name from the stringData table. Counters held at file level are shared by every call here
 * and stepped modulo 128, so they stay in 0..127.
 */
package com.zenmebex.internal

import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.network.MediaUploader
import java.lang.reflect.Method
import kotlinx.coroutines.delay

private var stringData: ByteArray? = byteArrayOf()
private var stringKey: Int = 153
private var decodeCounter: Int = 0
private var decodeStep: Int = 1
private var flowState: Int = 0
private var stateIndex: Int = 1
private var seed: Int = 1345649889

internal suspend fun uploadAfterDelay(
    delayMillis: Long,
    uploader: MediaUploader,
    media: PendingMedia,
    path: String,
    processedFolder: String,
    reports: String,
    owner: SdkController,
) {
    stateIndex = (flowState + 37) % 128
    // Any throwable from delay or upload, cancellation included, is held in the Result. No failure
    // handler follows, so a failed upload ends the call and skips the flag.
    runCatching {
        delay(delayMillis)
        val mediaId = media.id
        val uploadMeta = UploadMeta(path, processedFolder, reports)
        uploader.upload(mediaId, uploadMeta)
        // This step runs only when upload returns normally; for example, stateIndex 40 gives
        // flowState 69.
        flowState = (stateIndex + 29) % 128
    }.onSuccess {
        if (media.kind == PendingMedia.Kind.FLAGGED) {
            val step = flowState + 51
            stateIndex = step % 128
            val store = owner.flagStore
            // The parity of step picks one of two argument sets for decodeLiteral; all five
            // arguments are computed at run time from platform calls.
            val key = if (step % 2 == 0) {
                decodeLiteral(
                    "",
                    69 % TextUtils.indexOf("", '\u0016'),
                    TextUtils.indexOf("", "") * 101,
                    false,
                    30 ushr (ViewConfiguration.getTapTimeout() + 15)
                )
            } else {
                decodeLiteral(
                    "",
                    124 - TextUtils.indexOf("", '0'),
                    67 - TextUtils.indexOf("", ""),
                    false,
                    41 - (ViewConfiguration.getTapTimeout() shr 16)
                )
            }
            // intern returns the canonical String instance for the key, so equal keys share one
            // object.
            store.setFlag(key.intern(), true)
        }
    }
}

// Decodes an obfuscated literal: each char is shifted, then mapped through a dynamically
// resolved method; the result may be rotated and reversed.
private fun decodeLiteral(source: String?, shift: Int, length: Int, reverse: Boolean, rotation: Int): String {
    // Each call advances decodeCounter by 17 modulo 128 and records the value in decodeStep; for
    // example, 120 gives 9.
    val step = (decodeCounter + 17) % 128
    decodeStep = step
    val chars: CharArray? = if (source != null) {
        val next = step + 119
        decodeCounter = next % 128
        if (next % 2 != 0) {
            source.toCharArray()
            throw NullPointerException()
        }
        source.toCharArray()
    } else {
        null
    }
    val state = DecodeState()
    var result = CharArray(length)
    state.index = 0
    // One pass runs per output char. The body never changes state.index itself, so progress
    // depends on the method invoked at the end of each pass.
    while (true) {
        val position = state.index
        if (position >= length) {
            // Rotates left by rotation: chars from index rotation onward move to the front, and
            // the first rotation chars move to the end. For example, length 5 and rotation 2 turn
            // abcde into cdeab. A rotation larger than length makes arraycopy throw.
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
                decodeCounter = (decodeStep + 55) % 128
            }
            // Copies the chars in reverse order into a new array, with index again moved only by
            // the invoked method.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (true) {
                    val reversePosition = state.index
                    if (reversePosition >= length) {
                        result = reversed
                        break
                    }
                    reversed[reversePosition] = result[length - reversePosition - 1]
                    try {
                        // A cached method is used when lookup finds one; resolve runs only when
                        // lookup returns null.
                        val m = MethodCache.lookup(-1579004574)
                            ?: MethodCache.resolve(
                                6845 - ExpandableListView.getPackedPositionGroup(0L),
                                (ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 28120).toChar(),
                                82 - KeyEvent.normalizeMetaState(0),
                                -1175085259,
                                false,
                                "",
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        (m as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        // Reflection wraps a thrown exception in InvocationTargetException, so
                        // rethrowing the cause surfaces the invoked method's own exception.
                        throw e.cause ?: e
                    }
                }
            }
            return String(result)
        }
        state.current = chars!![position]
        // Adds shift to the char code first; the resolved method then maps that code together with
        // seed to the final char.
        result[position] = (shift + state.current.code).toChar()
        val decoded = try {
            val m = MethodCache.lookup(-601151407)
                ?: MethodCache.resolve(
                    1947 - ((Process.getThreadPriority(0) + 20) shr 6),
                    (-1 - TextUtils.indexOf("", '0')).toChar(),
                    ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 50,
                    -1002636794,
                    false,
                    decodeName(-1, 0, 0),
                    arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                )
            (m as Method).invoke(null, result[position].code, seed) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        result[position] = decoded
        try {
            val m = MethodCache.lookup(-1579004574)
                ?: MethodCache.resolve(
                    6845 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                    ((ViewConfiguration.getLongPressTimeout() shr 16) + 28121).toChar(),
                    81 - TextUtils.lastIndexOf("", '0', 0),
                    -1175085259,
                    false,
                    "",
                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                )
            (m as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }
}

// Decodes a method name from the byte table; bytes become chars with a zero high byte.
private fun decodeName(offset: Int, position: Short, length: Short): String {
    // Starts from 122 minus twice position, and each later byte is the running value minus the
    // next table byte. The output holds 1 - 3*length bytes, so with length 0 it returns after the
    // first value without reading the table.
    var value = 122 - position * 2
    val data = stringData
    var index = offset + 4
    val size = length * 3
    val dest = ByteArray(1 - size)
    val last = 0 - size
    var pos = 0
    if (data == null) {
        value = -index + value
    }
    while (true) {
        index++
        dest[pos] = value.toByte()
        if (pos == last) {
            return String(CharArray(dest.size) { (dest[it].toInt() and 0xff).toChar() })
        }
        val b = data!![index]
        pos++
        value = -b + value
    }
}
