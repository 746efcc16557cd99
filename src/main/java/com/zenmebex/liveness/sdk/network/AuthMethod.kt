package com.zenmebex.liveness.sdk.network

/** How a [ServiceCredentials] logs in: with an access token the host already holds, or with a login and password. */
enum class AuthMethod {
    TOKEN,
    CREDENTIALS,
}
