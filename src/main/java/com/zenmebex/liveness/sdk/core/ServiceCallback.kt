package com.zenmebex.liveness.sdk.core

// What MediaUploader's calls report to, and hand back to cancel them.
typealias ServiceCallback = OzCallback<Any?>
typealias ServiceJob = Cancelable
