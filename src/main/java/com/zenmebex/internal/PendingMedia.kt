package com.zenmebex.internal

/** A media that SdkController keeps to upload later (uploadAfterDelay); a flagged one sets a store flag once uploaded. */
data class PendingMedia(val id: String, val kind: Kind) {
    enum class Kind { FLAGGED }
}
