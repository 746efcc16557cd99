package com.zenmebex.internal

/** Encodes the licence manager's reports; the licence manager holds it for them. */
class DataEncoder
