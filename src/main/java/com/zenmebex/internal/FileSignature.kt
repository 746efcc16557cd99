package com.zenmebex.internal

import android.util.Base64
import java.io.File
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** The file's HMAC-SHA256 under [key], in Base64: the signature a processed media carries. */
fun signFile(file: File, key: String): String {
    val mac = Mac.getInstance("HmacSHA256")
    mac.init(SecretKeySpec(key.toByteArray(), "HmacSHA256"))
    file.inputStream().use { input ->
        val buffer = ByteArray(8192)
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            mac.update(buffer, 0, read)
        }
    }
    return Base64.encodeToString(mac.doFinal(), Base64.NO_WRAP)
}
