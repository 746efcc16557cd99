package com.zenmebex.internal

/** A rule set's stages (start, reset, gesture) are [ABFlagsSet]. */
internal typealias StageConfig = ABFlagsSet

/** A rule set's capture entries are [OzLocalizationCodeCompanion]. */
internal typealias CaptureConfig = OzLocalizationCodeCompanion
