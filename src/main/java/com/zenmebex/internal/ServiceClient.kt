package com.zenmebex.internal

import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The client of the licence server that a licence names; it reports the SDK's usage. */
class ServiceClient(val service: LicenseService, private val logger: EventLogger) {

    suspend fun process(time: Long, tag: MediaTagType, label: String, details: String?, note: String) {
        val response = service.report(UsageReport(time, tag.name, label, details, note))
        if (!response.isSuccessful) logger.logError("usage report refused: ${response.code()}")
    }
}

/** Makes the licence server's client for a server URL. */
object ServiceClientFactory {
    fun create(url: String, logger: EventLogger): ServiceClient {
        val retrofit = Retrofit.Builder()
            .baseUrl(if (url.endsWith("/")) url else "$url/")
            .client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()
        return ServiceClient(retrofit.create(LicenseService::class.java), logger)
    }
}
