/*
 * Gson adapter that reads an Operator from its lowercase JSON name. An unknown name or a null
 * reader yields null, and writing outputs nothing.
 */
package com.zenmebex.internal

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class OperatorAdapter : TypeAdapter<Operator>() {
    override fun read(reader: JsonReader?): Operator? {
        val value = reader?.nextString()
        return Operator.entries.firstOrNull { it.serializedValue() == value }
    }

    override fun write(writer: JsonWriter?, value: Operator?) {
        // Values are only read; nothing is written
    }

}
