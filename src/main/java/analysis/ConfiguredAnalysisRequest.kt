/*
 * Routes each listener report to a nullable callback: errors go to onError, the completed request
 * to onResult and status changes to onProgress. A report whose callback is unset is dropped.
 */
package analysis

import app.analysis2.AnalysisRequest
import kotlin.jvm.functions.Function1
import com.zenmebex.liveness.sdk.exceptions.OzException

/** A request that hands each report to the callback set for it. */
class ConfiguredAnalysisRequest : BaseAnalysisRequest() {
    /**
     * The callbacks are stored untyped. Each override casts its callback, without a type check, to
     * one that takes that report's type.
     */
    var onResult: Function1<*, *>? = null
    var onError: Function1<*, *>? = null
    var onProgress: Function1<*, *>? = null

    @Suppress("UNCHECKED_CAST")
    override fun onError(error: OzException) {
        (onError as Function1<OzException, *>?)?.invoke(error)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onAnalysisCompleted(request: AnalysisRequest) {
        (onResult as Function1<AnalysisRequest, *>?)?.invoke(request)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onStatusChanged(status: AnalysisStatus) {
        (onProgress as Function1<AnalysisStatus, *>?)?.invoke(status)
    }
}
