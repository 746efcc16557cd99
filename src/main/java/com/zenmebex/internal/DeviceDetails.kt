package com.zenmebex.internal

/** The device and client details that DeviceInfo.collectDetails gathers, in its order. */
data class DeviceDetails(
    val header: String,
    val osRelease: String,
    val doubledKey: String,
    val deviceName: String,
    val sessionKey: String,
    val clientName: String?,
    val clientVersion: String?,
    val clientBuild: String?,
    val label: String,
    val request: String,
    val trailer: String,
)
