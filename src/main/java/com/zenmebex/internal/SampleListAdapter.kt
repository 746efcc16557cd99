package com.zenmebex.internal

import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/** Reads and writes a JSON array as a list of [SampleEntry] (null reads as an empty list). */
internal class SampleListAdapter : TypeAdapter<List<SampleEntry>>() {
    override fun write(out: JsonWriter, value: List<SampleEntry>?) {
        out.beginArray()
        value?.forEach { out.jsonValue(it.json.toString()) }
        out.endArray()
    }

    override fun read(input: JsonReader): List<SampleEntry> {
        val element = JsonParser.parseReader(input)
        if (element.isJsonNull) return emptyList()
        return element.asJsonArray.map { SampleEntry(it) }
    }
}
