package com.zenmebex.internal

/** A rule set's stages (start, reset, gesture) are [ABFlagsSet]. */
internal typealias StageConfig = ABFlagsSet
