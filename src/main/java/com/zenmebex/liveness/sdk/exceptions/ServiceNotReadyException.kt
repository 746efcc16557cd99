package com.zenmebex.liveness.sdk.exceptions

/** The API is asked for before a connection to it was set up (logged in). */
class ServiceNotReadyException : OzException()
