package app.analysis

import com.zenmebex.internal.R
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
    private val plugin = ContextFontResolver().apply {
        onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), host))
    }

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
        assertEquals("notImplemented", call("nothing", null))
    }
}
