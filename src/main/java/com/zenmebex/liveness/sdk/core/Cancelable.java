/*
 * Declares a single operation for stopping something already started; implementers decide what
 * cancel halts.
 */
package com.zenmebex.liveness.sdk.core;

public interface Cancelable {
  void cancel();
}
