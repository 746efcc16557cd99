/*
 * Logs each OkHttp call through the HashHelper logger while passing the request on unchanged and
 * returning or rethrowing the outcome of chain.proceed. intercept first computes a header value
 * and two URL suffix checks, writes a REQUEST journal entry with the body as a JSON object, raw
 * text or multipart JSON, then proceeds. It then writes a failure entry, or a RESPONSE entry plus
 * error entries for non-2xx codes. Every header name, URL suffix, host and media type string comes
 * from decodeString or decodeChars, which call reflective methods obtained from MethodCache. The
 * hosts set and media type are computed once, when the companion is initialized.
 */
package com.zenmebex.internal

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.Response

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import okio.Buffer

import java.lang.reflect.Method

/** Interceptor для логирования запросов по сети. */
class NetworkLoggingInterceptor(private val logger: HashHelper) :
    Interceptor {

    /**
     * The result is the Response from chain.proceed, or its Throwable rethrown by getOrThrow after
     * logging. Code inside onSuccess and onFailure runs outside runCatching, so an exception
     * thrown by the logger there leaves intercept instead of the response.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val httpUrl = request.url

        // Значение заголовка запроса, которое передается в журнал
        val headerValue = request.headers[
            (arrayOfNulls<Any>(1).also {
                // The header name is computed on every call; headers[...] yields null when the
                // header is absent, so headerValue may be null in every entry below.
                decodeString(
                    "",
                    208 - (ViewConfiguration.getScrollBarSize() shr 8),
                    TextUtils.indexOf("", "") + 14,
                    true,
                    ImageFormat.getBitsPerPixel(0) + 8,
                    it
                )
            }[0] as String).intern()
        ]

        // Запросы на такие адреса в журнал не пишутся
        val isIgnoredUrl =
            httpUrl.toString().endsWith(
                (arrayOfNulls<Any>(1).also {
                    // This is a suffix test on the whole URL text, including any query string, so
                    // it matches only URLs whose text ends exactly with the computed suffix.
                    decodeString(
                        "",
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 224,
                        ((Process.getThreadPriority(0) + 20) shr 6) + 19,
                        true,
                        12 - ExpandableListView.getPackedPositionChild(0L),
                        it
                    )
                }[0] as String).intern()
            )
        // Для этих хостов тела запросов и ответов не разбираются
        val hideBody = isBodyHidden(httpUrl.toString())

        // Ignored URLs get no request entry, and the onFailure and onSuccess blocks also return
        // early for them, but the request is still sent.
        if (!isIgnoredUrl) {
            // Wall-clock time taken before the body is read, so the request timestamp includes
            // that serialization time.
            val startTime = System.currentTimeMillis()
            var requestJson: JsonObject? = null
            var requestBodyString: String? = null
            val requestBody = request.body
            // MediaType equality compares the full type string with parameters, so a body whose
            // content type differs only in parameters is not read. A null body compares unequal
            // and is skipped as well.
            if (requestBody?.contentType() == parsedMediaType && !hideBody) {
                // The body is written into a scratch Buffer that use closes afterwards;
                // chain.proceed writes the body again later.
                Buffer().use { buffer ->
                    requestBody?.writeTo(buffer)
                    val bodyString = buffer.readUtf8()

                    requestJson = runCatching { JsonParser.parseString(bodyString).asJsonObject }.getOrNull()
                    requestBodyString = if (requestJson == null) bodyString else null
                }
            }
            // The multipart lookup runs even when hideBody is true, because it does not check that
            // flag.
            val multipartJson = request.readMultipartJson()

            // Fields not given here are left at the EventData defaults; startTime is the value
            // taken before the body read.
            logger.logJournal(
                Events.EventType.REQUEST,
                Events.EventData(
                    requestBody = requestBodyString,
                    url = httpUrl.toString(),
                    method = request.method,
                    requestJson = requestJson,
                    multipartJson = multipartJson,
                    header = headerValue,
                ),
                startTime
            )
        }

        // runCatching captures any Throwable from proceed, including IOException and cancellation,
        // so both branches below can log before getOrThrow rethrows the same object.
        return runCatching { chain.proceed(request) }
            .onFailure {
                // it.message may be null; it is passed as is to logError and concatenated into the
                // text, where Kotlin string concatenation renders null as "null".
                if (!isIgnoredUrl) {
                    logger.logError(
                        it.message,
                        Events.EventData.ErrorDetails(headerValue)
                    )
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    // The message text is a computed prefix, then the URL, then a computed
                    // separator, then the exception message.
                    logger.logMessage(
                        (arrayOfNulls<Any>(1).also { out ->
                            decodeString(
                                "",
                                233 - View.combineMeasuredStates(0, 0),
                                5 - TextUtils.lastIndexOf("", '0', 0, 0),
                                false,
                                5 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                out
                            )
                        }[0] as String).intern(),
                        (arrayOfNulls<Any>(1).also { out ->
                            decodeChars("", 8 - View.MeasureSpec.getMode(0), out)
                        }[0] as String).intern() + httpUrl +
                            (arrayOfNulls<Any>(1).also { out ->
                                decodeString(
                                    "",
                                    213 - SystemClock.uptimeMillis().compareTo(0L),
                                    Color.red(0) + 20,
                                    false,
                                    9 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                    out
                                )
                            }[0] as String).intern() + it.message
                    )
                }
            }
            .onSuccess { response ->
                val endTime = System.currentTimeMillis()

                // endTime is taken before this check, and ignored URLs stop here without any
                // response logging.
                if (isIgnoredUrl) return@onSuccess

                // Читаются только первые BYTE_LIMIT байт тела ответа
                val string = response.peekBody(BYTE_LIMIT).string()
                // peekBody copies at most BYTE_LIMIT bytes without consuming the real body, so the
                // caller can still read it. A longer body is cut off and usually fails to parse,
                // giving null. Unlike the request, any JSON element is accepted here, including
                // arrays and primitives. The raw string is still used in the error entries below
                // when hideBody is true.
                val bodyJson: JsonElement? =
                    if (!hideBody) runCatching { JsonParser.parseString(string) }.getOrNull() else null

                logger.logJournal(
                    Events.EventType.RESPONSE,
                    Events.EventData(
                        header = headerValue,
                        responseJson = bodyJson,
                        responseCode = response.code,
                    ),
                    endTime
                )

                // isSuccessful covers codes 200 to 299; only other codes reach the error logging.
                if (!response.isSuccessful) {
                    // bodyCode is null when bodyJson is null, when it is not an object, when the
                    // computed key is missing, or when its value is not numeric. The thrown
                    // IllegalStateException or NumberFormatException is swallowed by runCatching.
                    val bodyCode = runCatching {
                        bodyJson?.asJsonObject?.get(
                            (arrayOfNulls<Any>(1).also {
                                decodeChars("", (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 10, it)
                            }[0] as String).intern()
                        )?.asInt
                    }.getOrNull()

                    val code = response.code

                    // The HTTP status and the code read from the body are passed separately, so a
                    // mismatch between them is kept in the entry.
                    logger.logResponseError(
                        string,
                        Events.EventData.ErrorDetails(
                            headerValue,
                            bodyCode,
                            bodyJson,
                            code,
                        ),
                        endTime,
                    )

                    // The text follows the failure layout but ends with the peeked body string,
                    // truncated at BYTE_LIMIT, instead of an exception message.
                    logger.logMessage(
                        (arrayOfNulls<Any>(1).also {
                            decodeString(
                                "",
                                233 - View.MeasureSpec.getMode(0),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 6,
                                false,
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 5,
                                it
                            )
                        }[0] as String).intern(),
                        (arrayOfNulls<Any>(1).also {
                            decodeChars("", 8 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24), it)
                        }[0] as String).intern() + httpUrl +
                            (arrayOfNulls<Any>(1).also {
                                decodeChars("", ExpandableListView.getPackedPositionGroup(0L) + 17, it)
                            }[0] as String).intern() + string
                    )
                }
            }
            .getOrThrow()
    }

    /**
     * JSON из части multipart-запроса, заголовок которой содержит нужное значение.
     * @return null, если тело не multipart или не разбирается как JSON-объект
     */
    private fun Request.readMultipartJson(): JsonObject? = runCatching {
        // This return exits readMultipartJson itself, because runCatching is inline, so
        // non-multipart bodies yield null without reading anything.
        val mp = body as? MultipartBody ?: return null
        // Parts that lack the computed header are skipped through return@firstOrNull false. Among
        // the rest, the first part whose header value contains the computed substring wins, and
        // later matches are ignored.
        val part = mp.parts.firstOrNull { part ->
            val cd = part.headers?.get(
                (arrayOfNulls<Any>(1).also {
                    decodeString(
                        "",
                        224 - MotionEvent.axisFromString(""),
                        View.resolveSize(0, 0) + 19,
                        false,
                        TextUtils.indexOf("", '0', 0) + 11,
                        it
                    )
                }[0] as String).intern()
            ) ?: return@firstOrNull false
            cd.contains(
                (arrayOfNulls<Any>(1).also {
                    decodeChars("", 15 - Process.getElapsedCpuTime().compareTo(0L), it)
                }[0] as String).intern()
            )
        }
        // If no part matches, part is null and nothing is written. Parsing the empty buffer then
        // either throws or yields a non-object, and runCatching maps both cases to null.
        val buffer = Buffer()
        part?.body?.writeTo(buffer)
        JsonParser.parseString(buffer.readUtf8()).asJsonObject
    }.getOrNull()

    /**
     * The Int and Char constants are only fed into the decode routines below: CHAR_KEY goes to the
     * per-character call, and the four PAIR_KEY values go to the two halves of each round.
     */
    private companion object {
        private const val CHAR_KEY: Int = 1345649852
        private const val PAIR_KEY_0: Char = '\uc94e'
        private const val PAIR_KEY_1: Char = '\u5ffc'
        private const val PAIR_KEY_2: Char = '\uf7a1'
        private const val PAIR_KEY_3: Char = '\uc795'

        // This caps how many response-body bytes are peeked for logging and parsing.
        private const val BYTE_LIMIT: Long = 8096L

        // This is the byte table decodeName reads from, one element per step after its first byte.
        private val nameBytes: ByteArray = byteArrayOf()

        // These entries are computed once at companion initialization, and each is later used as a
        // URL suffix by isBodyHidden.
        private val hosts: Set<String> = setOf(
            (arrayOfNulls<Any>(1).also {
                decodeChars("", 15 - View.MeasureSpec.getMode(0), it)
            }[0] as String).intern(),
            (arrayOfNulls<Any>(1).also {
                decodeString(
                    "",
                    220 - SystemClock.uptimeMillis().compareTo(0L),
                    (ViewConfiguration.getJumpTapTimeout() shr 16) + 15,
                    false,
                    12 - TextUtils.indexOf("", "", 0),
                    it
                )
            }[0] as String).intern(),
            (arrayOfNulls<Any>(1).also {
                decodeChars("", Color.blue(0) + 18, it)
            }[0] as String).intern(),
        )

        // toMediaType throws IllegalArgumentException on a malformed string; because this runs
        // during companion initialization, such a failure would break the companion's first use.
        private val parsedMediaType = (arrayOfNulls<Any>(1).also {
            decodeChars("", (KeyEvent.getMaxKeyCode() shr 16) + 16, it)
        }[0] as String).intern().toMediaType()

        // This is a suffix test on the full URL text rather than a parsed host comparison, so a
        // URL with a path after the host does not match that host entry.
        fun isBodyHidden(url: String): Boolean = hosts.any { url.endsWith(it) }

        /**
         * Декодирует строку парами символов за 16 раундов; шаги раундов выполняются загружаемыми методами.
         * Результат (первые [length] символов) кладется в out[0].
         */
        private fun decodeChars(
            encoded: String?,
            length: Int,
            out: Array<Any?>
        ) {
            // chars!! throws NullPointerException for a null input. Each step reads index and
            // index + 1, so an odd-length input would read past the end. state.index changes only
            // through the reflective call at the end of the loop, and termination depends on that
            // call.
            val chars = encoded?.toCharArray()
            val state = DecodeState()
            val result = CharArray(chars!!.size)
            state.index = 0
            val pair = CharArray(2)
            while (state.index < chars.size) {
                pair[0] = chars[state.index]
                pair[1] = chars[state.index + 1]
                // The sum restarts at 58224 for each pair and drops by 40503 per round, so after
                // 16 rounds it is 58224 - 648048 = -589824. It is Int arithmetic, and negative
                // values are expected.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = pair[1]
                    val left = pair[0]
                    // This half reads only pair[0]: its shifted sum is XORed with its left-shifted
                    // value plus a key-derived char, and the result goes with left >>> 5, the old
                    // pair[1] and PAIR_KEY_1 to the resolved method, whose Char replaces pair[1].
                    val mixedLeft = (left.code + sum) xor
                        ((left.code shl 4) + (PAIR_KEY_0.code.toLong() xor 0x76b1e987dd1e8951L).toInt().toChar().code)
                    val shiftedLeft = left.code ushr 5
                    try {
                        // Both halves use lookup id -1476571571 and the same parameter list;
                        // resolve is reached only when lookup returns null.
                        var method = MethodCache.lookup(-1476571571)
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            method = MethodCache.resolve(
                                811 - (Process.myPid() shr 22),
                                (13866 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                                40 - TextUtils.lastIndexOf("", '0'),
                                -1075143654,
                                false,
                                decodeName(7, 0, 0),
                                arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            )
                        }
                        pair[1] = (method as Method).invoke(null, right.code, mixedLeft, shiftedLeft, PAIR_KEY_1.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions from the target in
                        // InvocationTargetException, so rethrowing the cause surfaces the original
                        // one.
                        throw e.cause ?: e
                    }

                    val updated = pair[1]
                    val first = pair[0]
                    // This must read the pair[1] just replaced above; swapping the two halves
                    // would change every output pair.
                    val mixedRight = (updated.code + sum) xor
                        ((updated.code shl 4) + (PAIR_KEY_2.code.toLong() xor 0x76b1e987dd1e8951L).toInt().toChar().code)
                    val shiftedRight = updated.code ushr 5
                    try {
                        var method = MethodCache.lookup(-1476571571)
                        if (method == null) {
                            method = MethodCache.resolve(
                                TextUtils.lastIndexOf("", '0') + 812,
                                (13865 - Color.green(0)).toChar(),
                                TextUtils.indexOf("", "", 0) + 41,
                                -1075143654,
                                false,
                                decodeName(7, 0, 0),
                                arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            )
                        }
                        pair[0] = (method as Method).invoke(null, first.code, mixedRight, shiftedRight, PAIR_KEY_3.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    sum -= 40503
                }
                // Each decoded pair is stored at the same two positions it was read from, so the
                // result keeps the input length before truncation to length.
                result[state.index] = pair[0]
                result[state.index + 1] = pair[1]
                // Переход к следующей паре
                try {
                    // The state object is passed twice as both arguments; this call is the only
                    // thing that advances state.index in this loop.
                    var method = MethodCache.lookup(425828588)
                    if (method == null) {
                        method = MethodCache.resolve(
                            3879 - ExpandableListView.getPackedPositionChild(0L),
                            (Process.myTid() shr 22).toChar(),
                            42 - ((Process.getThreadPriority(0) + 20) shr 6),
                            24539835,
                            false,
                            decodeName(3, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The output is cut to the first length characters; String(result, 0, length) throws
            // if length exceeds the input size.
            out[0] = String(result, 0, length)
        }

        /**
         * Декодирует строку: сдвиг каждого символа на [offset] и замена загружаемым методом,
         * затем циклический сдвиг на [rotation] и, если [reverse], разворот. Результат кладется в out[0].
         */
        private fun decodeString(
            encoded: String?,
            offset: Int,
            length: Int,
            reverse: Boolean,
            rotation: Int,
            out: Array<Any?>
        ) {
            // Unlike decodeChars, the loop is bounded by length rather than the input size, so the
            // input must hold at least length characters. Adding offset and converting with toChar
            // wraps the char code modulo 65536.
            val chars = encoded?.toCharArray()
            val state = DecodeState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                state.current = chars!![index]
                result[index] = (offset + state.current.code).toChar()
                val shifted = result[index]
                try {
                    var method = MethodCache.lookup(-601151407)
                    if (method == null) {
                        val cpuTime = Process.getElapsedCpuTime()
                        method = MethodCache.resolve(
                            View.combineMeasuredStates(0, 0) + 1947,
                            (1 - cpuTime.compareTo(0L)).toChar(),
                            51 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            -1002636794,
                            false,
                            decodeName(0, 0, 0),
                            arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    }
                    // The shifted character and CHAR_KEY go to the resolved method, whose Char
                    // return becomes the output character.
                    result[index] = (method as Method).invoke(null, shifted.code, CHAR_KEY) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Переход к следующему символу
                try {
                    // This advances state.index; the reversal loop below resolves the same id
                    // -1175085259 for the same purpose.
                    var method = MethodCache.lookup(-1579004574)
                    if (method == null) {
                        val realtime = SystemClock.elapsedRealtime()
                        method = MethodCache.resolve(
                            realtime.compareTo(0L) + 6844,
                            (-16749095 - Color.rgb(0, 0, 0)).toChar(),
                            82 - TextUtils.indexOf("", ""),
                            -1175085259,
                            false,
                            "",
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // This is a left rotation, where result[i] becomes copy[(i + rotation) % length]. For
            // example, "abcde" with rotation 2 becomes "cdeab". A rotation larger than length
            // makes arraycopy throw.
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)

                // Циклический сдвиг
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
            }

            // Reversal runs after rotation, so "cdeab" from the example above becomes "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = result[length - state.index - 1]
                    try {
                        var method = MethodCache.lookup(-1579004574)
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            method = MethodCache.resolve(
                                6844 - packedPosition.compareTo(0L),
                                (28121 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                                KeyEvent.getModifierMetaStateMask().toByte() + 83,
                                -1175085259,
                                false,
                                "",
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }

            // out is the caller's one-slot holder; callers cast out[0] to String and intern it.
            out[0] = String(result)
        }

        /**
         * Имя загружаемого метода из [nameBytes]; байты переводятся в символы без кодировки.
         */
        private fun decodeName(shift: Short, size: Short, start: Int): String {
            // The byte at position k holds the running value after k of the nameBytes elements
            // have been subtracted, starting from 122 - 2 * shift.
            val bytes = nameBytes
            var index = 3 - start * 4
            val count = size * 4
            var value = 122 - shift * 2
            val result = ByteArray(1 - count)
            val last = 0 - count
            var position = 0
            while (true) {
                result[position] = value.toByte()
                index++
                val next = position + 1
                // With size 0, as in every call here, count and last are 0. The array holds one
                // byte, and the loop returns right after the first write, before nameBytes is
                // read. For example, shift 3 yields a single char with code 116.
                if (position == last) {
                    // Each byte is masked to 0..255 and turned straight into a char, with no
                    // charset decoding.
                    return String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                }
                // Each following byte is subtracted from the running value, and the new value is
                // written at the next position.
                value = -bytes[index] + value
                position = next
            }
        }
    }
}
