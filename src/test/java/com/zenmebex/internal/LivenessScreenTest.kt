/*
 * Runs the liveness screen's entry points to where each needs a hidden string, and checks that the
 * presenter runs every action and that the close button ends the screen cancelled.
 */
package com.zenmebex.internal

import android.app.Activity
import com.zenmebex.liveness.sdk.core.model.KeyType
import com.zenmebex.liveness.sdk.exceptions.OzException
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LivenessScreenTest {
    /**
     * Returns what the block threw, and fails with AssertionError if it threw nothing.
     */
    private fun failure(block: () -> Unit): Throwable =
        runCatching(block).exceptionOrNull() ?: throw AssertionError("no failure")

    /**
     * The whole cause chain as text, for assertion messages.
     */
    private fun Throwable.chain() = generateSequence(this) { it.cause }.joinToString(" <- ")

    // The SDK's hidden strings stop a run: in the project's own exceptions, or in StringDecoder's empty key table.
    private fun Throwable.isHiddenString(): Boolean = generateSequence(this) { it.cause }.any { t ->
        t.javaClass.`package`?.name == OzException::class.java.`package`?.name ||
            t.stackTrace.any { it.className == StringDecoder::class.java.name }
    }

    @Test
    fun createIntentStopsAtTheHiddenActionsKey() {
        val error = failure { LivenessActivity.createIntent(RuntimeEnvironment.getApplication(), listOf(KeyType.SMILE)) }
        assertTrue(error.chain(), error.isHiddenString())
    }

    @Test
    fun theActivityStopsAtItsHiddenTitle() {
        // setup runs the activity's create, start and resume steps.
        val error = failure { Robolectric.buildActivity(LivenessActivity::class.java).setup() }
        assertTrue(error.chain(), error.isHiddenString())
    }

    @Test
    fun thePresenterRunsTheActionsAndEndsTheScreenWithItsResult() {
        val activity = Robolectric.buildActivity(LivenessActivity::class.java).get()
        val sent = ArrayList<String>()
        val presenter = LivenessPresenter(activity, activity, MainScope()) { _, message -> sent += message }
        // Two actions, so both must be run before the screen ends.
        presenter.onKeysLoaded(activity, listOf(KeyType.SMILE, KeyType.BLINK))
        // The result intent's session-id key is a hidden string: finish stops there.
        val error = failure { ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS) }
        assertTrue(error.chain(), error.isHiddenString())
        // Either the top throwable has a frame in LivenessActivity.finish, or some throwable in
        // the chain has a LivenessActivity frame.
        assertTrue(error.stackTrace.any { it.methodName == "finish" && it.className == LivenessActivity::class.java.name } ||
            generateSequence(error) { it.cause }.any { t -> t.stackTrace.any { it.className == LivenessActivity::class.java.name } })
        // Both actions and the done message were sent before finish failed.
        assertTrue(sent.toString(), sent.any { it.startsWith("action SMILE") } && sent.any { it.startsWith("action BLINK") } &&
            sent.any { it.startsWith("done ") })
    }

    @Test
    fun theCloseButtonEndsTheScreenCancelled() {
        val activity = Robolectric.buildActivity(LivenessActivity::class.java).get()
        // A null view is enough: the result and finishing do not depend on it.
        CloseClickListener(activity).onClick(null)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
