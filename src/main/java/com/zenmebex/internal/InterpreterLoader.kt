/*
 * Builds a TensorFlow Lite Interpreter on a background thread as soon as a subclass instance is
 * constructed, and hands callers a Future for it. The worker asks the subclass for an asset
 * prefix, appends a name produced by decryptString and passes the result to log.decryptAsset. A
 * failure is sent to the EventReporter as its message plus stack trace, and a success goes to
 * onInterpreterLoaded. decryptString runs a sixteen-round, two-half block loop whose key mapping
 * and round steps are methods fetched from MethodCache. The companion counters are updated modulo
 * 128 and shared by every loader instance.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import org.tensorflow.lite.Interpreter
import java.lang.reflect.Method
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Subclasses supply the model asset prefix and the input-to-output step, and they share one
 * companion state with every other loader.
 */
abstract class InterpreterLoader<I, O>(private val errorReporter: EventReporter) {

    // The model is loaded on a background thread as soon as the loader is created
    private val pendingInterpreter: Future<Interpreter?> = Executors.newSingleThreadExecutor()
        .submit(Callable { createInterpreter(this) })

    /**
     * Maps one input to one output; the base class does not call it.
     */
    abstract fun process(input: I): O

    /**
     * Called on the executor thread, and its result becomes the front part of the asset name
     * passed to decryptAsset.
     */
    abstract fun assetPrefix(): String

    // Called with the freshly loaded interpreter; subclasses may override
    open fun onInterpreterLoaded(interpreter: Interpreter) {
        // This updates the shared companion counters modulo 128; with stateIndex 0, step is 63, so
        // stateCursor becomes 63.
        val step = stateIndex + 63
        stateCursor = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        val next = stateCursor + 81
        stateIndex = next % 128
        if (next % 2 != 0) {
            val trap = 76 / 0
        }
    }

    /**
     * Callers block on get() and receive null when loading failed, because createInterpreter turns
     * every caught failure into a null result.
     */
    fun getInterpreterFuture(): Future<Interpreter?> {
        // With stateIndex 0, step is 107, which is odd, so the method reaches the plain return of
        // pendingInterpreter.
        val step = stateIndex + 107
        stateCursor = step % 128
        if (step % 2 == 0) {
            val future = pendingInterpreter
            val trap = 9 / 0
            return future
        }
        return pendingInterpreter
    }

    companion object {

        /**
         * cipherBytes is read by decodeName and cipherSeed feeds the name arguments, and both are
         * set by initCipherTables.
         */
        private var cipherBytes: ByteArray? = null
        private var cipherSeed = 0

        /**
         * Companion initializers run in declaration order, so this block runs before the counters
         * and keyTable below are assigned.
         */
        init {
            initCipherTables()
        }

        private var stepBase = 0
        private var stepIndex = 1
        private var stateIndex = 0
        private var stateCursor = 1
        /**
         * keyTable starts as an empty array rather than null, so both mapping passes in
         * decryptString run, each over zero entries.
         */
        private var keyTable: IntArray? = intArrayOf()

        // Decrypts the model asset; failures are reported and yield null
        private fun createInterpreter(loader: InterpreterLoader<*, *>): Interpreter? {
            // runCatching covers both the name decryption and decryptAsset, so an exception from
            // either becomes the failure result.
            val loadResult = runCatching {
                log.decryptAsset(
                    loader.assetPrefix() + decryptString(
                        intArrayOf(640289929, -1428333287),
                        (Process.myTid() shr 22) + 4
                    ).intern()
                )
            }

            val error = loadResult.exceptionOrNull()
            if (error != null) {
                val eventName = decryptString(intArrayOf(), 13 - TextUtils.getCapsMode("", 0, 0)).intern()
                loader.errorReporter.sendEvent(eventName, buildString {
                    var message = error.message
                    // A null message becomes an empty string, so the report still opens with a
                    // line break before the stack trace.
                    if (message == null) {
                        stateCursor = (stateIndex + 79) % 128
                        message = ""
                    }
                    appendLine(message)
                    val stackTrace = error.stackTrace
                    val friction = ViewConfiguration.getScrollFriction()
                    // The length argument is the sign of the scroll friction, 1 for a positive
                    // value, 0 for zero and -1 for a negative one.
                    val separator = decryptString(
                        intArrayOf(-375206468, -338822105),
                        if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1
                    ).intern()
                    append(stackTrace.joinToString(separator))
                })
            } else {
                stateIndex = (stateCursor + 61) % 128
            }

            // This runs on the executor thread before the Callable returns, so onInterpreterLoaded
            // finishes before any get() on the Future returns.
            loadResult.onSuccess { interpreter ->
                stateCursor = (stateIndex + 119) % 128
                loader.onInterpreterLoaded(interpreter)
            }
            // A failure yields null here, so the Future completes normally and never throws
            // ExecutionException for load errors.
            val result = loadResult.getOrNull()

            stateCursor = (stateIndex + 109) % 128
            return result
        }

        // Block cipher over pairs of ints; round helpers are resolved reflectively
        private fun decryptString(
            encrypted: IntArray,
            length: Int
        ): String {
            // DecodeState holds the two 32-bit halves and the block index, and the reflectively
            // invoked round and advance methods receive it directly.
            val cipher = DecodeState()
            val block = CharArray(4)
            // Each pair of input ints becomes four chars, two per int.
            val output = CharArray(encrypted.size * 2)
            val intType = Int::class.java

            var keys = keyTable
            if (keys != null) {
                val keyCount = keys.size
                val mapped = IntArray(keyCount)
                stepBase = (stepIndex + 27) % 128
                for (index in 0 until keyCount) {
                    val value = keys[index]
                    mapped[index] = try {
                        // The mapping method is fetched from MethodCache and only built through
                        // resolve when lookup returns null.
                        var method = MethodCache.lookup(1848292517)
                        if (method == null) {
                            val nameIndex = Process.getGidForName("") + 2721
                            val nameKey = (61385 - (Process.myTid() shr 22)).toChar()
                            val nameLength = TextUtils.getOffsetBefore("", 0) + 51
                            val first = (cipherSeed and 5).toByte()
                            val second = (first - 1).toByte()
                            method = MethodCache.resolve(
                                nameIndex, nameKey, nameLength, 1983735538, false,
                                decodeName(first.toShort(), second.toInt(), second.toShort()),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (failure: Throwable) {
                        // Reflection wraps exceptions thrown by the target, so the cause is
                        // rethrown to surface the target's own exception.
                        throw failure.cause ?: failure
                    }
                }
                keys = mapped
            }

            // Only the size of this first mapped array is used, and it sets how many round keys
            // are copied below.
            val count = keys!!.size
            val roundKeys = IntArray(count)
            var sourceKeys = keyTable
            if (sourceKeys != null) {
                val sourceCount = sourceKeys.size
                val mapped = IntArray(sourceCount)
                stepBase = (stepIndex + 83) % 128
                var index = 0
                while (index < sourceCount) {
                    val step = stepIndex + 47
                    stepBase = step % 128
                    // stepIndex does not change inside this loop, so every iteration takes the
                    // same branch; with stepIndex 1, step is 48, which is even, so the lower path
                    // maps each key once and increments index.
                    if (step % 2 != 0) {
                        val value = sourceKeys[index]
                        mapped[index] = try {
                            var method = MethodCache.lookup(1848292517)
                            if (method == null) {
                                val nameIndex = 2719 - ImageFormat.getBitsPerPixel(0)
                                val nameKey = (61385 - Color.alpha(0)).toChar()
                                val nameLength = 51 - (ViewConfiguration.getTouchSlop() shr 8)
                                val first = (cipherSeed and 5).toByte()
                                val second = (first - 1).toByte()
                                method = MethodCache.resolve(
                                    nameIndex, nameKey, nameLength, 1983735538, false,
                                    decodeName(first.toShort(), second.toInt(), second.toShort()),
                                    arrayOf<Class<*>>(intType)
                                )
                            }
                            (method as Method).invoke(null, value) as Int
                        } catch (failure: Throwable) {
                            throw failure.cause ?: failure
                        }
                        index = index shr 1
                        continue
                    }
                    val value = sourceKeys[index]
                    mapped[index] = try {
                        var method = MethodCache.lookup(1848292517)
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val nameIndex = 2720 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                            val nameKey = (TextUtils.getOffsetAfter("", 0) + 61385).toChar()
                            val nameLength = (Process.myPid() shr 22) + 51
                            val first = (cipherSeed and 5).toByte()
                            val second = (first - 1).toByte()
                            method = MethodCache.resolve(
                                nameIndex, nameKey, nameLength, 1983735538, false,
                                decodeName(first.toShort(), second.toInt(), second.toShort()),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (failure: Throwable) {
                        throw failure.cause ?: failure
                    }
                    index++
                }
                sourceKeys = mapped
            }

            // The round keys come from this second mapping of keyTable, not from the first.
            System.arraycopy(sourceKeys, 0, roundKeys, 0, count)
            cipher.index = 0

            // The loop ends only through the index advance at the bottom, which the reflective
            // method performs on cipher.
            while (cipher.index < encrypted.size) {
                stepIndex = (stepBase + 107) % 128
                var position = cipher.index
                // Each block reads encrypted[position] and encrypted[position + 1], so an
                // odd-length array throws on its last block.
                val word = encrypted[position]
                val high = (word shr 16).toChar()
                block[0] = high
                val low = word.toChar()
                block[1] = low
                val nextHigh = (encrypted[position + 1] shr 16).toChar()
                block[2] = nextHigh
                position++
                val nextLow = encrypted[position].toChar()
                block[3] = nextLow
                // The halves are rebuilt from the 16-bit chars; for example, 0x12345678 splits
                // into 0x1234 and 0x5678 and recombines to the same int.
                cipher.left = (high.code shl 16) + low.code
                cipher.right = (nextHigh.code shl 16) + nextLow.code

                // roundKeys is permuted in place before and after every block, so each block sees
                // a different key order.
                DecodeState.permuteKeys(roundKeys)

                for (round in 0 until 16) {
                    cipher.left = cipher.left xor roundKeys[round]
                    // Each round XORs the left half with its round key and passes it through
                    // roundFunction, and the cached method combines that value with the cipher
                    // state to form the new right half.
                    val mixed = DecodeState.roundFunction(cipher.left)
                    val result = try {
                        var method = MethodCache.lookup(1402604013)
                        if (method == null) {
                            val nameIndex = 2996 - View.getDefaultSize(0, 0)
                            val nameKey = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                            val nameLength = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 41
                            val first: Byte = 0
                            val second = first
                            method = MethodCache.resolve(
                                nameIndex, nameKey, nameLength, 1267588026, false,
                                decodeName(first.toShort(), second.toInt(), second.toShort()),
                                arrayOf<Class<*>>(Any::class.java, intType, Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, cipher, mixed, cipher, cipher) as Int
                    } catch (failure: Throwable) {
                        throw failure.cause ?: failure
                    }
                    cipher.left = cipher.right
                    cipher.right = result
                }

                // This undoes the last round's rotation of the halves and then XORs them with
                // roundKeys[16] and [17], so the key array needs at least 18 entries.
                val previousLeft = cipher.left
                val swapped = cipher.right
                cipher.left = swapped
                cipher.right = previousLeft
                val right = previousLeft xor roundKeys[16]
                cipher.right = right
                val left = swapped xor roundKeys[17]
                cipher.left = left

                // ushr keeps the upper 16 bits unsigned before the narrowing to Char.
                block[0] = (left ushr 16).toChar()
                block[1] = left.toChar()
                block[2] = (right ushr 16).toChar()
                block[3] = right.toChar()

                DecodeState.permuteKeys(roundKeys)

                // A block at index i writes chars 2i through 2i+3, which stays inside output only
                // if the index advances in steps such as two.
                val slot = cipher.index
                output[slot * 2] = block[0]
                output[slot * 2 + 1] = block[1]
                output[slot * 2 + 2] = block[2]
                output[slot * 2 + 3] = block[3]

                // Advances the cipher position
                try {
                    var method = MethodCache.lookup(990500625)
                    if (method == null) {
                        val nameIndex = 484 - AndroidCharacter.getMirror('0').code
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        method = MethodCache.resolve(
                            nameIndex,
                            (-1 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar(),
                            TextUtils.getOffsetAfter("", 0) + 39, 589169990, false, "",
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, cipher, cipher)
                } catch (failure: Throwable) {
                    throw failure.cause ?: failure
                }
            }

            // length trims the output, so a value larger than encrypted.size * 2 throws
            // StringIndexOutOfBoundsException.
            return String(output, 0, length)
        }

        // Builds a reflective member name from the cipher byte table
        private fun decodeName(offset: Short, index: Int, size: Short): String {
            val source = cipherBytes
            val doubled = size * 2
            var value = 114 - offset
            var cursor = 4 - index * 4
            // With cipherSeed 211 the callers pass size 0, so the array holds one byte, 114 -
            // offset, and the loop returns before reading source.
            val bytes = ByteArray(1 - doubled)
            val last = 0 - doubled
            var position: Int
            // When no table is loaded, the starting value is shifted by -cursor and cursor is
            // advanced one step.
            if (source == null) {
                value += -cursor
                cursor++
                position = 0
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    // Each byte becomes one Latin-1 character
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                position++
                value += -source!![cursor]
                cursor++
            }
        }

        @JvmStatic
        fun initCipherTables() {
            cipherBytes = byteArrayOf()
            // 211 and 5 equals 1, so the callers compute first = 1 and second = 0.
            cipherSeed = 211
        }
    }
}
