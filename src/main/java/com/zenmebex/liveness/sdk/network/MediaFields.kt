package com.zenmebex.liveness.sdk.network

import com.zenmebex.internal.DeviceInfo
import com.zenmebex.liveness.sdk.core.model.ActionType
import com.zenmebex.liveness.sdk.core.model.AnalysisRequest
import com.zenmebex.liveness.sdk.core.model.BaseModel

// The names under which MediaUploader reads a media, an analysis and the SDK config.
internal val BaseModel.kind: ActionType? get() = result
internal val BaseModel.tags: List<String> get() = items
internal val BaseModel.meta: Map<String, String> get() = attributes
internal val BaseModel.score: Float? get() = cachedFloat
internal val BaseModel.signatureInfo: String? get() = token

// A processed recording keeps its hash (AnalysisExecutor.processRecordedVideo); no media keeps a checksum.
internal val BaseModel.hash: String? get() = (this as? AnalysisRequest)?.extra
internal val BaseModel.checksum: String? get() = null
internal val ActionType.value: String get() = key()

internal val DeviceInfo.folderMeta get() = buildDeviceMeta()
internal fun DeviceInfo.Companion.buildPayload(a: Int, b: Int, args: Array<Any?>, c: Int, d: Int, e: Int, f: Int) =
    DeviceInfo.dispatch(a, b, args, c, d, e, f)
