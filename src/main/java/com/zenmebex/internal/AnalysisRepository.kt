@file:Suppress("INVISIBLE_REFERENCE")

package com.zenmebex.internal

import android.os.SystemClock
import com.zenmebex.internal.StatusListenerKt.RequestModels.AnalysisRequest
import com.zenmebex.liveness.sdk.core.model.ActionType
import com.zenmebex.liveness.sdk.core.model.BaseModel
import com.zenmebex.liveness.sdk.core.model.MediaSource
import com.zenmebex.liveness.sdk.customization.SessionConfig2
import com.zenmebex.liveness.sdk.network.MediaUploader
import java.io.File
import java.util.ArrayList
import kotlin.coroutines.Continuation
import analysis.AnalysisRunner
import app.analysis2.MediaRequest

internal class AnalysisRepository(
    private val mediaUploader: MediaUploader,
    private val sessionConfig: SessionConfig2
) {
    companion object {
        @JvmStatic
        suspend fun setAnalyses(repository: AnalysisRepository, source: MediaSource): BaseModel {
            return repository.getAnalyses(source)
        }
        @JvmStatic
        fun setAnalyses(repository: AnalysisRepository, list: List<*>, map: Map<*, *>, callback: Function1<Any?, Any?>, continuation: Continuation<*>): Any? {
            // The dispatch call sees its inputs only through this array, so the element order is
            // part of the contract.
            val args = arrayOf<Any?>(repository, list, map, callback, continuation)
            val maxMemory = Runtime.getRuntime().maxMemory().toInt()
            val freeMemory = Runtime.getRuntime().freeMemory().toInt()
            val maxMemoryAgain = Runtime.getRuntime().maxMemory().toInt()
            // Routed through the shared dispatch entry point
            return getMediaSet(1079379445, freeMemory, android.os.Process.myPid(), maxMemory, maxMemoryAgain, args, -1079379442)
        }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun setAnalyses(repository: AnalysisRepository, model: BaseModel): List<BaseModel> {
            val args = arrayOf<Any?>(repository, model)
            val first = O2.a_2.i()
            val second = O2.a_2.i()
            val elapsed = SystemClock.elapsedRealtime().toInt()
            // Routed through the shared dispatch entry point
            return getMediaSet(-133060048, second, Thread.currentThread().priority, first, elapsed, args, 133060052) as List<BaseModel>
        }
        /**
         * Flattens the runner into an AnalysisRequest, with one Analysis per entry and one Media
         * per key, in the order the iterators yield them.
         */
        private fun setAnalyses(runner: AnalysisRunner): AnalysisRequest {
            val analyses = ArrayList<AnalysisRequest.Analysis>(runner.entries.collectionSizeOrDefault(10))
            val iterator: Iterator<Any?> = runner.entries.iterator()
            while (iterator.hasNext())
            {
                // Every entry must be a MediaRequest and every item a BaseModel; any other element
                // throws ClassCastException here.
                val request: MediaRequest = iterator.next() as MediaRequest
                val type: String = request.type.name
                val status: String = request.status.name
                val items = request.items
                val mediaPaths = ArrayList<String>(items.collectionSizeOrDefault(10))
                val itemIterator: Iterator<Any?> = items.iterator()
                while (itemIterator.hasNext())
                    mediaPaths.add((itemIterator.next() as BaseModel).path)
                // Type and status are sent as enum names and media are referenced only by path, so
                // an entry with two items gives a two-path list.
                analyses.add(AnalysisRequest.Analysis(type, status, mediaPaths))
            }
            var mediaList = ArrayList<AnalysisRequest.Media>(runner.keys.collectionSizeOrDefault(10))
            var keyIterator: Iterator<Any?> = runner.keys.iterator()
            while (keyIterator.hasNext()) {
                val model: BaseModel = keyIterator.next() as BaseModel
                // A null result becomes an empty action name instead of failing.
                var actionType: ActionType? = model.result
                mediaList.add(AnalysisRequest.Media(
                    if (actionType != null) actionType.name else "",
                    model.file.path,
                    model.path)
                )
            }
            return AnalysisRequest(
                analyses,
                mediaList,
                runner.options,
                runner.name,
                false
            )
        }
    }
    private fun getMediaSet(source: MediaSource): File {
        val args = arrayOf<Any?>(this, source)
        val maxMemory = Runtime.getRuntime().maxMemory().toInt()
        val elapsed = SystemClock.elapsedRealtime().toInt()
        val value = O2.a_2.i()
        // Routed through the shared dispatch entry point
        return getMediaSet(-1767925119, elapsed, android.os.Process.getElapsedCpuTime().toInt(), maxMemory, value, args, 1767925121) as File
    }
}
