package com.zenmebex.liveness.sdk.security

/** Where the SDK takes its licence from: a raw resource of the host app, a file ([LicenseFileSource]) or a key. */
abstract class LicenseSource(internal val id: Int) {

    /** A licence file shipped as a raw resource of the host app. */
    data class LicenseAssetId(val assetId: Int) : LicenseSource(assetId)
}
