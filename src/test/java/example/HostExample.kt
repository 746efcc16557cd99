package example

import android.app.Activity
import com.zenmebex.internal.LivenessActivity
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.core.model.KeyType
import com.zenmebex.liveness.sdk.security.LicenseFileSource
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's part, run under Robolectric as the host app: init the SDK with the host's licence, start the
 * liveness screen with two actions and read the screen's result Intent. Each step prints what it did, or the
 * SDK's own error that stopped it.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    private fun step(name: String, block: () -> Any?) {
        val outcome = runCatching(block)
        println("[host] $name: " + outcome.fold({ "ok ${it ?: ""}" }, { "stopped by ${generateSequence(it) { e -> e.cause }.joinToString(" <- ")}" }))
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val license = File(app.filesDir, "license.json")
        step("init with the licence file ${license.path}") { LivenessSdk.init(app, listOf(LicenseFileSource(license.path))) }

        var screen: Activity? = null
        step("start the liveness screen") {
            val intent = LivenessActivity.createIntent(app, listOf(KeyType.SELFIE, KeyType.SMILE))
            screen = Robolectric.buildActivity(LivenessActivity::class.java, intent).setup().get()
        }
        val started = screen ?: return println("[host] read the result: none, the screen did not start")
        step("read the result") {
            val shadow = shadowOf(started)
            val result = shadow.resultIntent
            "code ${shadow.resultCode}, session ${result?.getStringExtra(LivenessSdk.StringDecoder.KEY_SESSION_ID)}"
        }
    }
}
