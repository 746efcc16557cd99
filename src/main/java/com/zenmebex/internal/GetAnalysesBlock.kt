package com.zenmebex.internal

import B.H_2
import B.K_2
import B.Q_2
import B.m0_2
import B.p0_2

import D.N_2
import D.f0_2

import E.q_2

import H6.F_2

import M.c_2

import Q3.v_2

import android.util.Size

import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner

import i6.o_2
import i6.r_2

import java.util.concurrent.ExecutorService

import kotlin.coroutines.Continuation

import p6.h_2

import w6.p_2

internal class GetAnalysesBlock(private var previewView: PreviewView, private var connection: CameraSession, private var cameraProviderFuture: v_2, continuation: Continuation<in GetAnalysesBlock>?)
    : h_2(2, continuation), p_2 {

    private var label = 0

    override fun create(result: Any?, continuation: Continuation<*>?): Continuation<r_2> {
        return GetAnalysesBlock(previewView, connection, cameraProviderFuture, continuation as Continuation<in GetAnalysesBlock>?) as Continuation<r_2>
    }

    override fun invoke(result: Any?, continuation: Any?): Any? {
        return runBlock(result as F_2?, continuation as Continuation<*>?)
    }

    private fun runBlock(result: F_2?, continuation: Continuation<*>?): Any? {
        return (create(result, continuation) as GetAnalysesBlock).invokeSuspend(r_2.a)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = o6.a_2.COROUTINE_SUSPENDED
        val providerResult: Any?
        when (label) {
            0 -> {
                s3.h_2.o(result)
                // Obtains the camera provider on the IO dispatcher
                val request = CameraProviderBlock(cameraProviderFuture, null)
                label = 1
                providerResult = H6.e_2.a(O6.e_2.S, request, this)
                if (providerResult === suspended) {
                    return suspended
                }
            }
            1 -> {
                s3.h_2.o(result)
                providerResult = result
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
        val processor = (CameraSession.frameProcessor(connection) as o_2<*>).a() as FrameProcessor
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
        return r_2.a
    }
}
