package com.zenmebex.internal

/** A usage limit of a licence token: how much of [limit] is [used]; LOCAL limits are counted on the device. */
data class LicenseLimit(
    val name: String,
    val type: Type? = null,
    val used: Long = 0,
    val limit: Long = 0,
) {
    enum class Type { LOCAL, SERVER }
}
