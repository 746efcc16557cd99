package com.zenmebex.internal

/** One device-integrity condition that ConditionChecker asks; true when it holds on this device. */
interface Condition {
    fun isMet(): Boolean
}
