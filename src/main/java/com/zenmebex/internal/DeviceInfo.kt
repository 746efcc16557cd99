/*
 * Collects build properties (manufacturer, brand, model, device, display, SDK level) and a session
 * key from the SDK store, and assembles them into a DeviceReport or a DeviceDetails record.
 * createReport, device and display all go through dispatch, which hashes its integer arguments
 * into a selector and returns the device string, the display string or the result of buildReport.
 * buildReport in turn calls buildDeviceMeta, which calls the property getters. Fixed strings come
 * from decrypt, which is given an empty source and an integer key taken from a platform call. The
 * companion holds shared counters and tables, and initTables fills them from the static
 * initializer.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.media.AudioTrack
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.liveness.sdk.core.LivenessSdk
import java.lang.reflect.Method

class DeviceInfo {
    /**
     * Holds the text passed to setAnalysisRequest and returned as is by getAnalysisRequest; it
     * starts empty, so collectDetails sends an empty string until a value is set.
     */
    private var request: String = ""

    fun getAnalysisRequest(): String {
        var counter = evenCounter
        val step = counter + 45
        oddCounter = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        val value = request
        counter += 73
        oddCounter = counter % 128
        return value
    }

    /**
     * Meta is built positionally in this order: manufacturer, device, model, display, decoded
     * label, SDK level, session key. The getters run in that order, and sdkSessionKey also writes
     * to the store.
     */
    internal fun buildDeviceMeta(): DeviceReport.Payload.Meta {
        val meta = DeviceReport.Payload.Meta(
            manufacturer(),
            device(),
            model(),
            display(),
            decodedLabel(),
            sdkVersion(),
            sdkSessionKey()
        )
        val step = oddCounter + 117
        evenCounter = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return meta
    }

    /** Brand (or manufacturer) followed by the model. */
    fun deviceName(): String {
        val builder = StringBuilder()
        val brandValue = brand()
        var brand: String? = brandValue
        var name: String? = null
        // An empty brand falls back to the manufacturer. A non-empty brand is also dropped when it
        // equals the decoded string, so that value counts as a missing brand.
        if (brandValue.length > 0) {
            oddCounter = (evenCounter + 41) % 128
            val out = arrayOfNulls<Any>(1)
            decrypt("", TextUtils.getCapsMode("", 0, 0), out)
            if (brandValue != (out[0] as String).intern()) {
                evenCounter = (oddCounter + 63) % 128
            } else {
                brand = null
            }
        } else {
            brand = null
        }
        // Example: brand "Acme" and model "X1" give "Acme X1"; with an empty brand and
        // manufacturer "Maker" the result is "Maker X1".
        val prefix = builder.append(brand ?: manufacturer()).append(' ')
        val model = model()
        val hasModel: Boolean
        if (model.length > 0) {
            oddCounter = (evenCounter + 17) % 128
            hasModel = true
        } else {
            hasModel = false
        }
        if (hasModel) {
            oddCounter = (evenCounter + 21) % 128
            name = model
        }
        // name stays null only when the model is empty; a decoded fallback then replaces it, keyed
        // by the sign of AudioTrack.getMinVolume() as 1, 0 or -1.
        if (name == null) {
            val minVolume = AudioTrack.getMinVolume()
            val volumeSign = if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1
            val out = arrayOfNulls<Any>(1)
            decrypt("", volumeSign, out)
            name = (out[0] as String).intern()
        }
        return prefix.append(name).toString()
    }

    /** Reads the stored key from the SDK store and writes it back under a fixed name. */
    fun sdkSessionKey(): String {
        evenCounter = (oddCounter + 49) % 128
        // currentId is read before the put, so the returned value is the one present at call time,
        // and the same value is stored under the decoded key. Each call writes again;
        // collectDetails calls this three times, so it makes three writes.
        val sessionKey = LivenessSdk.store().currentId()
        val store = LivenessSdk.store()
        val out = arrayOfNulls<Any>(1)
        decrypt("", View.MeasureSpec.getMode(0), out)
        val key = (out[0] as String).intern()
        store.put(Pair(key, sessionKey))
        evenCounter = (oddCounter + 87) % 128
        return sessionKey
    }

    /**
     * Both branches assign value to request before returning.
     */
    fun setAnalysisRequest(value: String) {
        val step = evenCounter + 77
        oddCounter = step % 128
        if (step % 2 == 0) {
            request = value
            99 / 0
            return
        }
        request = value
    }

    /**
     * this and suppressNames travel in args, and dispatch turns the remaining integers into a
     * selector; here c and f are negatives of each other. Any selector other than 1 or 2 reaches
     * buildReport, which reads args[0] as DeviceInfo and args[1] as Boolean, so the array order
     * must stay as it is.
     */
    internal fun createReport(suppressNames: Boolean): DeviceReport {
        val args = arrayOf<Any?>(this, suppressNames)
        val maxMemory = Runtime.getRuntime().maxMemory().toInt()
        val elapsed = SystemClock.elapsedRealtime().toInt()
        return dispatch(
            Thread.currentThread().priority, maxMemory, args, 1077864305,
            Process.myTid(), elapsed, -1077864305
        ) as DeviceReport
    }

    /**
     * Eleven positional values fill DeviceDetails, and the order below must match its constructor.
     */
    fun collectDetails(clientName: String?, clientVersion: String?, clientBuild: String?): DeviceDetails {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // Sign of elapsedRealtime minus one: a positive clock gives 0, zero gives -1 and a
        // negative value gives -2.
        val headerKey = (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) - 1
        val out = arrayOfNulls<Any>(1)
        decrypt("", headerKey, out)
        val header = (out[0] as String).intern()
        val release = Build.VERSION.RELEASE
        // Concatenates two reads of the session key, so "ab" becomes "abab"; each read also
        // rewrites the store.
        val doubledKey = sdkSessionKey() + sdkSessionKey()
        val name = deviceName()
        val sessionKey = sdkSessionKey()
        val label = decodedLabel()
        // Keeps at most the first 256 characters; shorter strings, including an empty one, pass
        // through unchanged.
        val truncatedRequest = getAnalysisRequest().take(256)
        val deadChar = KeyEvent.getDeadChar(0, 0)
        val out1 = arrayOfNulls<Any>(1)
        decrypt("", deadChar, out1)
        val trailer = (out1[0] as String).intern()
        val details = DeviceDetails(
            header, release, doubledKey, name, sessionKey,
            clientName, clientVersion, clientBuild, label, truncatedRequest, trailer
        )
        val step = evenCounter + 35
        oddCounter = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return details
    }

    companion object {
        /**
         * Set by initTables; methodName reads it only when it needs more than one output byte.
         */
        private var decoderTable: ByteArray? = null
        private var decoderSeed = 0
        private var decryptCounterBase = 0
        private var decryptCounter = 1

        // Parity counters: evenCounter stays even and oddCounter odd, so the branches
        // that throw on their parity are never taken.
        private var evenCounter = 0
        private var oddCounter = 1
        /**
         * XOR-ed with a constant to seed DecodeState.prepare, and also passed as is to each
         * per-character reflective call in decrypt.
         */
        private var decryptKey = -8541022808589805287L

        /**
         * Runs once, on first use of the companion, so decoderTable is set before methodName can
         * read it.
         */
        init {
            initTables()
        }

        @JvmStatic
        fun manufacturer(): String {
            evenCounter = (oddCounter + 31) % 128
            // A null Build.MANUFACTURER becomes an empty string, so callers never receive null;
            // model and brand follow the same rule.
            var manufacturer: String? = Build.MANUFACTURER
            if (manufacturer == null) {
                val step = evenCounter + 109
                oddCounter = step % 128
                if (step % 2 == 0) {
                    99 / 0
                }
                manufacturer = ""
            }
            return manufacturer
        }

        private fun decodedLabel(): String {
            oddCounter = (evenCounter + 19) % 128
            // Color.alpha(0) is 0, so this label always uses key 0.
            val alpha = Color.alpha(0)
            val out = arrayOfNulls<Any>(1)
            decrypt("", alpha, out)
            val label = (out[0] as String).intern()
            val step = oddCounter + 57
            evenCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return label
        }

        /** Decodes [source] with [key] and stores the result in out[0]. */
        private fun decrypt(source: String?, key: Int, out: Array<Any?>) {
            // prepare returns a char array whose first four chars act as a key block. From index 4
            // on, each char is XOR-ed with one of them and then decoded by a reflective call that
            // takes the char, its output offset and decryptKey. A second reflective call receives
            // the cursor, and the loop ends only if that call moves cursor.position forward.
            decryptCounter = (decryptCounterBase + 121) % 128
            val input = source?.toCharArray()
            val cursor = DecodeState()
            val chars = DecodeState.prepare(decryptKey xor 0x6fea9bdc00b8c71fL, input, key)
            // Starting at 4 keeps the key block out of the output: an array of 7 chars yields 3
            // decoded chars.
            cursor.position = 4
            while (true) {
                val position = cursor.position
                if (position >= chars.size) {
                    break
                }
                decryptCounter = (decryptCounterBase + 101) % 128
                val offset = position - 4
                cursor.offset = offset
                // position % 4 cycles through the key block; for example, position 6 is XOR-ed
                // with chars[2].
                val mixed = (chars[position].code xor chars[position % 4].code).toLong()
                val offsetValue = offset.toLong()
                val keyValue = decryptKey
                val decoded = try {
                    val args = arrayOf<Any?>(mixed, offsetValue, keyValue)
                    // The method is resolved from its parts whenever lookup returns null.
                    var method: Any? = MethodCache.lookup(14162608)
                    if (method == null) {
                        val classId = 2829 - TextUtils.indexOf("", "")
                        val tag = (1746 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
                        val maxVolume = AudioTrack.getMaxVolume()
                        // 43 minus the sign of AudioTrack.getMaxVolume().
                        val nameLength = 43 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                        val shift: Byte = 0
                        val start = (shift + 1).toByte()
                        // The length argument here is (1 - 1) = 0, so methodName produces a single
                        // byte and reads no table entry.
                        val name = methodName(shift, start.toInt(), (start - 1).toByte().toShort())
                        val longType = java.lang.Long.TYPE
                        val parameterTypes = arrayOf<Class<*>>(longType, longType, longType)
                        method = MethodCache.resolve(classId, tag, nameLength, 416270567, false, name, parameterTypes)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the callee's exception; rethrowing its cause surfaces the
                    // original exception to callers.
                    throw e.cause ?: e
                }
                chars[position] = decoded
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    var method: Any? = MethodCache.lookup(-1271129833)
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        // 2324 minus the sign of elapsedRealtimeNanos.
                        val classId = 2324 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val tag = (1 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar()
                        val nameLength = 59 - Process.getGidForName("")
                        val shift: Byte = 0
                        val start = shift
                        method = MethodCache.resolve(
                            classId, tag, nameLength, -1406416064, false,
                            methodName(shift, start.toInt(), start.toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decryptCounter = (decryptCounterBase + 11) % 128
            }
            // Output length is chars.size - 4; if prepare returns exactly the key block, the
            // result is empty.
            out[0] = String(chars, 4, chars.size - 4)
        }

        /** Mixes the arguments into a selector that picks which value is returned. */
        @JvmStatic
        fun dispatch(a: Int, b: Int, args: Array<Any?>, c: Int, d: Int, e: Int, f: Int): Any? {
            // All arithmetic below is 32-bit Int and wraps on overflow, so the selector depends on
            // exact Int semantics. Widening any term to Long would change which branch is taken.
            val notC = c.inv()
            val notB = b.inv()
            val maskB = (notB or c).inv()
            val mixA = (notC or b).inv() or (notB or f).inv() or maskB
            val notF = f.inv()
            val mixB = maskB or (notF or c).inv()
            val mixC = (b or (notC or notF)).inv() or (notF or notB or c).inv()
            val sum = -720088171 * d + (-1369571145 * a + (f + c + e))
            val sumSquared = sum * sum
            val hash = sumSquared * 423362560 + (d * 356376013 + (a * -789048161 + (e * -1931095207 +
                    (mixC * 365 + (mixB * 365 + (mixA * -365 + (c * -1931094842 + (f * -1931095572 - 2087550970))))))))
            val selector = hash * hash * -1901854720 + (-409206784 * sumSquared + (1611661312 * d + (565182464 * a +
                    (-607125504 * e + (346898485 * mixC + (mixB * 346898485 + (-346898485 * mixA +
                    (-260227018 * c + (-954023988 * f - 252706816)))))))))
            // Selector 1 returns Build.DEVICE (empty if null), 2 returns Build.DISPLAY, and any
            // other value returns buildReport(args).
            if (selector != 1) {
                if (selector != 2) {
                    return buildReport(args)
                }
                // The return value of displayValue is discarded; the call only updates counters,
                // and Build.DISPLAY is read again on the next line.
                displayValue(args)
                return Build.DISPLAY
            }
            oddCounter = (evenCounter + 85) % 128
            var device: String? = Build.DEVICE
            if (device == null) {
                oddCounter = (evenCounter + 25) % 128
                device = ""
            }
            return device
        }

        @JvmStatic
        fun isClassPresent(): Boolean {
            val step = evenCounter + 69
            oddCounter = step % 128
            val parity = step % 2
            var present = false
            try {
                val className: String
                if (parity == 0) {
                    val indexOf = TextUtils.indexOf("", "")
                    val out = arrayOfNulls<Any>(1)
                    decrypt("", indexOf, out)
                    className = (out[0] as String).intern()
                } else {
                    val indexOf = TextUtils.indexOf("", "")
                    val out = arrayOfNulls<Any>(1)
                    decrypt("", indexOf, out)
                    className = (out[0] as String).intern()
                }
                // The one-argument forName also initializes the class it finds, so that class's
                // static initializers run here.
                Class.forName(className)
                present = true
            } catch (e: ClassNotFoundException) {
                // the class is absent
            }
            oddCounter = (evenCounter + 83) % 128
            return present
        }

        @JvmStatic
        fun model(): String {
            oddCounter = (evenCounter + 99) % 128
            var model: String? = Build.MODEL
            if (model == null) {
                val step = oddCounter + 67
                evenCounter = step % 128
                if (step % 2 != 0) {
                    19 / 0
                }
                model = ""
            }
            return model
        }

        /**
         * The result is cast to String, so these arguments must lead dispatch to selector 1 or 2;
         * buildReport would also fail on the empty args.
         */
        private fun device(): String {
            val args = arrayOfNulls<Any>(0)
            val cpuTime = Process.getElapsedCpuTime().toInt()
            val priority = Thread.currentThread().priority
            return dispatch(
                Runtime.getRuntime().totalMemory().toInt(), cpuTime, args, 3552389,
                Process.myTid(), priority, -3552388
            ) as String
        }

        private fun sdkVersion(): String {
            oddCounter = (evenCounter + 95) % 128
            // SDK_INT as a decimal string, for example 33 becomes "33".
            val version = Build.VERSION.SDK_INT.toString()
            val step = oddCounter + 5
            evenCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return version
        }

        /**
         * Like device(), this needs a selector of 1 or 2 because the result is cast to String.
         */
        private fun display(): String {
            val args = arrayOfNulls<Any>(0)
            val elapsed = SystemClock.elapsedRealtime().toInt()
            val threadId = Thread.currentThread().id.toInt()
            return dispatch(
                RuntimeNoise.sample(), elapsed, args, -1720656956,
                Thread.currentThread().id.toInt(), threadId, 1720656958
            ) as String
        }

        /**
         * Expects args[0] as DeviceInfo and args[1] as Boolean, the layout built by createReport.
         */
        private fun buildReport(args: Array<Any?>): Any {
            val info = args[0] as DeviceInfo
            val suppressNames = args[1] as Boolean
            val sdkInfo = LivenessSdk.getVersionInfo()
            val meta = info.buildDeviceMeta()
            val payload = DeviceReport.Payload(meta, suppressNames = suppressNames, sdkInfo = sdkInfo)
            val report = DeviceReport(payload = payload)
            val step = oddCounter + 125
            evenCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return report
        }

        @JvmStatic
        fun brand(): String {
            oddCounter = (evenCounter + 109) % 128
            var brand: String? = Build.BRAND
            if (brand == null) {
                val step = oddCounter + 103
                evenCounter = step % 128
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
                brand = ""
            }
            val step = evenCounter + 105
            oddCounter = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return brand
        }

        private fun displayValue(args: Array<Any?>): Any {
            // args is not read; only Build.DISPLAY and the counters are used.
            val display: String = Build.DISPLAY
            val step = oddCounter + 91
            evenCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return display
        }

        /** Builds a reflective method name from [decoderTable]. */
        private fun methodName(shift: Byte, start: Int, length: Short): String {
            // Produces 1 - 3*length bytes. The first byte is 121 - 9*start, and each later byte
            // adds decoderTable[index] to the running value, with index starting at 4 - 3*shift.
            // With length 0, the loop returns after one byte, before reaching the table lookup.
            val scaled = length * 3
            val table = decoderTable
            var value = 121 - start * 9
            var index = 4 - shift * 3
            val bytes = ByteArray(1 - scaled)
            val last = 0 - scaled
            var position: Int
            if (table == null) {
                value = last + value
                index++
                position = 0
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    // ISO_8859_1 maps each byte to exactly one char.
                    return String(bytes, Charsets.ISO_8859_1)
                }
                value += table!![index]
                index++
                position = next
            }
        }

        @JvmStatic
        fun initTables() {
            // The table is set to an empty array. The calls in decrypt pass length 0, so they
            // never index into it.
            decoderTable = byteArrayOf()
            decoderSeed = 191
        }
    }
}
