/*
 * Base class holding one DefaultColors reference, fixed when a subclass is constructed.
 */
package com.zenmebex.liveness.sdk.customization;

public abstract class SettingsHolder {
    public final DefaultColors settings;

    public SettingsHolder(DefaultColors settings) {
        this.settings = settings;
    }
}
