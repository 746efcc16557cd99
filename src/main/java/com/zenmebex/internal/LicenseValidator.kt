/*
 * Rejects a licence payload by logging the reason and throwing OzRuntimeException unless it names
 * this package, matches any identifier it carries and has not yet expired.
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.exceptions.OzRuntimeException
import com.zenmebex.liveness.sdk.security.model.LicensePayload

/** Checks that a licence is meant for this application (and identifier) and has not expired. */
class LicenseValidator(private val logger: EventLogger) {

    fun validate(payload: LicensePayload, packageName: String, path: String?, identifier: String?) {
        val where = path?.let { " ($it)" }.orEmpty()
        val error = when {
            payload.applicationIds.isNullOrEmpty() -> "licence$where names no application"
            packageName !in payload.applicationIds -> "licence$where is not for $packageName"
            payload.identifier != null && payload.identifier != identifier -> "licence$where is not for $identifier"
            // Expiry is compared in whole seconds, so a payload expiring in the current second
            // still passes. A missing expiresAt counts as expired.
            payload.expiresAt == null || payload.expiresAt < System.currentTimeMillis() / 1000 -> "licence$where has expired"
            else -> return
        }
        logger.logError(error)
        throw OzRuntimeException(error)
    }
}
