package com.zenmebex.internal

/** Matches a device model name against a pattern of models. */
internal object ModelPatterns {
    @JvmStatic
    fun matches(pattern: Regex, model: String): Boolean = pattern.matches(model)
}
