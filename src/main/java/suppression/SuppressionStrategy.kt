/*
 * Decides how a suppressed exception is attached to its cause. At API level KITKAT or above, or
 * when the level cannot be read, Throwable.addSuppressed is called directly. Below KITKAT,
 * SuppressionHelper's own implementation handles it. The level comes from BuildVersion.SDK_INT,
 * which is read once through reflection.
 */
package suppression

import android.os.Build
import throwable.compat.SuppressionHelper

/**
 * Starts to support Android's [android.os.Build.VERSION_CODES.KITKAT] version suppressing exceptions.
 */
internal open class SuppressionStrategy : SuppressionHelper() {

    /**
     * Similar to super method, but it isn't allowed to override this method now.
     */
    final override fun addSuppressedSafely(cause: Throwable, suppressed: Throwable) {
        val sdk = BuildVersion.SDK_INT
        // A null level, for example when the Build class cannot be loaded, takes the same direct
        // path as a new platform.
        if (sdk == null || sdk >= Build.VERSION_CODES.KITKAT) {
            cause.addSuppressed(suppressed)
        } else {
            super.addSuppressedSafely(cause, suppressed)
        }
    }

    object BuildVersion {
        /**
         * Computed once when the object is initialized: a failed reflective read, a non-Int value,
         * or a value of 0 or below all give null.
         */
        @JvmField
        val SDK_INT: Int? =
            try {
                Class.forName("android.os.Build\$VERSION")
                    .getField("SDK_INT")
                    .get(null)
                    .let {
                        if (it is Int) {
                            it
                        } else {
                            null
                        }
                    }
            } catch (e: Throwable) {
                null
            }.let {
                if (it != null && it > 0) {
                    it
                } else {
                    null
                }
            }
    }
}
