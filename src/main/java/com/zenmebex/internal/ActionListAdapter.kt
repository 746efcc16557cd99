/*
 * Gson adapter that turns a JSON array of strings into ActionType values; write emits nothing.
 */
package com.zenmebex.internal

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
        // Reads strings until the array ends; mapNotNull drops any key that ActionTypeByKey maps
        // to null, so unknown keys vanish from the list.
        val actions = generateSequence { if (reader.hasNext()) reader.nextString() else null }.mapNotNull(ActionTypeByKey).toList()
        reader.endArray()
        return actions
    }
}
