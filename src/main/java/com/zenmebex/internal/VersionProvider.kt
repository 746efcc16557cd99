package com.zenmebex.internal

/** Gives the SDK's version to the licence manager's reports; the licence manager holds it for them. */
class VersionProvider
