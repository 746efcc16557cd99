/*
 * Reports a T on success or an OzException on failure; status updates are optional.
 */
package com.zenmebex.liveness.sdk.core;

import com.zenmebex.liveness.sdk.exceptions.OzException;

public interface OzCallback<T> {
  void onSuccess(T result);
  void onError(OzException e);
  default void onStatusChanged(String status) {}
}
