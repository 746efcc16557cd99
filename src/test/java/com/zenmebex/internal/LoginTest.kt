/*
 * Checks that loading attempt settings through a newly created session manager fails with the
 * SDK's reflective-call exception before any HTTP request goes out. A mock server on loopback
 * supplies the target URL, and its request count must still be zero after the failure.
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException
import com.zenmebex.liveness.sdk.network.ServiceCredentials
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    // The login stops at the stored-credential keys, which are hidden strings: no request leaves the SDK.
    @Test
    fun loginStopsAtTheHiddenStoreKeysBeforeAnyRequest() {
        // Port 0 lets the system choose a free port, and the URL is later built from whichever
        // port it chose.
        val server = MockWebServer().apply { start(InetAddress.getLoopbackAddress(), 0) }
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("login", 0)
        // The runBlocking scope is passed to SessionManager.create, so any coroutine the manager
        // launches fails inside runBlocking, and the error reaches assertThrows.
        val error = assertThrows(Throwable::class.java) {
            runBlocking {
                val sessions = SessionManager.create(
                    OzCredentialStore(log, SdkStore(prefs)), ApiConnectionKind.DEFAULT, ApiFactory, HashHelper(), this
                )
                sessions.loadAttemptsSettings(ServiceCredentials.withCredentials(server.url("/").toString(), "user", "secret"))
            }
        }
        // The exception may be wrapped, so every cause in the chain is searched; the top error's
        // text is the message shown on failure.
        assertTrue(error.toString(), generateSequence(error) { it.cause }.any { it is ReflectiveCallException })
        assertEquals(0, server.requestCount)
        server.shutdown()
    }
}
