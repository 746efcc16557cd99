package com.zenmebex.liveness.sdk.customization

/** A hint animation from a raw resource, with the side of the frame that its gradient lights. */
class ResourceRef @JvmOverloads constructor(
    @JvmField val resId: Int,
    side: DefaultColors? = null,
) : SettingsHolder(side)
