package com.zenmebex.liveness.sdk.customization;

/** A rectangular face frame, as tall as {@link HighScaleSetting}'s oval, with rounded corners of the given radius. */
public final class SpoofCodeDecoder extends ScaleSetting {
    public SpoofCodeDecoder(int cornerRadius) {
        super(1.6f, cornerRadius);
    }
}
