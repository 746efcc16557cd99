package com.zenmebex.internal

import com.google.gson.JsonElement

/** The payload of the licence server's token: its validity and what it allows. */
data class LicenseToken(
    val id: String,
    val isRevoked: Boolean,
    val issuedAt: Long,
    val expiresAt: Long,
    val features: JsonElement,
    val limits: JsonElement? = null,
)
