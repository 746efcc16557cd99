package com.zenmebex.internal

import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceReportTest {

    // The hub (key 1077864305, MediaUploader's SdkConfig.buildPayload) builds the report from the device meta:
    // manufacturer, model and the hub's device and display cases run first; the hidden label stops it
    @Test
    fun reportRunsThroughTheHubToItsHiddenLabel() {
        val error = assertThrows(ReflectiveCallException::class.java) { DeviceInfo().createReport(false) }
        val frames = error.stackTrace.map { it.methodName }
        assertTrue(listOf("decodedLabel", "buildDeviceMeta", "buildReport", "dispatch").all { m -> frames.any { it.startsWith(m) } })
    }
}
