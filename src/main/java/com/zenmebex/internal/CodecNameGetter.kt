/*
 * Singleton function object that maps a MediaCodecInfo to its codec name.
 */
package com.zenmebex.internal

import android.media.MediaCodecInfo

internal object CodecNameGetter : Function1<MediaCodecInfo, String> {

    private fun codecName(info: MediaCodecInfo): String = info.name

    override fun invoke(info: MediaCodecInfo): String = codecName(info)
}
