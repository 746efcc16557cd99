package com.zenmebex.internal

/** The event session that one run of the liveness screen belongs to; its id goes back to the host. */
data class EventSession(val id: String)
