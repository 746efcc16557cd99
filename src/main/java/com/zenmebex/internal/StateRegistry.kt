package com.zenmebex.internal

// Target of the reflective set-up calls: its members are looked up by hidden names at run time.
class StateRegistry {
    companion object {
        @JvmField
        val getMediaSet = StateRegistry()
    }
}
