package app.analysis2

/**
 * Where an analysis runs.
 */
enum class AnalysisMode {
    On_Device,
    Server_Based,
    Hybrid,
}
