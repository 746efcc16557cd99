/*
 * Bundles the IO and Main coroutine dispatchers; only the no-argument constructor is public, and
 * background() returns the IO dispatcher.
 */
package com.zenmebex.internal

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class DispatcherProvider private constructor(
  val io: CoroutineDispatcher,
  val main: CoroutineDispatcher
) {
  constructor() : this(Dispatchers.IO, Dispatchers.Main)

  fun background(): CoroutineDispatcher = io
}
