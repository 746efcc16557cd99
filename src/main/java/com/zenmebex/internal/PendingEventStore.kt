package com.zenmebex.internal

import android.content.Context
import android.util.Base64
import com.google.gson.Gson
import java.io.File

/**
 * The journal's events that wait for upload, one encrypted file each under the app's files; the uploader reads
 * them in batches and removes a batch once it is sent.
 */
class PendingEventStore(context: Context) {
    private val dir = File(context.filesDir, DIR)
    private var sequence = 0L

    /** Encrypts [event] with the SDK's native log cipher and keeps it until it is uploaded. */
    @Synchronized
    fun add(event: LogEvent) {
        val json = Base64.encode(Gson().toJson(event).toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        val entry = Base64.encodeToString(log.encryptLogData(json), Base64.NO_WRAP)
        dir.mkdirs()
        File(dir, "%019d-%06d".format(System.currentTimeMillis(), sequence++ % 1_000_000)).writeText(entry)
    }

    @Synchronized
    fun readBatch(): Batch {
        val files = dir.listFiles()?.sortedBy { it.name }.orEmpty()
        val batch = files.take(BATCH_SIZE)
        return Batch(batch.map { it.readText() }, batch.map { it.name }, files.size > batch.size)
    }

    @Synchronized
    fun removeBatch(key: List<String>) {
        key.forEach { File(dir, it).delete() }
    }

    class Batch(private val entries: List<String>, private val key: List<String>, private val more: Boolean) {
        fun entries(): List<String> = entries

        fun batchKey(): List<String> = key

        fun hasMore(): Boolean = more
    }

    private companion object {
        const val DIR = "pending_events"
        const val BATCH_SIZE = 50
    }
}
