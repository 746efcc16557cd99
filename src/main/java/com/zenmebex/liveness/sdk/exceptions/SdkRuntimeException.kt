package com.zenmebex.liveness.sdk.exceptions

/** The SDK's runtime error under the name that the licence-error text uses. */
typealias SdkRuntimeException = OzRuntimeException
