/*
 * A coroutine body runs a controller's pending task, waits for it to finish, then clears the task
 * and resets the controller's running flag. invoke hands a scope and continuation to start, which
 * builds a fresh copy through create and runs invokeSuspend; label records whether the lambda is
 * still at its first step or is resuming after the join. The companion holds shared counters and
 * keys; decodeString and the two name builders produce strings at run time, and methods found
 * through MethodCache or by name are called by reflection. publishEvent packs two longs into one
 * and passes it to EventReporter through these reflected calls.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package com.zenmebex.internal

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Suspend lambda that runs the controller's pending task, then clears it and resets the running flag.
 */
class OnStartLambda(
    private val controller: TaskController?,
    continuation: Continuation<in OnStartLambda>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * Resume point for the state machine: 0 means the pending task has not been looked at yet, and
     * 1 means invokeSuspend suspended on task.join() and is now being resumed with its result.
     */
    private var label = 0

    /**
     * Runs one fresh lambda from create with Unit as the first input. Its result is either Unit or
     * COROUTINE_SUSPENDED, which the caller passes back to the coroutine machinery.
     */
    private fun start(scope: CoroutineScope?, continuation: Continuation<*>): Any? {
        // The branch counters are shared companion fields that every instance updates. With
        // branchSeed at its initial 0, i is 45, so parity is 1 and the second invokeSuspend call
        // supplies the return value.
        val i = branchSeed + 45
        branchState = i % 128
        val parity = i % 2
        val lambda = create(scope, continuation) as OnStartLambda
        val unit = Unit
        if (parity == 0) {
            lambda.invokeSuspend(Result.success(unit))
            throw NullPointerException()
        }
        return lambda.invokeSuspend(Result.success(unit))
    }

    /**
     * The unchecked cast is needed because SuspendLambda.create must return Continuation<Unit>,
     * while the new lambda is built with a Continuation of OnStartLambda.
     */
    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Each run gets its own instance with label 0, sharing the same controller and completing
        // into the given continuation, so several runs never share resume state.
        val lambda = OnStartLambda(controller, completion as Continuation<in OnStartLambda>?)
        val i = branchSeed + 17
        branchState = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
        return lambda as Continuation<Unit>
    }

    /**
     * Entry point for the Function2 interface: p1 is expected to be the CoroutineScope and p2 the
     * caller's Continuation. Any other types fail at the casts.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        branchState = (branchSeed + 29) % 128
        val result = start(p1 as CoroutineScope?, p2 as Continuation<*>)
        branchSeed = (branchState + 87) % 128
        return result
    }

    /**
     * Steps through the state machine. On first entry it starts joining the pending task; if that
     * suspends, it returns COROUTINE_SUSPENDED and is called again later with label 1. Both paths
     * end at the shared cleanup below.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        val label = this.label
        // Any label other than 0 or 1 counts as an invalid resume and throws IllegalStateException
        // with a message built by decodeString.
        if (label != 0) {
            if (label != 1) {
                val b = (114 - Drawable.resolveOpacity(0, 0)).toByte()
                val length = 47 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                val holder = arrayOfNulls<Any>(1)
                decodeString("", b, length, holder)
                val message = (holder[0] as String).intern()
                throw IllegalStateException(message)
            }
            // Resumed after the join: a failed join result is rethrown here, so the cleanup below
            // runs only when the join succeeded.
            result.throwOnFailure()
        } else {
            // First entry: a failure passed in by the caller ends the run before the task is
            // looked at.
            result.throwOnFailure()
            // If no task is pending, nothing is joined and control falls through to the cleanup at
            // once.
            val task = TaskController.pendingTask(controller)
            if (task != null) {
                // label must be set before the join starts, so that a later resume goes to the
                // label 1 branch and not back to the first step.
                this.label = 1
                // The join runs with this lambda as its continuation. If the task is already
                // complete, the call returns a value other than COROUTINE_SUSPENDED and the code
                // goes straight to the cleanup.
                if ((suspend { task.join() }).startCoroutineUninterceptedOrReturn(this) == suspended) {
                    branchState = (branchSeed + 65) % 128
                    branchSeed = (branchState + 65) % 128
                    return suspended
                }
            }
        }
        // The cleanup runs only after any pending task has finished. Clearing the task before
        // resetting the flag keeps later runs from seeing a free controller that still holds the
        // old task.
        TaskController.setPendingTask(controller, null)
        controller!!.runningFlag().set(false)
        return Unit
    }

    /**
     * State shared by all instances: key arrays and seeds for the name builders, counters for the
     * branch and decode paths, and the substitution table with its width key for decodeString.
     */
    companion object {
        private var methodNameKey: ByteArray? = null
        private var methodNameSeed = 0
        private var classNameKey: ByteArray? = null
        private var classNameSeed = 0
        private var decodeTickSource = 0
        private var decodeTick = 0
        /**
         * branchSeed and branchState feed each other through additions mod 128, so both always
         * stay in 0..127.
         */
        private var branchSeed = 0
        private var branchState = 0
        /**
         * Encoded substitution table. decodeString converts each entry through a reflected call
         * before using it.
         */
        private var substitutionTable: CharArray? = null
        private var tableWidthKey = '\u0000'

        /**
         * The key initializers run inside the companion init, so the keys are assigned before any
         * static decode call can read them.
         */
        init {
            classNameSeed = 0
            initClassNameKey()
            decodeTickSource = 0
            decodeTick = 1
            initMethodNameKey()
            branchSeed = 0
            branchState = 1
            substitutionTable = charArrayOf()
            tableWidthKey = '\u2377'
        }

        /**
         * Decodes an obfuscated string: character pairs are substituted through the decoded table,
         * then every character is XORed with 0x359a.
         */
        private fun decodeString(s: String?, b: Byte, i: Int, os: Array<Any?>) {
            // Output length comes from i, not from s, so i input characters must be present; b is
            // subtracted from the characters that are copied without substitution.
            val cs = s?.toCharArray()
            val state = DecodeState()
            var table = substitutionTable
            val intClass: Class<Int> = java.lang.Integer.TYPE
            // Each table entry is converted by a static method that takes an int and returns a
            // Char. MethodCache.lookup is tried first, and resolve is called only when the cache
            // returns null.
            if (table != null) {
                val length = table.size
                val decodedTable = CharArray(length)
                for (index in 0 until length) {
                    val encoded = table[index]
                    val decoded: Char
                    try {
                        val args = arrayOf<Any?>(encoded.code)
                        var method: Any? = MethodCache.lookup(1378506639)
                        if (method == null) {
                            val offset = KeyEvent.getDeadChar(0, 0) + 1075
                            val key = (57597 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val size = 40 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
                            val b1 = (classNameSeed and 5).toByte()
                            val b2 = (b1 - 1).toByte()
                            method = MethodCache.resolve(offset, key, size, 1245545944, false,
                                decodeName(b1.toInt(), b2.toInt(), (b2 - 1).toByte()), arrayOf<Class<*>>(intClass))
                        }
                        decoded = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflective invoke wraps errors thrown by the target method, so the cause
                        // is rethrown to surface the real exception; a failure with no cause is
                        // rethrown as is.
                        throw e.cause ?: e
                    }
                    decodedTable[index] = decoded
                }
                table = decodedTable
            }
            // The grid width comes from tableWidthKey through the same int-to-Char method used for
            // the table entries.
            val widthKey = tableWidthKey
            val width: Char
            try {
                val args = arrayOf<Any?>(widthKey.code)
                var method: Any? = MethodCache.lookup(1378506639)
                if (method == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val offset = (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 1074
                    val key = (57598 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val size = 40 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                    val b1 = (classNameSeed and 5).toByte()
                    val b2 = (b1 - 1).toByte()
                    method = MethodCache.resolve(offset, key, size, 1245545944, false,
                        decodeName(b1.toInt(), b2.toInt(), (b2 - 1).toByte()), arrayOf<Class<*>>(intClass))
                }
                width = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // For an odd length the last character has no partner, so it is only shifted by b and
            // the pair loop stops one position earlier.
            val out = CharArray(i)
            val pairLimit: Int
            if (i % 2 != 0) {
                pairLimit = i - 1
                out[pairLimit] = cs!![pairLimit] - b.toInt()
            } else {
                pairLimit = i
            }
            // Characters are handled two at a time. state.index moves by 2 each turn, and the
            // reflected helpers read and write the row and column fields of state.
            if (pairLimit > 1) {
                decodeTick = (decodeTickSource + 117) % 128
                state.index = 0
                while (true) {
                    var index = state.index
                    if (index >= pairLimit) {
                        break
                    }
                    decodeTick = (decodeTickSource + 17) % 128
                    val first = cs!![index]
                    state.first = first
                    val second = cs[index + 1]
                    state.second = second
                    // Two identical characters in a pair are not looked up in the table; each is
                    // only shifted down by b.
                    if (first == second) {
                        out[index] = first - b.toInt()
                        index++
                        out[index] = second - b.toInt()
                    } else {
                        // A reflected helper receives state and the width and returns a column,
                        // which is compared with state.firstColumn to choose how the pair is
                        // mapped.
                        val column: Int
                        try {
                            val args = arrayOfNulls<Any>(13)
                            args[12] = state
                            args[11] = width.code
                            args[10] = state
                            args[9] = state
                            args[8] = width.code
                            args[7] = state
                            args[6] = state
                            args[5] = width.code
                            args[4] = state
                            args[3] = state
                            args[2] = width.code
                            args[1] = state
                            args[0] = state
                            var method: Any? = MethodCache.lookup(368793849)
                            if (method == null) {
                                val offset = 2511 - Color.alpha(0)
                                val key = Color.argb(0, 0, 0, 0).toChar()
                                val size = 41 - (ViewConfiguration.getLongPressTimeout() shr 16)
                                val b1: Byte = 0
                                val b2: Byte = b1
                                val name = decodeName(b1.toInt(), b2.toInt(), (b2 - 1).toByte())
                                val types = arrayOfNulls<Class<*>>(13)
                                types[0] = Any::class.java
                                types[1] = Any::class.java
                                val intType: Class<Int> = java.lang.Integer.TYPE
                                types[2] = intType
                                types[3] = Any::class.java
                                types[4] = Any::class.java
                                types[5] = intType
                                types[6] = Any::class.java
                                types[7] = Any::class.java
                                types[8] = intType
                                types[9] = Any::class.java
                                types[10] = Any::class.java
                                types[11] = intType
                                types[12] = Any::class.java
                                method = MethodCache.resolve(offset, key, size, 233605806, false, name, types)
                            }
                            column = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val firstColumn = state.firstColumn
                        // When the returned column equals firstColumn, a second helper gives the
                        // table position of the first output character. The second character uses
                        // secondRow * width + firstColumn; for example, with width 5, row 2 and
                        // column 3 the index is 13.
                        if (column == firstColumn) {
                            val position: Int
                            try {
                                val args = arrayOfNulls<Any>(11)
                                args[10] = state
                                args[9] = width.code
                                args[8] = state
                                args[7] = width.code
                                args[6] = width.code
                                args[5] = state
                                args[4] = state
                                args[3] = width.code
                                args[2] = width.code
                                args[1] = state
                                args[0] = state
                                var method: Any? = MethodCache.lookup(-1224004659)
                                if (method == null) {
                                    val offset = 2910 - TextUtils.lastIndexOf("", '0', 0)
                                    val key = (56841 - KeyEvent.keyCodeFromString("")).toChar()
                                    val size = 40 - TextUtils.lastIndexOf("", '0', 0, 0)
                                    val b1 = (-classNameKey!![2]).toByte()
                                    val b2 = (b1 - 2).toByte()
                                    val name = decodeName(b1.toInt(), b2.toInt(), (b2 - 1).toByte())
                                    val types = arrayOfNulls<Class<*>>(11)
                                    types[0] = Any::class.java
                                    types[1] = Any::class.java
                                    val intType: Class<Int> = java.lang.Integer.TYPE
                                    types[2] = intType
                                    types[3] = intType
                                    types[4] = Any::class.java
                                    types[5] = Any::class.java
                                    types[6] = intType
                                    types[7] = intType
                                    types[8] = Any::class.java
                                    types[9] = intType
                                    types[10] = Any::class.java
                                    method = MethodCache.resolve(offset, key, size, -1357055590, false, name, types)
                                }
                                position = (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondPosition = state.secondRow * width.code + state.firstColumn
                            val pairIndex = state.index
                            out[pairIndex] = table!![position]
                            out[pairIndex + 1] = table[secondPosition]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // When both characters share a row, both columns are passed through
                            // MathUtils.wrap with the width and 1, and the updated values index
                            // the same rows of the table.
                            if (firstRow == secondRow) {
                                decodeTick = (decodeTickSource + 73) % 128
                                state.secondColumn = MathUtils.wrap(state.secondColumn, width.code, 1, width.code)
                                val secondColumn = state.secondColumn
                                state.firstColumn = MathUtils.wrap(firstColumn, width.code, 1, width.code)
                                val shiftedFirstColumn = state.firstColumn
                                val pairIndex = state.index
                                out[pairIndex] = table!![firstRow * width.code + secondColumn]
                                out[pairIndex + 1] = table[secondRow * width.code + shiftedFirstColumn]
                            } else {
                                val secondPosition = secondRow * width.code + state.secondColumn
                                val pairIndex = state.index
                                out[pairIndex] = table!![firstRow * width.code + firstColumn]
                                out[pairIndex + 1] = table[secondPosition]
                            }
                        }
                    }
                    state.index += 2
                }
            }
            // The final pass XORs every output character with 0x359a, including an odd trailing
            // character, before the string goes into os[0].
            for (k in 0 until i) {
                decodeTick = (decodeTickSource + 35) % 128
                out[k] = (out[k].code xor 0x359a).toChar()
            }
            os[0] = String(out)
        }

        /**
         * Combines both halves into one long and hands it to [EventReporter] through reflected calls.
         */
        @JvmStatic
        fun publishEvent(low: Long, high: Long) {
            // XOR with high shifted left by 32 packs two values into one long. For example, low 5
            // and high 1 give 4294967301. A negative low keeps its sign-extended upper bits, and
            // those are XORed with high.
            branchSeed = (branchState + 77) % 128
            val combined = low xor (high shl 32)
            // The receiver is whatever the static field getMediaSet of EventReporter holds when
            // this line runs. A null there reaches the reflected call as a null receiver.
            val reporter = EventReporter::class.java.getField("getMediaSet").get(null)
            branchState = (branchSeed + 27) % 128
            val intClass: Class<Int>
            try {
                // The first reflected call sends the int 902 to an EventReporter method whose name
                // comes from decodeMethodName with all-zero arguments.
                val args = arrayOf<Any?>(902)
                val b: Byte = 0
                val b1: Byte = b
                val nameHolder = arrayOfNulls<Any>(1)
                decodeMethodName(b, b1.toShort(), b1.toShort(), nameHolder)
                val name = nameHolder[0] as String
                val types = arrayOfNulls<Class<*>>(1)
                intClass = java.lang.Integer.TYPE
                types[0] = intClass
                val method = EventReporter::class.java.getMethod(name, *types)
                method.isAccessible = true
                method.invoke(reporter, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The field is read again, so the second call gets the field's value as it is after
            // the first call.
            val target = EventReporter::class.java.getField("getMediaSet").get(null)
            try {
                // The combined long is first passed to a static method on Long, looked up by a
                // name from decodeString. Its result fills the third argument slot of the final
                // call.
                val args = arrayOf<Any?>(combined)
                val b = (22 - TextUtils.indexOf("", "", 0)).toByte()
                val length = TextUtils.indexOf("", '0', 0) + 8
                val nameHolder = arrayOfNulls<Any>(1)
                decodeString("", b, length, nameHolder)
                val name = (nameHolder[0] as String).intern()
                val types = arrayOf<Class<*>>(java.lang.Long.TYPE)
                val method = Long::class.javaObjectType.getMethod(name, *types)
                method.isAccessible = true
                val value = method.invoke(null, *args)
                // The six arguments must match types1 in order: the reporter, an int, the Long
                // value, a boolean, an int and an object, which here is null.
                val callArgs = arrayOfNulls<Any>(6)
                callArgs[5] = null
                callArgs[4] = 4
                callArgs[3] = false
                callArgs[2] = value
                callArgs[1] = 202
                callArgs[0] = target
                val b1 = (KeyEvent.keyCodeFromString("") + 111).toByte()
                val length1 = 24 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                val nameHolder1 = arrayOfNulls<Any>(1)
                decodeString("",
                    b1, length1, nameHolder1)
                val name1 = (nameHolder1[0] as String).intern()
                val booleanClass: Class<Boolean> = java.lang.Boolean.TYPE
                val types1 = arrayOf<Class<*>>(EventReporter::class.java, intClass, Long::class.javaObjectType,
                    booleanClass, intClass, Any::class.java)
                // getMethod only finds public methods, so the name and parameter types must match
                // a public static method of EventReporter exactly or a NoSuchMethodException is
                // thrown.
                val method1 = EventReporter::class.java.getMethod(name1, *types1)
                method1.isAccessible = true
                method1.invoke(null, *callArgs)
                return
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /** Builds a name from the running sum over [classNameKey]. */
        private fun decodeName(i: Int, i1: Int, b: Byte): String {
            // Writes i1 * 2 + 1 bytes. The first byte is i + 103, and each later byte is the
            // previous one minus the next entry of classNameKey, starting at index b + 5.
            var value = i + 103
            val last = i1 * 2
            var keyIndex = b + 4
            val key = classNameKey
            val bytes = ByteArray(last + 1)
            var pos: Int
            // If no key is set, the start value comes from the index and length instead, but any
            // name longer than one byte still reads the key.
            if (key == null) {
                value = keyIndex + -last
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                keyIndex++
                bytes[pos] = value.toByte()
                val next = pos + 1
                // When i1 is 0, last is 0, so one byte is written and the name is returned before
                // the key is ever read.
                if (pos == last) {
                    // ISO-8859-1 turns each byte into exactly one character, so the string length
                    // always equals the byte count.
                    return String(bytes, Charsets.ISO_8859_1)
                }
                value += -key!![keyIndex]
                pos = next
            }
        }

        /** Builds a method name from the running sum over [methodNameKey]. */
        private fun decodeMethodName(b: Byte, s: Short, s1: Short, os: Array<Any?>) {
            // Builds s * 2 + 15 bytes. Each byte after the first is the previous one minus the
            // next entry of methodNameKey plus 6, reading from index 4 - b * 4 onward; with s at 0
            // that gives 15 bytes.
            val length = s * 2 + 15
            var value = 65 - s1 * 3
            val key = methodNameKey
            var keyIndex = 3 - b * 4
            val bytes = ByteArray(length)
            var pos: Int
            if (key == null) {
                value = length + -keyIndex + 6
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                val next = pos + 1
                bytes[pos] = value.toByte()
                // The length check comes before the key is read, so the key is never read past the
                // final byte.
                if (next == length) {
                    os[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                keyIndex++
                value = value + -key!![keyIndex] + 6
                pos = next
            }
        }

        @JvmStatic
        fun initMethodNameKey() {
            // Sets the key and seed together. decodeMethodName reads this key, but it does not
            // read methodNameSeed.
            methodNameKey = byteArrayOf()
            methodNameSeed = 153
        }

        @JvmStatic
        fun initClassNameKey() {
            // classNameSeed is masked with 5 in decodeString to choose the decodeName arguments,
            // so it has to be set along with the key before any decoding runs.
            classNameKey = byteArrayOf()
            classNameSeed = 155
        }
    }
}
