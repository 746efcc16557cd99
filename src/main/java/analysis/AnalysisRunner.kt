/*
 * Packages entries, keys, options and a name into an analysis job and hands it to an
 * AnalysisExecutor built from LivenessSdk's shared network client, analysis service, configuration
 * and coroutine scope. run wraps the three callbacks in a ConfiguredAnalysisRequest and passes it
 * to execute. execute returns the executor's Cancelable to the caller.
 */
package analysis

import kotlin.jvm.functions.Function1
import com.zenmebex.internal.AnalysisExecutor
import com.zenmebex.internal.DefaultSettings
import com.zenmebex.internal.ExecutionMode
import com.zenmebex.liveness.sdk.core.Cancelable
import com.zenmebex.liveness.sdk.core.LivenessSdk

class AnalysisRunner(
    @JvmField val entries: ArrayList<*>,
    @JvmField val keys: LinkedHashSet<*>,
    @JvmField val options: HashMap<*, *>,
    @JvmField val name: String
) {
    /**
     * onProgress defaults to null, so the request carries no progress callback unless a caller
     * supplies one.
     */
    fun run(
        onError: Function1<*, *>,
        onResult: Function1<*, *>,
        onProgress: Function1<*, *>? = null
    ): Cancelable {
        val configuredAnalysisRequest = ConfiguredAnalysisRequest()
        configuredAnalysisRequest.onResult = onResult
        configuredAnalysisRequest.onError = onError
        configuredAnalysisRequest.onProgress = onProgress
        return execute(configuredAnalysisRequest)
    }

    /**
     * A new executor is built on every call and reads LivenessSdk's current values at that moment;
     * this runner is passed as the job description together with the listener.
     */
    fun execute(request: AnalysisListener): Cancelable =
        AnalysisExecutor(
            LivenessSdk.networkClient,
            LivenessSdk.analysisService(),
            DefaultSettings.DEFAULT,
            LivenessSdk.configuration,
            LivenessSdk.coroutineScope,
            ExecutionMode.DEFAULT
        ).execute(this, request)
}
