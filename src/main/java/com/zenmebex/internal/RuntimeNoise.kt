package com.zenmebex.internal

// Varying ints for the noise arguments of the dispatch calls and the integrity tokens.
object RuntimeNoise {
    @JvmStatic
    fun sample(): Int = System.nanoTime().toInt()

    @JvmStatic
    fun mix(seed: Int): Int = seed xor sample()

    @JvmStatic
    fun mix(value: Int, factor: Int, addend: Int, salt: Int): Int = (value * factor + addend) xor salt

    @JvmStatic
    fun mix(value: Int, factor: Int, addend: Int, rotation: Int, salt: Int): Int =
        Integer.rotateLeft(value * factor + addend, rotation) xor salt
}
