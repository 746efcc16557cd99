package com.zenmebex.liveness.sdk.customization

/** The look of the liveness screen that the host sets through the SDK's configuration. */
data class CustomizationBundle(
    val frameStyle: CustomizationConfig2 = CustomizationConfig2(),
    val gradientStyle: StyleConfig2 = StyleConfig2(),
    val backgroundStyle: StyleConfig2 = StyleConfig2(),
    val palette: CustomizationPalette = CustomizationPalette(),
    val fullScreen: Boolean = false,
)
