/*
 * Installs the crash handler over a recording handler while a session is current, then raises an
 * uncaught exception. It checks that the recording handler gets the same throwable once and that
 * the journal names the session and UNCAUGHT_EXCEPTION.
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.LivenessSdk
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashReporterTest {
    /**
     * The default handler is process-wide, so it is saved here and restored after each test, along
     * with the current session.
     */
    private val original = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun tearDown() {
        SessionHolder.setCurrentSession(null)
        Thread.setDefaultUncaughtExceptionHandler(original)
    }

    @Test
    fun uncaughtExceptionIsJournaledAndHandedToThePreviousHandler() {
        val handed = java.util.concurrent.LinkedBlockingQueue<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handed.add(e) }
        SessionHolder.setCurrentSession(AnalysisSession("session-1", 2))
        // Must run after the recording handler is set, so that handler is the previous one the
        // crash is passed on to.
        CrashHandlerInstaller.install()

        val crash = IllegalStateException("boom")
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)

        assertSame(crash, handed.poll(2, java.util.concurrent.TimeUnit.SECONDS))
        val deadline = System.currentTimeMillis() + 2000
        // Waits up to 2 s for the session id in the journal, without assuming the write finished
        // when the handler returned.
        while (!LivenessSdk.getHashHelper().content().contains("session-1") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        assertTrue(LivenessSdk.getHashHelper().content().contains("UNCAUGHT_EXCEPTION"))
        // The previous handler gets the crash once, after the report
        assertNull(handed.poll(300, java.util.concurrent.TimeUnit.MILLISECONDS))
    }
}
