/*
 * Holds one shared integer constant, zero; outside code cannot create instances.
 */
package com.zenmebex.liveness.sdk.core;

public final class SdkConstants {
  public static final int DEFAULT_VALUE = 0;

  static {
    new SdkConstants();
  }

  private SdkConstants() {/*empty*/}
}
