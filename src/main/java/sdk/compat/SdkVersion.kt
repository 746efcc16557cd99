/*
 * Reports whether the device runs Android 13 (Tiramisu) or later, counting preview builds by
 * codename. On first access, the init block queries SDK extension versions on API 30 and above.
 */
package sdk.compat

import android.os.Build
import android.os.ext.SdkExtensions
import java.util.Locale

object SdkVersion {
    object ExtensionVersions {
        @JvmStatic
        fun checkExtension(extension: Int) {
            // SdkExtensions.getExtensionVersion exists only from API 30, which is why each call in
            // init is guarded by SDK_INT >= R.
            SdkExtensions.getExtensionVersion(extension)
        }
    }

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ExtensionVersions.checkExtension(Build.VERSION_CODES.R)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ExtensionVersions.checkExtension(Build.VERSION_CODES.S)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ExtensionVersions.checkExtension(Build.VERSION_CODES.TIRAMISU)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ExtensionVersions.checkExtension(SdkExtensions.AD_SERVICES)
        }
    }

    @JvmStatic
    fun isAtLeastTiramisu(): Boolean {
        // API 33 and above return true at once, and builds below API 32 return false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            true
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 && Build.VERSION.CODENAME.isNotEmpty()) {
            // On a preview build, compare the release codename instead of the API level
            val codeName = Build.VERSION.CODENAME.uppercase(Locale.ROOT)
            val codeIndex: Int? = if (codeName == "BAKLAVA") 0 else null
            val targetName = "Tiramisu".uppercase(Locale.ROOT)
            val targetIndex: Int? = if (targetName == "BAKLAVA") 0 else null
            if (codeIndex != null && targetIndex != null) {
                codeIndex >= targetIndex
            } else if (codeIndex == null && targetIndex == null) {
                // When neither name maps to an index, the names compare as strings: a preview
                // codename of TIRAMISU gives TIRAMISU >= TIRAMISU, which is true, while a release
                // build reporting REL gives false because R sorts before T.
                codeName >= targetName
            } else {
                // A codename of BAKLAVA maps to index 0 while the target stays unmapped, so this
                // branch returns true.
                codeIndex != null
            }
        } else {
            false
        }
    }
}
