/*
 * Encrypts a byte array with a Base64-encoded secret key and an IV. The transformation comes from
 * CipherConfig, and the call runs through two private helpers down to a single Cipher.doFinal.
 */
package com.zenmebex.internal

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

fun encryptWithKey(
    config: CipherConfig,
    encodedKey: String,
    algorithm: String,
    iv: ByteArray,
    data: ByteArray,
): ByteArray {
    // The key string is Base64-decoded with DEFAULT flags, and its bytes are bound to the given
    // algorithm name.
    val keySpec = SecretKeySpec(Base64.decode(encodedKey, Base64.DEFAULT), algorithm)
    val ivSpec = IvParameterSpec(iv)
    return encrypt(config, keySpec, ivSpec, data)
}

private fun runCipher(
    config: CipherConfig,
    keySpec: SecretKeySpec,
    ivSpec: IvParameterSpec,
    data: ByteArray,
    mode: Int,
): ByteArray {
    // A new Cipher is created on each call, so no cipher state is shared between calls.
    val cipher = Cipher.getInstance(config.transformation())
    cipher.init(mode, keySpec, ivSpec)
    return cipher.doFinal(data)
}

private fun encrypt(
    config: CipherConfig,
    keySpec: SecretKeySpec,
    ivSpec: IvParameterSpec,
    data: ByteArray,
): ByteArray {
    return runCipher(config, keySpec, ivSpec, data, Cipher.ENCRYPT_MODE)
}
