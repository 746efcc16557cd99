package com.zenmebex.internal

/** A rule set's stages (start, reset, gesture) are [StageRuleSets]. */
internal typealias StageConfig = StageRuleSets
