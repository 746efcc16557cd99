/*
 * Binds a CameraX preview and a frame-analysis use case to the connection's lifecycle, written as
 * a suspendable block with two resume states. State 0 requests the camera provider on the Main
 * dispatcher through CameraProviderBlock and may suspend. State 1 takes the provider from the
 * resumed result. Both paths then build the use cases from the connection's camera config, clear
 * earlier bindings, bind the chosen camera and tell the connection's listener.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package com.zenmebex.internal

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import com.google.common.util.concurrent.ListenableFuture

import android.util.Size

import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner

import java.util.concurrent.ExecutorService

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * The preview view, recorder and provider future are passed unchanged to every instance that
 * create makes.
 */
internal class BindCameraBlock(private var previewView: PreviewView, private var connection: CameraXRecorder, private var cameraProviderFuture: ListenableFuture<*>, continuation: Continuation<in BindCameraBlock>?)
    : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * Resume point for invokeSuspend: 0 before the provider request is launched, 1 after it; any
     * other value throws.
     */
    private var label = 0

    override fun create(result: Any?, continuation: Continuation<*>): Continuation<Unit> {
        return BindCameraBlock(previewView, connection, cameraProviderFuture, continuation as Continuation<in BindCameraBlock>?) as Continuation<Unit>
    }

    override fun invoke(result: Any?, continuation: Any?): Any? {
        return runBlock(result as CoroutineScope?, continuation as Continuation<*>)
    }

    private fun runBlock(result: CoroutineScope?, continuation: Continuation<*>): Any? {
        // Every invocation runs a new instance whose label is 0, so each run starts with the
        // provider request.
        return (create(result, continuation) as BindCameraBlock).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        val providerResult: Any?
        when (label) {
            0 -> {
                result.throwOnFailure()
                // Obtains the camera provider on the Main dispatcher
                val request = CameraProviderBlock(cameraProviderFuture, null)
                // Set before starting the request. If the request suspends, resumeWith later
                // re-enters invokeSuspend, which must take branch 1 rather than ask again.
                label = 1
                // This instance is the completion. A suspended start returns COROUTINE_SUSPENDED
                // to the caller and resumes here later; a result that is ready at once falls
                // through without suspending.
                providerResult = (suspend { withContext(Dispatchers.Main, request as suspend CoroutineScope.() -> Any?) }).startCoroutineUninterceptedOrReturn(this)
                if (providerResult === suspended) {
                    return suspended
                }
            }
            1 -> {
                result.throwOnFailure()
                // Failures were rethrown on the line above, so this only unwraps the provider
                // value.
                providerResult = result.getOrThrow()
            }
            else -> throw IllegalStateException("".intern())
        }
        val provider = providerResult as ProcessCameraProvider
        val preview: Preview = Preview.Builder().build()
        preview.setSurfaceProvider(previewView.surfaceProvider)

        // Image analysis configuration
        val targetSize: Size = SizeMapper.toSize(connection.cameraConfig().targetResolution())
        // Frames arrive as YUV_420_888. STRATEGY_KEEP_ONLY_LATEST drops frames that come in while
        // the analyzer is busy and delivers only the newest.
        val imageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(targetSize)
            .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()

        // Attaches the frame analyzer, run on the session's executor
        val executor: ExecutorService = CameraXRecorder.analysisExecutor(connection)
        val processor = CameraXRecorder.frameProcessor(connection).value
        val analyzer = connection.Listener(processor)
        // Analysis callbacks run on the connection's executor. Each frame goes to the Listener
        // built around the recorder's frame processor.
        imageAnalysis.setAnalyzer(executor, analyzer)

        // Unbinds every use case that is currently bound
        provider.unbindAll()

        val lifecycleOwner: LifecycleOwner = CameraXRecorder.lifecycleOwner(connection)
        // isFrontCamera false selects the default back camera, true the default front one.
        val cameraSelector: CameraSelector = if (!connection.isFrontCamera()) {
            CameraSelector.DEFAULT_BACK_CAMERA
        } else {
            CameraSelector.DEFAULT_FRONT_CAMERA
        }
        // After unbindAll, only this preview and analysis are bound. bindToLifecycle throws when
        // no camera matches the selector, and onCameraBound is then never reached.
        provider.bindToLifecycle(lifecycleOwner, cameraSelector, preview, imageAnalysis)
        connection.listener().onCameraBound(connection.cameraConfig())
        return Unit
    }
}
