/*
 * Turns the SDK's authentication callbacks into a single Flutter channel reply: a coded error on
 * failure, otherwise a success.
 */
package app.analysis

import io.flutter.plugin.common.MethodChannel
import com.zenmebex.liveness.sdk.core.OzCallback
import com.zenmebex.liveness.sdk.exceptions.OzException

/**
 * Reports the SDK's authentication outcome to a [MethodChannel.Result].
 */
internal class AuthCallbackAdapter(
    private var callback: MethodChannel.Result? = null
) : OzCallback<String> {

    override fun onError(error: OzException) {
        callback!!.error(
            "ERROR_AUTHENTICATION",
            error.message,
            null
        )
    }

    override fun onSuccess(result: String?) {
        // The SDK's result string is dropped and an empty string is sent; if the callback is null,
        // both handlers throw at the !! assertion.
        callback!!.success("")
    }
}
