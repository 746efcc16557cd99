/*
 * Holds no members; its private constructor stops outside code from creating or extending it.
 */
package com.zenmebex.liveness.sdk.customization;

public abstract class CustomizationConstants {

    private CustomizationConstants() {
    }
}
