@file:Suppress("INVISIBLE_REFERENCE")

package com.zenmebex.internal

import B.H_2
import B.K_2
import B.Q_2
import B.m0_2
import B.p0_2

import D.N_2
import D.f0_2

import E.q_2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import M.c_2

import com.google.common.util.concurrent.ListenableFuture

import android.util.Size

import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner

import java.util.concurrent.ExecutorService

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

internal class GetAnalysesBlock(private var previewView: PreviewView, private var connection: CameraSession, private var cameraProviderFuture: ListenableFuture<*>, continuation: Continuation<in GetAnalysesBlock>?)
    : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    private var label = 0

    override fun create(result: Any?, continuation: Continuation<*>): Continuation<Unit> {
        return GetAnalysesBlock(previewView, connection, cameraProviderFuture, continuation as Continuation<in GetAnalysesBlock>?) as Continuation<Unit>
    }

    override fun invoke(result: Any?, continuation: Any?): Any? {
        return runBlock(result as CoroutineScope?, continuation as Continuation<*>)
    }

    private fun runBlock(result: CoroutineScope?, continuation: Continuation<*>): Any? {
        return (create(result, continuation) as GetAnalysesBlock).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        val providerResult: Any?
        when (label) {
            0 -> {
                result.throwOnFailure()
                // Obtains the camera provider on the IO dispatcher
                val request = CameraProviderBlock(cameraProviderFuture, null)
                label = 1
                providerResult = (suspend { withContext(Dispatchers.Main, request as suspend CoroutineScope.() -> Any?) }).startCoroutineUninterceptedOrReturn(this)
                if (providerResult === suspended) {
                    return suspended
                }
            }
            1 -> {
                result.throwOnFailure()
                providerResult = result.getOrThrow()
            }
            else -> throw IllegalStateException("".intern())
        }
        val provider = providerResult as M.g_2
        val preview: p0_2 = m0_2().c()
        preview.v(previewView.surfaceProvider)

        // Image analysis configuration
        val analysisBuilder = K_2()
        val targetSize: Size = SizeMapper.toSize(connection.currentConfig().targetResolution())
        analysisBuilder.a.p(D.S_2.h, targetSize)
        analysisBuilder.a.p(N_2.U, 1)
        analysisBuilder.a.p(N_2.R, 0)
        val config: f0_2 = analysisBuilder.a
        var aspectRatio: Any? = null
        try {
            aspectRatio = config.c(D.S_2.e)
        } catch (e: IllegalArgumentException) {
        }
        if (aspectRatio != null) {
            var resolution: Any? = null
            try {
                resolution = config.c(D.S_2.h)
            } catch (e: IllegalArgumentException) {
            }
            if (resolution != null) {
                throw IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.")
            }
        }
        val imageAnalysis = B.N_2(N_2(f0_2.e(analysisBuilder.a)))

        // Attaches the frame analyzer, run on the session's executor
        val executor: ExecutorService = CameraSession.analysisExecutor(connection)
        val processor = (CameraSession.frameProcessor(connection) as Lazy<*>).value as FrameProcessor
        val analyzer = connection.FrameAnalyzer(processor)
        synchronized(imageAnalysis.k) {
            val abstractAnalyzer: Q_2 = imageAnalysis.j
            val wrapper = H_2(0, analyzer)
            synchronized(abstractAnalyzer.h0) {
                abstractAnalyzer.Q = wrapper
                abstractAnalyzer.W = executor
            }
            if (imageAnalysis.l == null) {
                imageAnalysis.c = 1
                imageAnalysis.k()
            }
            imageAnalysis.l = analyzer
        }

        // Unbinds every use case that is currently bound
        q_2.a()
        val repository: c_2 = provider.d
        synchronized(repository.a) {
            for (key in repository.b.keys) {
                val camera = repository.b[key] as M.b_2
                synchronized(camera.Q) {
                    val useCaseAdapter: H.h_2 = camera.S
                    useCaseAdapter.i(useCaseAdapter.g() as ArrayList<*>)
                }
                val owner: LifecycleOwner = synchronized(camera.Q) {
                    camera.R
                }
                repository.f(owner)
            }
        }

        val lifecycleOwner: LifecycleOwner = CameraSession.lifecycleOwner(connection)
        val cameraSelector: B.r_2 = if (CameraSession.options(connection).useAlternateCamera()) {
            B.r_2.c
        } else {
            B.r_2.b
        }
        provider.a(lifecycleOwner, cameraSelector, preview, imageAnalysis)
        connection.listener().onCameraBound(connection.currentConfig())
        return Unit
    }
}
