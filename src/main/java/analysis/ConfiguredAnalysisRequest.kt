package analysis

import app.analysis2.AnalysisRequest
import kotlin.jvm.functions.Function1 as Callback
import com.zenmebex.liveness.sdk.exceptions.OzException

/** A request that hands each report to the callback set for it. */
class ConfiguredAnalysisRequest : BaseAnalysisRequest() {
    var onResult: Callback<*, *>? = null
    var onError: Callback<*, *>? = null
    var onProgress: Callback<*, *>? = null

    @Suppress("UNCHECKED_CAST")
    override fun onError(error: OzException) {
        (onError as Callback<OzException, *>?)?.invoke(error)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onAnalysisCompleted(request: AnalysisRequest) {
        (onResult as Callback<AnalysisRequest, *>?)?.invoke(request)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onStatusChanged(status: AnalysisStatus) {
        (onProgress as Callback<AnalysisStatus, *>?)?.invoke(status)
    }
}
