package com.zenmebex.internal

import kotlin.random.Random

import android.content.Context
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

object ChallengeCheck {
    private val NAME_DATA = byteArrayOf()

    // Hands a random value to a method loaded at run time; true when the answer differs or the call fails
    fun isFailed(ctx: Context): Boolean {
        val challenge = Random.Default.nextInt()
        return runCatching {
            val response = try {
                var method = MethodCache.lookup(178056960)
                if (method == null) {
                    val first = (NAME_DATA[10] - 1).toByte()
                    method = MethodCache.resolve(
                        1233 - View.MeasureSpec.getSize(0),
                        (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 42,
                        311115095,
                        false,
                        decodeName(first, first, first.toShort()),
                        arrayOf<Class<*>>(Context::class.java, Int::class.java),
                    )
                }
                (method as Method).invoke(null, ctx, challenge) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            response != challenge
        }.getOrDefault(true)
    }

    private fun decodeName(lengthParam: Byte, start: Byte, offset: Short): String {
        var value = 103 - start * 4
        val data = NAME_DATA
        var index = 4 - offset * 2
        val doubled = lengthParam * 2
        val out = ByteArray(11 - doubled)
        val last = 10 - doubled
        var i = 0
        while (true) {
            out[i] = value.toByte()
            if (i == last) {
                return String(out, Charsets.ISO_8859_1)
            }
            value = value - data[index] - 7
            index++
            i++
        }
    }
}
