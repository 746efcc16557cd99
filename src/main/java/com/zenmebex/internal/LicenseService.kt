package com.zenmebex.internal

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** The licence server's API; its address is the licence's server URL. */
interface LicenseService {
    @POST(".")
    suspend fun checkLicense(@Body request: LicenseRequest): Response<LicenseResponse>

    @POST(".")
    suspend fun report(@Body report: UsageReport): Response<Unit>
}

/** Asks the licence server for a token for this licence and application. */
data class LicenseRequest(
    val id: String?,
    val key: String,
    val clientName: String,
    val applicationId: String,
)

data class LicenseResponse(val token: String? = null)

/** One usage record of a licence (a tracked limit or a reported event). */
data class UsageReport(
    val time: Long,
    val tag: String,
    val label: String,
    val details: String?,
    val note: String,
)
