package com.zenmebex.internal

/** How an AnalysisExecutor runs its analyses. */
enum class ExecutionMode {
    DEFAULT
}
