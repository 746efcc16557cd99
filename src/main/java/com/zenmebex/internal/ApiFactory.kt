/*
 * Builds Retrofit clients for the SDK's analysis API and for the `validate` service interface, all
 * sharing one OkHttp setup. Each variant gets a Gson from provideGson and a client builder from
 * getOkHttpClientBuilder, then adds AuthInterceptor where a token provider is involved. The client
 * builder adds header, logging and failure hooks, equal timeouts, optional hostname pinning and,
 * on Android N and older, a socket factory that trusts a bundled CA. Names used at run time are
 * rebuilt by decodeChars and decodeBytes from keyBytes and the long keys, so the init blocks must
 * have run first. Many methods also read and rewrite the shared counters below, which are kept
 * modulo 128.
 */
package com.zenmebex.internal

import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import okhttp3.internal.tls.CertificateChainCleaner
import okhttp3.tls.HandshakeCertificates
import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.network.HashWithExpiry
import com.zenmebex.liveness.sdk.network.ServiceCredentials
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.io.StringWriter
import java.lang.reflect.Method
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.util.Collections
import java.util.concurrent.TimeUnit
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

internal object ApiFactory {
    /**
     * Set by initKeyBytes during init; decodeLiteral reads it as its byte table, and the decoders
     * read index 1 of it when a reflective helper is not yet cached.
     */
    private var keyBytes: ByteArray? = null

    private var keyLength = 0
    /**
     * longKeyA masks each long in decodeChars; longKeyB seeds DecodeState.prepare and is passed to
     * the per-char helper in decodeBytes.
     */
    private var longKeyA = 0L
    private var longKeyB = 0L

    // Counters driving the opaque predicates spread through this object.
    private var stateA = 0
    private var stateB = 0
    private var indexA = 0
    private var indexB = 0
    /**
     * state and counter are the pair used by the network-building methods: each update adds a
     * constant to the other one and reduces modulo 128, so both stay in 0..127.
     */
    private var state = 0
    private var counter = 0

    /**
     * Kotlin runs init blocks and property initialisers in textual order, so key material and
     * counters are set here before trustRoots and the second init block, and before any method can
     * call a decoder.
     */
    init {
        initKeyBytes()
        stateA = 0
        stateB = 1
        indexA = 0
        indexB = 1
        state = 0
        counter = 1
        initLongConstants()
    }

    /**
     * Runs once, on the first value access. It copies every issuer the platform trust manager
     * accepts into a HandshakeCertificates builder and derives a CertificateChainCleaner from the
     * built trust manager. The cleaner is then reused by every pinned client, and a
     * GeneralSecurityException from the build surfaces as an AssertionError.
     */
    private val trustRoots = lazy {
        val builder = HandshakeCertificates.Builder()
        val platformTrustManager = Platform.get().platformTrustManager()
        platformTrustManager.acceptedIssuers.forEach { builder.addTrustedCertificate(it) }
        val trustManager: X509TrustManager

        try {
            trustManager = builder.build().trustManager
        } catch (e: GeneralSecurityException) {
            throw AssertionError(e)
        }
        CertificateChainCleaner.get(trustManager)
    }

    /**
     * Runs after the first init block has set indexB to 1, so indexA becomes (1 + 115) % 128 =
     * 116.
     */
    init {
        indexA = (indexB + 115) % 128
    }

    /**
     * Delegates to the three-argument create, so no AuthInterceptor is added. Pins default to
     * empty, which skips hostname pinning.
     */
    internal fun createNonAuthApi(
        baseUrl: String,
        journal: HashHelper,
        sslPins: List<HashWithExpiry> = emptyList()
    ): AnalysisApi {
        return create(baseUrl, journal, sslPins)
    }

    // Builds a trust store holding the bundled certificate next to the system's accepted issuers.
    private fun bundledTrustManagerFactory(context: Context): TrustManagerFactory {
        // The raw resource is read whole as UTF-8 text, then re-encoded to bytes below for the
        // certificate parser.
        val openRawResource = context.resources.openRawResource(R.raw.trusted_ca)
        val charsetUtf8 = Charsets.UTF_8
        val string = InputStreamReader(openRawResource, charsetUtf8)
        val stringWriter = StringWriter()
        string.copyTo(stringWriter)
        val charStreamAsString = stringWriter.toString()
        // The key is computed from a framework call at run time. decodeBytes writes the
        // certificate-factory type name into factoryType[0].
        val factoryKey = -ExpandableListView.getPackedPositionChild(0L)
        val factoryType = arrayOfNulls<Any>(1)
        decodeBytes("", factoryKey, factoryType)
        val instance = CertificateFactory.getInstance((factoryType[0] as String).intern())
        val charset = StandardCharsets.UTF_8
        // generateCertificate parses the first certificate found in the stream, so the resource
        // yields exactly one entry.
        val certificate: Certificate = instance.generateCertificate(ByteArrayInputStream(charStreamAsString.toByteArray(charset)))
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // Loading with null creates an empty in-memory store; a KeyStore must be loaded before
        // entries can be set.
        keyStore.load(null, null)
        val aliasKey = 1 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        val alias = arrayOfNulls<Any>(1)
        decodeBytes("", aliasKey, alias)
        keyStore.setCertificateEntry((alias[0] as String).intern(), certificate)
        val instance2 = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // Initialising with a null KeyStore makes this factory use the system default store. Its
        // first trust manager is taken as the X509 one, to list the system's accepted issuers.
        instance2.init(null as KeyStore?)
        val x509TrustManagers = instance2.trustManagers
        val trustManager = x509TrustManagers[0] as X509TrustManager
        val acceptedIssuers = trustManager.acceptedIssuers
        var issuerIndex = 0
        val length = acceptedIssuers.size

        // Each system issuer is stored under its index as alias ("0", "1", ...). The store thus
        // ends with the bundled certificate plus all system issuers.
        while (issuerIndex < length) {
            state = (counter + 123) % 128
            val intermediateCACertificate = acceptedIssuers[issuerIndex]
            val index = issuerIndex

            keyStore.setCertificateEntry(index.toString(), intermediateCACertificate)

            issuerIndex = index + 1
            counter = (state + 125) % 128
        }

        val instance3 = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // The second factory, built from the combined store, is the one returned and used for the
        // socket factory.
        instance3.init(keyStore)
        val parity = counter + 41
        state = parity % 128
        if (parity % 2 != 0) {
            throw NullPointerException()
        }
        return instance3
    }

    /**
     * Returns a builder, not a client, so callers can still add interceptors such as
     * AuthInterceptor before build(). Connect, read and write timeouts all take the same value in
     * seconds; getAnalyses passes 20, the other callers 120.
     */
    fun getOkHttpClientBuilder(
        baseUrl: String,
        sslPins: List<HashWithExpiry>,
        timeout: Long = 120,
        journal: HashHelper,
        internalMetaData: ApiConnectionKind? = null,
        journalEnabled: Boolean = false
    ): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
        val appContext = LivenessSdk.getAppContext()
        val versionInfo = LivenessSdk.getVersionInfo()
        // Application interceptors run in the order they are added: headers are set first, then
        // NetworkLoggingInterceptor sees the request.
        builder.addInterceptor(RequestHeadersInterceptor(appContext, versionInfo))
        builder.addInterceptor(NetworkLoggingInterceptor(journal))

        val unit = TimeUnit.SECONDS
        builder.connectTimeout(timeout, unit)
        builder.readTimeout(timeout, unit)
        builder.writeTimeout(timeout, unit)
        val listener = FailureListener(journal)
        builder.eventListener(listener)

        // Pinning is installed only when pins exist. CertificatePinner replaces the hostname
        // verifier and checks chains through the shared cleaner from trustRoots.
        if (!sslPins.isEmpty()) {
            state = (counter + 67) % 128
            val cleaner = certificateChainCleaner()
            val pinner = CertificatePinner(sslPins, cleaner, journal = journal)
            builder.hostnameVerifier(pinner)
            // The pin event is journaled only when journaling is on and a connection kind is
            // given. Callers that pass no kind, such as createNonAuthApi, never log it.
            if (journalEnabled && internalMetaData != null) {
                // The message text is chosen by whether sslPins and the pinner's own pin list are
                // empty, and each arm decodes its own text.
                val imagePath = if (sslPins.isEmpty()) {
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val key = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 15493
                    val decoded = arrayOfNulls<Any>(1)
                    decodeChars("", key, decoded)
                    val text = (decoded[0] as String).intern()
                    state = (counter + 109) % 128
                    text
                } else if (!pinner.pins.isEmpty()) {
                    val key = View.getDefaultSize(0, 0) + 25523
                    val decoded = arrayOfNulls<Any>(1)
                    decodeChars("", key, decoded)
                    (decoded[0] as String).intern()
                } else {
                    val parity = state + 47
                    counter = parity % 128
                    if (parity % 2 == 0) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val key = if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1
                        val decoded = arrayOfNulls<Any>(1)
                        decodeBytes("", key, decoded)
                        (decoded[0] as String).intern()
                    } else {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val key = 1 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                        val decoded = arrayOfNulls<Any>(1)
                        decodeBytes("", key, decoded)
                        (decoded[0] as String).intern()
                    }
                }

                // The service text depends on the connection kind. The when is exhaustive over
                // both enum constants, so adding a kind needs a branch here.
                val image = when (internalMetaData) {
                    ApiConnectionKind.MEDIA_SET -> {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val key = zoomControlsTimeout.compareTo(0L) + 28908
                        val decoded = arrayOfNulls<Any>(1)
                        decodeChars("", key, decoded)
                        (decoded[0] as String).intern()
                    }
                    ApiConnectionKind.DEFAULT -> {
                        val key = 16410 - TextUtils.indexOf("", '0')
                        val decoded = arrayOfNulls<Any>(1)
                        decodeChars("", key, decoded)
                        (decoded[0] as String).intern()
                    }
                }

                journal.logJournal(
                    Events.EventType.CERTIFICATE_PINS_SET,
                    Events.EventData(message = imagePath, url = baseUrl, service = image)
                )
            }
        }

        // On API level 24 (Build.VERSION_CODES.N) and below, the default socket factory is
        // replaced. The new one comes from an SSLContext initialised with the bundled-CA trust
        // managers, and the protocol name for it is decoded at run time. Newer versions keep
        // OkHttp's default.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            val trustManagerFactory = bundledTrustManagerFactory(LivenessSdk.getAppContext())
            val protocolKey = (ViewConfiguration.getTouchSlop() shr 8) + 48731
            val protocol = arrayOfNulls<Any>(1)
            decodeChars("", protocolKey, protocol)
            val sslContext = SSLContext.getInstance((protocol[0] as String).intern())
            sslContext.init(null, trustManagerFactory.trustManagers, null)
            val socketFactory = sslContext.socketFactory
            // OkHttp is given the trust manager from the same factory as the socket factory, so
            // certificate checks agree with the handshake.
            val trustManager = trustManagerFactory.trustManagers[0] as X509TrustManager
            if (socketFactory == null) {
                throw NullPointerException("sslSocketFactory == null")
            }
            builder.sslSocketFactory(socketFactory, trustManager)
            state = (counter + 85) % 128
            return builder
        }
        return builder
    }

    /**
     * Returns the lazily built cleaner from trustRoots; each call also rewrites state from
     * counter.
     */
    private fun certificateChainCleaner(): CertificateChainCleaner {
        val parity = counter + 67
        state = parity % 128
        if (parity % 2 != 0) {
            trustRoots.value
            throw NullPointerException()
        }
        return trustRoots.value
    }

    /**
     * The authenticated client: base URL and pins come from credentials, and pin journal events
     * are tagged with the given connection kind.
     */
    fun create(
        internalMetaData: ApiConnectionKind,
        credentials: ServiceCredentials,
        tokenProvider: AttemptsSettingsProvider,
        journalEnabled: Boolean,
        journal: HashHelper
    ): AnalysisApi {
        val apiBuilder = Retrofit.Builder()

        apiBuilder.baseUrl(credentials.getBaseUrl())

        val args = arrayOfNulls<Any>(0)
        val threadId = Thread.currentThread().id.toInt()
        val uid = Process.myUid()
        // provideGson receives run-time values (heap size, thread id, process uid) plus two fixed
        // constants. A null result stops creation before any client is built.
        val gson = provideGson(
            args,
            Runtime.getRuntime().totalMemory().toInt(),
            threadId,
            RuntimeNoise.sample(),
            uid,
            -657823907,
            657823907
        )
        if (gson == null) {
            throw NullPointerException("gson == null")
        }
        val converterFactory = GsonConverterFactory.create(gson)
        apiBuilder.addConverterFactory(converterFactory)

        val clientBuilder = getOkHttpClientBuilder(
            credentials.getBaseUrl(),
            credentials.getSslPins(),
            120L,
            journal,
            internalMetaData,
            journalEnabled
        )

        // Added after the builder's own interceptors, so the logging interceptor sees each request
        // before AuthInterceptor changes it.
        clientBuilder.addInterceptor(AuthInterceptor(tokenProvider))
        apiBuilder.client(clientBuilder.build())
        // Retrofit creates a proxy implementing AnalysisApi, bound to this base URL, converter and
        // client.
        val api = apiBuilder.build().create(AnalysisApi::class.java)
        val parity = state + 123
        counter = parity % 128
        if (parity % 2 == 0) {
            throw NullPointerException()
        }
        return api
    }

    /**
     * Unauthenticated variant: no AuthInterceptor, the default 120-second timeouts and no
     * connection kind, so no pin event is journaled.
     */
    fun create(
        baseUrl: String,
        journal: HashHelper,
        sslPins: List<HashWithExpiry>
    ): AnalysisApi {
        val apiBuilder = Retrofit.Builder()

        apiBuilder.baseUrl(baseUrl)

        val args = arrayOfNulls<Any>(0)
        val threadId = Thread.currentThread().id.toInt()
        val uid = Process.myUid()
        val gson = provideGson(
            args,
            Runtime.getRuntime().totalMemory().toInt(),
            threadId,
            RuntimeNoise.sample(),
            uid,
            -657823907,
            657823907
        )
        if (gson == null) {
            throw NullPointerException("gson == null")
        }

        val converterFactory = GsonConverterFactory.create(gson)
        apiBuilder.addConverterFactory(converterFactory)

        val clientBuilder = getOkHttpClientBuilder(baseUrl, sslPins, journal = journal)

        apiBuilder.client(clientBuilder.build())
        val api = apiBuilder.build().create(AnalysisApi::class.java)
        val parity = state + 85
        counter = parity % 128
        if (parity % 2 == 0) {
            throw NullPointerException()
        }
        return api
    }

    // A host-given access token: AuthInterceptor sends it as it is, and there is nothing to refresh it with.
    fun create(baseUrl: String, journal: HashHelper, token: String?): AnalysisApi {
        // currentSettings wraps the same token on each call; a null token yields null settings.
        // refreshSettings always throws TokenRefreshFailedException.
        val tokenProvider = object : AttemptsSettingsProvider {
            override fun currentSettings() = token?.let { OzAttemptsSettings(it) }

            override suspend fun refreshSettings(): OzAttemptsSettings = throw TokenRefreshFailedException()
        }
        // Unlike the other builders, this call passes zeros instead of run-time values to
        // provideGson. The client has no pins, so hostname pinning is skipped.
        val gson = provideGson(arrayOfNulls<Any>(0), 0, 0, 0, 0, -657823907, 657823907)
        val client = getOkHttpClientBuilder(baseUrl, emptyList(), journal = journal)
            .addInterceptor(AuthInterceptor(tokenProvider))
            .build()
        return Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create(gson))
            .client(client).build().create(AnalysisApi::class.java)
    }

    /**
     * Builds the `validate` service with no pins, no auth and 20-second timeouts, shorter than the
     * 120-second default used elsewhere.
     */
    fun getAnalyses(baseUrl: String, journal: HashHelper): validate {
        val apiBuilder = Retrofit.Builder()

        apiBuilder.baseUrl(baseUrl)

        val args = arrayOfNulls<Any>(0)
        val threadId = Thread.currentThread().id.toInt()
        val uid = Process.myUid()
        val gson = provideGson(
            args,
            Runtime.getRuntime().totalMemory().toInt(),
            threadId,
            RuntimeNoise.sample(),
            uid,
            -657823907,
            657823907
        )
        if (gson == null) {
            throw NullPointerException("gson == null")
        }

        val converterFactory = GsonConverterFactory.create(gson)
        apiBuilder.addConverterFactory(converterFactory)

        val clientBuilder = getOkHttpClientBuilder(baseUrl, emptyList(), 20, journal)

        apiBuilder.client(clientBuilder.build())
        val api = apiBuilder.build().create(validate::class.java)
        val parity = counter + 9
        state = parity % 128
        if (parity % 2 != 0) {
            throw NullPointerException()
        }
        return api
    }

    // Decodes an obfuscated literal: each char is turned into a long by a reflective helper,
    // masked with a key, then turned back into a char.
    private fun decodeChars(s: String, param: Int, out: Array<Any?>) {
        // Works in two passes with one shared DecodeState cursor. The loop bodies never change
        // cursor.index themselves, so each pass only moves on because the second reflective helper
        // advances it.
        val parity = stateB + 19
        stateA = parity % 128
        if (parity % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        val chars = s.toCharArray()
        val cursor = DecodeState()
        cursor.key = param
        val n = chars.size
        val longs = LongArray(n)
        cursor.index = 0
        while (cursor.index < chars.size) {
            val j = cursor.index
            val c = chars[j]
            val longValue = try {
                // Each helper is first looked up in MethodCache by a numeric id and resolved only
                // on a miss. The parameter types given to resolve must match the arguments later
                // passed to invoke.
                var method = MethodCache.lookup(-494588736)
                if (method == null) {
                    method = MethodCache.resolve(
                        59 - View.combineMeasuredStates(0, 0),
                        (56300 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                        44 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                        -91029865,
                        false,
                        "",
                        arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Any::class.java, Any::class.java)
                    )
                }
                (method as Method).invoke(null, c.code, cursor, cursor) as Long
            } catch (e: Throwable) {
                // Reflection wraps a helper's exception in InvocationTargetException; rethrowing
                // the cause lets callers see the helper's own exception.
                throw e.cause ?: e
            }
            // Each long from the first helper is masked with longKeyA, which is itself first XORed
            // with a fixed constant.
            longs[j] = longValue xor (longKeyA xor 0xed6b163c1ba8eb6L)
            try {
                var method = MethodCache.lookup(-314945608)
                if (method == null) {
                    val sizeAndState = View.resolveSizeAndState(0, 0, 0) + 2511
                    val pointLength = PointF.length(0.0f, 0.0f)
                    val sign = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toChar()
                    val fling = 41 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                    val b = keyBytes!![1]
                    method = MethodCache.resolve(
                        sizeAndState,
                        sign,
                        fling,
                        -181559825,
                        false,
                        decodeLiteral((b - 1).toByte().toInt(), b.toShort(), (b - 1).toByte().toShort()),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The second pass narrows each masked long to its low 16 bits. For example, 0x10041
        // becomes the char 0x0041, 'A'.
        val chars2 = CharArray(n)
        cursor.index = 0
        while (cursor.index < chars.size) {
            val base = cursor.index
            chars2[base] = longs[base].toInt().toChar()
            try {
                var method = MethodCache.lookup(-314945608)
                if (method == null) {
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val timeKey = threadTime.compareTo(-1L) + 2510
                    val capsMode = TextUtils.getCapsMode("", 0, 0).toChar()
                    val tap = 41 - (ViewConfiguration.getTapTimeout() shr 16)
                    val b = keyBytes!![1]
                    method = MethodCache.resolve(
                        timeKey,
                        capsMode,
                        tap,
                        -181559825,
                        false,
                        decodeLiteral((b - 1).toByte().toInt(), b.toShort(), (b - 1).toByte().toShort()),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The result goes into out[0] rather than being returned; callers read and intern it from
        // there.
        val decoded = String(chars2)
        stateB = (stateA + 79) % 128
        out[0] = decoded
    }

    // Decodes an obfuscated literal whose first four chars form the key block.
    private fun decodeBytes(s: String, param: Int, out: Array<Any?>) {
        var parity = stateB
        val first = parity + 41
        stateA = first % 128
        if (first % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        parity += 103
        stateA = parity % 128
        val chars = s.toCharArray()
        if (parity % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        val cursor = DecodeState()
        // prepare builds the working char array from the masked longKeyB, the input and param.
        // Decoding starts at position 4 because the first four slots hold the key block.
        val dst = DecodeState.prepare(longKeyB xor 0x6fea9bdc00b8c71fL, chars, param)
        cursor.position = 4
        while (cursor.position < dst.size) {
            val position = cursor.position
            val offset = position - 4
            cursor.index = offset
            // Each char is XORed with the key-block char at position % 4. For example, position 9
            // uses dst[1], and the helper gets offset 5.
            val mixed = (dst[position].code xor dst[position % 4].code).toLong()
            val keyValue = longKeyB
            val charValue = try {
                var method = MethodCache.lookup(14162608)
                if (method == null) {
                    val repeatKey = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2829
                    val greenKey = (1746 - Color.green(0)).toChar()
                    val statesKey = 42 - View.combineMeasuredStates(0, 0)
                    val b = (keyBytes!![1] - 1).toByte()
                    val b1 = (b + 3).toByte()
                    val name = decodeLiteral(b.toInt(), b1.toShort(), (b1 - 3).toByte().toShort())
                    val longType = Long::class.javaPrimitiveType!!
                    method = MethodCache.resolve(
                        repeatKey,
                        greenKey,
                        statesKey,
                        416270567,
                        false,
                        name,
                        arrayOf<Class<*>>(longType, longType, longType)
                    )
                }
                (method as Method).invoke(null, mixed, offset.toLong(), keyValue) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The helper's returned char overwrites the slot in place. Progress again depends on
            // the next helper advancing cursor.position, which the loop does not change itself.
            dst[position] = charValue
            try {
                var method = MethodCache.lookup(-1271129833)
                if (method == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val frictionKey = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 2322
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val timeoutKey = (globalActionKeyTimeout.compareTo(0L) - 1).toChar()
                    val pressKey = 60 - (ViewConfiguration.getLongPressTimeout() shr 16)
                    val b = (keyBytes!![1] - 1).toByte()
                    method = MethodCache.resolve(
                        frictionKey,
                        timeoutKey,
                        pressKey,
                        -1406416064,
                        false,
                        decodeLiteral(b.toInt(), b.toShort(), b.toShort()),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The four key-block chars are dropped, so the output has dst.size - 4 chars.
        out[0] = String(dst, 4, dst.size - 4)
    }

    /**
     * Builds a string of numBytes = 1 - 2 * length bytes, so a length of 0 gives 1 byte and -2
     * gives 5. The first byte is 121 - 3 * offset, so an offset of 10 starts at 91. Each later
     * byte subtracts the next table byte, starting at index 4 - 2 * keyIndex. Values are cut to 8
     * bits, and ISO-8859-1 maps each byte to one char. If the table is null, the first value
     * becomes numBytes minus it.
     */
    private fun decodeLiteral(keyIndex: Int, offset: Short, length: Short): String {
        val bytes = keyBytes

        // initialize loop
        var result = -offset * 3 + 121
        var currentIndex = keyIndex * -2 + 3
        val numBytes = length * -2 + 1
        val resultBytes = ByteArray(numBytes)
        var i = 0
        if (bytes == null) {
            result = -result + numBytes
        }

        while (true) {
            resultBytes[i] = result.toByte()
            i++
            if (i == numBytes) {
                return String(resultBytes, StandardCharsets.ISO_8859_1)
            }
            currentIndex++
            result = result + (bytes!![currentIndex] * -1)
        }
    }

    /**
     * Called from the first init block; it resets keyBytes and keyLength before any decoder can
     * read them.
     */
    @JvmStatic
    fun initKeyBytes() {
        keyBytes = ByteArray(0)
        keyLength = 229
    }

    /**
     * Called last in the first init block. It sets the two long keys that decodeChars and
     * decodeBytes mix into every decoded char.
     */
    @JvmStatic
    fun initLongConstants() {
        longKeyA = 1363275010497266330L
        longKeyB = -4964943756080256162L
    }
}
