/*
 * Gson-serialized bodies for the login and refresh calls, plus the response both calls share. The
 * response turns into the OzAttemptsSettings that the settings interfaces hand out.
 */
package com.zenmebex.internal

import com.google.gson.annotations.SerializedName

/** Body of `POST api/authorize/auth`. */
data class AuthRequest(
    @SerializedName("email") val email: String?,
    @SerializedName("password") val password: String?,
)

/** Body of `POST api/authorize/refresh`. */
data class RefreshTokenRequest(
    @SerializedName("refresh_token") val refreshToken: String?,
)

/** Answer of both authorize calls. */
data class AuthResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String? = null,
    @SerializedName("expire_date") val expireDate: Long? = null,
) {
    /**
     * Passes the three fields to OzAttemptsSettings in the same order: access token, refresh
     * token, expiry.
     */
    fun toSettings() = OzAttemptsSettings(accessToken, refreshToken, expireDate)
}
