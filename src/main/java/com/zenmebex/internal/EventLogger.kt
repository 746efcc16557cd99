package com.zenmebex.internal

/** The journal under the name that the licence manager, the uploaders and the recorders use. */
typealias EventLogger = HashHelper
