package com.zenmebex.internal

/** The meta that uploadAfterDelay sends with a pending media: its path, processed folder and reports. */
data class UploadMeta(val path: String, val processedFolder: String, val reports: String)
