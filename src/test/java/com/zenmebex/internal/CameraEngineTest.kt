/*
 * Registers fake cameras with Robolectric's CameraManager shadow, builds the CameraX and Camera2
 * engines and gathers every failure in errors. The tests check which camera and video size the
 * CameraX engine picks, what binding a preview does to the views, where each engine stops, that a
 * device without a usable front camera is refused, and which engine LivenessPresenter ends with.
 */
package com.zenmebex.internal

import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.util.Size
import android.view.View
import androidx.camera.view.PreviewView
import com.zenmebex.liveness.sdk.widgets.AutoFitTextureView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import com.zenmebex.liveness.sdk.customization.SessionConfig2
import com.zenmebex.liveness.sdk.customization.VideoCustomization
import com.zenmebex.liveness.sdk.exceptions.OzException
import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

@RunWith(RobolectricTestRunner::class)
class CameraEngineTest {
    private val context = RuntimeEnvironment.getApplication()
    private val errors = mutableListOf<Throwable>()
    private val listener = object : CameraEngine.ConnectionListener {
        override fun onFrameEvent(frame: VideoFrame) {}
        override fun onCameraBound(config: CameraConfig) {}
    }
    private val reporter = object : StatusReporter {
        override fun report(message: String, fatal: Boolean) {}
        override fun isEnabled() = true
    }

    /**
     * Sets the lens direction and, only when sizes are given, a stream map with those sizes for
     * ImageFormat.PRIVATE; without sizes the camera has no stream map at all.
     */
    private fun addCamera(id: String, lens: Int, vararg sizes: Size) {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, lens)
        if (sizes.isNotEmpty()) {
            val map = StreamConfigurationMapBuilder.newBuilder()
            sizes.forEach { map.addOutputSize(ImageFormat.PRIVATE, it) }
            shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build())
        }
        shadowOf(context.getSystemService(CameraManager::class.java)).addCamera(id, characteristics)
    }

    /**
     * Failures reach errors both through the engine's error callback and through the scope's
     * exception handler; Dispatchers.Unconfined starts launched coroutines at once on the calling
     * thread.
     */
    private fun cameraXEngine() = CameraXRecorder(
        context,
        listener,
        { errors += it },
        HashHelper(),
        CoroutineScope(Dispatchers.Unconfined + CoroutineExceptionHandler { _, e -> errors += e }),
        VideoCustomization(),
        reporter,
        object : LifecycleOwner {
            // Always RESUMED and drops every observer, so no lifecycle change is ever delivered.
            override val lifecycle = object : Lifecycle() {
                override val currentState = State.RESUMED
                override fun addObserver(observer: LifecycleObserver) {}
                override fun removeObserver(observer: LifecycleObserver) {}
            }
        },
    )

    @Test
    fun cameraXEngineRecordsOnTheFrontCameraUpToItsFirstHiddenString() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, Size(640, 480))
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, Size(1920, 1080), Size(1280, 720), Size(640, 480))
        val engine = cameraXEngine()
        // The front camera "1" is chosen though the back camera "0" was registered first.
        assertEquals("1", engine.cameraConfig().cameraId)
        // Of 1920x1080, 1280x720 and 640x480, the middle size is chosen, neither the largest nor
        // the smallest.
        assertEquals(Size(1280, 720), engine.cameraConfig().videoSize())

        val binding = CameraPreviewBinding(PreviewView(context), AutoFitTextureView(context, null), View(context))
        engine.bindPreview(binding, context)
        assertEquals(View.VISIBLE, binding.previewView.visibility)
        assertEquals(View.GONE, binding.placeholderView.visibility)
        // The preview coroutine binds CameraX and builds the frame recorder, whose strings are hidden.
        val deadline = System.currentTimeMillis() + 5000
        // Idles the main looper in 10 ms steps until the first error arrives or 5 s pass.
        while (errors.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(1, errors.size)

        // Recording after the failed preview adds a second error and leaves the recording flag
        // false.
        engine.startRecording(File(context.cacheDir, "video.mp4"))
        assertEquals(2, errors.size)
        assertFalse(engine.isRecording().get())
    }

    @Test
    fun camera2EngineStopsAtTheHiddenNameOfTheCameraService() {
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, Size(1280, 720))
        val journal = HashHelper()
        val config = SessionConfig2(EventTracker(journal), journal, VersionInfo("8.18.2", "fullRelease"))
        val created = runCatching {
            Camera2Recorder(
                context, listener, journal, reporter, config,
                CoroutineScope(Dispatchers.Unconfined), { errors += it }, VideoCustomization(),
            )
        }
        // The constructor itself throws, before any recording.
        assertTrue(created.exceptionOrNull() is ReflectiveCallException)
    }

    @Test
    fun engineRefusesADeviceWithoutUsableFrontCamera() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, Size(1280, 720))
        // Only a back camera: OzException with code 5.
        assertEquals(5, runCatching { cameraXEngine() }.exceptionOrNull().let { (it as OzException).code })
        // A front camera with no stream map is still refused, though the code is not checked here.
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT)
        assertTrue(runCatching { cameraXEngine() }.exceptionOrNull() is OzException)
    }

    @Test
    fun thePresenterRecordsEachActionThroughTheEngine() {
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, Size(1280, 720))
        // get() builds the activity without running its lifecycle.
        val activity = org.robolectric.Robolectric.buildActivity(LivenessActivity::class.java).get()
        val sent = ArrayList<String>()
        val presenter = LivenessPresenter(activity, activity, kotlinx.coroutines.MainScope()) { _, message -> sent += message }
        presenter.bindCamera(ActivityLivenessBinding.inflate(activity.layoutInflater))
        presenter.onKeysLoaded(activity, listOf(com.zenmebex.liveness.sdk.core.model.KeyType.SMILE))
        // runCatching keeps a failure while idling from ending the test before the checks.
        runCatching { org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS) }
        // The action's recording went to the CameraX engine; its recorder stops at hidden strings, through the error callback.
        assertTrue(presenter.camera is CameraXRecorder)
        val action = sent.indexOf("action SMILE")
        // The message right after the action's is a camera error.
        assertTrue(sent.toString(), action >= 0 && sent[action + 1].startsWith("camera error"))
    }

    @Test
    fun thePresenterMakesTheCamera2EngineWhenCameraXCantBeMade() {
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, Size(1280, 720))
        val activity = org.robolectric.Robolectric.buildActivity(LivenessActivity::class.java).get()
        // CameraX runs on the screen's lifecycle; this screen's activity has none
        val screen = object : LivenessScreen by activity {
            override val activity = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).get()
        }
        val sent = ArrayList<String>()
        val presenter = LivenessPresenter(screen, activity, kotlinx.coroutines.MainScope()) { _, message -> sent += message }
        presenter.bindCamera(ActivityLivenessBinding.inflate(activity.layoutInflater))
        // The Camera2 engine is made next, on the same views, and stops at the hidden name of the camera service.
        assertEquals(null, presenter.camera)
        // Exactly two messages, the second naming ReflectiveCallException.
        assertTrue(sent.toString(), sent.size == 2 && sent[1].startsWith("camera error " + ReflectiveCallException::class.java.name))
    }
}
