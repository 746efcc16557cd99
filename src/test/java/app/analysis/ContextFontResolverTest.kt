/*
 * Attaches ContextFontResolver to a fake BinaryMessenger that keeps each channel's handler, then
 * drives the method channel and the status event channel as the Flutter host would. Replies
 * records every answer in one list, so each call's answer can be checked with single(). The tests
 * cover font lookup, how LivenessResultForwarder maps status events, analysis results and errors,
 * and calls that fail because the SDK was never initialised.
 */
package app.analysis

import analysis.AnalysisStatus
import analysis.UploadProgress
import app.analysis2.AnalysisMode
import app.analysis2.AnalysisRequest
import app.analysis2.AnalysisResult
import app.analysis2.AnalysisResult2
import app.analysis2.AnalysisType
import app.analysis2.Resolution
import com.zenmebex.internal.R
import com.zenmebex.liveness.sdk.exceptions.OzException
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContextFontResolverTest {
    /** The host side: keeps each channel's handler, as the engine would. */
    private class Host : BinaryMessenger {
        val handlers = HashMap<String, Any?>()
        override fun setMessageHandler(channel: String, handler: Any?) {
            handlers[channel] = handler
        }
    }

    /**
     * Serves as both a method-call result and an event sink, so one recorder checks replies and
     * status events alike; error keeps only the code, and endOfStream records nothing.
     */
    private class Replies : MethodChannel.Result, EventChannel.EventSink {
        val values = ArrayList<Any?>()
        override fun success(result: Any?) {
            values += result
        }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            values += errorCode
        }
        override fun notImplemented() {
            values += "notImplemented"
        }
        override fun endOfStream() {}
    }

    private val host = Host()
    /**
     * Attaching in the initializer registers the handlers on host before any test reads
     * host.handlers.
     */
    private val plugin = ContextFontResolver().apply {
        onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), host))
    }

    /**
     * Calls the registered handler directly; single() fails the test if the handler answered zero
     * times or more than once.
     */
    private fun call(method: String, arguments: Any?): Any? {
        val replies = Replies()
        (host.handlers[ContextFontResolver.METHOD_CHANNEL] as MethodChannel.MethodCallHandler)
            .onMethodCall(MethodCall(method, arguments), replies)
        return replies.values.single()
    }

    @Test
    fun channelResolvesFontsByFamilyAndStyle() {
        assertEquals(R.font.pt_sans_bold, call("getFontResourceId", mapOf("family" to "PT Sans", "style" to "Bold")))
        // An unknown pair falls back to Roboto Regular.
        assertEquals(R.font.roboto_regular, call("getFontResourceId", mapOf("family" to "Roboto", "style" to "bold")))
        // A method the handler does not know is answered with notImplemented.
        assertEquals("notImplemented", call("nothing", null))
    }

    @Test
    fun analysisResultsErrorsAndStatusReachTheHost() {
        val events = Replies()
        val statusChannel = host.handlers[ContextFontResolver.STATUS_CHANNEL] as EventChannel.StreamHandler
        // Status events need this sink; onCancel later removes it.
        statusChannel.onListen(null, events)
        val replies = Replies()
        // The third argument is the folderId the forwarder puts in its error maps.
        val forwarder = LivenessResultForwarder(plugin, replies, "biometry")

        // The null third argument shows up as progress 0 in the upload payload.
        forwarder.onStatusChanged(UploadProgress(1, 2, null))
        forwarder.onStatusChanged(AnalysisStatus.Analysis)
        assertEquals(
            listOf(
                mapOf("type" to "upload", "payload" to mapOf("index" to 1, "from" to 2, "progress" to 0)),
                mapOf("type" to "analysis", "payload" to emptyMap<String, Any?>()),
            ),
            events.values,
        )

        // A quality analysis with two media gives one result a media.
        val media = AnalysisResult2(Resolution.APPROVED, AnalysisType.QUALITY, false, null, 0.5f)
        // The result maps take resolution, mode and the 0.25 score from the analysis, not the
        // media's APPROVED and 0.5, and there is one map per media: two here.
        val quality = AnalysisResult(Resolution.DECLINED, AnalysisType.QUALITY, AnalysisMode.Hybrid, listOf(media, media), 0.25f)
        forwarder.onAnalysisCompleted(AnalysisRequest("folder-1", Resolution.DECLINED, listOf(quality)))
        val result = mapOf(
            "folderId" to "folder-1", "type" to "quality", "resolution" to "declined", "mode" to "hybrid",
            "confidenceScore" to 0.25f, "status" to true,
        )
        // The whole list arrives as one success reply.
        assertEquals(listOf(result, result), replies.values.single())

        // A request without analyses still answers the host, with an empty list.
        val empty = Replies()
        // A fresh Replies, so its list holds only this request's answer.
        LivenessResultForwarder(plugin, empty, "biometry").onAnalysisCompleted(AnalysisRequest("folder-2", Resolution.APPROVED, emptyList()))
        assertEquals(listOf(emptyList<Any?>()), empty.values)

        // The error reply comes second and is also a list with one map, whose folderId is the
        // forwarder's "biometry".
        forwarder.onError(OzException(7, "no licence"))
        assertEquals(
            listOf(mapOf("folderId" to "biometry", "errorCode" to 7, "errorMessage" to "no licence", "status" to false)),
            replies.values[1],
        )

        // Once the host stops listening, status events are dropped.
        statusChannel.onCancel(null)
        forwarder.onStatusChanged(AnalysisStatus.Analysis)
        // Still the two events sent before onCancel.
        assertEquals(2, events.values.size)
    }

    @Test
    fun anAnalysisCallBeforeAWorkingInitEndsInTheForwardersErrorMap() {
        val video = mapOf("fileType" to "VIDEO", "videoPath" to "/v.mp4", "bestShotPath" to "/b.png", "tag" to "ORIGINAL")
        val photo = mapOf("fileType" to "PHOTO", "bestShotPath" to "/p.png")
        val analyses = listOf(mapOf("type" to "biometry", "mode" to "server_based"))
        // A video and a photo, each as the map of paths and type the host would send.
        val reply = call("runAnalyses", mapOf("requestType" to "biometry", "analyses" to analyses, "media" to listOf(video, photo)))
        // AnalysisRunner.execute stops at the SDK that init never made; the forwarder tells the host.
        assertEquals(
            listOf(mapOf("folderId" to "biometry", "errorMessage" to "LivenessSdk.init has not completed", "status" to false)),
            reply,
        )
    }

    @Test
    fun setApiConnectionBeforeInitEndsInTheAuthenticationError() {
        // Replies stores an error's code and a success value the same way, so this checks only the
        // string that came back.
        assertEquals("ERROR_AUTHENTICATION", call("setApiConnection", mapOf("host" to "https://api.example.com", "token" to "t")))
    }
}
