package app.analysis2

/**
 * Kind of an analysis.
 */
enum class AnalysisType {
    QUALITY,
    BIOMETRY,
    DOCUMENTS,
}
