package progress

// UploadProgressReporter's upload progress is the analysis status UploadProgress.
typealias UploadProgress = analysis.UploadProgress
