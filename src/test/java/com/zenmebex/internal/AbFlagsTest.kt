package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.model.IntegerPair
import com.zenmebex.liveness.sdk.customization.ABFlags
import com.zenmebex.liveness.sdk.customization.SessionConfig2
import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import com.zenmebex.liveness.sdk.network.FlagsCheckCoroutine
import com.zenmebex.liveness.sdk.network.MediaUploader
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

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

    // The flags check (FlagsCheckCoroutine -> MediaUploader.runFlagsCheck) needs the uploader, whose JWS
    // signer's strings are hidden: it stops there with the SDK's own error.
    @Test
    fun flagsCheckStopsAtTheHiddenSignerStrings() {
        val error = assertThrows(Throwable::class.java) {
            runBlocking {
                val journal = HashHelper()
                val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("flags", 0)
                val uploader = MediaUploader(
                    SessionConfig2(EventTracker(journal), journal, VersionInfo("8.18.2", "fullRelease")),
                    this, journal, DeviceInfo(), SdkStore(prefs)
                )
                @Suppress("UNCHECKED_CAST")
                (FlagsCheckCoroutine(CheckMode.ENABLED, uploader, null) as suspend () -> Unit)()
            }
        }
        // Once the signer's class failed to load, later uses in the same run name it instead.
        assertTrue(error.toString(), generateSequence(error) { it.cause }.any {
            it is ReflectiveCallException || it is NoClassDefFoundError && "JwsSigner" in it.message.orEmpty()
        })
    }
}
