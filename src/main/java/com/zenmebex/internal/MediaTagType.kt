package com.zenmebex.internal

/** What a usage report to the licence server is about; no report names one in this build. */
enum class MediaTagType
