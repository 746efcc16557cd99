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

    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> CoroutineScope.run(lambda: Any): T = (lambda as suspend CoroutineScope.() -> T).invoke(this)

    @Test
    fun conditionCheckerStopsAtTheFirstHiddenValue() {
        val error = runCatching { ConditionChecker(RuntimeEnvironment.getApplication()).runAnalysis() }.exceptionOrNull()
        println("conditionChecker: $error / ${error?.cause}"); error?.cause?.printStackTrace(System.out)
        assertTrue(error is RuntimeException)
    }

    @Test
    fun deviceBuildCheckStopsAtTheFirstHiddenValue() {
        val error = runCatching { DeviceBuildCheck().check() }.exceptionOrNull()
        println("deviceBuildCheck: $error")
        assertTrue(error is RuntimeException)
    }

    @Test
    fun onStartLambdaWaitsForThePendingTaskThenClearsIt() = runBlocking {
        val controller = TaskController()
        val gate = CompletableDeferred<Unit>()
        TaskController.setPendingTask(controller, launch { gate.await() })
        controller.runningFlag().set(true)
        val started = launch { run<Any?>(OnStartLambda(controller, null)) }
        yield()
        assertTrue(controller.runningFlag().get())
        gate.complete(Unit)
        started.join()
        assertNull(TaskController.pendingTask(controller))
        assertFalse(controller.runningFlag().get())
    }

    @Test
    fun valueSourceFetchReturnsTheSourcesValue() = runBlocking {
        assertEquals("value", run<Any?>(ValueSourceFetch(CompletableFuture.completedFuture("value"), null)))
    }
}
