package com.zenmebex.internal

import kotlinx.coroutines.Job
import java.util.concurrent.atomic.AtomicBoolean

/** Keeps the task that OnStartLambda waits for, and whether one is running. */
class TaskController {
    private var pendingTask: Job? = null
    private val running = AtomicBoolean(false)

    fun runningFlag(): AtomicBoolean = running

    companion object {
        @JvmStatic
        fun pendingTask(controller: TaskController?): Job? = controller?.pendingTask

        @JvmStatic
        fun setPendingTask(controller: TaskController?, task: Job?) {
            controller?.pendingTask = task
        }
    }
}
