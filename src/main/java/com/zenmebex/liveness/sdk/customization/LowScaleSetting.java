/*
 * Fixed ScaleSetting preset pairing scale 1.1 with level 0.
 */
package com.zenmebex.liveness.sdk.customization;

public final class LowScaleSetting extends ScaleSetting {
    public LowScaleSetting() {
        super(1.1f, 0);
    }
}
