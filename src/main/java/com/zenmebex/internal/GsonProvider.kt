package com.zenmebex.internal

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zenmebex.liveness.sdk.core.model.BaseModel

// The SDK's one Gson, with the project's adapters, handed out by the dispatch call that every JSON step makes.
private val sdkGson: Gson by lazy {
    GsonBuilder()
        .registerTypeAdapterFactory(NumberAdapterFactory())
        .registerTypeHierarchyAdapter(BaseModel::class.java, ModelSerializer())
        .registerTypeHierarchyAdapter(BaseModel::class.java, ModelDeserializer())
        .create()
}

fun provideGson(args: Array<Any?>, noise1: Int, noise2: Int, noise3: Int, noise4: Int, key1: Int, key2: Int): Gson =
    sdkGson
