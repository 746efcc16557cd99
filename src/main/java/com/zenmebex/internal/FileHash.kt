package com.zenmebex.internal

import java.io.File
import java.security.MessageDigest
import java.util.Date

/** Hex digest of the file's bytes with the MessageDigest [algorithm]. */
fun File.digest(algorithm: String): String =
    MessageDigest.getInstance(algorithm).digest(readBytes()).joinToString("") { "%02x".format(it) }

/** The hash sent for a media file: the MD5 of its bytes. */
fun File.calculateHash(): String = digest("MD5")

/** A time as the SDK records it on media: milliseconds since the epoch. */
fun toTimestamp(date: Date): Long = date.time
