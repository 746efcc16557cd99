/*
 * Sorts non-LicenseAssetId sources first, because false orders before true; any non-LicenseSource
 * argument throws ClassCastException.
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.security.LicenseSource

class SdkControllerLicenseComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        (a as LicenseSource) is LicenseSource.LicenseAssetId,
        (b as LicenseSource) is LicenseSource.LicenseAssetId
    )
}
