package com.zenmebex.liveness.sdk.core.model

/** The recording model that the configuration selects for the analyses; none is named in this build. */
class RecordingModel
