/*
 * Checks the app's private files directory and calls TamperSignal.instance.raise() in three cases:
 * a reflective check through log.dispatchReflective returns true; the path contains a decoded
 * marker; or the path splits into more parts than the package name does. The marker and separators
 * come from decode, which runs two-char blocks through 16 rounds whose step functions are found by
 * reflection via MethodCache. The names of those functions are built by methodName from nameTable.
 * Companion counters are stepped on every call and shared by all instances.
 */
package com.zenmebex.internal

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

class FilesDirChecker(ownerRef: log, private val context: Context) {
    private val owner = ownerRef

    fun checkFilesDirPath() {
        checkStep = (checkRound + 49) % 128

        val filesDirPath = context.filesDir.path
        val inspectArgs = arrayOfNulls<Any>(2)
        inspectArgs[0] = owner
        inspectArgs[1] = context.filesDir
        val freeMemory = Runtime.getRuntime().freeMemory().toInt()

        // If the reflective check returns false, the path tests below run; if it returns true, the
        // signal is raised at once.
        if (!(log.dispatchReflective(9399716, Runtime.getRuntime().freeMemory().toInt(), Thread.currentThread().priority, android.os.Process.myUid(), -9399715, inspectArgs, freeMemory) as Boolean)) {
            checkRound = (checkStep + 9) % 128
            val pathMarker = arrayOfNulls<Any>(1)
            decode("", (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 3, pathMarker)
            // A path that does contain the marker goes to the else branch and raises the signal.
            if (!filesDirPath.contains((pathMarker[0] as String).intern())) {
                val pathSeparator = arrayOfNulls<Any>(1)
                decode("", TextUtils.indexOf("", "", 0) + 1, pathSeparator)
                // Counts the path segments after splitting on the decoded separator, to compare
                // with the package name's part count.
                val pathDepth = filesDirPath.split((pathSeparator[0] as String).intern()).size
                val packageName = context.packageName
                val packageSeparator = arrayOfNulls<Any>(1)
                decode("", 1 - (ViewConfiguration.getLongPressTimeout() shr 16), packageSeparator)
                // The signal is raised only if the path has more segments than the package name
                // has parts; otherwise nothing happens.
                if (pathDepth > packageName.split((packageSeparator[0] as String).intern()).size) {
                    TamperSignal.instance.raise()
                    checkStep = (checkRound + 121) % 128
                }
            } else {
                TamperSignal.instance.raise()
                checkStep = (checkRound + 121) % 128
            }
        } else {
            TamperSignal.instance.raise()
            checkStep = (checkRound + 121) % 128
        }

        val round = checkRound + 49
        checkStep = round % 128
        // Parity guard; the sum is odd for every counter value reached here
        if (round % 2 == 0) {
            val unused = 67 / 0
        }
    }

    companion object {
        private var nameTable: ByteArray? = null
        private var methodNameSeed = 0

        /**
         * Runs after nameTable and methodNameSeed are initialized, because companion initializers
         * run in textual order, so the values set by initNameTable are not overwritten.
         */
        init {
            initNameTable()
        }

        // Counters stepped on each call; they only drive the parity branches
        private var decodeRound = 0
        private var decodeStep = 1
        private var checkRound = 0
        private var checkStep = 1

        private val roundKey2 = '\u125c'
        private val roundKey3 = '\ub96e'
        private val roundKey0 = '\u651f'
        private val roundKey1 = '\u20e5'

        // Decodes an encoded literal in two-char blocks through reflectively resolved round functions
        private fun decode(encoded: String, length: Int, out: Array<Any?>) {
            decodeStep = (decodeRound + 105) % 128
            val input = encoded.toCharArray()
            decodeRound = (decodeStep + 5) % 128
            val cursor = DecodeState()
            val output = CharArray(input.size)
            cursor.position = 0
            val block = CharArray(2)
            // The loop body never advances cursor.position itself. It ends only once the
            // reflective step method invoked at the end of each pass has moved the position to or
            // past the input length.
            while (cursor.position < input.size) {
                var position = cursor.position
                val step = decodeRound + 5
                decodeStep = step % 128
                // The parity of the stepped counter chooses the branch. The odd branch reads two
                // consecutive chars, while the even branch fills only block[1].
                if (step % 2 == 0) {
                    block[1] = input[position]
                    block[1] = input[position]
                } else {
                    block[0] = input[position]
                    position++
                    block[1] = input[position]
                }
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, so the
                // second round uses 17721.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    // Mixes the left char with sum, its own left shift by 4, and a key derived
                    // from roundKey0, then passes the result to the round function with the right
                    // char.
                    val mixedLeft = (left.code + sum) xor ((left.code shl 4) + (roundKey0.code.toLong() xor 0x76b1e987dd1e8951L).toInt().toChar().code)
                    val shiftedLeft = left.code ushr 5
                    val intType = Int::class.javaPrimitiveType
                    val newRight: Char
                    try {
                        val args = arrayOf<Any?>(right.code, mixedLeft, shiftedLeft, roundKey1.code)
                        // A cached Method is used when present; resolve runs only on a cache miss.
                        var method = MethodCache.lookup(-1476571571)
                        if (method == null) {
                            // With methodNameSeed at 123, methodNameSeed and 5 is 1, so nameIndex
                            // is 0.
                            val nameSeed = (methodNameSeed and 5).toByte()
                            val nameIndex = (nameSeed - 1).toByte()
                            method = MethodCache.resolve(810 - TextUtils.indexOf("", '0', 0, 0), (13865 - Color.alpha(0)).toChar(), TextUtils.indexOf("", '0', 0, 0) + 42, -1075143654, false, methodName(nameSeed.toShort(), nameIndex, nameIndex.toShort()), arrayOf<Class<*>?>(intType, intType, intType, intType))
                        }
                        newRight = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the invoked method, so the cause
                        // is rethrown to surface the underlying error.
                        throw e.cause ?: e
                    }
                    block[1] = newRight
                    val currentLeft = block[0]
                    // The left half is updated from the freshly computed right half, so both
                    // halves must be updated in this order within a round.
                    val mixedRight = (newRight.code + sum) xor ((newRight.code shl 4) + (roundKey2.code.toLong() xor 0x76b1e987dd1e8951L).toInt().toChar().code)
                    val shiftedRight = newRight.code ushr 5
                    val newLeft: Char
                    try {
                        val args = arrayOf<Any?>(currentLeft.code, mixedRight, shiftedRight, roundKey3.code)
                        var method = MethodCache.lookup(-1476571571)
                        if (method == null) {
                            val nameSeed = (methodNameSeed and 5).toByte()
                            val nameIndex = (nameSeed - 1).toByte()
                            method = MethodCache.resolve(811 - TextUtils.indexOf("", "", 0), ((ViewConfiguration.getJumpTapTimeout() shr 16) + 13865).toChar(), 41 - (ViewConfiguration.getDoubleTapTimeout() shr 16), -1075143654, false, methodName(nameSeed.toShort(), nameIndex, nameIndex.toShort()), arrayOf<Class<*>?>(intType, intType, intType, intType))
                        }
                        newLeft = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    sum -= 40503
                }
                val blockStart = cursor.position
                // The finished block is written at the cursor's current position, before the step
                // method moves it.
                output[blockStart] = block[0]
                output[blockStart + 1] = block[1]
                // The resolved step function receives the cursor
                try {
                    val stepArgs = arrayOf<Any?>(cursor, cursor)
                    var stepMethod = MethodCache.lookup(425828588)
                    if (stepMethod == null) {
                        val keyLimit = (KeyEvent.getMaxKeyCode() shr 16) + 3880
                        val seedChar = TextUtils.indexOf("", "", 0, 0).toChar()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val frictionSign = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 41
                        val nameSeed: Byte = 0
                        stepMethod = MethodCache.resolve(keyLimit, seedChar, frictionSign, 24539835, false, methodName(nameSeed.toShort(), nameSeed, nameSeed.toShort()), arrayOf<Class<*>?>(Any::class.java, Any::class.java))
                    }
                    (stepMethod as Method).invoke(null, *stepArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars of the output become the result.
            out[0] = String(output, 0, length)
        }

        private fun methodName(startSeed: Short, indexSeed: Byte, lengthSeed: Short): String {
            // Each lengthSeed step changes the length by 3. For example, lengthSeed 0 gives length
            // 1, and the loop returns after its first byte without reading the table.
            val length = 1 - lengthSeed * 3
            val table = nameTable
            var index = indexSeed * 3 + 4
            val start = 116 - startSeed * 8
            val bytes = ByteArray(length)
            var value: Int
            var count: Int
            if (table == null) {
                // With no table, the first value is built from index and start; otherwise the
                // first value is start itself.
                value = -start + index++
                count = 0
            } else {
                value = start
                count = 0
            }
            while (true) {
                bytes[count] = value.toByte()
                if (++count == length) {
                    // Each byte becomes one char with a zero high byte
                    return String(CharArray(length) { (bytes[it].toInt() and 0xFF).toChar() })
                }
                // Each further byte is the previous value minus the next table entry, which walks
                // the table from the computed index.
                val next = table!![index]
                index++
                value = -next + value
            }
        }

        @JvmStatic
        fun initNameTable() {
            // Sets an empty table and seed 123. It is called from the companion init, so
            // methodName always sees a non-null table.
            nameTable = byteArrayOf()
            methodNameSeed = 123
        }
    }
}
