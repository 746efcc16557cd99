package com.zenmebex.internal

// MediaUploader's SDK config: DeviceInfo, whose dispatch hub builds the payload (key 1077864305)
// and whose device meta is the folder meta.
typealias SdkConfig = DeviceInfo

// The payload that SdkConfig.buildPayload returns (DeviceInfo's report), and a media's tag, which
// MediaMetadata holds.
internal typealias MediasPayload = DeviceReport
internal typealias MediaTag = MediaMetadata
