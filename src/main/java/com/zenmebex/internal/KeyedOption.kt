package com.zenmebex.internal

/** The options that KeyedOptionAdapter reads by their key; the options themselves are not in the first commit. */
enum class KeyedOption(private val key: String) {
    ;

    fun getKey(): String = key
}
