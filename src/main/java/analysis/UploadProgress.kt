package analysis

/**
 * Upload of the media at [index] of [from]; [progress] in percent, null while not known.
 */
class UploadProgress(val index: Int, val from: Int, val progress: Int?) : AnalysisStatus()
