/*
 * Checks a camera's static characteristics for a fixed list of eight sensor keys and reports which
 * ones the device leaves unset.
 */
package com.zenmebex.internal

import android.hardware.camera2.CameraCharacteristics

public object CameraSensorCheck {
  /** Returns whether any of the sensor keys is missing, together with the names of the missing keys. */
  @JvmStatic
  public fun checkSensorKeys(characteristics: CameraCharacteristics): Pair<Boolean, List<String>> {
    val mandatoryKeys = listOf(
        CameraCharacteristics.SENSOR_BLACK_LEVEL_PATTERN,
        CameraCharacteristics.SENSOR_COLOR_TRANSFORM1,
        CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE,
        CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION,
        CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE,
        CameraCharacteristics.SENSOR_INFO_WHITE_LEVEL,
        CameraCharacteristics.SENSOR_MAX_ANALOG_SENSITIVITY,
        CameraCharacteristics.SENSOR_ORIENTATION,
    )

    // CameraCharacteristics.get returns null for a key the device does not report, so only absent
    // keys pass the filter, and their names keep list order.
    val errors = mandatoryKeys
        .filter { characteristics.get(it) == null }
        .map { it.name }

    // The flag is simply whether any name was collected, so a device reporting all eight keys
    // yields (false, empty list).
    return Pair(errors.isNotEmpty(), errors)
  }
}
