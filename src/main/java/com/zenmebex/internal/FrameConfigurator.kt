package com.zenmebex.internal

import com.google.gson.JsonElement

/** Keeps the camera-frame settings that the remote A/B flags give, for the camera engines. */
object FrameConfigurator {
    @Volatile
    var settings: JsonElement? = null
        private set

    @JvmStatic
    fun applySettings(settings: JsonElement) {
        this.settings = settings
    }
}
