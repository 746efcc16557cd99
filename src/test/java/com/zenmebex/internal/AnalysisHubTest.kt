/*
 * Calls AnalysisExecutor.dispatch with a fixed key pair and one AnalysisRunner to check how the
 * runner's name is validated: a named runner gives null, a blank one ends in
 * ReflectiveCallException.
 */
package com.zenmebex.internal

import analysis.AnalysisRunner
import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalysisHubTest {
    private fun validate(name: String): Any? =
        AnalysisExecutor.dispatch(-781918094, 7, 11, 13, 17, arrayOf(AnalysisRunner(ArrayList<Any>(), LinkedHashSet<Any>(), HashMap<Any, Any>(), name)), 781918099)

    @Test
    fun theHubRejectsARunnerWithoutAName() {
        assertNull(validate("folder"))
        // The rejection's message is a hidden string: it ends in the project's exception.
        assertTrue(runCatching { validate(" ") }.exceptionOrNull() is ReflectiveCallException)
    }
}
