package com.zenmebex.internal

import S6.D_2
import S6.O_2

import e7.h_2


import java.io.ByteArrayInputStream

class ProgressRequestBody(
    private val bytes: ByteArray,
    private val callback: Function1<Any?, Any?>?
) : O_2() {

    override fun contentLength(): Long {
        return bytes.size.toLong()
    }

    override fun contentType(): D_2? {
        return null
    }

    override fun writeTo(sink: h_2) {
        val length: Long = bytes.size.toLong()
        val buffer = ByteArray(8192)
        ByteArrayInputStream(bytes).use {
            var total: Long = 0
            var n = it.read(buffer)
            while (n != -1) {
                callback?.invoke(((total.toFloat() * 100f)/length).toInt())
                total += n.toLong()
                sink.e(buffer, 0, n)
                n = it.read(buffer)
            }
        }
    }

}
