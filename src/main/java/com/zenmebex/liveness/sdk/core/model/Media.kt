package com.zenmebex.liveness.sdk.core.model

// The uploader and the analysis uploader name the SDK's media `Media`: it is BaseModel.
typealias Media = BaseModel

// The media that get the uploader's two extra tags: the SDK's own recordings, which carry their
// hash and signature (AnalysisRequest).
typealias ExtendedMedia = AnalysisRequest
