package com.zenmebex.internal

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class DispatcherProvider private constructor(
  val first: CoroutineDispatcher,
  val second: CoroutineDispatcher
) {
  constructor() : this(Dispatchers.IO, Dispatchers.Main)

  fun background(): CoroutineDispatcher = first
}
