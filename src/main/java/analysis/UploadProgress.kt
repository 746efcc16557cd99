package analysis

import com.zenmebex.liveness.sdk.core.model.BaseModel

/**
 * Upload of the media at [index] of [from]; [progress] in percent, null while not known.
 */
class UploadProgress(val index: Int, val from: Int, val progress: Int?) : AnalysisStatus() {
    // The uploader's progress listener (UploadProgressReporter) also names the media and the attempt.
    constructor(media: BaseModel, index: Int, from: Int, attempt: Int, progress: Int) : this(index, from, progress)
}
