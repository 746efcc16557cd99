package com.zenmebex.internal

// The (code, value) record that the reflective set-up builds and hands to StateRegistry.
class StateEntry(@JvmField val code: Int, @JvmField val value: Long?)
