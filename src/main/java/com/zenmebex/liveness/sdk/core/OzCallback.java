package com.zenmebex.liveness.sdk.core;

import com.zenmebex.liveness.sdk.exceptions.OzException;

public interface OzCallback {
  void onSuccess(Object result);
  void onError(OzException e);
}
