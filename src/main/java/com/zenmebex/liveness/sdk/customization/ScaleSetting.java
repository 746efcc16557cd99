/*
 * Immutable base pairing a float scale factor with an integer level, set once by subclasses.
 */
package com.zenmebex.liveness.sdk.customization;

public abstract class ScaleSetting {
    public final float scale;
    public final int level;

    public ScaleSetting(float scale, int level) {
        this.scale = scale;
        this.level = level;
    }
}
