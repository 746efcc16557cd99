package com.zenmebex.internal

/** A width and height of the camera's report (view angles, sensor size). */
data class SizeValue(val width: Float, val height: Float)

/** A closed range of the camera's report (frame rates, exposure times). */
data class RangeValue<T : Comparable<T>>(val lower: T, val upper: T)

/** The exposure compensation range of the camera's report and the size of one step. */
data class CompensationRange(val lower: Int, val upper: Int, val step: Float)

/** A width and height in pixels of the session's report (media, preview). */
data class Resolution(val width: Int, val height: Int)
