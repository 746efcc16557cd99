package com.zenmebex.internal

import com.google.gson.JsonElement

/** One entry of a [PositiveNegativeLists] list, kept as the JSON gives it. */
class SampleEntry(val json: JsonElement)
