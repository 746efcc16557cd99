package com.zenmebex.internal

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink


import java.io.ByteArrayInputStream

class ProgressRequestBody(
    private val bytes: ByteArray,
    private val callback: Function1<Any?, Any?>?
) : RequestBody() {

    override fun contentLength(): Long {
        return bytes.size.toLong()
    }

    override fun contentType(): MediaType? {
        return null
    }

    override fun writeTo(sink: BufferedSink) {
        val length: Long = bytes.size.toLong()
        val buffer = ByteArray(8192)
        ByteArrayInputStream(bytes).use {
            var total: Long = 0
            var n = it.read(buffer)
            while (n != -1) {
                callback?.invoke(((total.toFloat() * 100f)/length).toInt())
                total += n.toLong()
                sink.write(buffer, 0, n)
                n = it.read(buffer)
            }
        }
    }

}
