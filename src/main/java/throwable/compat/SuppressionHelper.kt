/*
 * Attaches a suppressed exception through reflection. The addSuppressed Method is looked up once,
 * when AddSuppressedMethod is first used, and reused on every later call.
 */
package throwable.compat

import java.lang.reflect.Method

internal open class SuppressionHelper {
    open fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        AddSuppressedMethod.addSuppressedMethod?.invoke(cause, exception)
    }

    private object AddSuppressedMethod {
        /**
         * Null when Throwable has no public one-argument addSuppressed taking a Throwable. In that
         * case addSuppressedSafely does nothing.
         */
        val addSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            addSuppressedMethod = methods
                .find { method ->
                    method.name == "addSuppressed" &&
                            method.parameterTypes.size == 1 &&
                            method.parameterTypes[0] == Throwable::class.java
                }
            // getSuppressed is looked up, but its result is not kept
            for (method in methods) {
                if (method.name == "getSuppressed") {
                    break
                }
            }
        }
    }
}
