package com.zenmebex.internal

/** Makes this application's requests to the licence server. */
class LicenseRequestFactory(private val applicationId: String) {
    fun applicationId(): String = applicationId

    fun createRequest(id: String?, key: String, clientName: String) = LicenseRequest(id, key, clientName, applicationId)
}
