package com.zenmebex.liveness.sdk.core.model

// The uploader and the analysis uploader name the SDK's media `Media`: it is BaseModel.
typealias Media = BaseModel
