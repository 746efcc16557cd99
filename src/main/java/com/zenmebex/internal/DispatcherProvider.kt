package com.zenmebex.internal

import H6.y_2
import M6.t_2
import O6.e_2

class DispatcherProvider private constructor(
  val first: y_2,
  val second: y_2
) {
  constructor() : this(t_2.a, e_2.S)
}
