package analysis

/**
 * The stage that an analysis request has reached, as its listener hears it.
 */
sealed class AnalysisStatus {
    /** The media are uploaded and the analyses run. */
    object Analysis : AnalysisStatus()
}
