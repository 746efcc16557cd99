package com.zenmebex.internal

/** A device-integrity check of the app's surroundings; as a Condition it holds when one of its signs is found. */
interface EnvironmentCheck : Condition {
    fun check(): Boolean

    override fun isMet(): Boolean = check()
}
