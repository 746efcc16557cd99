package app.analysis2

/**
 * Outcome of an analysis or of a whole request: SUCCESS and FAILED for local checks, the others
 * as the server resolves.
 */
enum class Resolution {
    FAILED,
    SUCCESS,
    APPROVED,
    DECLINED,
    MANUAL_REVIEW,
    ERROR,
}
