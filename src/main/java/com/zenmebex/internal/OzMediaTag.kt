package com.zenmebex.internal

import com.google.gson.TypeAdapter
import f5.JsonReader
import f5.JsonWriter

class OzMediaTag : TypeAdapter<OzUploadResult>() {
    override fun read(reader: JsonReader?): OzUploadResult? {
        val value = reader?.Q()
        return OzUploadResult.entries.firstOrNull { it.serializedValue() == value }
    }

    override fun write(writer: JsonWriter?, value: OzUploadResult?) {
        // Values are only read; nothing is written
    }

}
