package com.zenmebex.internal

import com.zenmebex.liveness.sdk.customization.SettingsHolder

/** What the screen shows for a rule that does not hold. */
internal sealed interface Feedback {
    /** A hint text and the animation that goes with it. */
    data class Message(val messageResId: Int, val animation: SettingsHolder?) : Feedback
}
