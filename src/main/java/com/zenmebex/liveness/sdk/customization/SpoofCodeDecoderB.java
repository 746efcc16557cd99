package com.zenmebex.liveness.sdk.customization;

/** A rectangular face frame, as tall as {@link LowScaleSetting}'s oval, with rounded corners of the given radius. */
public final class SpoofCodeDecoderB extends ScaleSetting {
    public SpoofCodeDecoderB(int cornerRadius) {
        super(1.1f, cornerRadius);
    }
}
