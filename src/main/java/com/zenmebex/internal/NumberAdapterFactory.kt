package com.zenmebex.internal

import com.google.gson.TypeAdapterFactory
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class NumberAdapterFactory : TypeAdapterFactory {

    @Suppress("UNCHECKED_CAST")
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // Only care about Numbers
        if (!Number::class.java.isAssignableFrom(type.rawType)) {
            return null
        }
        val delegate = gson.getDelegateAdapter(this, type)
        return NumberAdapter(delegate as TypeAdapter<Any?>) as TypeAdapter<T>
    }

    class NumberAdapter(
        private val delegate: TypeAdapter<Any?>
    ) : TypeAdapter<Any?>() {

        override fun read(reader: JsonReader): Any? = delegate.read(reader)

        override fun write(writer: JsonWriter, value: Any?) {
            if (value is Number) {
                when {
                    // Double NaN/Infinity
                    value is Double && (value.isNaN() || value.isInfinite()) -> {
                        writer.nullValue()
                        return
                    }
                    // Float NaN/Infinity
                    value is Float && (value.isNaN() || value.isInfinite()) -> {
                        writer.nullValue()
                        return
                    }
                }
            }
            delegate.write(writer, value)
        }
    }
}
