/*
 * Attaches an access-token header to every outgoing request and, when the server answers 401 with
 * a token error code in the body, refreshes the settings once and replays the request with the new
 * token. If the refresh fails, it throws one of two exceptions, depending on whether the refresh
 * call was itself rejected with a token error code. The companion produces the header name by
 * transforming the string character by character, with each step a static method found through a
 * reflection cache.
 */
package com.zenmebex.internal

import retrofit2.HttpException
import android.os.Process
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import java.lang.reflect.Method
import java.util.Random

class AuthInterceptor(
    private val tokenProvider: AttemptsSettingsProvider,
) : Interceptor {

    /**
     * The retry happens at most once per call, because the replayed response is returned without
     * being checked for 401 again.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().buildWithToken(tokenProvider.currentSettings())
        val response = chain.proceed(request)

        if (response.code == 401) {
            // A 401 without error code 6, 7 or 8, or one with an unreadable body, is passed back
            // to the caller unchanged.
            val shouldRefresh = response.body.hasTokenErrorCode()
            if (shouldRefresh) {
                val retried = try {
                    // runBlocking blocks the OkHttp thread until the suspending refresh finishes.
                    val newToken = runBlocking { tokenProvider.refreshSettings() } // актуальный токен

                    response.close() // закрываем прежний ответ перед повтором

                    // The request is rebuilt from chain.request() rather than the first tokened
                    // copy, and header() replaces the old token value.
                    chain.proceed(chain.request().buildWithToken(newToken))
                } catch (e: Throwable) {
                    // A refresh rejected over HTTP with a token error code gets its own exception;
                    // every other failure, including a closed-response error, becomes
                    // TokenRefreshFailedException.
                    if (e is HttpException) {
                        if (e.response()?.errorBody().hasTokenErrorCode()) {
                            throw OzLivenessSDKExtra()
                        }
                    }
                    throw TokenRefreshFailedException()
                }
                return retried
            }
        }
        return response
    }

    /**
     * A null settings object, or one without a token, still sends the header, with an empty value.
     */
    private fun Request.buildWithToken(settings: OzAttemptsSettings?): Request {
        return newBuilder()
            .header(decodeString("", 6469).intern(), settings?.getAccessToken() ?: "")
            .build()
    }

    // Читает код ошибки из тела ответа, не расходуя само тело; при любой ошибке возвращает false
    private fun ResponseBody?.hasTokenErrorCode(): Boolean {
        try {
            if (this == null) {
                return false
            }
            val source = source()
            // Asking for Long.MAX_VALUE bytes buffers the whole body, and reading a clone of the
            // buffer leaves the original bytes for the caller of intercept.
            source.request(Long.MAX_VALUE)
            val json = source.buffer.clone().readUtf8()
            val response = getGson().fromJson(json, ErrorResponse::class.java)
            // A JSON body that lacks errorCode, or a null parse result, fails this check or
            // throws, so the method returns false.
            return response.errorCode in listOf(6, 7, 8)
        } catch (e: Throwable) {
            return false
        }
    }

    /**
     * Builds a Gson through provideGson on each call, passing values read at call time from the
     * runtime, the thread, a fresh Random and the process uid.
     */
    private fun getGson(): Gson {
        return provideGson(
            arrayOf(),
            Runtime.getRuntime().totalMemory().toInt(),
            Thread.currentThread().id.toInt(),
            Random().nextInt(),
            Process.myUid(),
            -657823907,
            657823907,
        )
    }

    private companion object {
        // Ключ для расшифровки строк
        private val stringKey = 3133245225636726159L
        private val nameBytes: ByteArray? = byteArrayOf()

        /**
         * Two passes run over the characters: the first stores each transformed code as a Long,
         * and the second narrows each Long to Int and then to Char. Both loops end only when
         * advance moves state.index up to chars.size.
         */
        private fun decodeString(encoded: String, key: Int): String {
            val chars = encoded.toCharArray()
            val state = DecodeState()
            state.key = key
            val mixed = LongArray(chars.size)
            state.index = 0
            while (state.index < chars.size) {
                val i = state.index
                val transformed = callCached(
                    -494588736, 59, 56300.toChar(), 44, -91029865, "",
                    arrayOf<Class<*>>(Int::class.java, Any::class.java, Any::class.java),
                    chars[i].code, state, state,
                ) as Long
                mixed[i] = transformed xor (stringKey xor 0xed6b163c1ba8eb6L)
                advance(state)
            }
            val out = CharArray(chars.size)
            state.index = 0
            while (state.index < chars.size) {
                out[state.index] = mixed[state.index].toInt().toChar()
                advance(state)
            }
            return String(out)
        }

        private fun advance(state: DecodeState) {
            callCached(
                -314945608, 2511, 0.toChar(), 41, -181559825, decodeMethodName(0, 0, -1),
                arrayOf<Class<*>>(Any::class.java, Any::class.java),
                state, state,
            )
        }

        // Находит метод через кэш рефлексии и вызывает его, пробрасывая исходную причину ошибки
        private fun callCached(
            id: Int,
            x: Int,
            c: Char,
            y: Int,
            token: Int,
            name: String,
            types: Array<Class<*>>,
            vararg args: Any?,
        ): Any? {
            try {
                // A cached Method is used when the id is found; otherwise one is resolved from the
                // remaining arguments. invoke with a null receiver requires a static method.
                val method = (MethodCache.lookup(id)
                    ?: MethodCache.resolve(x, c, y, token, false, name, types)) as Method
                return method.invoke(null, *args)
            } catch (e: Throwable) {
                // Rethrowing the cause unwraps the reflective InvocationTargetException, so
                // callers see the exception raised inside the invoked method.
                throw e.cause ?: e
            }
        }

        private fun decodeMethodName(b: Byte, b1: Byte, s: Short): String {
            var value = b1 * 4 + 118
            var index = s + 4
            val bytes = nameBytes
            // With b = 0 the output holds one byte, so the loop returns after its first write,
            // before it indexes bytes.
            val length = 1 - b * 4
            val out = ByteArray(length)
            if (bytes == null) {
                value = length + -index
            }
            var i = 0
            while (true) {
                val next = i + 1
                out[i] = value.toByte()
                index++
                if (next == length) {
                    return String(out, Charsets.ISO_8859_1)
                }
                value += -bytes!![index]
                i = next
            }
        }
    }
}
