package com.zenmebex.internal

/**
 * The Retrofit interface of the third client that [ApiFactory] builds (20 s timeouts, no pins).
 * No file of this commit calls an endpoint on it, so it declares none.
 */
interface validate
