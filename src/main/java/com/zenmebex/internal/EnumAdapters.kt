/*
 * Gson adapters that read enum values by their constant names, ignoring case, either as a JSON
 * array or as a single value. enumOf throws IllegalArgumentException carrying the unmatched name,
 * so one unknown name fails the whole read. TransformationListAdapter takes the element class from
 * the list's type argument. EnumNameAdapter, which UnionOperationBinding fixes to UnionOperation,
 * also turns JSON null into null and back.
 */
package com.zenmebex.internal

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.lang.reflect.ParameterizedType
import java.lang.reflect.WildcardType

// The rule engine's JSON names its enum values by their names, in any case.
private fun enumOf(type: Class<*>, name: String): Any =
    type.enumConstants.firstOrNull { (it as Enum<*>).name.equals(name, ignoreCase = true) }
        ?: throw IllegalArgumentException(name)

/**
 * Consumes a JSON null token and yields null, so nextString is never called on it.
 */
private fun JsonReader.nextNameOrNull(): String? =
    if (peek() == JsonToken.NULL) { nextNull(); null } else nextString()

/** Reads a list of [Transformation] or [OutputTransformation] names. */
internal class TransformationListAdapter : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
        // The requested type must be parameterized; a wildcard argument such as ? extends X, which
        // is how Kotlin lists can appear to Java, is replaced by its upper bound.
        val argument = (type.type as ParameterizedType).actualTypeArguments[0]
        val element = (if (argument is WildcardType) argument.upperBounds[0] else argument) as Class<*>
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) {
                out.beginArray()
                (value as List<*>?)?.forEach { out.value((it as Enum<*>).name) }
                out.endArray()
            }

            @Suppress("UNCHECKED_CAST")
            override fun read(input: JsonReader): T {
                val list = ArrayList<Any>()
                input.beginArray()
                while (input.hasNext()) list.add(enumOf(element, input.nextString()))
                input.endArray()
                return list as T
            }
        }
    }
}

/** Reads and writes an enum value by its name. */
internal open class EnumNameAdapter<E : Enum<E>>(private val type: Class<E>) : TypeAdapter<E>() {
    override fun write(out: JsonWriter, value: E?) {
        out.value(value?.name)
    }

    override fun read(input: JsonReader): E? = input.nextNameOrNull()?.let { type.cast(enumOf(type, it)) }
}

/** Reads a [UnionOperation] name. */
internal class UnionOperationBinding : EnumNameAdapter<UnionOperation>(UnionOperation::class.java)
