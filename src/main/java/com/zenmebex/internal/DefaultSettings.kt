package com.zenmebex.internal

/** The defaults an AnalysisExecutor runs with. */
enum class DefaultSettings {
    DEFAULT
}
