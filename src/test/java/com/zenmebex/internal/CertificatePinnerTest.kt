/*
 * Builds CertificatePinner with the OkHttp platform's certificate chain cleaner and a fixed now,
 * and checks that only hashes expiring after now become pins, as decoded bytes.
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.network.HashWithExpiry
import okhttp3.internal.platform.Platform
import okio.ByteString.Companion.decodeBase64
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CertificatePinnerTest {
    private val cleaner = Platform.get().buildCertificateChainCleaner(Platform.get().platformTrustManager())

    @Test
    fun onlyPinsNotYetExpiredAreChecked() {
        val now = Date()
        val inForce = "AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8="
        val expired = "HxwdHhsaGRgXFhUUExIREA8ODQwLCgkIBwYFBAMCAQA="
        val pinner = CertificatePinner(
            listOf(HashWithExpiry(inForce, Date(now.time + 60_000)), HashWithExpiry(expired, Date(now.time - 60_000))),
            cleaner, now, HashHelper()
        )
        assertEquals(setOf(inForce.decodeBase64()), pinner.pins)

        // An expiry equal to now already counts as expired, so no pin is left.
        val allExpired = CertificatePinner(listOf(HashWithExpiry(inForce, now)), cleaner, now, HashHelper())
        assertEquals(emptySet<Any>(), allExpired.pins)
    }
}
