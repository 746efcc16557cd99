package com.zenmebex.internal

/** A device-integrity check that answers with one value; as a Condition it holds when the check finds its sign. */
interface BooleanCheck : Condition {
    fun check(): Boolean

    override fun isMet(): Boolean = check()
}
