/*
 * Defines a callback that receives any Throwable through its one onError method.
 */
package com.zenmebex.liveness.sdk.core;

public interface ErrorCallback {
    void onError(Throwable error);
}
