/*
 * A Runnable whose kind picks one of three jobs on an untyped target. Kind 1 resubmits the same
 * value and payload to the tracker's worker executor as kind 0. Kind 0 records them in the event
 * sink only while there is no connection or it is not connected. Any other kind hands the duration
 * to the analytics client and completes the Callback with null, or with the exception thrown.
 */
package app.tracking

import app.plugin.AnalyticsHolder
import app.tasks.Callback
import com.google.android.gms.internal.measurement.H0_2
import com.google.android.gms.internal.measurement.w0_2
import com.google.firebase.analytics.FirebaseAnalytics

class DispatchTask(val target: Any, val value: Long, val payload: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // The casts assume a target and payload that match kind; a mismatch throws
                // ClassCastException out of run.
                var state : TrackerState = (target as Tracker).state;
                var connection : Connection? = state.connection;
                if (connection == null || !connection.connected.get()) {
                    state.events.sink.record(value, payload as String);
                }
            }
            1 -> {
                var tracker : Tracker = target as Tracker;
                tracker.workers.executor.submit(DispatchTask(tracker, value, payload as String, 0));
            }
            else -> {
                var holder : AnalyticsHolder = target as AnalyticsHolder;
                var duration : Long = value;
                var callback : Callback = payload as Callback;
                try {
                    var analytics : FirebaseAnalytics = holder.analytics;
                    var client : H0_2 = analytics.a;
                    client.a(w0_2(client, duration));
                    callback.setResult(null);
                } catch (e: Exception) {
                    callback.setException(e);
                }
            }
        }
    }
}
