package com.zenmebex.internal

import com.google.gson.annotations.SerializedName

internal data class DeviceReport(
    @field:SerializedName("event_session_id")
    val eventSessionId: String? = null,
    @field:SerializedName("software_info")
    val softwareInfo: SoftwareInfo? = null,
    @field:SerializedName("device_info")
    val deviceInfo: DeviceInfo? = null,
    @field:SerializedName("display_info")
    val displayInfo: ScreenConfig? = null,
    @field:SerializedName("network_info")
    val networkInfo: List<NetworkSnapshot> = emptyList(),
    @field:SerializedName("memory_info")
    val memoryInfo: StorageInfo? = null,
    @field:SerializedName("cpu_info")
    val cpuInfo: CpuInfo? = null,
    @field:SerializedName("cameras_info")
    val camerasInfo: Map<String, CameraParameters> = emptyMap(),
    @field:SerializedName("debug_code")
    val debugCode: Int? = null,
    @field:SerializedName("gs_checks")
    val gsChecks: List<GsCheck> = emptyList(),
    @field:SerializedName("gs_codes_history")
    val gsCodesHistory: Set<Int> = emptySet(),
    @field:SerializedName("suspicious_files")
    val suspiciousFiles: List<String> = emptyList(),
    @field:SerializedName("suspicious_apps")
    val suspiciousApps: List<String> = emptyList(),
    @field:SerializedName("recording_info")
    val recordingInfo: RecordingInfo = RecordingInfo(),
    @field:SerializedName("performance_tests")
    val performanceTests: CheckTimings? = null,
    val payload: Payload? = null,
    // What MediaUploader adds for an upload: each file's tags and meta, and the analyses to run.
    val mediaTags: Map<String, List<String>>? = null,
    val mediaMeta: Map<String, Map<String, String>>? = null,
    val actions: List<OzAction>? = null
) {
    /** What DeviceInfo.createReport hands on: the device's identity, whether names are left out, and the SDK. */
    data class Payload(
        val meta: Meta,
        val suppressNames: Boolean,
        val sdkInfo: VersionInfo,
    ) {
        /** The device's identity as DeviceInfo.buildDeviceMeta reads it. */
        data class Meta(
            val manufacturer: String,
            val device: String,
            val model: String,
            val display: String,
            val label: String,
            val sdkVersion: String,
            val sessionKey: String,
        )
    }
}

/** The report's software, CPU and integrity-check entries; their fields are not in the first commit. */
internal class SoftwareInfo

internal class CpuInfo

internal class GsCheck
