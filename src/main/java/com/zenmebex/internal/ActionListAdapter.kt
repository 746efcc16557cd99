package com.zenmebex.internal

import E6.n_2
import E6.r_2
import com.google.gson.TypeAdapter
import com.zenmebex.liveness.sdk.core.model.ActionType
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class ActionListAdapter : TypeAdapter<List<ActionType>>() {

    override fun write(out: JsonWriter?, value: List<ActionType>?) {
    }

    override fun read(input: JsonReader): List<ActionType> {
        return readActions(input)
    }

    private fun readActions(reader: JsonReader): List<ActionType> {
        reader.beginArray()
        val actions = r_2.h(r_2.f(n_2.b { if (reader.hasNext()) reader.nextString() else null }, MediaItemLookup))
        reader.endArray()
        return actions
    }
}
