/*
 * Checks that on-device biometry analysis decodes two saved photos and gets as far as loading its
 * model. The photo helper writes a 64 x 48 grey PNG into a temporary folder and wraps the file's
 * path in a session. The test puts two such sessions into one request and runs it. It then looks
 * through the thrown error's cause for a stack frame from the interpreter loader's
 * createInterpreter.
 */
package com.zenmebex.internal

import android.graphics.Bitmap
import android.graphics.Color
import app.analysis2.AnalysisMode
import app.analysis2.AnalysisType
import app.analysis2.MediaRequest
import com.zenmebex.liveness.sdk.core.model.ActionType
import com.zenmebex.liveness.sdk.core.model.LivenessSession
import java.util.concurrent.ExecutionException
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LocalAnalysisTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Each call creates a new file, so names must differ within one test, because
     * TemporaryFolder.newFile throws if the file already exists.
     */
    private fun photo(name: String): LivenessSession {
        val file = folder.newFile(name)
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.GRAY)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return LivenessSession(ActionType.ORIGINAL, file.path, emptyList(), emptyMap())
    }

    @Test
    fun biometryDecodesTheMediaAndReachesTheModelLoading() {
        val service = AnalysisService(HashHelper())
        val request = MediaRequest(AnalysisType.BIOMETRY, AnalysisMode.On_Device, listOf(photo("a.png"), photo("b.png")))
        val error = runCatching { service.runBiometry(request) }.exceptionOrNull()
        // The pair scorer waited for its model, and the loader failed on the model's hidden asset name.
        assertTrue(error is ExecutionException)
        // The prefix match on the class name also accepts Kotlin's nested and lambda classes of
        // InterpreterLoader, whose names start with the outer name.
        assertTrue(error!!.cause!!.stackTrace.any { it.className.startsWith(InterpreterLoader::class.java.name) && it.methodName == "createInterpreter" })
    }
}
