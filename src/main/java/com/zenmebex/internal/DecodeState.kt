package com.zenmebex.internal

import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException

// The mutable record that the hidden-string decoders step through and hand to the hidden methods.
// Its static keystream, key schedule and round steps work from keys that are not in this build,
// so they fail with the project's exception instead of decoding anything.
class DecodeState {
    @JvmField var current: Char = '\u0000'
    @JvmField var previous: Char = '\u0000'
    @JvmField var ch: Char = '\u0000'
    @JvmField var prev: Char = '\u0000'
    @JvmField var first: Char = '\u0000'
    @JvmField var second: Char = '\u0000'
    @JvmField var firstChar: Char = '\u0000'
    @JvmField var secondChar: Char = '\u0000'
    @JvmField var currentChar: Char = '\u0000'
    @JvmField var output: Char = '\u0000'
    @JvmField var value: Char = '\u0000'
    @JvmField var index = 0
    @JvmField var position = 0
    @JvmField var pos = 0
    @JvmField var offset = 0
    @JvmField var outputIndex = 0
    @JvmField var blockIndex = 0
    @JvmField var block = 0
    @JvmField var length = 0
    @JvmField var end = 0
    @JvmField var limit = 0
    @JvmField var count = 0
    @JvmField var key = 0
    @JvmField var seed = 0
    @JvmField var shift = 0
    @JvmField var rotation = 0
    @JvmField var step = 0
    @JvmField var round = 0
    @JvmField var left = 0
    @JvmField var right = 0
    @JvmField var row = 0
    @JvmField var col = 0
    @JvmField var mid = 0
    @JvmField var firstRow = 0
    @JvmField var firstColumn = 0
    @JvmField var secondRow = 0
    @JvmField var secondColumn = 0
    @JvmField var third = 0
    @JvmField var fourth = 0
    @JvmField var ratio = 0

    companion object {
        @JvmStatic
        fun prepare(seed: Long, chars: CharArray?, offset: Int): CharArray =
            throw ReflectiveCallException("keystream $offset: its key is not in this build")

        @JvmStatic
        fun permuteKeys(keys: IntArray?): Unit =
            throw ReflectiveCallException("key schedule of ${keys?.size ?: 0} keys: its keys are not in this build")

        @JvmStatic
        fun roundFunction(half: Int): Int =
            throw ReflectiveCallException("round function: its keys are not in this build")
    }
}

// The same record for the decoders that keep an Int in `value`.
class CharDecodeState {
    @JvmField var current: Char = '\u0000'
    @JvmField var value = 0
    @JvmField var index = 0
    @JvmField var position = 0
    @JvmField var offset = 0
    @JvmField var key = 0
    @JvmField var shift = 0
}
