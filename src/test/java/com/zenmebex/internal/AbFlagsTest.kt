package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.model.IntegerPair
import com.zenmebex.liveness.sdk.customization.ABFlags
import com.zenmebex.liveness.sdk.customization.SessionConfig2
import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AbFlagsTest {
    // The remote flags set the model size and the media switches that the session reads; the tracked copy's
    // event name is a hidden string, so applyFlags ends in the SDK's own error after that.
    @Test
    fun remoteFlagsSetTheModelAndMediaSwitches() {
        val journal = HashHelper()
        val config = SessionConfig2(EventTracker(journal), journal, VersionInfo("8.18.2", "fullRelease"))
        val flags = ABFlags(
            modelSize = ABFlags.ModelSize(320, 240),
            mediaSettings = ABFlags.MediaSettings(recordingAllowed = true, uploadAllowed = false),
            debugMode = true
        )
        assertThrows(ReflectiveCallException::class.java) { config.applyFlags(flags) }
        assertEquals(IntegerPair(320, 240), config.getModel())
        assertTrue(config.isRecordingAllowed())
        assertFalse(config.isUploadAllowed())
        assertTrue(config.isDebugMode())
    }
}
