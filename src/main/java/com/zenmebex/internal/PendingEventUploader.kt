/*
 * Runs a background loop that drains stored event entries in batches, decodes each entry into a
 * LogEvent and uploads the events through LivenessSdk. After a 2-second start delay, each pass
 * reads a batch, skips entries already in the processed set, shifts timestamps by a shared base
 * time, sends the events and removes the batch when the send succeeds. When no further batch is
 * ready, or a send fails, the base time resets and the loop waits 30 seconds before reading again.
 */
package com.zenmebex.internal

import android.util.Base64
import com.google.gson.Gson
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.core.OzCallback
import com.zenmebex.liveness.sdk.exceptions.OzException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

class PendingEventUploader(
    private val scope: CoroutineScope,
    private val dispatchers: DispatcherProvider,
    private val eventStore: PendingEventStore
) {

    fun startUploading() {
        scope.launch(dispatchers.background()) {
            delay(2.seconds)

            // Entries already sent whose removal from the store failed; they are not sent again
            val processed = LinkedHashSet<String>()
            // Time base added to the stored event timestamps, kept while batches follow each other
            var baseTime: Long? = null

            while (isActive) {
                // A failed read counts as no batch, so the loop waits instead of ending.
                val batch = runCatching { eventStore.readBatch() }.getOrNull()
                var hasMore = false

                if (batch != null && batch.entries().isNotEmpty()) {
                    // The base is taken once per run of consecutive batches: with a base of 1000,
                    // stored timestamps 0 and 500 become 1000 and 1500 in every batch of that run.
                    val base = baseTime ?: EventClock.now()
                    baseTime = base

                    val list = batch.entries().filter { !processed.contains(it) }
                    // Entries that fail any decode or parse step are dropped silently, yet they
                    // are still removed along with the batch.
                    val parsed = list.mapNotNull {
                        runCatching {
                            val decoded1: ByteArray = Base64.decode(it, Base64.DEFAULT)
                            val decoded2: ByteArray = Base64.decode(log.decryptLogData(decoded1), Base64.DEFAULT)
                            val event: LogEvent = Gson().fromJson(String(decoded2, Charsets.UTF_8), LogEvent::class.java)
                            event.copy(timestamp = event.timestamp + base)
                        }.getOrNull()
                    }

                    // A batch with nothing parsable counts as sent, so it is removed rather than
                    // retried.
                    val sent = if (parsed.isNotEmpty()) sendEvents(parsed) else true

                    if (sent) {
                        runCatching {
                            eventStore.removeBatch(batch.batchKey())
                        }.onFailure {
                            batch.entries().forEach { processed.add(it) }
                        }
                    }

                    // A failed send leaves the batch in the store and leads into the 30-second
                    // wait, so the batch is read again later.
                    hasMore = sent && batch.hasMore()
                }

                if (!hasMore) {
                    baseTime = null
                    delay(30.seconds)
                }

                yield()
            }
        }
    }

    /**
     * Turns the callback API into a suspend result: true on success and false on error, while
     * status updates are ignored.
     */
    private suspend fun sendEvents(list: List<LogEvent>): Boolean = suspendCoroutine { cont ->
        LivenessSdk.instance.uploadEvents(list, object : OzCallback<Unit> {
            override fun onError(e: OzException) {
                cont.resume(false)
            }

            override fun onSuccess(o: Unit) {
                cont.resume(true)
            }

            override fun onStatusChanged(s: String) {}
        })
    }
}
