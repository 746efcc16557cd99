package com.zenmebex.internal

import b5.b_2

internal data class DeviceReport(
    @field:b_2("event_session_id")
    val eventSessionId: String? = null,
    @field:b_2("software_info")
    val softwareInfo: SoftwareInfo? = null,
    @field:b_2("device_info")
    val deviceInfo: DeviceInfo? = null,
    @field:b_2("display_info")
    val displayInfo: DisplayInfo? = null,
    @field:b_2("network_info")
    val networkInfo: List<NetworkEntry> = emptyList(),
    @field:b_2("memory_info")
    val memoryInfo: MemoryInfo? = null,
    @field:b_2("cpu_info")
    val cpuInfo: CpuInfo? = null,
    @field:b_2("cameras_info")
    val camerasInfo: Map<String, CameraInfo> = emptyMap(),
    @field:b_2("debug_code")
    val debugCode: Int? = null,
    @field:b_2("gs_checks")
    val gsChecks: List<GsCheck> = emptyList(),
    @field:b_2("gs_codes_history")
    val gsCodesHistory: Set<Int> = emptySet(),
    @field:b_2("suspicious_files")
    val suspiciousFiles: List<String> = emptyList(),
    @field:b_2("suspicious_apps")
    val suspiciousApps: List<String> = emptyList(),
    @field:b_2("recording_info")
    val recordingInfo: RecordingInfo = RecordingInfo(),
    @field:b_2("performance_tests")
    val performanceTests: PerformanceTest? = null
)
