package com.zenmebex.internal

import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException

/** The second of the conditions that only count together; its check is not in the first commit. */
internal class SecondRequiredCondition : Condition {
    override fun isMet(): Boolean = throw ReflectiveCallException("SecondRequiredCondition: its check is not in this build")
}
