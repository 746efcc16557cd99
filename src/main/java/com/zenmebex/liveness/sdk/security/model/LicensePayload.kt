package com.zenmebex.liveness.sdk.security.model

/** The content of a licence file: the applications and time it is valid for, its settings and features. */
data class LicensePayload(
    val applicationIds: List<String>? = null,
    val identifier: String? = null,
    val expiresAt: Long? = null,
    val settings: Settings? = null,
    val features: Features? = null,
) {
    data class Settings(
        val flag: Boolean? = null,
        val key: String? = null,
        val limit: Int? = null,
        val server: Server? = null,
    )

    /** The licence server of an online licence, and what identifies this licence to it. */
    data class Server(
        val url: String? = null,
        val id: String? = null,
        val key: String = "",
        val name: String? = null,
        val extra: String? = null,
    )

    data class Features(
        val localMode: Boolean? = null,
        val extendedMode: Boolean? = null,
        val remoteMode: Boolean? = null,
    )
}
