package com.zenmebex.internal

import java.io.IOException

/** The access token expired and could not be refreshed. An IOException, so OkHttp hands it to the caller of the request. */
class TokenRefreshFailedException : IOException()

/** The refresh itself was refused as expired: the host has to log in again. */
class OzLivenessSDKExtra : IOException()
