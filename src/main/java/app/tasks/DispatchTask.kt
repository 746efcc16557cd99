/*
 * Runs one of many small deferred actions chosen by kind, each reading its receiver and two
 * arguments by casting them to the types that branch expects. Most branches pass the arguments on:
 * they move a future onto a serial executor, deliver HTTP callback results, forward media-source
 * and DRM events, report plugin results through a TaskSource, and update camera, emoji-loading and
 * export state. The kind and the argument types are only checked against each other when run
 * executes, so a mismatch fails there with ClassCastException, not at construction. Branches 10 to
 * 13 catch Exception and pass it to their TaskSource, so the waiting caller gets either a result
 * or an error.
 */
package app.tasks

import app.config.ContextHolder

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.util.Pair
import android.view.Surface
import android.view.View
import android.view.ViewGroup

import androidx.camera.view.PreviewView
import androidx.fragment.app.T_2
import androidx.fragment.app.g_2
import androidx.fragment.app.k0_2
import androidx.fragment.app.o_2
import androidx.fragment.app.r0_2
import androidx.fragment.app.x0_2

import com.google.android.gms.internal.measurement.H0_2
import com.google.android.gms.internal.measurement.t0_2
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.zenmebex.internal.setEventsConnection

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry

import actions.TaggedTask
import analytics.AnalyticsRecorder
import analytics.PeriodQueueTracker
import appcore.AppHandle
import camera.CameraSession
import capture.SessionCallbacks
import capture.SessionStateCallback
import com.google.common.collect.ImmutableList
import concurrent.FutureAdapter
import coreplugin.CorePlugin
import coreplugin.Messages
import crashlyticsplugin.CrashlyticsPlugin
import drm.DrmEventContext
import drm.DrmEventListener
import emoji.EmojiConfigFactory
import emoji.FontMetadataLoader
import emoji.LoaderCallback
import emoji.LoaderCallbackWrapper
import executors.SerialExecutor
import futures.FutureListener
import futures.SourceFuture
import holders.ValueHolder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import jobs.KindedRunnable
import maps.ResultMap
import media.FrameTimeline
import player.ListenerBridge
import player.SourceList
import services.IntentWorkerService
import source.EventContext
import source.LoadData
import source.PeriodId
import source.SourceEventListener
import taskapi.TaskSource
import taskapi.TaskUtils
import transform.BitmapSink
import transform.ExportError
import transform.ExportJob
import transform.ExportListenerBridge
import transform.ExportSession

import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

/**
 * kind selects the branch in run, and any value outside 0 to 21 falls to the else branch;
 * receiver, firstArg and secondArg are untyped, so each caller must pair a kind with the argument
 * types that branch casts to.
 */
class DispatchTask(val receiver: Any?, val firstArg: Any?, val secondArg: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // The source future and completer are wrapped in a KindedRunnable of kind 9 and
                // handed to the serial executor instead of being run here.
                val source = firstArg as SourceFuture
                val completer = secondArg as FutureAdapter.Completer
                (receiver as SerialExecutor).execute(
                    KindedRunnable(9, source, completer)
                )
            }
            1 -> { // Swaps the observer: removes the previous one, then adds the new one
                val liveData = (receiver as LiveDataHolder).liveData
                if (firstArg != null) {
                    // A null firstArg skips the removal, so the first registration only adds the
                    // new observer.
                    liveData.j(firstArg as DataObserver)
                }
                liveData.f(secondArg as DataObserver)
            }
            2 -> { // A canceled call is reported as a failure, otherwise the response is delivered
                val call = (receiver as ValueHolder).value as Call<Any?>
                // Cancellation is checked at delivery time, so a call canceled after its response
                // arrived still reaches onFailure with an IOException instead of onResponse.
                if (call.isCanceled()) {
                    (firstArg as Callback<Any?>).onFailure(call, IOException("Canceled"))
                } else {
                    (firstArg as Callback<Any?>).onResponse(call, secondArg as Response<Any?>)
                }
            }
            3 -> {
                // The Throwable is forwarded unchanged, without the cancellation check that branch
                // 2 makes.
                val call = (receiver as ValueHolder).value as Call<Any?>
                (firstArg as Callback<Any?>).onFailure(call, secondArg as Throwable)
            }
            4 -> { // Updates the period queue from the built list and refreshes it against the timeline
                val bridge = receiver as ListenerBridge
                val periods = (firstArg as ImmutableList.Builder<*>).build()
                val collector = bridge.analyticsCollector as AnalyticsRecorder
                val playback = collector.player
                val state = collector.queueTracker
                // The whole queue is replaced by the built list.
                state.queue = ImmutableList.copyOf(periods)
                // With an empty list, playingPeriod and readingPeriod keep their previous values.
                if (!periods.isEmpty()) {
                    // The first period in the list becomes the playing period, and secondArg
                    // supplies the reading period.
                    state.playingPeriod = periods.get(0) as PeriodId
                    val latestReader = secondArg as PeriodId
                    state.readingPeriod = latestReader
                }
                // currentPeriod is computed only when it is unset, so an existing value survives
                // this queue update.
                if (state.currentPeriod == null) {
                    state.currentPeriod = PeriodQueueTracker.findCurrentPeriod(
                        playback,
                        state.queue,
                        state.playingPeriod,
                        state.period
                    )
                }
                // The timeline update runs last, after the queue and periods have been set.
                state.updateTimeline(playback.getCurrentTimeline())
            }
            5 -> { // firstArg is Pair<window index, period id>
                val handler = ((receiver as ValueHolder).value as SourceList).analyticsSink
                // Branches 5 and 6 take the window index and period id from this pair; branches 7
                // and 8 take them from the event context in receiver.
                val pair = firstArg as Pair<Int, PeriodId>
                (handler as AnalyticsRecorder).onDrmSessionManagerError(pair.first, pair.second, secondArg as Exception?)
            }
            6 -> { // firstArg is Pair<window index, period id>
                val handler = ((receiver as ValueHolder).value as SourceList).analyticsSink
                val pair = firstArg as Pair<Int, PeriodId>
                (handler as AnalyticsRecorder).onDownstreamFormatChanged(pair.first, pair.second, secondArg as LoadData?)
            }
            7 -> {
                val inner = receiver as DrmEventContext
                val listener = firstArg as DrmEventListener
                listener.onDrmSessionManagerError(inner.windowIndex, inner.periodId, secondArg as Exception?)
            }
            8 -> {
                val inner = receiver as EventContext
                val listener = firstArg as SourceEventListener
                listener.onDownstreamFormatChanged(inner.windowIndex, inner.periodId, secondArg as LoadData?)
            }
            9 -> { // Handles the intent and always completes the task afterwards
                val message = firstArg as Intent
                val registry = secondArg as TaskSource
                val serviceState = IntentWorkerService.serviceState

                // The finally block completes the TaskSource with null even if handleIntent
                // throws, and the exception still propagates out of run.
                try {
                    (receiver as IntentWorkerService).handleIntent(message)
                } finally {
                    registry.setResult(null)
                }
            }
            10 -> {
                val plugin = receiver as AnalyticsPlugin
                val name = firstArg as String
                val callback = secondArg as TaskSource

                // Success completes the callback with null, and any Exception from the analytics
                // call goes to setException.
                try {
                    val analytics: FirebaseAnalytics = plugin.analytics
                    val measurement: H0_2 = analytics.a
                    measurement.a(t0_2(measurement, name))
                    callback.setResult(null)
                } catch (e: Exception) {
                    callback.setException(e)
                }
            }
            11 -> { // Builds the app data reply for the given app
                val firebaseApp = firstArg as AppHandle
                val callback = secondArg as TaskSource
                val instanceMap = CorePlugin.instanceMap

                try {
                    val appBuilder = Messages.AppData.Builder()
                    // checkNotDeleted runs before each read of the app, and whatever it throws
                    // ends in setException.
                    firebaseApp.checkNotDeleted()
                    appBuilder.name = firebaseApp.name
                    firebaseApp.checkNotDeleted()
                    appBuilder.options = CorePlugin.toOptionsData(firebaseApp.options)
                    appBuilder.dataCollectionEnabled = firebaseApp.isDataCollectionEnabled()
                    // The plugin constants come from the registry's task through TaskUtils.await
                    // and are cast to a map that may be null.
                    appBuilder.pluginConstants = TaskUtils.await(
                        FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(firebaseApp)
                    ) as Map<String, Any>?
                    val output = Messages.AppData()
                    // Each required field goes through checkNotNull, so a null name, options or
                    // pluginConstants throws IllegalStateException with the quoted message; the
                    // catch turns that into setException, and no partial AppData is delivered.
                    val name = checkNotNull(appBuilder.name) { "Nonnull field \"name\" is null." }
                    output.name = name
                    val options2 = checkNotNull(appBuilder.options) { "Nonnull field \"options\" is null." }
                    output.options = options2
                    output.dataCollectionEnabled = appBuilder.dataCollectionEnabled
                    val constants = checkNotNull(appBuilder.pluginConstants) { "Nonnull field \"pluginConstants\" is null." }
                    output.pluginConstants = constants
                    callback.setResult(output)
                } catch(e: Exception) {
                    callback.setException(e)
                }
            }
            12 -> { // Crashlytics collection state is only reported for the default app
                val methodResult = firstArg as TaskSource
                val firebaseArgs = secondArg as AppHandle
                val plugin = receiver as CrashlyticsPlugin

                try {
                    val pluginConstants = ResultMap(4)

                    firebaseArgs.checkNotDeleted()
                    // Only the app named [DEFAULT] gets the isCrashlyticsCollectionEnabled entry;
                    // for any other app the map is delivered empty.
                    if (firebaseArgs.name.equals("[DEFAULT]")) {
                        val isCrashlyticsCollectionEnabled =
                            CrashlyticsPlugin.isCollectionEnabled(plugin, AppHandle.getDefaultInstance())
                        pluginConstants["isCrashlyticsCollectionEnabled"] = isCrashlyticsCollectionEnabled
                    }
                    methodResult.setResult(pluginConstants)
                } catch(e: Exception) {
                    methodResult.setException(e)
                }
            }
            13 -> { // Applies the auto-init setting and reports the resulting state
                val settings = firstArg as Map<String, Any>
                val result = secondArg as TaskSource

                try {
                    val firebaseMessaging = FirebaseMessaging.c()
                    // A missing enabled key fails the !! with NullPointerException, and a
                    // non-Boolean value fails the cast; both reach setException before the setting
                    // is applied.
                    val enabled = settings["enabled"]!! as Boolean
                    firebaseMessaging.i(enabled)

                    val map = ResultMap(7)
                    // The state is read back after the setting is applied and reported under
                    // isAutoInitEnabled.
                    map.put("isAutoInitEnabled", firebaseMessaging.e.b())
                    result.setResult(map)
                } catch(e: Exception) {
                    result.setException(e)
                }
            }
            14 -> {
                val container = receiver as ViewGroup
                val fragment = secondArg as g_2
                container.endViewTransition(firstArg as View)
                (fragment.c.R as x0_2).c(fragment)
            }
            15 -> {
                // The values are read but not used.
                val fragment = secondArg as o_2
                val inFragment = (receiver as x0_2).c
                val outFragment = (firstArg as x0_2).c
                val transitionImpl = k0_2.a
                val sharedElements = fragment.n
            }
            16 -> {
                r0_2.g(firstArg as View, secondArg as Rect)
            }
            17 -> {
                val previewView = firstArg as PreviewView
                val callback = secondArg as FutureListener
                setEventsConnection.a(receiver as setEventsConnection, previewView, callback)
            }
            18 -> { // Loads emoji metadata on the given executor; a failure shuts the executor down
                val callback = firstArg as LoaderCallback

                val executor = secondArg as ThreadPoolExecutor
                try {
                    // A null provider becomes a RuntimeException, which the catch below reports to
                    // the callback.
                    val provider = EmojiConfigFactory.create((receiver as ContextHolder).context) ?: throw RuntimeException(
                        "EmojiCompat font provider not available on this device."
                    )
                    val fontProvider = provider.metadataLoader as FontMetadataLoader
                    // The executor is stored under the loader's lock, before load is called.
                    synchronized(fontProvider.lock) {
                        fontProvider.executor = executor
                    }
                    // The wrapper pairs the callback with the same executor.
                    provider.metadataLoader.load(LoaderCallbackWrapper(callback, executor))
                } catch (t: Throwable) {
                    // Any Throwable, including the missing-provider error, is reported through
                    // onFailed, and then the executor is shut down.
                    callback.onFailed(t)
                    executor.shutdown()
                }
            }
            19 -> { // Registers the callback together with its executor
                val registry = (receiver as CameraSession).callbackRegistry
                val callbacks = registry.callbacks
                val callback = secondArg as CameraCallback
                // The callback is added to the list and mapped to its executor in a second
                // collection, so both must be updated together.
                callbacks.add(callback)
                registry.executors.put(callback, firstArg as Executor)
            }
            20 -> {
                SessionCallbacks.onSurfacePrepared((receiver as SessionStateCallback).delegate, firstArg as CameraCaptureSession, secondArg as Surface)
            }
            21 -> {
                ((receiver as T_2).R as BitmapSink).onBitmap(firstArg as Bitmap, secondArg as FrameTimeline?)
            }
            else -> { // Error 7003 during an active run restarts the export; otherwise the error is recorded and dispatched
                val host = receiver as ExportListenerBridge
                val processed = (firstArg as ImmutableList.Builder<*>).build()
                // The first item of encoderNames is used as the audio encoder name and the second
                // as the video encoder name; either may be null.
                val key = host.encoderNames
                val field = key.first as String?
                val field2 = key.second as String?
                val listenerHolder = host.listenerHolder
                val arg = secondArg as ExportError
                val code = arg.errorCode
                val session = listenerHolder.owner as ExportSession
                // A restart happens only for code 7003 while state is 1 to 6. For example, code
                // 7003 in state 3 restarts, while code 7003 in state 0, or any other code, takes
                // the recording path below.
                if (code == 7003) {
                    val status = session.state
                    if (status == 5 || status == 6 || status == 1 || status == 2 || status == 3 || status == 4) {
                        // The running export and pending error are cleared and the result builder
                        // is reset with optimizationResult 6 before state goes back to 0, so the
                        // restart begins from an empty result.
                        session.runningExport = null
                        session.pendingError = null
                        val builder = session.resultBuilder
                        builder.reset()
                        builder.optimizationResult = 6
                        session.state = 0

                        // bundle and outputPath must be non-null here; otherwise !! throws
                        // NullPointerException after the state has already been reset.
                        val cause = session.bundle!!

                        val enrichedCause = session.outputPath!!

                        val startTime = session.startTime
                        val sourceFactory = session.sourceFactory
                        val finalState = session.listener

                        // The restart builds a new ExportJob from the same outputPath,
                        // sourceFactory, listener and startTime, plus the fixed values 0, null and
                        // 0L.
                        session.start(
                            cause,
                            ExportJob(enrichedCause, sourceFactory, finalState, 0, null, startTime),
                            session.listener,
                            0L
                        )
                        // Returning here skips the recording path, so a 7003 error that caused a
                        // restart is neither stored nor dispatched.
                        return
                    }
                }
                // Processed inputs are appended, and an encoder name replaces the existing one
                // only when it is non-null.
                session.resultBuilder.processedInputs.addAll(processed)
                val lookup = session.resultBuilder
                if (field != null) {
                    lookup.audioEncoderName = field
                }

                if (field2 != null) {
                    lookup.videoEncoderName = field2
                }

                lookup.exportError = arg

                session.pendingError = null
                // The error is wrapped in a TaggedTask of kind 24, queued under -1 and flushed,
                // all before state is set to 0.
                val task = TaggedTask(
                    24,
                    session,
                    arg
                )
                val queue = session.eventQueue
                queue.queueEvent(-1, task)
                queue.flush()

                session.state = 0
            }
        }
    }
}
