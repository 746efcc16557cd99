/*
 * Runs each device integrity check until it stops, and finds where by searching the stack frames
 * of the thrown exception and its causes. It also drives OnStartLambda and ValueSourceFetch by
 * casting them to suspend lambdas and calling them in the test's scope.
 */
package com.zenmebex.internal

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CompletableFuture

@RunWith(RobolectricTestRunner::class)
class IntegrityChecksTest {

    /**
     * Throws ClassCastException if the object is not a suspend lambda with a CoroutineScope
     * receiver.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> CoroutineScope.run(lambda: Any): T = (lambda as suspend CoroutineScope.() -> T).invoke(this)

    /**
     * True only if some throwable in the cause chain has a frame whose class name starts with
     * owner's name, so nested classes count, and whose method name contains method; no failure
     * gives false.
     */
    private fun failsIn(block: () -> Unit, owner: Class<*>, method: String): Boolean {
        val error = runCatching(block).exceptionOrNull()
        return generateSequence(error) { it.cause }.any { t ->
            t.stackTrace.any { it.className.startsWith(owner.name) && it.methodName.contains(method) }
        }
    }

    // Each check stops where it first needs a hidden value: ConditionChecker already at its build check's hidden lists
    @Test
    fun checksRunToTheirFirstHiddenValue() {
        val context = RuntimeEnvironment.getApplication()
        assertTrue(failsIn({ ConditionChecker(context).runAnalysis() }, DeviceBuildCheck::class.java, "decodeString"))
        assertTrue(failsIn({ EnvironmentChecker(context).check() }, EnvironmentChecker::class.java, "decrypt"))
        assertTrue(failsIn({ CommandOutputCheck().check() }, CommandOutputCheck::class.java, "decrypt"))
        // FilesDirChecker first asks the native library (not in the first commit) whether the files directory is virtual
        assertTrue(failsIn({ FilesDirChecker(log, context).checkFilesDirPath() }, log::class.java, "isVirtualEnvironmentDetected"))
        // a challenge whose hidden method can't be loaded counts as failed
        assertTrue(ChallengeCheck.isFailed(context))
    }

    @Test
    fun onStartLambdaWaitsForThePendingTaskThenClearsIt() = runBlocking {
        val controller = TaskController()
        val gate = CompletableDeferred<Unit>()
        // The pending task stays suspended until gate completes.
        TaskController.setPendingTask(controller, launch { gate.await() })
        controller.runningFlag().set(true)
        val started = launch { run<Any?>(OnStartLambda(controller, null)) }
        // Lets the lambda start and suspend while the pending task still runs, so the flag is
        // still true.
        yield()
        assertTrue(controller.runningFlag().get())
        gate.complete(Unit)
        // Once the gate opens, the lambda finishes: the pending task is cleared and the flag
        // reset.
        started.join()
        assertNull(TaskController.pendingTask(controller))
        assertFalse(controller.runningFlag().get())
    }

    @Test
    fun valueSourceFetchReturnsTheSourcesValue() = runBlocking {
        // A future that has already completed gives back its value.
        assertEquals("value", run<Any?>(ValueSourceFetch(CompletableFuture.completedFuture("value"), null)))
    }
}
