/*
 * Checks that SDK init ends in the SDK's own exception, raised on the licence manager's path, for
 * three licence sources: none at all, a malformed file, and a well-formed file whose server
 * refuses it. The files are written into the app's files directory. The refusing server is closed
 * by use once all cases have run.
 */
package com.zenmebex.liveness.sdk.core

import android.util.Base64
import com.google.gson.Gson
import com.zenmebex.liveness.sdk.security.LicenseFileSource
import com.zenmebex.liveness.sdk.security.LicenseSource
import java.io.File
import licenseserver.RefusingLicenseServer
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LicenseInitTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * NO_WRAP keeps line breaks out of the encoded text, which is then embedded as JSON string
     * values.
     */
    private fun base64(text: String) = Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP)

    /** The SDK's own exception somewhere in the error's causes, and the licence manager on its way. */
    private fun assertSdkError(error: Throwable) {
        // The chain runs from the outermost error to its deepest cause.
        val chain = generateSequence(error) { it.cause }.toList()
        val text = chain.joinToString(" <- ") { it.toString() }
        assertTrue(text, text.contains("com.zenmebex.liveness.sdk.exceptions."))
        // The manager's name may appear in an error's text or only in a stack frame, so both are
        // searched.
        assertTrue(text, text.contains("LicenseManager") || chain.any { e -> e.stackTrace.any { "LicenseManager" in it.className } })
    }

    @Test
    fun noLicenceAMalformedOneAndOneTheServerRefusesEachEndInTheSdksError() {
        RefusingLicenseServer().use { server ->
            val malformed = File(app.filesDir, "malformed.json").apply { writeText("{ not a licence") }
            // The payload names this app's package and points the server settings at the refusing
            // server's URL.
            val payload = """{"applicationIds":["${app.packageName}"],"expiresAt":4102444800,""" +
                """"settings":{"server":{"url":"${server.url()}","id":"1","key":"refused"}}}"""
            val refused = File(app.filesDir, "refused.json").apply {
                // The licence file holds payload, signature and key, each Base64-encoded.
                writeText(Gson().toJson(mapOf("payload" to base64(payload), "signature" to base64("s"), "key" to base64("k"))))
            }
            val cases = listOf<List<LicenseSource>>(emptyList(), listOf(LicenseFileSource(malformed.path)), listOf(LicenseFileSource(refused.path)))
            for (sources in cases) {
                // The AssertionError from fail is also a Throwable, so the catch receives it;
                // assertSdkError then fails that case, because that error carries no SDK
                // exception.
                try {
                    LivenessSdk.init(app, sources)
                    fail("init passed with $sources")
                } catch (e: Throwable) {
                    // Each case's full cause chain is printed to the test log.
                    println("init with $sources: " + generateSequence(e) { it.cause }.joinToString(" <- "))
                    assertSdkError(e)
                }
            }
        }
    }
}
