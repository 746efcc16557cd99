package com.zenmebex.internal

import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException

/** Raised by FilesDirChecker when the app runs from a copied or virtual files directory; its receiver is not in the first commit. */
class TamperSignal private constructor() {

    fun raise(): Unit = throw ReflectiveCallException("TamperSignal.raise: its receiver is not in this build")

    companion object {
        @JvmField
        val instance = TamperSignal()
    }
}
