/*
 * Runs one license check against a remote service and returns the outcome as a Result<Unit>.
 * PreviewRotationContinuation is a suspend function over a CoroutineScope that reads the license
 * details, storage, request factory, service, gson and logger from the LicenseManager it holds. A
 * status below 400 carries a token that is stored, Base64-decoded into a LicenseToken and checked
 * for revocation, expiry, allowed application id and usage limits. Statuses 400, 404, 409 and 429
 * become OzException codes, and failures are remapped in recoverCatching and then logged. The
 * companion object rebuilds the strings that the checks compare against and report, from slices of
 * a char table, through reflectively resolved helper methods.
 */
package com.zenmebex.internal

import kotlinx.coroutines.CoroutineScope
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.zenmebex.liveness.sdk.exceptions.OzException
import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException
import com.zenmebex.liveness.sdk.exceptions.StringDecryptException
import java.lang.reflect.Method
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.util.Random
import java.util.concurrent.TimeoutException

/**
 * Implements the suspend function type directly, so an instance can be passed wherever a suspend
 * (CoroutineScope) -> Result<Unit> block is expected. All state is read from the LicenseManager
 * passed in.
 */
internal class PreviewRotationContinuation(
    private val rotation: LicenseManager,
) : suspend (CoroutineScope) -> Result<Unit> {

    /**
     * Everything the body throws, including OzException, becomes a failure that recoverCatching
     * then sees. Each return@runCatching ends the check as a success.
     */
    override suspend fun invoke(scope: CoroutineScope): Result<Unit> = runCatching<Unit> {
        // Without license details no request is made and the check succeeds at once.
        val details = rotation.licenseDetails ?: return@runCatching
        // When the stored key differs from the current one, two entries are written in one put
        // call: the new key, and a false flag under a second name.
        if (rotation.storage.savedKey() != details.key) {
            rotation.storage.put(
                decoded(
                    Gravity.getAbsoluteGravity(0, 0),
                    49 - KeyEvent.getModifierMetaStateMask().toByte(),
                    (Color.alpha(0) + 41308).toChar(),
                ) to details.key,
                decoded(
                    50 - View.getDefaultSize(0, 0),
                    CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 67,
                    (45129 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                ) to false,
            )
        }
        // A missing service throws IllegalStateException, not OzException, so recoverCatching
        // passes it to ignoreOrThrowUnknownError(null).
        val service = checkNotNull(rotation.licenseService) {
            decoded(
                TextUtils.indexOf("", "") + 117,
                ImageFormat.getBitsPerPixel(0) + 36,
                (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
            )
        }
        // A null client name falls back to a fixed decoded name, and this same value goes into
        // both the request and every later trackLimit call.
        val clientName = details.name ?: decoded(
            152 - Color.alpha(0),
            36 - View.combineMeasuredStates(0, 0),
            (1 - SystemClock.uptimeMillis().compareTo(0L)).toChar(),
        )
        val request = rotation.requestFactory.createRequest(details.id, details.key, clientName)
        val response = service.checkLicense(request)
        // Only the HTTP status picks the branch. 3xx counts as success here, and any 5xx status
        // ends as a success with no further action.
        val code = response.code()
        when {
            // The try covers the whole token path, so any non-OzException thrown inside it, such
            // as bad Base64, malformed JSON or a failed cast, becomes code 24.
            code < 400 -> try {
                val token = response.body()?.token
                // A 2xx or 3xx response without a token is handed to ignoreOrThrowUnknownError. If
                // that returns, the check succeeds with nothing saved.
                if (token == null) {
                    rotation.ignoreOrThrowUnknownError(response)
                    return@runCatching
                }
                (LicenseManager.dispatch(
                    Runtime.getRuntime().maxMemory().toInt(),
                    Runtime.getRuntime().totalMemory().toInt(),
                    Process.myTid(),
                    -19562987,
                    19562989,
                    Thread.currentThread().id.toInt(),
                    arrayOf<Any?>(rotation),
                ) as TokenStore).save(token, details.extra)
                // The token payload is the second separator-delimited part, Base64-encoded JSON
                val payload = token.split(
                    decoded(
                        ExpandableListView.getPackedPositionGroup(0L) + 794,
                        1 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        (4963 - Color.alpha(0)).toChar(),
                    ),
                ).getOrNull(1) ?: throw OzException(
                    27,
                    decoded(
                        795 - KeyEvent.keyCodeFromString(""),
                        TextUtils.getTrimmedLength("") + 47,
                        (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                    ),
                )
                // The token is saved together with details.extra before any check below runs, so a
                // token that is rejected for revocation, expiry or limits stays stored. The
                // payload is decoded with Base64.DEFAULT and read as UTF-8 JSON.
                val licenseToken = rotation.gson.fromJson(
                    String(Base64.decode(payload, Base64.DEFAULT), Charsets.UTF_8),
                    LicenseToken::class.java,
                ) as LicenseToken
                // Revocation is checked before expiry, so a token that is both revoked and expired
                // reports code 21.
                if (licenseToken.isRevoked) {
                    throw OzException(
                        21,
                        decoded(
                            842 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            Color.rgb(0, 0, 0) + 16777260,
                            (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(),
                        ),
                    )
                }
                // Both times are in seconds and are compared with the current time truncated to
                // seconds. For example, at 5_000_999 ms now is 5000, so an expiresAt of 4999
                // fails. An expiresAt lower than issuedAt fails even when it is in the future.
                if (licenseToken.expiresAt < licenseToken.issuedAt ||
                    licenseToken.expiresAt < System.currentTimeMillis() / 1000
                ) {
                    throw OzException(
                        20,
                        decoded(
                            Color.rgb(0, 0, 0) + 16778102,
                            58 - KeyEvent.getDeadChar(0, 0),
                            (1 - AudioTrack.getMaxVolume().compareTo(0f)).toChar(),
                        ),
                    )
                }
                // The features field is itself a JSON string, so it is parsed a second time into a
                // list of LicenseFeature.
                val features = rotation.gson.fromJson(
                    licenseToken.features,
                    TypeToken.get(object : TypeToken<List<LicenseFeature>>() {}.type),
                ) as List<LicenseFeature>
                // Values are grouped by feature name, keeping duplicates in their original order.
                // For example, (a,x), (a,y), (b,z) gives {a=[x,y], b=[z]}.
                val grouped = features.groupBy({ it.name }, { it.value })
                // Allowed ids are the values of every group whose name starts with one decoded
                // prefix, flattened into a single list.
                val allowed = grouped.filter {
                    it.key.startsWith(
                        decoded(
                            943 - MotionEvent.axisFromString(""),
                            Process.getGidForName("") + 7,
                            (ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 1).toChar(),
                        ),
                    )
                }.flatMap { it.value }
                // The limits field may be absent, and a null parse result becomes an empty list,
                // so no limits means no checks in the loop below.
                val limits = rotation.gson.fromJson(
                    licenseToken.limits,
                    TypeToken.get(object : TypeToken<List<LicenseLimit>>() {}.type),
                ) as List<LicenseLimit>? ?: emptyList()
                // The delay passed to trackLimit comes from the first value of one named feature.
                // A missing, non-numeric, zero or negative value falls back to 5000. For example,
                // "2500" gives 2500, while "0" or "abc" gives 5000.
                val delay = grouped[
                    decoded(
                        950 - (ViewConfiguration.getTouchSlop() shr 8),
                        54 - KeyEvent.getDeadChar(0, 0),
                        (37018 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                    ),
                ]?.firstOrNull()?.toLongOrNull()?.takeIf { it > 0L } ?: 5000L
                // This empty-list check reuses code 27, the same code as a token without a payload
                // part.
                if (allowed.isEmpty()) {
                    throw OzException(
                        27,
                        decoded(
                            795 - ExpandableListView.getPackedPositionGroup(0L),
                            47 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            Gravity.getAbsoluteGravity(0, 0).toChar(),
                        ),
                    )
                }
                // The running application's id must appear among the allowed values, and the
                // message embeds that id between two decoded fragments.
                if (!allowed.contains(rotation.requestFactory.applicationId())) {
                    throw OzException(
                        29,
                        decoded(
                            1003 - TextUtils.lastIndexOf("", '0'),
                            21 - TextUtils.indexOf("", '0', 0, 0),
                            (SystemClock.uptimeMillis().compareTo(0L) - 1).toChar(),
                        ) + rotation.requestFactory.applicationId() + decoded(
                            MotionEvent.axisFromString("") + 1027,
                            KeyEvent.getDeadChar(0, 0) + 38,
                            View.combineMeasuredStates(0, 0).toChar(),
                        ),
                    )
                }
                // Limits whose type is null are skipped entirely, with neither a check nor
                // tracking.
                for (limit in limits.filter { it.type != null }) {
                    // A LOCAL limit is skipped when the storage-bound dispatch call returns true.
                    // Other types are always counted.
                    if (limit.type == LicenseLimit.Type.LOCAL &&
                        LicenseStorage.dispatch(
                            Runtime.getRuntime().maxMemory().toInt(),
                            -131938201,
                            131938202,
                            SystemClock.uptimeMillis().toInt(),
                            Random().nextInt(1751773594),
                            Process.myPid(),
                            arrayOf<Any?>(rotation.storage),
                        ) as Boolean
                    ) {
                        continue
                    }
                    // The check asks whether one more use still fits. For example, used 4 and
                    // limit 5 gives 5 <= 5, so it is tracked, while used 5 gives 6 > 5, which
                    // throws code 22 naming the limit. A null details id is sent to trackLimit as
                    // an empty string.
                    if (limit.used + 1 <= limit.limit) {
                        rotation.trackLimit(service, licenseToken.id, details.id ?: "", limit, delay, clientName)
                        continue
                    }
                    throw OzException(
                        22,
                        decoded(
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 1064,
                            KeyEvent.getModifierMetaStateMask().toByte() + 18,
                            (Process.getGidForName("") + 1).toChar(),
                        ) + limit.name + decoded(
                            KeyEvent.keyCodeFromString("") + 1081,
                            61 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            (55238 - KeyEvent.normalizeMetaState(0)).toChar(),
                        ),
                    )
                }
            } catch (e: Exception) {
                // OzExceptions from the checks above pass through with their own codes, and only
                // other exceptions are collapsed into code 24.
                if (e is OzException) throw e
                throw OzException(
                    24,
                    decoded(
                        1142 - TextUtils.indexOf("", ""),
                        52 - (ViewConfiguration.getTouchSlop() shr 8),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                    ),
                )
            }

            // A 400 response explains itself in a JSON error body with a reason and a detail
            // field. Either field, or both, may be missing.
            code == 400 -> {
                // The body can be read only once, so its text is kept and passed on to the final
                // dispatch call below.
                val errorBody = response.errorBody()?.string()
                // A missing body, text that is not JSON, or JSON that is not an object all give
                // null here, and both fields then stay null.
                val error = runCatching { errorBody?.let { JsonParser.parseString(it).asJsonObject } }.getOrNull()
                val (reason, detail) = if (error == null) {
                    Pair<String?, String?>(null, null)
                } else {
                    // A field counts only when it is present. An absent field yields null rather
                    // than an exception.
                    val reasonKey = decoded(
                        188 - (Process.myPid() shr 22),
                        TextUtils.indexOf("", "") + 4,
                        (ViewConfiguration.getZoomControlsTimeout().compareTo(0L) - 1).toChar(),
                    )
                    val reason = if (error.has(reasonKey)) {
                        error.get(
                            decoded(
                                188 - View.combineMeasuredStates(0, 0),
                                CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 4,
                                View.resolveSize(0, 0).toChar(),
                            ),
                        ).asString
                    } else {
                        null
                    }
                    val detailKey = decoded(
                        TextUtils.indexOf("", "", 0) + 192,
                        View.combineMeasuredStates(0, 0) + 7,
                        (8340 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                    )
                    val detail = if (error.has(detailKey)) {
                        error.get(
                            decoded(
                                TextUtils.getOffsetBefore("", 0) + 192,
                                TypedValue.complexToFraction(0, 0f, 0f).compareTo(0f) + 7,
                                (8340 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                            ),
                        ).asString
                    } else {
                        null
                    }
                    Pair(reason, detail)
                }
                // Five known reason values each throw their own code: 17, 22, 18, 19 or 32. A null
                // or unknown reason falls through to the detail check.
                when (reason) {
                    decoded(
                        199 - Drawable.resolveOpacity(0, 0),
                        Gravity.getAbsoluteGravity(0, 0) + 18,
                        (53914 - SystemClock.uptimeMillis().compareTo(0L)).toChar(),
                    ) -> throw OzException(
                        17,
                        decoded(
                            309 - TypedValue.complexToFloat(0).compareTo(0f),
                            KeyEvent.getModifierMetaStateMask().toByte() + 62,
                            Drawable.resolveOpacity(0, 0).toChar(),
                        ),
                    )

                    decoded(
                        TextUtils.indexOf("", "") + 236,
                        TextUtils.indexOf("", "", 0) + 34,
                        (20294 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                    ) -> throw OzException(
                        22,
                        decoded(
                            370 - KeyEvent.normalizeMetaState(0),
                            TextUtils.lastIndexOf("", '0', 0, 0) + 71,
                            CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0).toChar(),
                        ),
                    )

                    decoded(
                        270 - (ViewConfiguration.getPressedStateDuration() shr 16),
                        (Process.myTid() shr 22) + 15,
                        (Process.getElapsedCpuTime().compareTo(0L) - 1).toChar(),
                    ) -> throw OzException(
                        18,
                        decoded(
                            561 - (ViewConfiguration.getScrollBarSize() shr 8),
                            (KeyEvent.getMaxKeyCode() shr 16) + 42,
                            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                        ),
                    )

                    decoded(
                        CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 217,
                        19 - TextUtils.getTrimmedLength(""),
                        ((ViewConfiguration.getTouchSlop() shr 8) + 57555).toChar(),
                    ) -> throw OzException(
                        19,
                        decoded(
                            Color.red(0) + 440,
                            TextUtils.getTrimmedLength("") + 46,
                            Color.red(0).toChar(),
                        ),
                    )

                    decoded(
                        AudioTrack.getMaxVolume().compareTo(0f) + 284,
                        SystemClock.elapsedRealtimeNanos().compareTo(0L) + 23,
                        (60387 - KeyEvent.getDeadChar(0, 0)).toChar(),
                    ) -> throw OzException(
                        32,
                        decoded(
                            486 - View.combineMeasuredStates(0, 0),
                            75 - KeyEvent.normalizeMetaState(0),
                            (Drawable.resolveOpacity(0, 0) + 16740).toChar(),
                        ),
                    )
                }
                // Either of two detail values throws code 14, the same code a 404 status produces.
                if (detail == decoded(
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 603,
                        33 - Process.getElapsedCpuTime().compareTo(0L),
                        View.MeasureSpec.getSize(0).toChar(),
                    ) || detail == decoded(
                        635 - (ViewConfiguration.getEdgeSlop() shr 16),
                        SystemClock.uptimeMillis().compareTo(0L) + 25,
                        (Color.rgb(0, 0, 0) + 16777216).toChar(),
                    )
                ) {
                    throw OzException(
                        14,
                        decoded(
                            TextUtils.indexOf("", "", 0, 0) + 661,
                            KeyEvent.keyCodeFromString("") + 64,
                            (42548 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)).toChar(),
                        ),
                    )
                }
                // When neither reason nor detail matched, the manager's dispatch receives the
                // response and body text. Its result is not used, so the check succeeds unless
                // that call throws.
                LicenseManager.dispatch(
                    Runtime.getRuntime().maxMemory().toInt(),
                    Thread.currentThread().priority,
                    Random().nextInt(1410574275),
                    1535744125,
                    -1535744122,
                    SystemClock.uptimeMillis().toInt(),
                    arrayOf<Any?>(rotation, response, errorBody),
                )
            }

            // A 404 status fails with code 14 and no further inspection.
            code == 404 -> throw OzException(
                14,
                decoded(
                    662 - Process.getElapsedCpuTime().compareTo(0L),
                    ExpandableListView.getPackedPositionType(0L) + 64,
                    (View.MeasureSpec.getSize(0) + 42548).toChar(),
                ),
            )

            // Statuses 409 and 429 share code 15.
            code == 409 || code == 429 -> throw OzException(
                15,
                decoded(
                    725 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
                    TextUtils.indexOf("", '0', 0) + 70,
                    ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 7851).toChar(),
                ),
            )

            else -> if (code !in 500 until 600) {
                // Other statuses outside 500..599, such as 401 or 403, go to
                // ignoreOrThrowUnknownError. If that returns, the check succeeds.
                rotation.ignoreOrThrowUnknownError(response)
            }
        }
    }.recoverCatching { e ->
        when (e) {
            is OzException -> throw e
            is SocketTimeoutException -> throw OzException(
                23,
                decoded(
                    1194 - TypedValue.complexToFraction(0, 0f, 0f).compareTo(0f),
                    68 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                    (-1 - MotionEvent.axisFromString("")).toChar(),
                ),
            )

            is StringDecryptException -> throw OzException(
                23,
                decoded(
                    CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 1194,
                    68 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                    TextUtils.indexOf("", "", 0).toChar(),
                ),
            )

            is TimeoutException -> throw OzException(
                16,
                decoded(
                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1262,
                    ExpandableListView.getPackedPositionChild(0L) + 81,
                    (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                ),
            )
        }
        // Any other exception reaches this line. If ignoreOrThrowUnknownError returns normally,
        // recoverCatching turns the failure into a success with Unit.
        rotation.ignoreOrThrowUnknownError(null)
    }.onFailure {
        // Only failures are logged, and only their message. The failure itself is still returned
        // to the caller.
        rotation.logger?.logError(it.message)
    }

    /**
     * Holds the shared string table and the helpers that rebuild strings from it, used by every
     * decoded call in invoke.
     */
    companion object {
        /**
         * Mixed into every character by the mix helper, together with the character's position and
         * the per-string key char.
         */
        private const val DECODE_KEY = -6880598454136247757L
        /**
         * Step source for methodName. Each byte after the first is the previous byte plus the next
         * entry of this array.
         */
        private var nameBytes: ByteArray? = byteArrayOf()
        /**
         * Filled once in init with 1389 chars. Every decoded call reads chars start until start +
         * length from it, so that range must stay within 1389.
         */
        private val encodedChars: CharArray

        init {
            val chars = CharArray(1389)
            val table = "".toByteArray(Charsets.ISO_8859_1)
            // the encoded strings of this class are not in this build
            if (table.isEmpty()) throw ReflectiveCallException("hidden strings: their table is not in this build")
            // ByteBuffer reads big-endian by default, two bytes per char, so 1389 chars need at
            // least 2778 bytes. With fewer bytes, get throws BufferUnderflowException and the
            // class fails to initialize.
            ByteBuffer.wrap(table).asCharBuffer().get(chars, 0, 1389)
            encodedChars = chars
        }

        /**
         * The one-element array carries the result out of decodeString. Interning makes equal
         * decoded strings share one instance, though the comparisons in invoke use equals anyway.
         */
        private fun decoded(start: Int, length: Int, key: Char): String {
            val out = arrayOfNulls<Any>(1)
            decodeString(start, length, key, out)
            return (out[0] as String).intern()
        }

        // Decodes a slice of encodedChars through reflectively resolved helper methods
        private fun decodeString(start: Int, length: Int, key: Char, out: Array<Any?>) {
            try {
                // cursor.index is advanced only by the step helper invoked at the end of each
                // pass, so each loop ends only because that helper moves the index forward.
                val cursor = DecodeState()
                val codes = LongArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val index = cursor.index
                    val encoded = encodedChars[start + index]
                    // Each helper is looked up by a numeric id in MethodCache and resolved only
                    // when the lookup returns null. It is then invoked as a static method with a
                    // null receiver.
                    val charMethod = MethodCache.lookup(-642075941) ?: MethodCache.resolve(
                        1397 - TextUtils.lastIndexOf("", '0', 0, 0),
                        Color.red(0).toChar(),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 76,
                        -1045602164,
                        false,
                        methodName(0, 1, 0),
                        arrayOf<Class<*>?>(Int::class.javaPrimitiveType),
                    )
                    // The first helper turns the encoded char's code into a Long.
                    val code = (charMethod as Method).invoke(null, encoded.code) as Long
                    val mixMethod = MethodCache.lookup(-1880922990) ?: MethodCache.resolve(
                        Color.red(0) + 3486,
                        (14997 - Process.getElapsedCpuTime().compareTo(0L)).toChar(),
                        49 - TextUtils.indexOf("", '0'),
                        -1745570107,
                        false,
                        methodName(0, 0, 0),
                        arrayOf<Class<*>?>(
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        ),
                    )
                    // The second helper mixes that value with the position, DECODE_KEY and the
                    // string's own key char, and the result is stored by position.
                    codes[index] = (mixMethod as Method).invoke(null, code, index.toLong(), DECODE_KEY, key.code) as Long
                    val stepMethod = MethodCache.lookup(-425826183) ?: MethodCache.resolve(
                        2673 - MotionEvent.axisFromString(""),
                        (View.getDefaultSize(0, 0) + 45170).toChar(),
                        45 - TextUtils.indexOf("", '0', 0),
                        -24528338,
                        false,
                        methodName(0, 2, 0),
                        arrayOf<Class<*>?>(Any::class.java, Any::class.java),
                    )
                    (stepMethod as Method).invoke(null, cursor, cursor)
                }
                // The second pass narrows each Long to Int and then to Char, keeping only the low
                // 16 bits. For example, 0x10041 becomes 0x41.
                val chars = CharArray(length)
                // The index is reset because the first pass left it at length.
                cursor.index = 0
                while (cursor.index < length) {
                    val index = cursor.index
                    chars[index] = codes[index].toInt().toChar()
                    val stepMethod = MethodCache.lookup(-425826183) ?: MethodCache.resolve(
                        ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 2673,
                        (View.combineMeasuredStates(0, 0) + 45170).toChar(),
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 46,
                        -24528338,
                        false,
                        methodName(0, 2, 0),
                        arrayOf<Class<*>?>(Any::class.java, Any::class.java),
                    )
                    (stepMethod as Method).invoke(null, cursor, cursor)
                }
                out[0] = String(chars)
            } catch (e: Throwable) {
                // Reflection wraps helper failures in InvocationTargetException. Throwing the
                // cause lets the helper's own exception, such as StringDecryptException, reach
                // recoverCatching, which maps it to code 23.
                throw e.cause ?: e
            }
        }

        // Builds a helper method name from nameBytes
        private fun methodName(seed: Int, offset: Short, length: Short): String {
            // The first byte is 99 minus offset. Every call here passes length 0, which yields
            // exactly one byte; for example, offset 2 gives 97.
            var value = 99 - offset
            // The position is incremented before each read, so seed 0 reads nameBytes from index 4
            // onwards and seed 1 from index 1.
            var position = 3 - seed * 3
            val bytes = nameBytes
            // A length of n produces 4n + 1 bytes, counting the first one.
            val last = length * 4
            val result = ByteArray(last + 1)
            var i = 0
            // With a null array the first byte is shifted by the start position. A length-0 call
            // never reaches the non-null assertion in the loop.
            if (bytes == null) {
                value += position
            }
            while (true) {
                result[i] = value.toByte()
                if (i == last) {
                    // This String constructor fills each char's high byte with 0, so the result
                    // has exactly one char per byte.
                    return java.lang.String(result, 0).toString()
                }
                position++
                i++
                value += bytes!![position]
            }
        }
    }
}
