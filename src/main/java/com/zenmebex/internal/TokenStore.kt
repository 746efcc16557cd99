package com.zenmebex.internal

/** Keeps the licence server's token. */
interface TokenStore {
    fun save(token: String, extra: String?)
}
