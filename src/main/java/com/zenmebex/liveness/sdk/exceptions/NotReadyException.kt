package com.zenmebex.liveness.sdk.exceptions

/** The analysis service cannot be used yet: the SDK has not connected to it. */
class NotReadyException : OzException()
