/*
 * Fixed ScaleSetting preset pairing scale 1.6 with level 0.
 */
package com.zenmebex.liveness.sdk.customization;

public final class HighScaleSetting extends ScaleSetting {
    public HighScaleSetting() {
        super(1.6f, 0);
    }
}
