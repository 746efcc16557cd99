package com.zenmebex.internal

import java.security.PrivateKey

// RequestSigner's token encoder is the JWS signer.
typealias TokenEncoder = JwsSigner

@Suppress("UNCHECKED_CAST")
fun JwsSigner.Companion.encode(data: String, headers: Map<String, String?>, key: PrivateKey?): String =
    JwsSigner.sign(data, headers as Map<String, String>, key)
