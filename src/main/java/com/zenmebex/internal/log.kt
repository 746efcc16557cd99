/*
 * Gathers the SDK's native routines in one singleton: byte-array encryption and decryption,
 * decryption of an asset into a TensorFlow Lite Interpreter, license and JWT checks,
 * virtual-environment detection, a telemetry key, and image-plane helpers. Log data is split into
 * chunks and passed through NativeEncryptFunction or NativeDecryptFunction, while connection data
 * goes to native code in a single call. Decryption and the environment check both pass through
 * dispatchReflective, which picks its target with an arithmetic test on its arguments. Algorithm
 * names and error messages are rebuilt at runtime by the private decoders. loadNativeLibrary must
 * run before any external function is called.
 */
package com.zenmebex.internal

import android.content.res.AssetManager
import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.annotation.Keep
import com.zenmebex.liveness.sdk.core.LivenessSdk
import java.io.File
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import org.jose4j.jws.JsonWebSignature
import org.jose4j.jwx.JsonWebStructure
import org.tensorflow.lite.Interpreter

object log {

    private var stringBytesA: ByteArray? = null
    private var stringOffsetB = 0
    private var stringBytesC: ByteArray? = null
    private var stringOffsetD = 0
    /**
     * When encodedBytes is non-null, decryptStringInto reads byte-wide values from it; otherwise
     * it reads encodedShorts.
     */
    private var encodedBytes: ByteArray? = null
    private var indexMask = 0
    private var builderSeed = 0
    private var encodedShorts: ShortArray? = null
    private var offsetMask = 0
    private var stateA = 0
    private var stateB = 0
    private var table0 = 0
    private var table1 = 0

    // run and iv only feed the branch checks in the methods below.
    private var run = 0
    private var iv = 0

    init {
        initStringA()
        stateA = 0
        stateB = 1
        initStringB()
        table0 = 0
        table1 = 1
        // run starts even and iv starts odd. Every later assignment sets one of them to the other
        // plus an odd constant, so run stays even and iv stays odd, and each parity check in this
        // object always takes the same branch.
        run = 0
        iv = 1
        initKeys()
        table0 = (table1 + 125) % 128
    }

    // Decodes an obfuscated string and stores it in out[0].
    private fun decryptStringInto(index: Int, encodedLength: Int, addend: Short, seed: Int, xorKey: Byte, out: Array<Any?>) {
        val state = DecodeState()
        val builder = StringBuilder()
        val mask = offsetMask
        val intType = Int::class.java
        var count: Int
        // Method 1900087152 combines encodedLength with offsetMask into the character count. A
        // count of -1 makes the count be read from the encoded data instead.
        try {
            val args = arrayOfNulls<Any>(2)
            args[1] = mask
            args[0] = encodedLength
            var method = MethodCache.lookup(1767298343)
            if (method == null) {
                val tapOffset = (ViewConfiguration.getTapTimeout() shr 16) + 2175
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val degreesSign = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                val packedOffset = 43 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
                val one: Byte = 1
                val zero = (one - 1).toByte()
                method = MethodCache.resolve(tapOffset, degreesSign, packedOffset, 1900087152, false,
                    decodeName(one.toInt(), zero.toInt(), zero.toInt()), arrayOf<Class<*>>(intType, intType))
            }
            count = (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val adjust: Int
        if (count == -1) {
            adjust = 1
        } else {
            adjust = 0
        }
        // With adjust set and encodedBytes present, the count is one byte at the position Method
        // 1900087152 computes from index and indexMask. Otherwise it is one short from
        // encodedShorts at index plus the unmasked indexMask. In both cases the stored value and
        // offsetMask are each XORed with 0x5e1d8ddcd30f77a9, truncated, then added.
        if (adjust != 0) {
            var counter = (stateA + 109) % 128
            stateB = counter
            var bytes = encodedBytes
            if (bytes != null) {
                counter += 83
                stateA = counter % 128
                val length: Int
                val decoded: ByteArray
                if (counter % 2 != 0) {
                    length = bytes.size
                    decoded = ByteArray(length)
                } else {
                    length = bytes.size
                    decoded = ByteArray(length)
                }
                for (position in 0 until length) {
                    val value = bytes[position]
                    val decodedByte: Byte
                    try {
                        val args = arrayOf<Any?>(value.toInt())
                        var method = MethodCache.lookup(-1856334906)
                        if (method == null) {
                            val flingOffset = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 681
                            val indexChar = (TextUtils.indexOf("", '0', 0, 0) + 30270).toChar()
                            val sizeOffset = View.resolveSizeAndState(0, 0, 0) + 41
                            val two: Byte = 2
                            val zero = (two - 2).toByte()
                            method = MethodCache.resolve(flingOffset, indexChar, sizeOffset, -1991425647, false,
                                decodeName(two.toInt(), zero.toInt(), zero.toInt()), arrayOf<Class<*>>(intType))
                        }
                        decodedByte = (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[position] = decodedByte
                }
                bytes = decoded
            }
            if (bytes != null) {
                val source = encodedBytes
                val maskIndex = indexMask
                val sourceIndex: Int
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = maskIndex
                    args[0] = index
                    var method = MethodCache.lookup(1767298343)
                    if (method == null) {
                        val childOffset = 2174 - ExpandableListView.getPackedPositionChild(0L)
                        val slopChar = (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                        val indexOffset = 42 - TextUtils.indexOf("", '0', 0)
                        val one: Byte = 1
                        val zero = (one - 1).toByte()
                        method = MethodCache.resolve(childOffset, slopChar, indexOffset, 1900087152, false,
                            decodeName(one.toInt(), zero.toInt(), zero.toInt()), arrayOf<Class<*>>(intType, intType))
                    }
                    sourceIndex = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                count = ((source!![sourceIndex].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte()
                        + (offsetMask.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()).toByte().toInt()
            } else {
                count = ((encodedShorts!![index + (indexMask.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()].toLong()
                        xor 0x5e1d8ddcd30f77a9L).toInt().toShort()
                        + (offsetMask.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()).toShort().toInt()
            }
        }
        // A count of 0 or less leaves the builder empty, so out[0] becomes the empty string.
        if (count > 0) {
            // Characters are read backwards: state.index starts at the string's last encoded
            // position and is decremented after each read.
            state.index = index + count - 2 + (indexMask.toLong() xor 0x5e1d8ddcd30f77a9L).toInt() + adjust
            val appendSeed = builderSeed
            val result: Any?
            try {
                val args = arrayOfNulls<Any>(4)
                args[3] = builder
                args[2] = appendSeed
                args[1] = seed
                args[0] = state
                var method = MethodCache.lookup(-1949185822)
                if (method == null) {
                    val offsetAfter = 1724 - TextUtils.getOffsetAfter("", 0)
                    val emptyIndex = TextUtils.indexOf("", "").toChar()
                    val minVolume = AudioTrack.getMinVolume()
                    val volumeOffset = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 42
                    val zero: Byte = 0
                    val alsoZero = zero
                    method = MethodCache.resolve(offsetAfter, emptyIndex, volumeOffset, -1815733579, false,
                        decodeName(zero.toInt(), alsoZero.toInt(), alsoZero.toInt()),
                        arrayOf<Class<*>>(Any::class.java, intType, intType, Any::class.java))
                }
                result = (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (result as StringBuilder).append(state.current)
            state.previous = state.current
            // This XORed copy only chooses between the byte source and the short source. The loop
            // below reads encodedBytes again and applies the same XOR to each value.
            var bytes = encodedBytes
            if (bytes != null) {
                val length = bytes.size
                val decoded = ByteArray(length)
                for (position in 0 until length) {
                    decoded[position] = (bytes[position].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte()
                }
                bytes = decoded
            }
            val useBytes = if (bytes != null) 1 else 0
            var step = 1
            // Each later character is the previous one plus a delta: the encoded value plus
            // addend, truncated to the source width, then XORed with xorKey. For previous 97,
            // value 5, addend -2 and xorKey 1, the delta is 3 xor 1 = 2, giving 99.
            while (true) {
                state.count = step
                if (state.count >= count) {
                    break
                }
                stateA = (stateB + 25) % 128
                if (useBytes != 0) {
                    val value = (encodedBytes!![state.index--].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte()
                    state.current = (state.previous.code + ((value + addend).toByte().toInt() xor xorKey.toInt())).toChar()
                } else {
                    val value = (encodedShorts!![state.index--].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toShort()
                    state.current = (state.previous.code + ((value + addend).toShort().toInt() xor xorKey.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                step = state.count + 1
            }
        }
        // Callers intern this string. verifyToken uses it as a KeyFactory algorithm and as
        // exception messages.
        out[0] = builder.toString()
    }

    // Runs the virtual-environment check or the native decryption, depending on the mixed arguments.
    @JvmStatic
    fun dispatchReflective(
        key: Int,
        noise: Int,
        threadValue: Int,
        extraValue: Int,
        keyComplement: Int,
        args: Array<Any?>,
        clockValue: Int,
    ): Any? {
        // These expressions rewrite simple combinations of clockValue, key and keyComplement; for
        // example, orMask equals (clockValue and keyComplement.inv()) or key. The decryption
        // callers pass -664580428 with 664580428, and isVirtualEnvironmentDetected passes 9399716
        // with -9399715.
        val invertedClock = clockValue.inv()
        val orMask = (invertedClock or keyComplement).inv() or key
        val invertedComplement = keyComplement.inv()
        val clockOrKey = invertedClock or key
        val mixedOr = (clockValue or (invertedComplement or key)).inv() or (clockOrKey or keyComplement).inv()
        val mixedNot = clockOrKey.inv() or (invertedComplement or key.inv()).inv()
        // All Int products wrap at 32 bits, so the comparison below is exact modulo 2^32 and never
        // raises an overflow error.
        val sum = -1351514252 * extraValue + (1353909401 * threadValue + (key + keyComplement + noise))
        val square = sum * sum
        val hash = square * 1028784128 + (extraValue * -684621612 + (threadValue * 1123214353 + (noise * 521834041
                + (mixedNot * 212 + (mixedOr * 212 + (orMask * -424 + (keyComplement * 521833829
                + (key * 521834465 - 1171472169))))))))
        // When the polynomial is not 1, args must be [log, ByteArray, Number] and goes to
        // invokeDecrypt. When it equals 1, args must be [log, File], and the native check runs on
        // the file's absolute path. Any other shape throws ClassCastException.
        if (hash * hash * 1635647488 + (669122560 * square + (-1540358144 * extraValue + (337379328 * threadValue
                + (-360972288 * noise + (1122240372 * mixedNot + (mixedOr * 1122240372 + (2050486552 * orMask
                + (-1483212659 * keyComplement + (1883508457 * key + 799145984))))))))) != 1) {
            return invokeDecrypt(args)
        }
        val instance = args[0] as log
        val file = args[1] as File
        iv = (run + 113) % 128
        val absolutePath = file.absolutePath
        val detected = instance.isVirtualEnvironmentDetected(absolutePath)
        run = (iv + 45) % 128
        return detected
    }

    /**
     * The 8190-byte chunks go through NativeEncryptFunction to setAnalyses. A 20000-byte input is
     * processed as pieces of 8190, 8190 and 3620 bytes.
     */
    private fun encryptChunked(data: ByteArray, mode: Int): ByteArray {
        val result = processInChunks(data, 8190, mode, NativeEncryptFunction(this))
        iv = (run + 65) % 128
        return result
    }

    // Applies function to every chunkSize piece of data and joins the results.
    private fun splitAndProcess(data: ByteArray, chunkSize: Int, mode: Int, function: Function2<Any?, Any?, Any?>): ByteArray {
        // Each chunk holds at most chunkSize bytes, and the last one takes the remainder. Outputs
        // may differ in size from their inputs, so total is summed from the processed pieces
        // before the result array is allocated.
        val chunks: MutableList<ByteArray> = ArrayList()
        var offset = 0
        var total = 0
        while (offset < data.size) {
            iv = (run + 93) % 128
            val chunk = data.copyOfRange(offset, Math.min(offset + chunkSize, data.size))
            val processed = function.invoke(chunk, mode) as ByteArray
            chunks.add(processed)
            offset += chunk.size
            total += processed.size
        }
        val result = ByteArray(total)
        val iterator = chunks.iterator()
        run = (iv + 113) % 128
        var position = 0
        while (iterator.hasNext()) {
            val counter = run + 23
            iv = counter % 128
            // run is even, so counter is odd and each piece is copied at position, which then
            // advances by that piece's length.
            if (counter % 2 == 0) {
                val processed = iterator.next()
                processed.copyInto(result, position, 0)
                position /= processed.size
                continue
            }
            val processed = iterator.next()
            processed.copyInto(result, position)
            position += processed.size
        }
        return result
    }

    /**
     * Unpacks the array built by accessDecryptByteArray or NativeDecryptFunction. run is even, so
     * counter is odd and the single decryptByteArray result is returned.
     */
    private fun invokeDecrypt(args: Array<Any?>): Any? {
        val instance = args[0] as log
        val data = args[1] as ByteArray
        val mode = (args[2] as Number).toInt()
        val counter = run + 85
        iv = counter % 128
        if (counter % 2 == 0) {
            instance.decryptByteArray(data, mode)
            throw NullPointerException()
        }
        val result = instance.decryptByteArray(data, mode)
        run = (iv + 119) % 128
        return result
    }

    fun getTelemetryKey(): String {
        run = (iv + 75) % 128
        val key = retrieveKeyForTelemetry()
        iv = (run + 113) % 128
        return key
    }

    @Keep
    fun decryptAsset(assetPath: String): Interpreter {
        // Passes the AssetManager obtained from LivenessSdk's context to the native overload,
        // which returns the Interpreter directly.
        run = (iv + 123) % 128
        val assets = LivenessSdk.getContext().assets
        val interpreter = decryptAsset(assets, assetPath)
        iv = (run + 55) % 128
        return interpreter
    }

    @Keep
    fun decryptConnection(content: ByteArray): ByteArray {
        iv = (run + 99) % 128
        val result = decryptByteArray(content, 1)
        iv = (run + 93) % 128
        return result
    }

    @Keep
    fun decryptLogData(data: ByteArray): ByteArray {
        run = (iv + 87) % 128
        val result = decryptChunked(data, 0)
        run = (iv + 13) % 128
        return result
    }

    @Keep
    fun encryptConnection(content: ByteArray): ByteArray {
        run = (iv + 107) % 128
        val result = setAnalyses(content, 1)
        val counter = run + 13
        iv = counter % 128
        if (counter % 2 == 0) {
            val unused = 18 / 0
        }
        return result
    }

    @Keep
    fun encryptLogData(data: ByteArray): ByteArray {
        iv = (run + 37) % 128
        val result = encryptChunked(data, 0)
        iv = (run + 1) % 128
        return result
    }

    @JvmStatic
    fun accessDecryptByteArray(instance: log, data: ByteArray, mode: Int): ByteArray {
        val args = arrayOf<Any?>(instance, data, mode)
        val clock = SystemClock.uptimeMillis().toInt()
        return dispatchReflective(-664580428, RuntimeNoise.sample(), Thread.currentThread().id.toInt(),
            Thread.currentThread().priority, 664580428, args, clock) as ByteArray
    }

    @JvmStatic
    fun loadNativeLibrary() {
        val counter = run + 27
        iv = counter % 128
        if (counter % 2 == 0) {
            val zero: Byte = 0
            val alsoZero = zero
            val out = arrayOfNulls<Any>(1)
            decodeLibraryName(zero.toInt(), alsoZero, alsoZero.toInt(), out)
            System.loadLibrary(out[0] as String)
            val unused = 68 / 0
            return
        }
        val zero: Byte = 0
        val alsoZero = zero
        val out = arrayOfNulls<Any>(1)
        decodeLibraryName(zero.toInt(), alsoZero, alsoZero.toInt(), out)
        System.loadLibrary(out[0] as String)
    }

    /**
     * A given publicKey is normalized before Base64 decoding; otherwise the key text comes from
     * the native getJWTToken. Base64 flag 0 is DEFAULT. The decoded bytes must be a DER
     * SubjectPublicKeyInfo, or generatePublic throws InvalidKeySpecException.
     */
    fun verifyToken(token: String, publicKey: String?) {
        val keyText: String
        if (publicKey != null) {
            // iv is odd, so counter is even and the else branch normalizes the key.
            val counter = iv + 59
            run = counter % 128
            if (counter % 2 != 0) {
                keyText = EncodingUtils.normalizeKey(publicKey)
                val unused = 77 / 0
            } else {
                keyText = EncodingUtils.normalizeKey(publicKey)
            }
        } else {
            keyText = getJWTToken()
        }
        val keyBytes = Base64.decode(keyText, 0)
        val spec = X509EncodedKeySpec(keyBytes)
        // These five values are the arguments to decryptStringInto, which returns the algorithm
        // name passed to KeyFactory.getInstance.
        val cacheOffset = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1242949725
        val packedChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val childOffset = -22 - (if (packedChild < 0L) -1 else if (packedChild == 0L) 0 else 1)
        val colorOffset = (Color.rgb(0, 0, 0) + 16777226).toShort()
        val trimmedOffset = TextUtils.getTrimmedLength("") - 215158396
        val maxVolume = AudioTrack.getMaxVolume()
        val volumeOffset = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 125).toByte()
        val out = arrayOfNulls<Any>(1)
        decryptStringInto(cacheOffset, childOffset, colorOffset, trimmedOffset, volumeOffset, out)
        val keyFactory = KeyFactory.getInstance((out[0] as String).intern())
        val key: PublicKey = keyFactory.generatePublic(spec)
        // Only a compact JsonWebSignature is accepted. Any other structure sets signature to null
        // and falls through to the final exception.
        val structure = JsonWebStructure.fromCompactSerialization(token)
        val signature: JsonWebSignature?
        if (structure is JsonWebSignature) {
            signature = structure
        } else {
            run = (iv + 99) % 128
            signature = null
        }
        if (signature != null) {
            signature.key = key
            // A valid signature returns normally, and a failed check throws IllegalStateException
            // with a decoded message. Callers learn the outcome only from whether an exception is
            // raised.
            if (signature.verifySignature()) {
                return
            }
            val redOffset = Color.red(0) + 1242949728
            val flingOffset = (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 21
            val blackOffset = (Color.rgb(0, 0, 0) + 16777175).toShort()
            val slopOffset = (ViewConfiguration.getTouchSlop() shr 8) - 215158392
            val repeatOffset = (-87 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toByte()
            val messageOut = arrayOfNulls<Any>(1)
            decryptStringInto(redOffset, flingOffset, blackOffset, slopOffset, repeatOffset, messageOut)
            val message = (messageOut[0] as String).intern()
            throw IllegalStateException(message.toString())
        }
        // Reached only when the token is not a signature. The message is built by its own
        // decryptStringInto call.
        val complexValue = TypedValue.complexToFloat(0)
        val complexOffset = 1242949728 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1)
        val pidOffset = -21 - (Process.myPid() shr 22)
        val drawingOffset = (-41 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toShort()
        val alphaOffset = -215158392 - Color.alpha(0)
        val blueOffset = (Color.blue(0) - 87).toByte()
        val messageOut = arrayOfNulls<Any>(1)
        decryptStringInto(complexOffset, pidOffset, drawingOffset, alphaOffset, blueOffset, messageOut)
        val message = (messageOut[0] as String).intern()
        throw IllegalStateException(message.toString())
    }

    @JvmStatic
    fun nativeEncrypt(instance: log, data: ByteArray, mode: Int): ByteArray {
        val counter = iv + 25
        run = counter % 128
        val remainder = counter % 2
        val result = instance.setAnalyses(data, mode)
        if (remainder != 0) {
            val unused = 83 / 0
        }
        return result
    }

    // Applies function to data, splitting it into chunks of chunkSize when it is large enough.
    private fun processInChunks(data: ByteArray, chunkSize: Int, mode: Int, function: Function2<Any?, Any?, Any?>): ByteArray {
        var counter = (iv + 35) % 128
        run = counter
        // Inputs of chunkSize bytes or more are split, so a buffer of exactly chunkSize bytes
        // still passes through splitAndProcess as one piece. Smaller inputs, including empty ones,
        // go to function in one call. run is even, so counter is odd and the else branch runs.
        if (data.size >= chunkSize) {
            counter += 37
            iv = counter % 128
            val result: ByteArray
            if (counter % 2 == 0) {
                result = splitAndProcess(data, chunkSize, mode, function)
                val unused = 4 / 0
            } else {
                result = splitAndProcess(data, chunkSize, mode, function)
            }
            return result
        }
        return function.invoke(data, mode) as ByteArray
    }

    /**
     * The payload is encoded as UTF-8, and the signature and key are decoded from Base64 before
     * the native check. run is even, so counter is odd and the second path runs.
     */
    fun isLicenseValid(settings: ABFlagsRecordSettings): Boolean {
        val counter = run + 91
        iv = counter % 128
        if (counter % 2 == 0) {
            val bytes = settings.getPayload().toByteArray(Charsets.UTF_8)
            val licenseValid = isLicenseValid(bytes, EncodingUtils.decodeBase64(settings.getSignature()),
                EncodingUtils.decodeBase64(settings.getKey()))
            val unused = 55 / 0
            return licenseValid
        }
        val bytes = settings.getPayload().toByteArray(Charsets.UTF_8)
        return isLicenseValid(bytes, EncodingUtils.decodeBase64(settings.getSignature()),
            EncodingUtils.decodeBase64(settings.getKey()))
    }

    @JvmStatic
    fun initKeys() {
        indexMask = 1726308362
        offsetMask = -753961027
        builderSeed = -539199129
        encodedBytes = byteArrayOf()
    }

    fun isVirtualEnvironmentDetected(file: File): Boolean {
        // Packs [this, file] for the environment branch of dispatchReflective. Free memory, thread
        // priority and the process uid are passed beside the pair 9399716 and -9399715.
        val args = arrayOf<Any?>(this, file)
        val freeMemory = Runtime.getRuntime().freeMemory().toInt()
        return dispatchReflective(9399716, Runtime.getRuntime().freeMemory().toInt(),
            Thread.currentThread().priority, Process.myUid(), -9399715, args, freeMemory) as Boolean
    }

    private fun decryptChunked(data: ByteArray, mode: Int): ByteArray {
        // Uses 8192-byte chunks through NativeDecryptFunction. iv is odd, so counter is even and
        // the result is returned.
        val result = processInChunks(data, 8192, mode, NativeDecryptFunction(this))
        val counter = iv + 65
        run = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * Builds an ISO-8859-1 string of 1 - 2*lengthSeed bytes. The first byte is 68 - startSeed, and
     * later bytes add successive stringBytesC entries from index 4 - 3*offsetSeed. Every caller
     * passes lengthSeed 0, so the name is a single byte and the table is not read.
     */
    private fun decodeName(startSeed: Int, lengthSeed: Int, offsetSeed: Int): String {
        var position = 3 - offsetSeed * 3
        val doubled = lengthSeed * 2
        var value = 68 - startSeed
        val bytes = stringBytesC
        val result = ByteArray(1 - doubled)
        val last = 0 - doubled
        var index: Int
        if (bytes == null) {
            index = 0
            value = position + last
        } else {
            index = 0
        }
        while (true) {
            result[index] = value.toByte()
            position++
            if (index == last) {
                return String(result, Charsets.ISO_8859_1)
            }
            index++
            value += bytes!![position]
        }
    }

    /**
     * Builds a name of 9 - 4*lengthSeed ISO-8859-1 bytes. The first byte is 111 - 2*valueSeed, and
     * each later byte is the previous one minus the stringBytesA entry at the next position, minus
     * 4, reading from index 4*offsetSeed + 4. loadNativeLibrary passes all seeds as 0, which gives
     * nine bytes.
     */
    private fun decodeLibraryName(lengthSeed: Int, offsetSeed: Byte, valueSeed: Int, out: Array<Any?>) {
        val value = 111 - valueSeed * 2
        var position = offsetSeed * 4 + 4
        val bytes = stringBytesA
        val scaled = lengthSeed * 4
        val result = ByteArray(9 - scaled)
        val last = 8 - scaled
        block@ do {
            var step: Int
            var next: Int
            var index: Int
            if (bytes == null) {
                step = last
                next = position
                index = 0
            } else {
                index = 0
                result[index] = value.toByte()
                if (index == last) {
                    break@block
                }
                index++
                step = bytes[position].toInt()
                next = position
                position = value
            }
            while (true) {
                next++
                position = position + -step - 4
                result[index] = position.toByte()
                if (index == last) {
                    break
                }
                index++
                step = bytes!![next].toInt()
            }
        } while (false)
        out[0] = String(result, Charsets.ISO_8859_1)
    }

    /**
     * Native; returns a TensorFlow Lite Interpreter for the asset at assetPath, opened through the
     * given AssetManager.
     */
    @Keep
    private external fun decryptAsset(assets: AssetManager, assetPath: String): Interpreter

    /**
     * Native decryptor. Callers use mode 1 for connection content and 0 for log-data chunks.
     */
    @Keep
    private external fun decryptByteArray(input: ByteArray, flags: Int): ByteArray

    @Keep
    private external fun encryptAsset(assets: AssetManager, assetPath: String): Interpreter

    @Keep
    private external fun getJWTToken(): String

    @JvmStatic
    fun initStringB() {
        stringBytesA = byteArrayOf()
        stringOffsetB = 227
    }

    @JvmStatic
    fun initStringA() {
        stringBytesC = byteArrayOf()
        stringOffsetD = 168
    }

    @Keep
    private external fun isLicenseValid(data: ByteArray, license: ByteArray, optional: ByteArray): Boolean

    /**
     * Native check on a path string. It is reached only through dispatchReflective, with the
     * file's absolute path.
     */
    @Keep
    private external fun isVirtualEnvironmentDetected(context: String): Boolean

    @Keep
    private external fun retrieveKeyForTelemetry(): String

    /**
     * Native encryptor behind encryptConnection, which uses mode 1, and behind log-data chunks,
     * which use mode 0.
     */
    private external fun setAnalyses(data: ByteArray, mode: Int): ByteArray

    /**
     * Native image-plane helpers; each reports success as a Boolean, and its buffers and
     * dimensions go straight to native code.
     */
    @Keep
    external fun copyPlane(
        plane: ByteArray,
        rowStride: Int,
        srcLeft: Int, srcTop: Int,
        buffer: ByteBuffer,
        outW: Int, outH: Int,
        rotation: Int,
        rowPadding: Int,
    ): Boolean

    @Keep
    external fun extractPlaneCropped(
        buffer: ByteBuffer,
        rowStride: Int,
        left: Int, top: Int,
        size: Int, pixelStride: Int,
        orientation: Int,
        outRegion: ByteArray,
        outW: Int, outH: Int,
        rotation: Int,
    ): Boolean

    @Keep
    external fun putPairsSwapped(
        byteBuffer: ByteBuffer,
        width: Int,
        uOut: ByteArray,
        vOut: Int,
        uvCount: Int,
    ): Boolean

    @Keep
    external fun sampleNV12(
        yOut: ByteArray,
        nv12: ByteArray,
        frameW: Int, frameH: Int,
        targetSize: Int,
    ): Boolean
}
