package app.analysis

import analysis.AnalysisRunner
import android.content.Context
import app.analysis2.AnalysisMode
import app.analysis2.AnalysisType
import app.analysis2.MediaRequest
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.core.model.ActionType
import com.zenmebex.liveness.sdk.core.model.AnalysisRequest
import com.zenmebex.liveness.sdk.core.model.BaseModel
import com.zenmebex.liveness.sdk.core.model.LivenessSession
import com.zenmebex.liveness.sdk.exceptions.OzException
import com.zenmebex.liveness.sdk.network.ServiceCredentials
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The Flutter plugin of the SDK: it answers the host's method channel and sends analysis status
 * events to the host's event channel while the host listens.
 */
class ContextFontResolver : FontResolver(), FlutterPlugin, MethodChannel.MethodCallHandler,
    EventChannel.StreamHandler {

    /** The application context, set while the plugin is attached to an engine. */
    var context: Context? = null

    /** The sink of the status event channel, set while the host listens. */
    var statusSink: EventChannel.EventSink? = null

    private var methodChannel: MethodChannel? = null
    private var statusChannel: EventChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        methodChannel = MethodChannel(binding.binaryMessenger, METHOD_CHANNEL).also { it.setMethodCallHandler(this) }
        statusChannel = EventChannel(binding.binaryMessenger, STATUS_CHANNEL).also { it.setStreamHandler(this) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel?.setMethodCallHandler(null)
        statusChannel?.setStreamHandler(null)
        methodChannel = null
        statusChannel = null
        statusSink = null
        context = null
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        statusSink = events
    }

    override fun onCancel(arguments: Any?) {
        statusSink = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getFontResourceId" -> result.success(
                resolveFontResourceId(call.argument<String>("family") ?: "", call.argument<String>("style") ?: "")
            )
            // Logs in to the analysis API with a host and either an access token or a login and password.
            "setApiConnection" -> {
                val host = call.argument<String>("host") ?: ""
                val token = call.argument<String>("token")
                val connection = if (token != null) {
                    ServiceCredentials.withToken(host, token)
                } else {
                    ServiceCredentials.withCredentials(host, call.argument<String>("login") ?: "", call.argument<String>("password") ?: "")
                }
                val callback = AuthCallbackAdapter(result)
                try {
                    LivenessSdk.setApiConnection(connection, callback)
                } catch (error: Exception) {
                    callback.onError(error as? OzException ?: OzException(error.message, error))
                }
            }
            // Runs the named analyses ("type" and "mode", as the results name them) on the host's media
            // (MediaRecord's fields); the results or the error go to the call's result, the status to the sink.
            "runAnalyses" -> {
                val requestType = call.argument<String>("requestType") ?: ""
                val listener = LivenessResultForwarder(this, result, requestType)
                try {
                    val media = call.argument<List<Map<String, Any?>>>("media").orEmpty().map { mediaOf(it) }
                    val analyses = call.argument<List<Map<String, Any?>>>("analyses").orEmpty().map {
                        MediaRequest(
                            AnalysisType.valueOf((it["type"] as String).uppercase()),
                            AnalysisMode.entries.first { mode -> mode.name.equals(it["mode"] as String, ignoreCase = true) },
                            media
                        )
                    }
                    AnalysisRunner(ArrayList(analyses), LinkedHashSet(media), HashMap<String, String>(), requestType)
                        .execute(listener)
                } catch (error: Exception) {
                    listener.onError(error as? OzException ?: OzException(error.message, error))
                }
            }
            else -> result.notImplemented()
        }
    }

    /**
     * The host's media record as the SDK's media. A video is the SDK's recording, which holds the record's first
     * three paths in the record's order (video, best shot, preferred media; its file is the preferred media when
     * there is one, else the video). A photo is a shot, as the SDK holds the frame it extracts from a video.
     * A record without a tag is an original.
     */
    private fun mediaOf(fields: Map<String, Any?>): BaseModel {
        val record = MediaRecord(
            MediaType.valueOf(fields["fileType"] as String),
            fields["videoPath"] as String?,
            fields["bestShotPath"] as String?,
            fields["preferredMediaPath"] as String?,
            fields["archivePath"] as String?,
            (fields["tag"] as String?)?.let { ActionType.valueOf(it) },
            fields["losslessFrame"] as String?,
        )
        val tag = record.tag ?: ActionType.ORIGINAL
        return when (record.fileType) {
            MediaType.VIDEO -> AnalysisRequest(tag, record.videoPath ?: "", record.bestShotPath, record.preferredMediaPath)
            MediaType.PHOTO -> LivenessSession(tag, record.bestShotPath ?: "", emptyList(), emptyMap())
        }
    }

    companion object {
        const val METHOD_CHANNEL = "com.zenmebex.liveness/methods"
        const val STATUS_CHANNEL = "com.zenmebex.liveness/status"
    }
}
