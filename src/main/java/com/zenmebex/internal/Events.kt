/*
 * Declares what the journal records: an event kind and one payload type whose fields all default
 * to null, so each event fills only the fields that apply; ErrorDetails nests error facts the same
 * way.
 */
package com.zenmebex.internal

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** What the journal ([HashHelper]) records. */
object Events {
    enum class EventType {
        REQUEST,
        RESPONSE,
        CERTIFICATE_PINNED,
        CERTIFICATE_PINS_SET,
        UNCAUGHT_EXCEPTION,
    }

    data class EventData(
        val url: String? = null,
        val method: String? = null,
        val header: String? = null,
        val requestBody: String? = null,
        val requestJson: JsonObject? = null,
        val multipartJson: JsonObject? = null,
        val responseJson: JsonElement? = null,
        val responseCode: Int? = null,
        val subjectName: String? = null,
        val customerId: String? = null,
        val message: String? = null,
        val service: String? = null,
        val analysesCount: Int? = null,
        val sessionId: String? = null,
    ) {
        /**
         * Only header lacks a default, so it must always be passed, though it may be null.
         */
        data class ErrorDetails(
            val header: String?,
            val errorCode: Int? = null,
            val body: JsonElement? = null,
            val responseCode: Int? = null,
        )
    }
}
