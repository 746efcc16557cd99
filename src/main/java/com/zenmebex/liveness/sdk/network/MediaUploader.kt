/*
 * Uploads liveness media to the analysis service and reads results and A/B flags back, going
 * through AnalysisApi instances that two SessionManagers (DEFAULT and MEDIA_SET) supply from one
 * shared OzCredentialStore. Each upload is a multipart form. Its first part is a JSON payload from
 * generateMediasPayload: the SdkConfig base payload plus per-file tags, per-file meta carrying a
 * JWS from generateMediaJws, and optional actions. One part per distinct media file follows.
 * uploadMedias and uploadMediaInternal repeat the request, and checkRetry decides after each
 * failure whether to rethrow or to let the loop wait retryPolicy.delayMs and try again. The
 * companion rebuilds strings at runtime from int and byte tables through methods it resolves by
 * reflection and caches in MethodCache. Those strings serve as JSON keys, tags, part names, a
 * digest argument and a log prefix.
 */
package com.zenmebex.liveness.sdk.network

import app.analysis2.MediaRequest as Analysis
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zenmebex.internal.ApiFactory
import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.DeviceReport
import com.zenmebex.internal.ErrorResponse
import com.zenmebex.internal.JwsSigner
import com.zenmebex.internal.MediaSigner
import com.zenmebex.internal.MediaTag
import com.zenmebex.internal.MediasPayload
import com.zenmebex.internal.MediasUploadResult
import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.OzCredentialStore
import com.zenmebex.internal.OzAction
import com.zenmebex.internal.ProgressRequestBody
import com.zenmebex.internal.RequestSigner
import com.zenmebex.internal.SdkConfig
import com.zenmebex.internal.HashHelper
import com.zenmebex.internal.ApiConnectionKind
import com.zenmebex.internal.SdkStore
import com.zenmebex.internal.AnalysisApi
import com.zenmebex.internal.SessionManager
import com.zenmebex.internal.log
import com.zenmebex.internal.calculateHash
import com.zenmebex.internal.digest
import com.zenmebex.internal.provideGson
import com.zenmebex.internal.toTimestamp
import com.zenmebex.internal.UploadMeta
import com.zenmebex.liveness.sdk.exceptions.OzException
import com.zenmebex.internal.wrapSuspension
import com.zenmebex.liveness.sdk.core.SdkSession
import com.zenmebex.liveness.sdk.core.OzCallback
import com.zenmebex.liveness.sdk.core.Cancelable
import com.zenmebex.liveness.sdk.core.model.LivenessSession
import com.zenmebex.liveness.sdk.core.model.BaseModel as Media
import com.zenmebex.liveness.sdk.customization.ABFlags
import com.zenmebex.liveness.sdk.customization.SessionConfig2
import com.zenmebex.liveness.sdk.exceptions.ServiceNotReadyException
import com.zenmebex.liveness.sdk.network.model.AnalysisRequestBody
import com.zenmebex.liveness.sdk.network.model.AnalysisRecord
import analysis.AnalysisStatus
import analysis.UploadProgress
import com.zenmebex.liveness.sdk.network.model.MediaInfo
import java.lang.reflect.Method
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Date
import java.util.concurrent.TimeoutException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import okhttp3.Headers
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.HttpException
import com.zenmebex.internal.RuntimeNoise
import kotlinx.coroutines.CoroutineScope

/**
 * Client of the analysis service: loads the A/B flags, creates folders and uploads media,
 * retrying failed uploads according to the retry policy of the settings.
 */
class MediaUploader(
    private val settings: SessionConfig2,
    private val scope: CoroutineScope,
    private val logger: HashHelper,
    private val sdkConfig: SdkConfig,
    private val storage: SdkStore
) {

    /**
     * The ApiFactory object itself. loadFlags uses it to build a one-off API from the stored
     * token, and both session managers receive it as their factory.
     */
    private val apiFactory: ApiFactory = ApiFactory
    private val jwsSigner: JwsSigner = JwsSigner()
    /**
     * One credential store shared by the request signer, both session managers and saveToken.
     */
    private val mediaCompanion: OzCredentialStore = OzCredentialStore(log, storage)
    /**
     * Uses the same JwsSigner instance that generateMediaJws uses to build each media JWS.
     */
    internal val requestSigner: RequestSigner = RequestSigner(companion = mediaCompanion, signer = jwsSigner)
    /**
     * The DEFAULT-kind provider. requireApi, isReady and every folder call go through it, and it
     * is the fallback in loadFlags and requireSecondaryApi.
     */
    internal val primaryProvider: SessionManager =
        SessionManager.create(mediaCompanion, ApiConnectionKind.DEFAULT, apiFactory, logger, scope)
    /**
     * The MEDIA_SET-kind provider, reached only through requireSecondaryApi and execute.
     */
    private val secondaryProvider: SessionManager =
        SessionManager.create(mediaCompanion, ApiConnectionKind.MEDIA_SET, apiFactory, logger, scope)

    /** Loads the flags with the stored token, falling back to the primary service, and applies them. */
    internal suspend fun loadFlags() {
        // With no stored token the api is null, and fetchFlags(null) returns null without an
        // error, because the safe call inside runCatching succeeds with null.
        val token = mediaCompanion.readMediaSet()
        val api = if (token != null) apiFactory.create(token, logger, emptyList()) else null
        // The primary service is asked only when the first fetch gives null. If both give null,
        // that null is what saveFlags and applyFlags receive.
        val flags = fetchFlags(api) ?: fetchFlags(primaryProvider.awaitApi())
        // The flags are stored before they are applied to the settings.
        storage.saveFlags(flags)
        settings.applyFlags(flags)
    }

    /**
     * Any Throwable from getAbFlags is caught, so a failing call becomes a logged stack trace and
     * a null result rather than an exception.
     */
    @JvmName("sendAnalysisRequest")
    suspend fun fetchFlags(api: AnalysisApi?): ABFlags? {
        val result = runCatching { api?.getAbFlags() }
        val error = result.exceptionOrNull()
        if (error != null) {
            val out = arrayOfNulls<Any>(1)
            // The arguments select the entry that decodeBytes rebuilds into out[0]. The resulting
            // text is the log prefix put in front of the stack trace.
            decodeBytes(
                514639731 - KeyEvent.getDeadChar(0, 0),
                (Process.getElapsedCpuTime().compareTo(0L) - 49).toByte(),
                (-125 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)).toShort(),
                979108283 - KeyEvent.normalizeMetaState(0),
                SystemClock.uptimeMillis().compareTo(0L) - 8,
                out
            )
            // The decoded prefix and the stack trace are joined into one error log line.
            logger.logError((out[0] as String).intern() + error.stackTraceToString())
        }
        return result.getOrNull()
    }

    /**
     * Builds one media's signed tag. Stored hash, checksum and timestamp take priority, and any
     * that are missing are computed here. MediaSigner may fail, and then the tag is still built,
     * with a null signature. The tag is serialized by the Gson from provideGson and wrapped into a
     * JWS string by jwsSigner.
     */
    internal fun generateMediaJws(
        media: Media,
        folderMeta: DeviceReport.Payload.Meta,
        isOnline: Boolean,
        label: String = SdkSession.currentLabel(),
        index: Int
    ): String {
        // Without a stored hash, the file is hashed here on every call.
        val hash = media.hash ?: media.file.calculateHash()
        var checksum = media.checksum
        if (checksum == null) {
            val file = media.file
            val out = arrayOfNulls<Any>(1)
            // The decoded string is the argument handed to File.digest for the checksum.
            decode(intArrayOf(-232803353, -239622515, -2142794581, 571050828), 7 - Drawable.resolveOpacity(0, 0), out)
            checksum = file.digest((out[0] as String).intern())
        }
        // Without a stored timestamp the current time is used, so two calls for the same media can
        // yield different tags.
        val timestamp = media.timestamp ?: toTimestamp(Date())
        // runCatching turns a signing failure into a null signature instead of failing the whole
        // payload.
        val signature = runCatching {
            // The third argument is true only when index is 0. For example, generateMediasPayload
            // called with mediaIndex = 2 passes 2 for every file, so none of them is marked as
            // first.
            MediaSigner.sign(hash, timestamp, index == 0, media.token)
        }.getOrNull()
        // The arguments are positional, so their order must match the MediaTag constructor.
        val tag = MediaTag(
            hash, checksum, timestamp, mediaTags(media), isOnline, folderMeta, label, media.attributes, signature,
            media.cachedFloat
        )
        // provideGson returns Any, and the cast to Gson relies on that. Every call in this class
        // passes the same argument set.
        val json = (provideGson(
            arrayOfNulls<Any>(0), Runtime.getRuntime().totalMemory().toInt(), Thread.currentThread().id.toInt(),
            RuntimeNoise.sample(), Process.myUid(), -657823907, 657823907
        ) as Gson).toJson(tag)
        // The JWS wraps the JSON text of the tag.
        return jwsSigner.build(json)
    }

    /**
     * Builds the JSON payload part. It starts from the SdkConfig base payload, adds tags and meta
     * keyed by file name, and adds one action per analysis. Then it merges params into one member
     * object of the serialized tree. Callers remove duplicate file names first, because a map
     * built from pairs keeps only the last pair for a repeated key.
     */
    internal fun generateMediasPayload(
        medias: List<Media>,
        analyses: List<Analysis>? = null,
        params: Map<String, Any?>? = null,
        mediaIndex: Int? = null
    ): JsonObject {
        val config = sdkConfig
        val folderMeta = config.folderMeta
        // The online flag goes both into the base payload and into every media JWS.
        val isOnline = !settings.isOffline()
        // buildPayload gets the config and the online flag through its array argument and returns
        // Any, which is cast to MediasPayload.
        val basePayload = SdkConfig.buildPayload(
            Thread.currentThread().priority, Runtime.getRuntime().maxMemory().toInt(), arrayOf<Any?>(config, isOnline),
            1077864305, Process.myTid(), SystemClock.elapsedRealtime().toInt(), -1077864305
        ) as MediasPayload
        val tagsByName = mapOf(*medias.map { Pair(it.file.name, mediaTags(it)) }.toTypedArray())
        // Each file's attributes are extended by one decoded key that maps to its JWS. Map plus
        // replaces an existing entry, so an attribute under that same key is overwritten.
        val metaByName = mapOf(*medias.mapIndexed { index, media ->
            val name = media.file.name
            val meta = media.attributes
            val out = arrayOfNulls<Any>(1)
            decode(intArrayOf(-1038002318, -2080226852), Process.getGidForName("") + 4, out)
            val jwsKey = (out[0] as String).intern()
            // An explicit mediaIndex overrides the file's position. uploadMediaInternal passes its
            // own index for its single file, and without one the position 0 applies.
            val jws = generateMediaJws(media, folderMeta, isOnline, index = mediaIndex ?: index)
            Pair(name, meta + mapOf(jwsKey to jws))
        }.toTypedArray())
        // actions stays null when no analyses are given. Each action lists file names, which match
        // the names of the file parts the callers add.
        val actions = analyses?.map { analysis ->
            OzAction(analysis.type, analysis.media.map { it.file.name }, analysis.params)
        }
        // copy keeps every base field and replaces only these three.
        val payload = basePayload.copy(mediaTags = tagsByName, mediaMeta = metaByName, actions = actions)
        val json = (provideGson(
            arrayOfNulls<Any>(0), Runtime.getRuntime().totalMemory().toInt(), Thread.currentThread().id.toInt(),
            RuntimeNoise.sample(), Process.myUid(), -657823907, 657823907
        ) as Gson).toJsonTree(payload).asJsonObject
        val out = arrayOfNulls<Any>(1)
        // The same int array appears in addFolderInternal, so both methods look up the same member
        // key in the payload.
        decode(
            intArrayOf(-1600898054, -170226596, -478643705, -264590180, 987760121, -942191635, -429509904, -1788278619),
            16 - Gravity.getAbsoluteGravity(0, 0),
            out
        )
        // A missing member gives null and skips the merge. A member that is present must be a JSON
        // object, or the cast throws.
        val folderMetaJson = json.get((out[0] as String).intern()) as JsonObject?
        if (folderMetaJson != null && params != null) {
            // Each value passes through toJsonTree, so maps and lists become nested JSON.
            // JsonObject.add replaces a member that already has the same key.
            for ((key, value) in params) {
                folderMetaJson.add(
                    key,
                    (provideGson(
                        arrayOfNulls<Any>(0), Runtime.getRuntime().totalMemory().toInt(),
                        Thread.currentThread().id.toInt(), RuntimeNoise.sample(), Process.myUid(), -657823907, 657823907
                    ) as Gson).toJsonTree(value)
                )
            }
        }
        return json
    }

    /**
     * requireApi runs first, so ServiceNotReadyException is thrown before anything is posted if
     * the primary provider has no API.
     */
    @JvmName("clearListenersuspendImpl")
    suspend fun requestAnalysis(folderId: String, request: AnalysisRequestBody) =
        requireApi().postAnalyses(folderId, request)

    /**
     * Creates a folder from the base payload alone, without media tags, meta or actions. Params go
     * into the member object as string properties. The JSON travels as a single multipart part
     * with no media type, and its Content-Disposition header is built by hand.
     */
    internal suspend fun addFolderInternal(params: Map<String, String>? = null): Any? {
        val gson = provideGson(
            arrayOfNulls<Any>(0), Runtime.getRuntime().totalMemory().toInt(), Thread.currentThread().id.toInt(),
            RuntimeNoise.sample(), Process.myUid(), -657823907, 657823907
        ) as Gson
        val isOnline = !settings.isOffline()
        val payload = gson.toJsonTree(
            SdkConfig.buildPayload(
                Thread.currentThread().priority, Runtime.getRuntime().maxMemory().toInt(),
                arrayOf<Any?>(sdkConfig, isOnline), 1077864305, Process.myTid(),
                SystemClock.elapsedRealtime().toInt(), -1077864305
            ) as MediasPayload
        ).asJsonObject
        val keyOut = arrayOfNulls<Any>(1)
        decode(
            intArrayOf(-1600898054, -170226596, -478643705, -264590180, 987760121, -942191635, -429509904, -1788278619),
            MotionEvent.axisFromString("") + 17,
            keyOut
        )
        // addProperty stores each value as a JSON string, unlike the toJsonTree merge in
        // generateMediasPayload.
        val folderMeta = payload.get((keyOut[0] as String).intern()) as JsonObject?
        if (folderMeta != null && params != null) {
            for ((key, value) in params) {
                folderMeta.addProperty(key, value)
            }
        }
        val body = payload.toString()
        // The API is resolved before the part is built, so a missing service throws
        // ServiceNotReadyException before any decoding or header work.
        val api = requireApi()
        val nameOut = arrayOfNulls<Any>(1)
        decodeBytes(
            (ViewConfiguration.getTapTimeout() shr 16) + 514639775,
            (Process.getElapsedCpuTime().compareTo(0L) + 111).toByte(),
            (View.MeasureSpec.getMode(0) - 48).toShort(),
            979108294 + Color.alpha(0),
            -46 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
            nameOut
        )
        val partName = (nameOut[0] as String).intern()
        val requestBody = RequestBody.create(null, body)
        // Form-data disposition with the part name quoted and its line breaks and quotes escaped
        val disposition = StringBuilder("form-data; name=\"")
        // For example, a part name a"b becomes form-data; name="a%22b", and CR and LF become %0D
        // and %0A, so the name cannot break the header line.
        for (char in partName) {
            when (char) {
                '\n' -> disposition.append("%0A")
                '\r' -> disposition.append("%0D")
                '"' -> disposition.append("%22")
                else -> disposition.append(char)
            }
        }
        disposition.append('"')
        // addUnsafeNonAscii lets non-ASCII characters of the part name through without the header
        // builder's character check.
        val headers = Headers.Builder().addUnsafeNonAscii("Content-Disposition", disposition.toString()).build()
        return api.createFolder(MultipartBody.Part.create(headers, requestBody))
    }

    @JvmName("requireResponse")
    suspend fun requireApi(): AnalysisApi = primaryProvider.awaitApi() ?: throw ServiceNotReadyException()

    /**
     * Each of these pass-throughs resolves the primary API on every call, so each can throw
     * ServiceNotReadyException.
     */
    @JvmName("uploadFormPart")
    suspend fun getFolder(folderId: String) = requireApi().getFolder(folderId)

    @JvmName("fetchMediaSet")
    suspend fun getFolderMedia(folderId: String) = requireApi().getFolderMedia(folderId)

    // The analyses of a folder, which the analysis runner polls until none is processing.
    @JvmName("fetchResultFor")
    suspend fun fetchAnalyses(folderId: String) = requireApi().getFolderAnalyses(folderId)

    /**
     * Sends the media of [analyses] together with the analyses to run on them in one instant-folder
     * request (POST api/instant/folders); the server answers with the analyses. The payload part is
     * named as in [uploadMedias].
     */
    /** The name of the multipart part that carries the media payload (a hidden string). */
    private fun payloadPartName(): String {
        // The decoded value names the payload part that uploadMedias and analyze put first in
        // their forms.
        val out = arrayOfNulls<Any>(1)
        decodeBytes(
            ExpandableListView.getPackedPositionChild(0L) + 514639776,
            (ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 112).toByte(),
            ((ViewConfiguration.getJumpTapTimeout() shr 16) - 48).toShort(),
            979108293 - TextUtils.indexOf("", '0', 0),
            -45 - View.MeasureSpec.makeMeasureSpec(0, 0),
            out
        )
        return (out[0] as String).intern()
    }

    /**
     * Sends files and analyses in one instant-folder request. This is a single attempt with no
     * retry loop, unlike uploadMedias. Duplicate file names keep their first occurrence, and each
     * file is read fully into memory.
     */
    suspend fun analyze(
        analyses: List<Analysis>,
        params: Map<String, Any?>?,
        onProgress: ((AnalysisStatus) -> Unit)?
    ): List<AnalysisRecord>? {
        // distinctBy keeps the first media for each file name.
        val medias = analyses.flatMap { it.media }.distinctBy { it.file.name }
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart(
            payloadPartName(), null, RequestBody.create(null, generateMediasPayload(medias, analyses, params).toString())
        )
        medias.forEachIndexed { index, media ->
            builder.addFormDataPart(media.file.name, media.file.name, RequestBody.create(null, media.file.readBytes()))
            // Progress is reported while the form is assembled, before anything is sent. Three
            // files yield (0,3,100), (1,3,100) and (2,3,100).
            onProgress?.invoke(UploadProgress(index, medias.size, 100))
        }
        return requireApi().createInstantFolder(builder.build()).getAnalyses()
    }

    /**
     * Uploads the distinct media of all analyses in one multipart body. It tries up to
     * retryPolicy.maxAttempts times and returns the server's media list, or null when no attempt
     * produced a result.
     */
    suspend fun uploadMedias(
        analyses: List<Analysis>,
        params: Map<String, Any?>?,
        onProgress: ((AnalysisStatus) -> Unit)?
    ): List<MediaInfo>? {
        // The same first-occurrence dedup by file name as in analyze, written out by hand.
        val medias = ArrayList<Media>()
        for (analysis in analyses) {
            medias.addAll(analysis.media)
        }
        val names = HashSet<String>()
        val uniqueMedias = ArrayList<Media>()
        for (media in medias) {
            if (names.add(media.file.name)) {
                uniqueMedias.add(media)
            }
        }
        val payload = generateMediasPayload(uniqueMedias, analyses, params).toString()
        // The shared attempt counter lets each MediaProgressListener see which attempt is
        // currently sending.
        val attempt = Ref.IntRef()
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart(payloadPartName(), null, RequestBody.create(null, payload))
        uniqueMedias.forEachIndexed { index, media ->
            val file = media.file
            builder.addFormDataPart(
                file.name, file.name,
                ProgressRequestBody(file.readBytes(), MediaProgressListener(onProgress, media, index, uniqueMedias, attempt))
            )
        }
        // The body is built once and sent again unchanged on every attempt.
        val body = builder.build()
        var uploaded: MediasUploadResult?
        do {
            // The counter is raised before the call, so the first attempt is 1.
            attempt.element++
            val result = runCatching { requireApi().uploadMedias(body) }
            val error = result.exceptionOrNull()
            if (error != null) {
                // checkRetry throws when attempts are used up or the error isn't retryable. If it
                // returns, the loop goes on.
                checkRetry(error, attempt.element, settings.retryPolicy.maxAttempts)
            }
            uploaded = result.getOrNull()
            // With maxAttempts 3 and three timeouts, attempts 1 and 2 each wait delayMs, and on
            // attempt 3 checkRetry rethrows because 3 >= 3. A success that returns null also waits
            // and counts as an attempt.
            if (uploaded == null) {
                delay(settings.retryPolicy.delayMs)
            }
        } while (uploaded == null && attempt.element < settings.retryPolicy.maxAttempts)
        // Null when the final attempt returned null.
        return uploaded?.medias
    }

    /**
     * Only the primary provider decides readiness. The secondary one is not consulted.
     */
    fun isReady(): Boolean = primaryProvider.hasApi

    // The names under which AnalysesUploadTask and RetryContinuation reach the settings and the secondary API.
    val sessionConfig get() = settings
    /**
     * Despite its name, this resolves the secondary API and falls back to the primary one.
     */
    suspend fun fetchPrimaryResult() = requireSecondaryApi()

    /** Sends a pending media's meta (uploadAfterDelay). The analysis API has no such endpoint, so it ends in the SDK's error. */
    fun upload(mediaId: String, meta: UploadMeta) {
        throw OzException("no media-meta endpoint in this build (media $mediaId)")
    }

    /**
     * The shared credential store and the token travel together in the array argument of the
     * static writer.
     */
    fun saveToken(token: String) {
        OzCredentialStore.writeToken(
            arrayOf<Any?>(mediaCompanion, token), SystemClock.elapsedRealtime().toInt(), Process.myTid(),
            -1077693449, 1077693449, Thread.currentThread().id.toInt(), Runtime.getRuntime().maxMemory().toInt()
        )
    }

    /**
     * Tries the secondary provider first, then the primary, and throws ServiceNotReadyException
     * when neither has an API.
     */
    suspend fun requireSecondaryApi(): AnalysisApi =
        secondaryProvider.awaitApi() ?: primaryProvider.awaitApi() ?: throw ServiceNotReadyException()

    /**
     * Runs a call on the provider chosen by kind and hands its outcome to callback. The returned
     * Cancelable comes from wrapSuspension. The when has no else branch, so these two kinds cover
     * every ApiConnectionKind.
     */
    fun execute(call: ApiCall?, type: ApiConnectionKind, callback: OzCallback<Any?>?): Cancelable {
        val provider = when (type) {
            ApiConnectionKind.DEFAULT -> primaryProvider
            ApiConnectionKind.MEDIA_SET -> secondaryProvider
        }
        return scope.wrapSuspension(
            ApiCallTask(provider, call, null), callback, onComplete = ApiCallCompletion(type, this, null)
        )
    }

    /**
     * The Cancelable from wrapSuspension is dropped, so this method gives its caller no handle to
     * cancel the upload.
     */
    fun startMediasUpload(analyses: List<Analysis>, callback: OzCallback<Any?>?) {
        scope.wrapSuspension(MediasUploadTask(analyses, this, null), callback)
    }

    /**
     * Uploads one media to an existing folder with the same retry rules as uploadMedias. The file
     * bytes and the payload are prepared once. The form, with a new ProgressForwarder on the
     * shared attempt counter, is rebuilt on every attempt.
     */
    internal suspend fun uploadMediaInternal(
        folderId: String,
        media: Media,
        mediaIndex: Int? = null,
        onProgress: ((Int, Int) -> Unit)? = null
    ): MediaInfo? {
        val attempt = Ref.IntRef()
        val bytes = media.file.readBytes()
        val payload = generateMediasPayload(listOf(media), mediaIndex = mediaIndex)
        var responses: List<MediaInfo>?
        do {
            attempt.element++
            val builder = MultipartBody.Builder()
            builder.setType(MultipartBody.FORM)
            // The sign of this conversion, as -1, 0 or 1, becomes part of the seed argument for
            // decodeBytes.
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val degreesSign = if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1
            val out = arrayOfNulls<Any>(1)
            decodeBytes(
                514639774 - Process.getGidForName(""),
                (112 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)).toByte(),
                (-48 - Color.red(0)).toShort(),
                degreesSign + 979108294,
                -45 - (ViewConfiguration.getTapTimeout() shr 16),
                out
            )
            // The payload part comes first and the file part second, the same order uploadMedias
            // uses.
            builder.addFormDataPart((out[0] as String).intern(), null, RequestBody.create(null, payload.toString()))
            builder.addFormDataPart(
                media.file.name, media.file.name,
                ProgressRequestBody(bytes, ProgressForwarder(onProgress as Function2<Any?, Any?, Any?>?, attempt))
            )
            val body = builder.build()
            val result = runCatching { requireApi().uploadMedia(folderId, body) }
            val error = result.exceptionOrNull()
            if (error != null) {
                checkRetry(error, attempt.element, settings.retryPolicy.maxAttempts)
            }
            responses = result.getOrNull()
            if (responses == null) {
                delay(settings.retryPolicy.delayMs)
            }
        } while (responses == null && attempt.element < settings.retryPolicy.maxAttempts)
        // first() throws NoSuchElementException when the server returns an empty, non-null list.
        return responses?.first()
    }

    /**
     * Shared helpers: counters for the continuation classes, aliases for them, and the string
     * decoders with their tables, plus the media tag builder and the retry rule.
     */
    companion object {
        // The counters that the continuation classes step.
        @JvmField var savedStateQ = 0
        @JvmField var savedStateR = 0
        // AnalysesUploadTask's names for the same counters.
        var opaqueCounter by ::savedStateQ
        var opaqueState by ::savedStateR
        // AnalysesUploadTask's name for the uploader's request signer.
        internal fun requestSignerOf(uploader: MediaUploader) = uploader.requestSigner

        // FlagsCheckCoroutine's call of loadFlags.
        @JvmStatic
        suspend fun runFlagsCheck(uploader: MediaUploader) = uploader.loadFlags()

        /**
         * Eighteen entries. decode XORs indices 0 to 15 in the rounds and indices 16 and 17 in the
         * final step.
         */
        private val KEY_SCHEDULE = intArrayOf(
            327845636, 169129880, -1262120489, -232335822, 554530929, 12755182, -401442544, -1783895086,
            -314864403, 1411278925, -1986626068, -1576664858, -1825277346, 170408327, 588851772, 1875199921,
            -1147335628, 1668103069
        )
        private const val INDEX_SEED = 844910372
        private const val LENGTH_SEED = -753961059
        private const val STEP_SEED = 380406019
        private val BYTE_TABLE = byteArrayOf(
            27, 49, 2, -5, 8, -106, 18, 0, -13, 3, -26, 13, 2, -47, -58, 76, 12, -8, 8, -28, -13, -108, -105,
            -28, -60, 76, 12, -8, 54, -108, 1, 10, 3, -14, 54, 87, 90, -22, -89, 83, -26, 0, -27, -16, 10, 27, 10,
            26, 49, 24, -87, -87
        )
        private val NAME_TABLE = byteArrayOf(11, -103, 88, 68)
        /**
         * Table bytes are XORed with this mask and cut back to a byte, so only its low 8 bits
         * affect them. The seeds are cut to Int, so only its low 32 bits affect them.
         */
        private const val BYTE_MASK = 0x5e1d8ddcd30f77a9L

        /** Builds a short method name from [NAME_TABLE]. */
        fun methodName(first: Byte, start: Short, base: Byte): String {
            // The result has 1 - first * 4 characters. With first = 0, as in every call here, the
            // loop writes base + 66 into the single slot and returns before NAME_TABLE is read.
            // Larger lengths read NAME_TABLE from index start + 5 onward.
            val span = first * 4
            var position = start + 4
            var value = base + 66
            val bytes = ByteArray(1 - span)
            val last = 0 - span
            val table = NAME_TABLE
            var index = -1
            while (true) {
                index++
                bytes[index] = value.toByte()
                if (index == last) {
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                position++
                value += table[position]
            }
        }

        /** Decodes an obfuscated string from [data] into out[0]. */
        fun decode(data: IntArray, length: Int, out: Array<Any?>) {
            // Works on pairs of ints as 64-bit blocks with left and right 32-bit halves. Each
            // block is run through 16 rounds that use a key schedule transformed by a reflectively
            // resolved method. The results are written as four chars per block, and out[0] keeps
            // the first length of them. data must have an even size, and length must not exceed
            // data.size * 2.
            val state = DecodeState()
            val block = CharArray(4)
            val chars = CharArray(data.size * 2)
            var keys = KEY_SCHEDULE
            val intType = java.lang.Integer.TYPE
            // This pass only fixes the length of the key schedule
            val firstPass = IntArray(keys.size)
            // Every entry goes through the method cached under one id. A cache hit skips resolve.
            for (index in keys.indices) {
                firstPass[index] = try {
                    var method = MethodCache.lookup(1848292517)
                    if (method == null) {
                        method = MethodCache.resolve(
                            2719 - TextUtils.indexOf("", '0'), (View.combineMeasuredStates(0, 0) + 61385).toChar(),
                            51 - (Process.myTid() shr 22), 1983735538, false, methodName(0, -1, 47),
                            arrayOf<Class<*>>(intType)
                        )
                    }
                    (method as Method).invoke(null, keys[index]) as Int
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps the InvocationTargetException from
                    // Method.invoke, so callers see the target's own exception.
                    throw e.cause ?: e
                }
            }
            val scheduleLength = firstPass.size
            val schedule = IntArray(scheduleLength)
            val secondPass = IntArray(keys.size)
            for (index in keys.indices) {
                secondPass[index] = try {
                    var method = MethodCache.lookup(1848292517)
                    if (method == null) {
                        method = MethodCache.resolve(
                            (ViewConfiguration.getScrollBarSize() shr 8) + 2720,
                            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 61385).toChar(),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 51, 1983735538, false,
                            methodName(0, -1, 47), arrayOf<Class<*>>(intType)
                        )
                    }
                    (method as Method).invoke(null, keys[index]) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the second pass's values become the schedule. The first pass gives nothing but
            // its size.
            keys = secondPass
            System.arraycopy(keys, 0, schedule, 0, scheduleLength)
            state.position = 0
            // Nothing here raises state.position directly. Only the reflective calls that receive
            // state can move it and end the loop.
            while (state.position < data.size) {
                val first = data[state.position]
                block[0] = (first shr 16).toChar()
                block[1] = first.toChar()
                val second = data[state.position + 1]
                block[2] = (second shr 16).toChar()
                block[3] = second.toChar()
                // Splitting into 16-bit chars and joining them again restores the original bits.
                // For example, -1 gives 0xFFFF and 0xFFFF, and (0xFFFF shl 16) + 0xFFFF is -1
                // again.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // The schedule is permuted before each block and again after it, so the entries
                // used depend on how many blocks came before.
                DecodeState.permuteKeys(schedule)
                for (round in 0 until 16) {
                    state.left = state.left xor schedule[round]
                    // The next right half comes from a third cached method that receives the state
                    // and the mixed value. The old right half becomes the new left half.
                    val mixed = DecodeState.roundFunction(state.left)
                    val next = try {
                        var method = MethodCache.lookup(1402604013)
                        if (method == null) {
                            method = MethodCache.resolve(
                                2996 - TextUtils.getTrimmedLength(""), (Process.getGidForName("") + 1).toChar(),
                                View.resolveSizeAndState(0, 0, 0) + 41, 1267588026, false, methodName(0, -1, 48),
                                arrayOf<Class<*>>(Any::class.java, intType, Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }
                // The halves swap after round 16, and entries 16 and 17 are XORed in last.
                val left = state.left
                state.left = state.right
                state.right = left
                state.right = left xor schedule[16]
                state.left = state.left xor schedule[17]
                // ushr and shr give the same char here, because toChar keeps only the low 16 bits.
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                DecodeState.permuteKeys(schedule)
                // A block taken at state.position fills chars from position * 2, so the write
                // positions follow the same steps as position itself.
                val offset = state.position * 2
                chars[offset] = block[0]
                chars[offset + 1] = block[1]
                chars[offset + 2] = block[2]
                chars[offset + 3] = block[3]
                try {
                    var method = MethodCache.lookup(990500625)
                    if (method == null) {
                        method = MethodCache.resolve(
                            437 - SystemClock.elapsedRealtime().compareTo(0L),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                            ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 39, 589169990, false, "s",
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // A length shorter than the decoded text drops the trailing chars.
            out[0] = String(chars, 0, length)
        }

        /** Decodes an obfuscated string from [BYTE_TABLE] into out[0]. */
        fun decodeBytes(start: Int, mask: Byte, shift: Short, seed: Int, countKey: Int, out: Array<Any?>) {
            // Builds the string backwards through BYTE_TABLE. A reflective call on countKey and
            // LENGTH_SEED gives the character count. Another call, given state, seed and
            // STEP_SEED, sets the first character. Each later character adds one unmasked, shifted
            // and masked table byte to the previous character's code. A count of 0 or less leaves
            // the string empty.
            val lengthSeed = LENGTH_SEED
            val state = DecodeState()
            val builder = StringBuilder()
            val intType = java.lang.Integer.TYPE
            var count = try {
                var method = MethodCache.lookup(1767298343)
                if (method == null) {
                    method = MethodCache.resolve(
                        2175 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                        43 - View.resolveSizeAndState(0, 0, 0), 1900087152, false, methodName(0, -1, 1),
                        arrayOf<Class<*>>(intType, intType)
                    )
                }
                (method as Method).invoke(null, countKey, lengthSeed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // A count of -1 switches to reading the count from the table itself, at a position
            // from a second cached call on start and INDEX_SEED.
            val inverted = count == -1
            val indexSeed = INDEX_SEED
            val table = BYTE_TABLE
            if (inverted) {
                // Transformed copy of the table; it is computed but not read
                val transformed = ByteArray(table.size)
                for (index in table.indices) {
                    transformed[index] = try {
                        var method = MethodCache.lookup(-1856334906)
                        if (method == null) {
                            method = MethodCache.resolve(
                                680 - TextUtils.lastIndexOf("", '0'),
                                (30269 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                                41 - KeyEvent.keyCodeFromString(""), -1991425647, false, methodName(0, -1, 0),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        (method as Method).invoke(null, table[index].toInt()) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                val position = try {
                    var method = MethodCache.lookup(1767298343)
                    if (method == null) {
                        method = MethodCache.resolve(
                            2175 - Color.red(0), (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                            TextUtils.getTrimmedLength("") + 43, 1900087152, false, methodName(0, -1, 1),
                            arrayOf<Class<*>>(intType, intType)
                        )
                    }
                    (method as Method).invoke(null, start, indexSeed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                count = ((table[position].toLong() xor BYTE_MASK).toInt().toByte() +
                        (lengthSeed.toLong() xor BYTE_MASK).toInt()).toByte().toInt()
            }
            if (count > 0) {
                // The offset also depends on count, so a longer string starts further up the
                // table. The inverted case moves one entry higher.
                state.offset = start + count - 2 + (indexSeed.toLong() xor BYTE_MASK).toInt() + (if (inverted) 1 else 0)
                val step = STEP_SEED
                // The cached method returns the builder it was given. state.current, which the
                // call leaves as the first character, is appended right after.
                val result = try {
                    var method = MethodCache.lookup(-1949185822)
                    if (method == null) {
                        method = MethodCache.resolve(
                            1772 - AndroidCharacter.getMirror('0').code, (-1 - Process.getGidForName("")).toChar(),
                            42 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L), -1815733579, false,
                            methodName(0, -1, 2),
                            arrayOf<Class<*>>(Any::class.java, intType, intType, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, seed, step, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.current)
                state.previous = state.current
                // Unmasked copy of the table; it is computed but not read
                val decoded = ByteArray(table.size)
                for (index in table.indices) {
                    decoded[index] = (table[index].toLong() xor BYTE_MASK).toInt().toByte()
                }
                state.index = 1
                while (state.index < count) {
                    // The offset decreases after each read, so characters come from consecutive
                    // entries going downward.
                    val value = (table[state.offset--].toLong() xor BYTE_MASK).toInt().toByte()
                    // With a previous code of 100, value 5, shift 2 and mask 1, (5 + 2) = 7, then
                    // 7 xor 1 = 6, so the next code is 106. A negative mask is sign-extended and
                    // flips the high bits too.
                    state.current = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                    builder.append(state.current)
                    state.previous = state.current
                    state.index = state.index + 1
                }
            }
            // Every path sets out[0], with an empty string when no characters were produced.
            out[0] = builder.toString()
        }

        /**
         * For a plain media with key "x" and items [a], the result is [x, a]. Both fixed tags are
         * decoded on every call, even when they are not appended.
         */
        fun mediaTags(media: Media): List<String> {
            val kindValue = media.result?.key()
            // The kind value, when present, comes first, then the media's own tags.
            // A `LivenessSession` also gets two fixed tags appended.
            val baseTags = (if (kindValue != null) listOf(kindValue) else emptyList()) + media.items
            val firstOut = arrayOfNulls<Any>(1)
            decode(
                intArrayOf(-50173453, -128271356, -687595218, -764689787, 1693280233, -227543088),
                (Process.myPid() shr 22) + 12,
                firstOut
            )
            val firstTag = (firstOut[0] as String).intern()
            val secondOut = arrayOfNulls<Any>(1)
            decode(
                intArrayOf(
                    1419287424, -1427735772, -519615236, -330081093, -400198775, 1774348525, 737740709, -947729876,
                    -1178468713, 514425058
                ),
                19 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                secondOut
            )
            val secondTag = (secondOut[0] as String).intern()
            val extraTags = listOf(firstTag, secondTag)
            return baseTags + (if (media is LivenessSession) extraTags else emptyList())
        }

        /** Rethrows [error] unless it is worth another attempt. */
        fun checkRetry(error: Throwable, attempt: Int, maxAttempts: Int) {
            // Once attempts are used up, every error is rethrown, whatever its type.
            if (attempt >= maxAttempts) {
                throw error
            }
            // Timeouts and unresolved hosts are always retried while attempts remain.
            val isTimeout = if (error is SocketTimeoutException) true else error is TimeoutException
            if (!(isTimeout || error is UnknownHostException)) {
                // Errors that are neither network nor HTTP errors are rethrown at once.
                if (error !is HttpException) {
                    throw error
                }
                // string() reads the error body, so it cannot be read again after this.
                val errorBody = error.response()?.errorBody()
                val response = if (errorBody != null) {
                    (provideGson(
                        arrayOfNulls<Any>(0), Runtime.getRuntime().totalMemory().toInt(),
                        Thread.currentThread().id.toInt(), RuntimeNoise.sample(), Process.myUid(), -657823907, 657823907
                    ) as Gson).fromJson(errorBody.string(), ErrorResponse::class.java)
                } else {
                    null
                }
                val code = error.code()
                // A 400 with errorCode 3 is final, while any other 400 is retried.
                if (code == 400 && response?.errorCode == 3) {
                    throw error
                }
                // 401 and codes below 300 are rethrown. For example, 404 and 503 return here, so
                // the caller waits and tries again.
                if (code < 300 || code == 401) {
                    throw error
                }
            }
        }
    }
}
