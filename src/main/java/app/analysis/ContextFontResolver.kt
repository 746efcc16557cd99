package app.analysis

import android.content.Context
import com.zenmebex.liveness.sdk.core.LivenessSdk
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
                LivenessSdk.setApiConnection(connection, AuthCallbackAdapter(result))
            }
            else -> result.notImplemented()
        }
    }

    companion object {
        const val METHOD_CHANNEL = "com.zenmebex.liveness/methods"
        const val STATUS_CHANNEL = "com.zenmebex.liveness/status"
    }
}
