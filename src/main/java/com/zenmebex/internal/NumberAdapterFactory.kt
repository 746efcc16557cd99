package com.zenmebex.internal

import com.google.gson.B_2
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import f5.b_2
import f5.c_2

class NumberAdapterFactory : B_2 {

    @Suppress("UNCHECKED_CAST")
    override fun <T> create(gson: Gson, type: e5.a_2<T>): TypeAdapter<T>? {
        // Only care about Numbers
        if (!Number::class.java.isAssignableFrom(type.rawType)) {
            return null
        }
        val delegate = gson.f(this, type)
        return NumberAdapter(delegate as TypeAdapter<Any?>) as TypeAdapter<T>
    }

    class NumberAdapter(
        private val delegate: TypeAdapter<Any?>
    ) : TypeAdapter<Any?>() {

        override fun read(reader: b_2): Any? = delegate.read(reader)

        override fun write(writer: c_2, value: Any?) {
            if (value is Number) {
                when {
                    // Double NaN/Infinity
                    value is Double && (value.isNaN() || value.isInfinite()) -> {
                        writer.y()
                        return
                    }
                    // Float NaN/Infinity
                    value is Float && (value.isNaN() || value.isInfinite()) -> {
                        writer.y()
                        return
                    }
                }
            }
            delegate.write(writer, value)
        }
    }
}
