package app.analysis2

/**
 * What happens to a media of a finished analysis stage before the next stage, in the order of
 * AnalysisExecutor.applyAnalysisResults: kept, processed, replaced by its uploaded copy, dropped.
 */
enum class AnalysisMode2 {
    KEEP,
    PROCESS,
    UPLOADED,
    DROP
}
