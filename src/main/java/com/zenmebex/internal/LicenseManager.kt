/*
 * Loads a licence payload from one or more sources, validates and signature-checks it, and exposes
 * feature flags, a licence mode and an optional server client derived from it. loadLicense must
 * run first: it clears the stored payload, reads every source with asset-id sources first, keeps
 * the first readable payload, copies its limit into the session config and builds a client when a
 * server is named. Later accessors call checkIfIsNotInitialized, which logs, or with force throws,
 * a message built from the last load error while no payload is held. Exception texts come from
 * companion decoders that depend on tables set in the companion init block and on reflective
 * methods cached by numeric id.
 */
package com.zenmebex.internal

import retrofit2.Response
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.zenmebex.liveness.sdk.customization.SessionConfig2
import com.zenmebex.liveness.sdk.exceptions.OzException
import com.zenmebex.liveness.sdk.exceptions.OzRuntimeException
import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException
import com.zenmebex.liveness.sdk.security.LicenseFileSource
import com.zenmebex.liveness.sdk.security.LicenseSource
import com.zenmebex.liveness.sdk.security.model.LicensePayload
import java.io.File
import java.io.FileNotFoundException
import java.lang.reflect.Method

/**
 * Client factory, signature verifier, validator (built on the same logger) and dispatcher provider
 * have defaults; every other dependency must be passed in.
 */
class LicenseManager internal constructor(
    private val scope: CoroutineScope,
    private val sessionConfig: SessionConfig2,
    internal val logger: EventLogger,
    private val clientFactory: ServiceClientFactory = ServiceClientFactory,
    private val encoder: DataEncoder,
    private val versionProvider: VersionProvider,
    private val signatureVerifier: SignatureVerifier = SignatureVerifier,
    private val validator: LicenseValidator = LicenseValidator(logger),
    private val dispatcherProvider: DispatcherProvider = DispatcherProvider(),
    internal val storage: LicenseStorage,
    internal val requestFactory: LicenseRequestFactory,
) {

    /**
     * Set only inside loadLicense when the payload names a server; it becomes null there if the
     * factory call throws.
     */
    private var client: ServiceClient? = null

    /**
     * Last failure seen by loadLicense; its message becomes the reason text in
     * checkIfIsNotInitialized.
     */
    private var initError: Throwable? = null

    /**
     * Null until a load succeeds, and reset to null at the start of each loadLicense call, so a
     * failed reload leaves the manager uninitialised.
     */
    private var license: LicensePayload? = null

    /**
     * One instance parses both the outer licence file JSON and the decoded inner payload JSON.
     */
    internal val gson: Gson = Gson()

    /**
     * With no payload this only logs (force is false) and then returns false.
     */
    fun isFlagEnabled(): Boolean {
        checkIfIsNotInitialized()
        return license?.settings?.flag ?: false
    }

    /**
     * The check and the read run in a coroutine on scope; the awaited value is null when no client
     * was built or the factory failed.
     */
    fun clientAsync(): Deferred<ServiceClient?> = scope.async {
        checkIfIsNotInitialized()
        client
    }

    /**
     * Server wins over key: settings holding both give ONLINE, key alone gives OFFLINE, neither or
     * no payload gives NONE. Unlike the feature accessors this logs nothing when uninitialised.
     */
    fun getLicenseMode(): LicenseMode {
        val settings = license?.settings
        val server = settings?.server
        return when {
            server != null -> LicenseMode.ONLINE
            settings?.key != null -> LicenseMode.OFFLINE
            else -> LicenseMode.NONE
        }
    }

    /**
     * Only an explicit true counts; a missing features block or no payload gives false.
     */
    fun isLocalModeEnabled(): Boolean {
        checkIfIsNotInitialized()
        return license?.features?.localMode == true
    }

    fun loadLicense(context: Context, sources: List<LicenseSource>, identifier: String?): LicensePayload {
        // Both the empty-list error and the combined failure are captured in this Result, so they
        // reach initError before being rethrown at the end.
        val result = runCatching {
            license = null
            if (sources.isEmpty()) {
                throw OzRuntimeException(
                    decryptPair("", (80 - KeyEvent.normalizeMetaState(0)).toByte(), TextUtils.getCapsMode("", 0, 0) + 23)
                )
            }
            // sortedBy on a Boolean key puts false first, so asset-id sources come before the rest
            // with their order kept; map is eager, so every source is read even after one
            // succeeds. Example: [file A, asset 1, file B] is read as asset 1, file A, file B.
            val results = sources
                .sortedBy { it !is LicenseSource.LicenseAssetId }
                .map { readLicense(context, it, identifier) }
            // the first source that could be read wins; otherwise all errors are reported together
            results.firstOrNull { it.isSuccess }?.getOrNull()
                ?: throw OzRuntimeException(results.joinToString(transform = SdkControllerErrorText))
        }
        // Side effects happen only on success; the session limit is overwritten even with null
        // when the payload has no settings or limit.
        result.onSuccess { payload ->
            license = payload
            sessionConfig.licenseLimit = payload.settings?.limit
            val server = payload.settings?.server
            if (server != null) {
                // A server entry without a url falls back to a built-in decoded address.
                val url = server.url ?: decryptStream("", ViewConfiguration.getKeyRepeatDelay() shr 16)
                // A throwing factory does not fail the load; the payload stays stored and client
                // becomes null.
                client = runCatching { clientFactory.create(url, logger) }.getOrNull()
            }
        }
        // Recorded so later accessors can report why no licence is held.
        result.exceptionOrNull()?.let { initError = it }
        // Returns the payload or rethrows the captured exception unchanged.
        return result.getOrThrow()
    }

    /**
     * Same rule as local mode: only an explicit true enables it.
     */
    fun isExtendedModeEnabled(): Boolean {
        checkIfIsNotInitialized()
        return license?.features?.extendedMode == true
    }

    /**
     * Does nothing while a payload is held. Otherwise the message is a decoded prefix, then the
     * last load error's message or a decoded default, then a closing parenthesis; force throws it,
     * else it is logged and the caller carries on with a null payload.
     */
    internal fun checkIfIsNotInitialized(force: Boolean = false) {
        if (license == null) {
            val prefix = decryptPair(
                "",
                (124 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toByte(),
                (ViewConfiguration.getScrollBarSize() shr 8) + 28
            )
            val reason = initError?.message ?: decryptPair(
                "",
                (84 - Drawable.resolveOpacity(0, 0)).toByte(),
                41 - ((Process.getThreadPriority(0) + 20) shr 6)
            )
            val message = "$prefix$reason)"
            if (force) {
                throw OzRuntimeException(message)
            }
            logger.logError(message)
        }
    }

    /**
     * Reflects only whether settings.server is present, not whether a client was built.
     */
    fun hasServer(): Boolean {
        checkIfIsNotInitialized()
        return license?.settings?.server != null
    }

    /**
     * Unlike the other feature flags a missing value defaults to true, so a payload without
     * features, or no payload at all, reports remote mode as enabled.
     */
    fun isRemoteModeEnabled(): Boolean {
        checkIfIsNotInitialized()
        return license?.features?.remoteMode ?: true
    }

    // What the online check (PreviewRotationContinuation) runs on: the licence's server details and client.
    internal val licenseDetails: LicensePayload.Server? get() = license?.settings?.server

    /**
     * Null whenever no client was built.
     */
    internal val licenseService: LicenseService? get() = client?.service

    /** Reports one more use of a server-counted limit after [delay] ms. */
    internal fun trackLimit(
        service: LicenseService,
        tokenId: String,
        licenseId: String,
        limit: LicenseLimit,
        delay: Long,
        clientName: String,
    ): Job = scope.launch(dispatcherProvider.background()) {
        // The suspending delay lets cancelling the returned Job stop the report before it is sent.
        delay(delay)
        // The timestamp is taken after the delay, at send time; a failed report is only logged, so
        // the Job still completes normally.
        runCatching { service.report(UsageReport(System.currentTimeMillis(), limit.name, tokenId, licenseId, clientName)) }
            .onFailure { logger.logError(it.message) }
    }

    /**
     * Same value as licenseDetails, but logs first when no payload is held.
     */
    private fun server(): LicensePayload.Server? {
        checkIfIsNotInitialized()
        return license?.settings?.server
    }

    /**
     * When ignoreUnknownErrors is true or unset, the error is journalled with the given message or
     * else the response error body, plus the HTTP code; otherwise OzException with code 26 is
     * thrown. Reading the body with string() consumes it.
     */
    internal fun ignoreOrThrowUnknownError(response: Response<*>?, message: String? = null) {
        if (sessionConfig.errorHandling.ignoreUnknownErrors ?: true) {
            logger.logJournal(
                Journal.Level.ERROR,
                Journal.Entry(
                    message = message ?: response?.errorBody()?.string(),
                    error = Journal.Entry.ErrorDetails(code = response?.let { it.code() }),
                ),
            )
            // Returning here keeps the ignore path from reaching the throw below.
            return
        }
        throw OzException(
            26,
            decryptPair("", (97 - KeyEvent.normalizeMetaState(0)).toByte(), (ViewConfiguration.getEdgeSlop() shr 16) + 37)
        )
    }

    /**
     * Turns one source into a Result; every failure leaves through recoverCatching as an
     * OzRuntimeException, with the file path in the text where there is one.
     */
    private fun readLicense(context: Context, source: LicenseSource, identifier: String?): Result<LicensePayload> {
        return runCatching {
            val text: String = when (source) {
                is LicenseSource.LicenseAssetId -> {
                    // Asset id 0 counts as absent: resources become null and the decoded error is
                    // thrown without opening anything.
                    val resources = context.resources.takeIf { source.assetId != 0 }
                    resources?.openRawResource(source.assetId)?.readBytes()?.let { String(it, Charsets.UTF_8) }
                        ?: throw OzRuntimeException(
                            decryptPair(
                                "",
                                (83 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toByte(),
                                32 - TextUtils.getOffsetBefore("", 0)
                            )
                        )
                }
                is LicenseFileSource -> {
                    // An empty file is rejected like unreadable content; a missing file makes
                    // readBytes throw FileNotFoundException, handled in recoverCatching.
                    val bytes = File(source.path).readBytes().takeIf { it.isNotEmpty() }
                    bytes?.let { String(it, Charsets.UTF_8) } ?: throw OzRuntimeException(
                        decryptPair("", (Color.alpha(0) + 92).toByte(), ExpandableListView.getPackedPositionChild(0L) + 27) +
                            source.path +
                            decryptPair(
                                "",
                                (View.MeasureSpec.getSize(0) + 77).toByte(),
                                9 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)
                            )
                    )
                }
                else -> throw OzRuntimeException(source.toString())
            }
            // Only file sources carry a path, so asset failures are reported without a location.
            val filePath = (source as? LicenseFileSource)?.path
            // The format has two layers: an outer JSON LicenseFile whose payload field is Base64
            // text (no line wrapping) of the inner JSON LicensePayload.
            val licenseFile = gson.fromJson(text, LicenseFile::class.java) as LicenseFile
            // Malformed Base64 throws IllegalArgumentException here, which lands in the generic
            // branch of recoverCatching.
            val decoded = String(Base64.decode(licenseFile.payload, Base64.NO_WRAP), Charsets.UTF_8)
            val payload = gson.fromJson(decoded, LicensePayload::class.java) as LicensePayload
            // Validation runs before the signature check, so a validation error surfaces first
            // when both would fail.
            validator.validate(payload, context.packageName, filePath, identifier)
            // The signature is checked on the outer LicenseFile object, not on the decoded
            // payload.
            if (!signatureVerifier.verify(licenseFile)) {
                // A path segment is added to the message only for file sources.
                val location = filePath?.let {
                    decryptPair("", (93 - (Process.myPid() shr 22)).toByte(), ExpandableListView.getPackedPositionType(0L) + 4) + it
                }
                throw OzRuntimeException(
                    decryptStream("", View.resolveSize(0, 0)) +
                        (location ?: "") +
                        decryptPair(
                            "",
                            (111 - TextUtils.indexOf("", '0', 0, 0)).toByte(),
                            15 - ExpandableListView.getPackedPositionChild(0L)
                        )
                )
            }
            payload
        }.recoverCatching { error ->
            val filePath = (source as? LicenseFileSource)?.path
            // FileNotFoundException gets a path message, JSON syntax errors get location plus
            // parser message, this class's own OzRuntimeException passes through unchanged, and
            // anything else is wrapped with its message; every wrapped text ends in a closing
            // parenthesis.
            when (error) {
                is FileNotFoundException -> throw OzRuntimeException(
                    decryptPair(
                        "",
                        (View.MeasureSpec.getSize(0) + 92).toByte(),
                        26 - AudioTrack.getMinVolume().compareTo(0.0f)
                    ) + filePath + decryptPair(
                        "",
                        (77 - (ViewConfiguration.getPressedStateDuration() shr 16)).toByte(),
                        10 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                    )
                )
                is JsonSyntaxException -> {
                    val prefix = decryptStream("", -1 - TextUtils.indexOf("", '0', 0, 0))
                    val location = filePath?.let {
                        decryptPair(
                            "",
                            (93 - View.MeasureSpec.getSize(0)).toByte(),
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 4
                        ) + it
                    }
                    val separator = decryptStream("", KeyEvent.keyCodeFromString(""))
                    // A null location contributes an empty string rather than the text null.
                    throw OzRuntimeException("$prefix${location ?: ""}$separator${error.message})")
                }
                is OzRuntimeException -> throw error
                else -> {
                    val prefix = decryptStream("", TextUtils.indexOf("", '0', 0) + 1)
                    val location = filePath?.let {
                        decryptPair(
                            "",
                            ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 93).toByte(),
                            4 - KeyEvent.normalizeMetaState(0)
                        ) + it
                    }
                    val separator = decryptStream("", View.resolveSizeAndState(0, 0, 0))
                    // Same layout as the JSON branch, with its own decoded prefix and separator.
                    throw OzRuntimeException("$prefix${location ?: ""}$separator${error.message})")
                }
            }
        }
    }

    /**
     * Runs on GlobalScope rather than the manager's scope, so cancelling scope does not cancel it;
     * a null client makes the task do nothing.
     */
    private fun launchTask(
        client: ServiceClient?,
        label: String,
        details: String?,
        tag: MediaTagType,
        time: Long,
        note: String,
    ): Job = GlobalScope.launch(dispatcherProvider.background()) {
        client?.process(time, tag, label, details, note)
    }

    /**
     * Kotlin runs companion initialisers in textual order, so the init block below fills the
     * tables and key before the reserved values further down are decoded.
     */
    companion object {
        /**
         * Byte table and seed read by decodeName.
         */
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        private var cipherKey = '\u0000'
        /**
         * Alphabet and key feed decryptPair; cipherSeed feeds decryptStream.
         */
        private var cipherAlphabet: CharArray? = null
        private var cipherSeed = 0L

        init {
            initNameTable()
            initCipher()
        }

        /**
         * These values are decoded eagerly when the companion is first initialised.
         */
        private val reservedText = decryptStream("", TextUtils.indexOf("", "", 0))
        private val reservedLabel = decryptStream("", ViewConfiguration.getScrollBarFadeDuration() shr 16)
        private val reservedMessage = decryptPair(
            "",
            (66 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toByte(),
            6 - TextUtils.getTrimmedLength("")
        )
        private val reservedHint = decryptStream("", TextUtils.getOffsetBefore("", 0))

        /** The dispatch hub of the online check (token store, error body); its case bodies are not in this build. */
        @JvmStatic
        internal fun dispatch(a: Int, b: Int, c: Int, key: Int, keyComplement: Int, d: Int, args: Array<Any?>): Any =
            throw ReflectiveCallException("dispatch case $key/$keyComplement is not in this build")

        /**
         * Called from the companion init block; calling it again resets the cipher state.
         */
        fun initCipher() {
            cipherAlphabet = charArrayOf()
            cipherKey = '\u2375'
            cipherSeed = 8134789545394510471L
        }

        /**
         * Also called from the init block; it resets the name table and seed.
         */
        fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 164
        }

        // Looks up a cached reflective method (loading it on a miss) and invokes it, unwrapping the cause of failures.
        private inline fun callCached(id: Int, args: Array<Any?>, load: () -> Any?): Any? {
            try {
                // A cache hit skips load; on a miss load resolves the method by its descriptor
                // arguments.
                val method = MethodCache.lookup(id) ?: load()
                // The null receiver means only static methods can be invoked this way.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Reflection wraps failures, so the cause is rethrown to show callers the
                // underlying exception; a throwable without a cause is rethrown as it is.
                throw e.cause ?: e
            }
        }

        // Decodes a string with a digraph substitution over the cipher alphabet, followed by a fixed XOR mask.
        private fun decryptPair(text: String, shift: Byte, length: Int): String {
            val chars = text.toCharArray()
            val state = DecodeState()
            val intType = Int::class.javaPrimitiveType
            // Each alphabet character passes through the same cached reflective call before use,
            // giving the grid that decoded positions index into.
            var table = cipherAlphabet
            if (table != null) {
                val translated = CharArray(table.size)
                for (k in table.indices) {
                    translated[k] = callCached(1378506639, arrayOf<Any?>(table[k].code)) {
                        MethodCache.resolve(
                            1075 - TextUtils.getCapsMode("", 0, 0),
                            (57598 - AudioTrack.getMinVolume().compareTo(0.0f)).toChar(),
                            SystemClock.elapsedRealtime().compareTo(0L) + 38,
                            1245545944,
                            false,
                            decodeName(1, 0, 0),
                            arrayOf<Class<*>?>(intType)
                        )
                    } as Char
                }
                table = translated
            }
            // The key passes through the same call and becomes the grid width; cells are addressed
            // as row times width plus column.
            val width = (callCached(1378506639, arrayOf<Any?>(cipherKey.code)) {
                MethodCache.resolve(
                    TextUtils.lastIndexOf("", '0', 0, 0) + 1076,
                    (57598 - TextUtils.indexOf("", "")).toChar(),
                    ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 38,
                    1245545944,
                    false,
                    decodeName(1, 0, 0),
                    arrayOf<Class<*>?>(intType)
                )
            } as Char).code
            val result = CharArray(length)
            var limit = length
            // An odd length leaves the last character outside the pairs; it is decoded alone by
            // subtracting shift. Example: length 5 sets limit 4, decodes index 4 alone and pairs
            // (0,1) and (2,3).
            if (length % 2 != 0) {
                limit = length - 1
                result[limit] = chars[limit] - shift.toInt()
            }
            if (limit > 1) {
                state.index = 0
                while (state.index < limit) {
                    val index = state.index
                    state.firstChar = chars[index]
                    state.secondChar = chars[index + 1]
                    // A pair of identical characters skips the grid and has shift subtracted from
                    // each.
                    if (state.firstChar == state.secondChar) {
                        result[index] = state.firstChar - shift.toInt()
                        result[index + 1] = state.secondChar - shift.toInt()
                    } else {
                        // The call receives the state object and is followed by reads of its row
                        // and column fields, so it must fill them before the cases below.
                        val column = callCached(
                            368793849,
                            arrayOf<Any?>(state, state, width, state, state, width, state, state, width, state, state, width, state)
                        ) {
                            MethodCache.resolve(
                                2511 - (Process.myPid() shr 22),
                                (1 - AudioTrack.getMaxVolume().compareTo(0.0f)).toChar(),
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 41,
                                233605806,
                                false,
                                decodeName(0, 0, 0),
                                arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                            )
                        } as Int
                        val secondColumn = state.secondColumn
                        // Same-column case: the first position comes from another cached call, the
                        // second from the second letter's row and column.
                        if (column == secondColumn) {
                            val position = callCached(
                                -1224004659,
                                arrayOf<Any?>(state, state, width, width, state, state, width, width, state, width, state)
                            ) {
                                MethodCache.resolve(
                                    TextUtils.lastIndexOf("", '0', 0) + 2912,
                                    (56841 - AudioTrack.getMinVolume().compareTo(0.0f)).toChar(),
                                    ExpandableListView.getPackedPositionGroup(0L) + 41,
                                    -1357055590,
                                    false,
                                    decodeName(2, 0, 0),
                                    arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType, Any::class.java, Any::class.java,
                                        intType, intType, Any::class.java, intType, Any::class.java
                                    )
                                )
                            } as Int
                            val second = state.secondRow * width + state.secondColumn
                            result[state.index] = table!![position]
                            result[state.index + 1] = table!![second]
                        } else if (state.firstRow == state.secondRow) {
                            // same row: both letters move one column back, wrapping around
                            state.firstColumn = (state.firstColumn + width - 1) % width
                            // Example with width 5: column 0 becomes (0 + 5 - 1) % 5 = 4, wrapping
                            // to the last column.
                            state.secondColumn = (secondColumn + width - 1) % width
                            result[state.index] = table!![state.firstRow * width + state.firstColumn]
                            result[state.index + 1] = table!![state.secondRow * width + state.secondColumn]
                        } else {
                            // rectangle: the letters swap columns
                            result[state.index] = table!![state.firstRow * width + secondColumn]
                            // Each letter keeps its own row and takes the other's column.
                            result[state.index + 1] = table!![state.secondRow * width + state.firstColumn]
                        }
                    }
                    // Moves to the next pair; the odd tail was already written before the loop.
                    state.index += 2
                }
            }
            // The XOR mask applies to every character, including the odd tail and identical pairs.
            for (k in 0 until length) {
                result[k] = (result[k].code xor 0x359a).toChar()
            }
            // Interning makes equal decoded texts share one instance.
            return String(result).intern()
        }

        // Decodes a string with a keyed stream over the characters after a four-character header.
        private fun decryptStream(text: String, offset: Int): String {
            val chars = text.toCharArray()
            val state = DecodeState()
            // The prepared buffer starts with four header characters that act as the key for the
            // rest.
            val buffer = DecodeState.prepare(cipherSeed xor 0x6fea9bdc00b8c71fL, chars, offset)
            val longType = Long::class.javaPrimitiveType
            // Decoding starts after the header; offset is measured from its end.
            state.position = 4
            while (state.position < buffer.size) {
                val position = state.position
                state.offset = position - 4
                // Each character is XORed with header character position % 4; position 6, for
                // example, uses buffer[2].
                val mixed = (buffer[position].code xor buffer[position % 4].code).toLong()
                // The mixed value, the offset and cipherSeed go through a cached call whose Char
                // result replaces the character.
                buffer[position] = callCached(14162608, arrayOf<Any?>(mixed, state.offset.toLong(), cipherSeed)) {
                    MethodCache.resolve(
                        2829 - View.resolveSize(0, 0),
                        (Color.red(0) + 1746).toChar(),
                        Color.rgb(0, 0, 0) + 16777258,
                        416270567,
                        false,
                        decodeName(9, 0, 0),
                        arrayOf<Class<*>?>(longType, longType, longType)
                    )
                } as Char
                // The loop body never advances state.position itself, so this call, which receives
                // the state, must move it on for the loop to end.
                callCached(-1271129833, arrayOf<Any?>(state, state)) {
                    MethodCache.resolve(
                        Process.getElapsedCpuTime().compareTo(0L) + 2322,
                        TypedValue.complexToFloat(0).compareTo(0.0f).toChar(),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 60,
                        -1406416064,
                        false,
                        decodeName(18, 0, 0),
                        arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                    )
                }
            }
            // The header is dropped from the returned text.
            return String(buffer, 4, buffer.size - 4).intern()
        }

        // Builds a reflective member name from the name table.
        private fun decodeName(seed: Byte, offset: Int, length: Short): String {
            var position = offset * 3 + 4
            var value = seed + 103
            val source = nameTable
            val size = 1 - length * 2
            val out = ByteArray(size)
            var count = 0
            // Without a table the starting value is negated and offset by size before the first
            // write.
            if (source == null) {
                value = -value + size
                position++
            }
            while (true) {
                val next = count + 1
                out[count] = value.toByte()
                if (next == size) {
                    // Bytes are masked with 0xff so each becomes a character code from 0 to 255.
                    return String(CharArray(size) { (out[it].toInt() and 0xff).toChar() })
                }
                value = -source!![position] + value
                position++
                count = next
            }
        }
    }
}
