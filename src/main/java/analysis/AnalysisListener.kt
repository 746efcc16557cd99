package analysis

import app.analysis2.AnalysisRequest
import com.zenmebex.liveness.sdk.exceptions.OzException

/**
 * Hears one analysis request: its status changes, then either the completed request or the error.
 */
interface AnalysisListener {
    fun onError(error: OzException)

    fun onAnalysisCompleted(request: AnalysisRequest)

    fun onStatusChanged(status: AnalysisStatus)
}
