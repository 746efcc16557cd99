package com.zenmebex.internal

import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException

/** Told by ConditionChecker when the device meets the integrity conditions; what it then does is not in the first commit. */
internal class ConditionHandler {
    companion object {
        fun onConditionsMet(): Unit = throw ReflectiveCallException("ConditionHandler.onConditionsMet: not in this build")
    }
}
