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
    val displayInfo: DisplayInfo? = null,
    @field:SerializedName("network_info")
    val networkInfo: List<NetworkEntry> = emptyList(),
    @field:SerializedName("memory_info")
    val memoryInfo: MemoryInfo? = null,
    @field:SerializedName("cpu_info")
    val cpuInfo: CpuInfo? = null,
    @field:SerializedName("cameras_info")
    val camerasInfo: Map<String, CameraInfo> = emptyMap(),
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
    val performanceTests: PerformanceTest? = null
)
