/*
 * Holds one folder record that Gson fills from JSON under the snake_case names of its
 * SerializedName annotations, and hands out its media list. equals and hashCode walk every field
 * in declared order, while getMedia, equals, hashCode and toString also step the companion's
 * shared counters stateA and stateB. toString joins each field value to a text piece made at run
 * time by decodeString or decodeChars. Both decoders call helper methods that MethodCache supplies
 * by reflection, and they share counterA, counterB and the key fields. The companion state is not
 * synchronized, so concurrent calls on any Folder touch the same counters.
 */
package com.zenmebex.internal

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.network.model.MediaInfo
import com.zenmebex.liveness.sdk.network.model.PropertyValue
import java.lang.reflect.Method
import com.google.gson.annotations.SerializedName

/**
 * The constructor is private, so Kotlin code elsewhere cannot build a Folder; Gson sets the fields
 * by reflection and does not check Kotlin nullability, so a JSON object without media leaves that
 * field null at run time.
 */
data class Folder private constructor(
    @field:SerializedName("time_created")
    private val timeCreated: Double,
    @field:SerializedName("time_updated")
    private val timeUpdated: Double?,
    @field:SerializedName("meta_data")
    private val metaData: PropertyValue?,
    @field:SerializedName("folder_id")
    private val folderId: String?,
    @field:SerializedName("resolution_time")
    private val resolutionTime: String?,
    @field:SerializedName("resolution_status")
    private val resolutionStatus: String?,
    @field:SerializedName("resolution_endpoint")
    private val resolutionEndpoint: String?,
    @field:SerializedName("resolution_state_hash")
    private val resolutionStateHash: String?,
    @field:SerializedName("resolution_comment")
    private val resolutionComment: String?,
    @field:SerializedName("resolution_suggest")
    private val resolutionSuggest: String?,
    @field:SerializedName("is_archive")
    private val isArchive: Boolean?,
    @field:SerializedName("media")
    private val media: List<MediaInfo>
) {
    /**
     * State shared by all instances and by both decoders; every member that touches it reads and
     * writes it without locking.
     */
    companion object {
        private var decodeKey: Int = 0
        /**
         * Read by decodeName, which takes a different start path when it is null; initKeys sets it
         * before any decode runs.
         */
        private var decodeTable: ByteArray? = null
        /**
         * The char pool that decodeChars cuts its slices from; it must be non-null for decodeChars
         * to finish, since the slice copy reads from it.
         */
        private var encodedChars: CharArray? = charArrayOf()
        /**
         * keyChar, keyInt and keyLong enter every char that decodeString produces, each XORed with
         * the same 64-bit mask first, so changing any one of them changes all of its output.
         */
        private var keyChar: Char = '\u6e15'
        private var keyInt: Int = -81301995
        private var keyLong: Long = -4821958096187847693L
        /**
         * Stepped only by decodeString and decodeChars; every assignment is reduced modulo 128, so
         * both stay in 0..127.
         */
        private var counterA: Int = 0
        private var counterB: Int = 1
        /**
         * Counters of the same kind for getMedia, equals, hashCode and toString, also kept in
         * 0..127 by modulo 128.
         */
        private var stateA: Int = 0
        private var stateB: Int = 1

        /**
         * Runs once when the companion class is first loaded, before any decoder can read
         * decodeTable.
         */
        init {
            initKeys()
        }

        @JvmStatic
        fun initKeys() {
            decodeTable = byteArrayOf()
            decodeKey = 97
        }

        // Decodes an obfuscated literal with a keyed table and stores the text in out[0].
        private fun decodeString(source: String?, key: String?, seed: Char, table: String?, shift: Int, out: Array<Any?>) {
            // Each call first sets counterB to (counterA + 7) mod 128; with counterA = 0 that
            // gives 7.
            val entry = counterA + 7
            counterB = entry % 128
            if (entry % 2 == 0) {
                throw NullPointerException()
            }
            // source, key and table must all be non-null: the !! checks below throw
            // NullPointerException for any null one.
            val tableChars = table?.toCharArray()
            val keyChars: CharArray?
            if (key != null) {
                counterA = (counterB + 119) % 128
                keyChars = key.toCharArray()
            } else {
                keyChars = null
            }
            val sourceChars = source?.toCharArray()
            val state = DecodeState()
            val keyLength = keyChars!!.size
            // The mixing below writes into keyCopy and tableCopy; table needs at least three chars
            // for index 2, and key needs four once source has four or more chars, since positions
            // are taken mod 4.
            val keyCopy = CharArray(keyLength)
            val tableLength = tableChars!!.size
            val tableCopy = CharArray(tableLength)
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
            System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
            // seed and shift alter the copies, so the same key and table with another seed or
            // shift yield different text.
            keyCopy[0] = (keyCopy[0].code xor seed.code).toChar()
            tableCopy[2] = tableCopy[2] + shift.toChar().code
            val dataLength = sourceChars!!.size
            val decoded = CharArray(dataLength)
            val intType = Integer.TYPE
            state.position = 0
            // One pass per source char; state.position indexes both source and decoded, and the
            // helpers below also receive state.
            while (state.position < dataLength) {
                val first = try {
                    // A cached Method is looked up by a fixed id; on a miss MethodCache.resolve
                    // gets numbers mixed from fixed values and platform readings, a name from
                    // decodeName and the parameter types. The Method is invoked statically with
                    // state, and its Int result serves as a table index.
                    var method: Any? = MethodCache.lookup(557946287)
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        method = MethodCache.resolve(
                            TextUtils.indexOf("", '0') + 3774,
                            (1 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)).toChar(),
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 57,
                            961955832, false, decodeName(0, 11, 0),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException;
                    // rethrowing the cause hands the helper's own exception to the caller, and
                    // each reflective call below does the same.
                    throw e.cause ?: e
                }
                // A second helper gives another index, used into both keyCopy and tableCopy.
                val second = try {
                    var method: Any? = MethodCache.lookup(-491044003)
                    if (method == null) {
                        method = MethodCache.resolve(
                            TextUtils.indexOf("", '0', 0) + 1155,
                            View.MeasureSpec.getSize(0).toChar(),
                            TextUtils.getCapsMode("", 0, 0) + 38,
                            -89353974, false, decodeName(0, 10, 0),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The key char at position mod 4, times 32718, and the table char at first go to a
                // third helper; its return value is not kept, so any effect reaches this loop only
                // through state, whose current field is read below.
                val mixKey = keyCopy[state.position % 4].code * 32718
                val tableChar = tableCopy[first]
                try {
                    var method: Any? = MethodCache.lookup(1798227334)
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        method = MethodCache.resolve(
                            961 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            (31112 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                            42 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                            1933121489, false, decodeName(0, 5, 0),
                            arrayOf<Class<*>>(Any::class.java, intType, intType)
                        )
                    }
                    (method as Method).invoke(null, state, mixKey, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // A fourth helper combines the key char at second with the table char at first
                // into a char that replaces the table entry at second.
                val mixKey2 = keyCopy[second].code * 32718
                val tableChar2 = tableCopy[first]
                val mixed = try {
                    var method: Any? = MethodCache.lookup(140119719)
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        method = MethodCache.resolve(
                            (ViewConfiguration.getTapTimeout() shr 16) + 811,
                            ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 13865).toChar(),
                            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 40,
                            273538288, false, decodeName(0, 9, 0),
                            arrayOf<Class<*>>(intType, intType)
                        )
                    }
                    (method as Method).invoke(null, mixKey2, tableChar2.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Writing back into the table and the key makes each later position depend on all
                // earlier ones, so chars cannot be decoded out of order.
                tableCopy[second] = mixed
                keyCopy[second] = state.current
                val current = keyCopy[second]
                val index = state.position
                // The source char is XORed with the new key char and with keyLong, keyInt and
                // keyChar, each after its XOR with the mask; toInt().toChar() at the store keeps
                // only the low 16 bits, so only the low 16 bits of each term matter.
                val value = (current.code xor sourceChars[index].code).toLong() xor
                    (keyLong xor 0x451176e3fb276e15L) xor
                    (keyInt.toLong() xor 0x451176e3fb276e15L).toInt().toLong() xor
                    (keyChar.code.toLong() xor 0x451176e3fb276e15L).toInt().toChar().code.toLong()
                decoded[index] = value.toInt().toChar()
                state.position = index + 1
            }
            val text = String(decoded)
            // counterA is stepped again on the way out.
            val exit = counterB + 119
            counterA = exit % 128
            if (exit % 2 != 0) {
                val trap = 39 / 0
                out[0] = text
                return
            }
            // The text is returned through out[0]; callers pass a one-slot array and read that
            // slot afterwards.
            out[0] = text
        }

        // Decodes a slice of the shared char pool (params: offset, length, adjustment, rotation) into out[0].
        private fun decodeChars(source: String?, reverse: Boolean, params: IntArray, out: Array<Any?>) {
            // source serves only as per-char flags: its bytes pick the helper for each char in the
            // mapping pass, and a null source skips that pass.
            val flags = source?.toByteArray(charset(""))
            val cursor = DecodeState()
            // params must hold at least four entries; offset and length select the slice of the
            // pool.
            val offset = params[0]
            val length = params[1]
            val adjust = params[2]
            val rotation = params[3]
            var chars = encodedChars
            val intType = Integer.TYPE
            // When the pool is set, every pool char is first turned into another char by a
            // one-argument helper, giving a full decoded copy before the slice is cut.
            if (chars != null) {
                val size = chars.size
                val decodedChars = CharArray(size)
                var index = 0
                while (index < size) {
                    // The branch depends on the parity of counterA + 103, and counterA does not
                    // change inside this loop, so every pass takes the same branch; with counterA
                    // = 0 the step is 103, which is odd, so index walks upward.
                    val step = counterA + 103
                    counterB = step % 128
                    if (step % 2 == 0) {
                        val encoded = chars[index]
                        val plain = try {
                            var method: Any? = MethodCache.lookup(-566781101)
                            if (method == null) {
                                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                method = MethodCache.resolve(
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 639,
                                    (TextUtils.indexOf("", '0', 0) + 36999).toChar(),
                                    43 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                                    -970962684, false, decodeName(0, 1, 0),
                                    arrayOf<Class<*>>(intType)
                                )
                            }
                            (method as Method).invoke(null, encoded.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decodedChars[index] = plain
                        index--
                    } else {
                        val encoded = chars[index]
                        val plain = try {
                            var method: Any? = MethodCache.lookup(-566781101)
                            if (method == null) {
                                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                method = MethodCache.resolve(
                                    (ViewConfiguration.getScrollBarSize() shr 8) + 639,
                                    ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 36998).toChar(),
                                    (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 41,
                                    -970962684, false, decodeName(0, 1, 0),
                                    arrayOf<Class<*>>(intType)
                                )
                            }
                            (method as Method).invoke(null, encoded.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decodedChars[index] = plain
                        index++
                    }
                }
                chars = decodedChars
            }
            // offset + length must not exceed the pool size, or System.arraycopy throws
            // IndexOutOfBoundsException.
            var result = CharArray(length)
            System.arraycopy(chars, offset, result, 0, length)
            // Each char is mapped with the previously mapped char as a second argument, so the
            // result chains along the slice; a flag byte of 1 picks one helper and any other value
            // picks the other. flags needs at least length bytes.
            if (flags != null) {
                val mapped = CharArray(length)
                cursor.position = 0
                var previous = '\u0000'
                while (true) {
                    val index = cursor.position
                    if (index >= length) {
                        result = mapped
                        break
                    }
                    if (flags[index].toInt() == 1) {
                        val current = result[index]
                        val plain = try {
                            var method: Any? = MethodCache.lookup(2057678190)
                            if (method == null) {
                                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                method = MethodCache.resolve(
                                    811 - View.resolveSize(0, 0),
                                    (13865 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                    (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 40,
                                    1655865145, false, decodeName(0, 2, 0),
                                    arrayOf<Class<*>>(intType, intType)
                                )
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[index] = plain
                    } else {
                        val current = result[index]
                        val plain = try {
                            var method: Any? = MethodCache.lookup(1501810157)
                            if (method == null) {
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                method = MethodCache.resolve(
                                    269 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                    (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                                    34 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                    1100226490, false, "",
                                    arrayOf<Class<*>>(intType, intType)
                                )
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[index] = plain
                        counterA = (counterB + 113) % 128
                    }
                    // The mapped char, not the input char, becomes previous for the next position.
                    previous = mapped[cursor.position]
                    // The cursor is advanced only through this reflected helper, which receives
                    // cursor twice; the loop ends once it has moved position to length or beyond.
                    try {
                        var method: Any? = MethodCache.lookup(-1387387101)
                        if (method == null) {
                            method = MethodCache.resolve(
                                (ViewConfiguration.getTouchSlop() shr 8) + 1896,
                                (TextUtils.lastIndexOf("", '0') + 12159).toChar(),
                                51 - (ViewConfiguration.getTouchSlop() shr 8),
                                -1252395660, false, decodeName(0, 0, 0),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // With counterB + 3 even, the slice is rotated left by rotation places: length 5 and
            // rotation 2 turn abcde into cdeab, as the chars from index 2 move to the front and
            // the first two go to the end. rotation must not exceed length.
            if (rotation > 0) {
                val step = counterB + 3
                counterA = step % 128
                if (step % 2 != 0) {
                    val copy = CharArray(length)
                    System.arraycopy(result, 1, copy, 1, length)
                    System.arraycopy(copy, 0, result, length shr rotation, rotation)
                    System.arraycopy(copy, rotation, result, 0, length ushr rotation)
                } else {
                    val copy = CharArray(length)
                    System.arraycopy(result, 0, copy, 0, length)
                    val tail = length - rotation
                    System.arraycopy(copy, 0, result, tail, rotation)
                    System.arraycopy(copy, rotation, result, 0, tail)
                }
            }
            // Index i takes the char at length - 1 - i, so abc becomes cba.
            if (reverse) {
                counterA = (counterB + 9) % 128
                val reversed = CharArray(length)
                cursor.position = 0
                while (true) {
                    var index = cursor.position
                    if (index >= length) {
                        break
                    }
                    reversed[index] = result[length - index - 1]
                    index++
                    cursor.position = index
                }
                result = reversed
            }
            // Subtracts params[2] from each char code; adjust 3 turns d into a, and codes below
            // zero wrap within the 16-bit char range. The steps run as flag mapping, rotation,
            // reversal, then adjustment, and another order would give other text.
            if (adjust > 0) {
                cursor.position = 0
                while (true) {
                    var index = cursor.position
                    if (index >= length) {
                        break
                    }
                    result[index] = result[index] - params[2]
                    index++
                    cursor.position = index
                }
            }
            // As in decodeString, the result goes back through out[0].
            out[0] = String(result)
        }

        // Builds a short method name from the decode table.
        private fun decodeName(first: Int, second: Byte, third: Int): String {
            // Fills a byte array of size 1 - 3 * first, starting from a value derived from second
            // and, when decodeTable is null, from third; each later byte subtracts the next table
            // byte from the running value.
            var index = 4 - third * 4
            var value = 111 - second
            val span = first * 3
            val table = decodeTable
            val bytes = ByteArray(1 - span)
            val last = 0 - span
            var position: Int
            if (table == null) {
                value = index + -value
                index++
                position = 0
            } else {
                position = 0
            }
            // With first = 0, as in every call in this class, the array has one byte, position
            // equals last right after the first write, and the loop returns without reading
            // decodeTable. Only first = 0 gives a positive array size.
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    // Each byte is taken as an unsigned value 0..255 and turned into one char, so
                    // a byte of -1 gives char 255.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                position++
                value += -table!![index]
                index++
            }
        }
    }

    /**
     * Returns the stored list itself, not a copy, after stepping the counters: with stateB = 1 the
     * step is 108, so stateA becomes 108 and stateB becomes (108 + 93) mod 128 = 73.
     */
    fun getMedia(): List<MediaInfo> {
        val step = stateB + 107
        var next = step % 128
        stateA = next
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        val value = media
        next += 93
        stateB = next % 128
        return value
    }

    /**
     * Compares fields in declared order and returns at the first difference; several exits also
     * step stateA or stateB.
     */
    override fun equals(other: Any?): Boolean {
        val start = stateA + 71
        stateB = start % 128
        if (start % 2 == 0) {
            throw NullPointerException()
        }
        if (this === other) {
            return true
        }
        if (other !is Folder) {
            return false
        }
        val target = other
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        if (java.lang.Double.compare(this.timeCreated, target.timeCreated) != 0) {
            return false
        }
        // timeUpdated is a Double?, so Kotlin == here follows IEEE rules: NaN never equals NaN,
        // and 0.0 equals -0.0.
        if (this.timeUpdated != target.timeUpdated) {
            stateB = (stateA + 63) % 128
            return false
        }
        // The remaining fields use equals through Kotlin ==, so two nulls are equal and null
        // differs from any value.
        if (this.metaData != target.metaData) {
            return false
        }
        if (this.folderId != target.folderId) {
            return false
        }
        if (this.resolutionTime != target.resolutionTime) {
            return false
        }
        if (this.resolutionStatus != target.resolutionStatus) {
            val step = stateB + 123
            stateA = step % 128
            return step % 2 != 0
        }
        if (this.resolutionEndpoint != target.resolutionEndpoint) {
            stateA = (stateB + 75) % 128
            return false
        }
        if (this.resolutionStateHash != target.resolutionStateHash) {
            stateA = (stateB + 101) % 128
            val step = stateA + 91
            stateB = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return false
        }
        if (this.resolutionComment != target.resolutionComment) {
            stateA = (stateB + 51) % 128
            return false
        }
        if (this.resolutionSuggest != target.resolutionSuggest) {
            stateB = (stateA + 107) % 128
            return false
        }
        if (this.isArchive != target.isArchive) {
            return false
        }
        // The media lists are equal only with the same size and equal elements in the same order.
        if (this.media != target.media) {
            stateB = (stateA + 123) % 128
            return false
        }
        return true
    }

    /**
     * Folds the fields in declared order by the usual multiply-by-31 scheme; most null fields add
     * 0, and media is added last without a further multiply. For fields a and b this gives (a * 31
     * + b) * 31 + ..., so the field order changes the result.
     */
    override fun hashCode(): Int {
        val result = this.timeCreated.hashCode() * 31
        val timeUpdated = this.timeUpdated
        val updatedHash: Int
        if (timeUpdated == null) {
            val step = stateB + 19
            stateA = step % 128
            updatedHash = if (step % 2 != 0) 1 else 0
        } else {
            updatedHash = timeUpdated.hashCode()
        }
        val result2 = (result + updatedHash) * 31
        val metaData = this.metaData
        val metaHash: Int
        if (metaData == null) {
            stateA = (stateB + 101) % 128
            metaHash = 0
        } else {
            metaHash = metaData.hashCode()
        }
        val result3 = (result2 + metaHash) * 31
        val result4 = (result3 + (this.folderId?.hashCode() ?: 0)) * 31
        val result5 = (result4 + (this.resolutionTime?.hashCode() ?: 0)) * 31
        val resolutionStatus = this.resolutionStatus
        val statusHash: Int
        if (resolutionStatus == null) {
            stateB = (stateA + 55) % 128
            statusHash = 0
        } else {
            statusHash = resolutionStatus.hashCode()
        }
        val result6 = (result5 + statusHash) * 31
        val result7 = (result6 + (this.resolutionEndpoint?.hashCode() ?: 0)) * 31
        val result8 = (result7 + (this.resolutionStateHash?.hashCode() ?: 0)) * 31
        val resolutionComment = this.resolutionComment
        val commentHash: Int
        if (resolutionComment == null) {
            stateB = (stateA + 11) % 128
            commentHash = 0
        } else {
            commentHash = resolutionComment.hashCode()
        }
        val result9 = (result8 + commentHash) * 31
        val result10 = (result9 + (this.resolutionSuggest?.hashCode() ?: 0)) * 31
        val result11 = (result10 + (this.isArchive?.hashCode() ?: 0)) * 31
        return this.media.hashCode() + result11
    }

    /**
     * For each field in declared order, appends a text piece and then the field value, and ends
     * with ')'. Each piece comes from decodeString or decodeChars through a fresh one-slot array,
     * with seed, shift or params computed from platform readings such as ViewConfiguration values
     * shifted right.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        val seed0 = (55475 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
        val shift0 = ViewConfiguration.getMaximumFlingVelocity() shr 16
        val result0 = arrayOfNulls<Any>(1)
        decodeString("", "", seed0, "", shift0, result0)
        // intern() returns the pooled instance for each piece, so equal pieces from repeated calls
        // are the same String object.
        val builder1 = builder.append((result0[0] as String).intern()).append(this.timeCreated)
        val params1 = intArrayOf()
        val result1 = arrayOfNulls<Any>(1)
        decodeChars("", false, params1, result1)
        val builder2 = builder1.append((result1[0] as String).intern()).append(this.timeUpdated)
        val params2 = intArrayOf()
        val result2 = arrayOfNulls<Any>(1)
        decodeChars("", true, params2, result2)
        val builder3 = builder2.append((result2[0] as String).intern()).append(this.metaData)
        val seed3 = (-1 - android.os.Process.getGidForName("")).toChar()
        val shift3 = 581476621 - (ViewConfiguration.getScrollBarSize() shr 8)
        val result3 = arrayOfNulls<Any>(1)
        decodeString("", "", seed3, "", shift3, result3)
        val builder4 = builder3.append((result3[0] as String).intern()).append(this.folderId)
        val seed4 = (19125 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar()
        val shift4 = ExpandableListView.getPackedPositionChild(0L) + 45691440
        val result4 = arrayOfNulls<Any>(1)
        decodeString("", "", seed4, "", shift4, result4)
        val builder5 = builder4.append((result4[0] as String).intern()).append(this.resolutionTime)
        val params5 = intArrayOf()
        val result5 = arrayOfNulls<Any>(1)
        decodeChars(null, true, params5, result5)
        val builder6 = builder5.append((result5[0] as String).intern()).append(this.resolutionStatus)
        val seed6 = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
        val shift6 = 2094896223 - TextUtils.getCapsMode("", 0, 0)
        val result6 = arrayOfNulls<Any>(1)
        decodeString("", "", seed6, "", shift6, result6)
        val builder7 = builder6.append((result6[0] as String).intern()).append(this.resolutionEndpoint)
        val seed7 = View.getDefaultSize(0, 0).toChar()
        val shift7 = ViewConfiguration.getMaximumDrawingCacheSize() shr 24
        val result7 = arrayOfNulls<Any>(1)
        decodeString("", "", seed7, "", shift7, result7)
        val builder8 = builder7.append((result7[0] as String).intern()).append(this.resolutionStateHash)
        val params8 = intArrayOf()
        val result8 = arrayOfNulls<Any>(1)
        decodeChars("", false, params8, result8)
        val builder9 = builder8.append((result8[0] as String).intern()).append(this.resolutionComment)
        val params9 = intArrayOf()
        val result9 = arrayOfNulls<Any>(1)
        decodeChars("", true, params9, result9)
        val builder10 = builder9.append((result9[0] as String).intern()).append(this.resolutionSuggest)
        val params10 = intArrayOf()
        val result10 = arrayOfNulls<Any>(1)
        decodeChars("", false, params10, result10)
        val builder11 = builder10.append((result10[0] as String).intern()).append(this.isArchive)
        val seed11 = View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
        val shift11 = TextUtils.indexOf("", "", 0, 0)
        val result11 = arrayOfNulls<Any>(1)
        decodeString("", "", seed11, "", shift11, result11)
        // Field values go through StringBuilder.append, so a null field appears as the text null
        // and media uses the list's own toString.
        val text = builder11.append((result11[0] as String).intern()).append(this.media).append(')').toString()
        // stateB is stepped once per call, after the text is built.
        stateB = (stateA + 1) % 128
        return text
    }

}
