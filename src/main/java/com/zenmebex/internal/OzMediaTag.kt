package com.zenmebex.internal

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class OzMediaTag : TypeAdapter<OzUploadResult>() {
    override fun read(reader: JsonReader?): OzUploadResult? {
        val value = reader?.nextString()
        return OzUploadResult.entries.firstOrNull { it.serializedValue() == value }
    }

    override fun write(writer: JsonWriter?, value: OzUploadResult?) {
        // Values are only read; nothing is written
    }

}
