/*
 * Independent static helpers: KeyFactory and KeyPairGenerator creation for the algorithm a
 * subclass names, integer conversions, and equality and unwrapping for o_2 values. They also cover
 * argument-count and priority checks, coroutine, Result and Duration helpers, and the lookup of a
 * background thread's class loader. getDynamiteClassLoader is the only member that uses the two
 * companion fields; it caches its thread and loader there under the class lock. unwrapValue and
 * unwrapMap call each other to turn nested l_2 and e_2 values into plain maps and lists.
 * incrementInstructionCounter reads and rewrites a counter held in the ExecutionContext it
 * receives.
 */
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package gms.measurement.util

import android.os.Build
import android.os.Looper
import android.util.Log
import android.view.View
import android.window.BackEvent
import androidx.lifecycle.LifecycleOwner
import blocks.ContextBlock
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.measurement.F_2
import com.google.android.gms.internal.measurement.e_2
import com.google.android.gms.internal.measurement.f_2
import com.google.android.gms.internal.measurement.h_2
import com.google.android.gms.internal.measurement.l_2
import com.google.android.gms.internal.measurement.m_2
import com.google.android.gms.internal.measurement.o_2
import com.google.android.gms.internal.measurement.r_2
import com.google.android.gms.internal.measurement.s_2
import kotlinx.coroutines.AbstractCoroutine
import java.security.GeneralSecurityException
import com.google.android.gms.internal.measurement.ExecutionContext
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.unboxState
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import androidx.activity.BackEventCompat
import runner.ContextRunner
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit
import time.TimeConverter
import com.zenmebex.internal.R

/**
 * Subclasses supply only getAlgorithm. Both factory methods read it on every call and return a new
 * instance from the default provider lookup each time.
 */
abstract class DynamiteValueUtils {

    abstract fun getAlgorithm(): String

    /**
     * Both lookup failures are rethrown as GeneralSecurityException, with the original exception kept as
     * the cause.
     */
    @Throws(GeneralSecurityException::class)
    open fun createKeyFactory(): KeyFactory {
        val algorithm = getAlgorithm()
        try {
            return KeyFactory.getInstance(algorithm)
        } catch (e: NoSuchAlgorithmException) {
            throw GeneralSecurityException("Couldn't find " + algorithm + " KeyFactory! " + e, e)
        } catch (e: NoSuchProviderException) {
            throw GeneralSecurityException("Cannot get KeyFactory instance with provider null", e)
        }
    }

    /**
     * Uses the same lookup and exception wrapping as createKeyFactory, but builds a
     * KeyPairGenerator. Both lookup failures surface as GeneralSecurityException with the original
     * as cause.
     */
    @Throws(GeneralSecurityException::class)
    open fun createKeyPairGenerator(): KeyPairGenerator {
        val algorithm = getAlgorithm()
        try {
            return KeyPairGenerator.getInstance(algorithm)
        } catch (e: NoSuchAlgorithmException) {
            throw GeneralSecurityException("Couldn't find " + algorithm + " KeyPairGenerator! " + e, e)
        } catch (e: NoSuchProviderException) {
            throw GeneralSecurityException("Cannot get KeyPairGenerator instance with provider null", e)
        }
    }

    companion object {
        /**
         * Holds the cached result of getDynamiteClassLoader. Because a null result is stored as
         * null, the lookup repeats on the next call until a loader is found.
         */
        @JvmField
        var dynamiteClassLoader: ClassLoader? = null

        /**
         * Once set, later lookups skip the thread-group search and only reread this thread's
         * contextClassLoader.
         */
        @JvmField
        var dynamiteLoaderThread: Thread? = null

        /**
         * Tests the Double from b(). 3.0 and -0.0 pass, while 3.5, -1.0 and NaN fail. Positive
         * infinity also passes, because Math.floor returns it unchanged.
         */
        @JvmStatic
        fun isNonNegativeInteger(value: o_2?): Boolean {
            if (value == null) {
                return false
            }
            val number = value.b()
            return !number.isNaN() && number >= 0.0 && number == Math.floor(number)
        }

        /**
         * The id is parsed as a decimal int and then looked up in F_2.b1. A null or empty id, or
         * one with no entry, throws IllegalArgumentException. A non-numeric id throws
         * NumberFormatException from parseInt first, which is itself an IllegalArgumentException.
         */
        @JvmStatic
        fun getCommandById(commandId: String?): F_2 {
            var command: F_2? = null
            if (commandId != null && commandId.isNotEmpty()) {
                command = F_2.b1.get(Integer.parseInt(commandId)) as F_2?
            }
            if (command == null) {
                throw IllegalArgumentException("Unsupported commandId " + commandId)
            }
            return command
        }

        /**
         * Values of different classes are never equal. Two s_2 or two m_2 values always compare
         * equal. h_2 compares the Doubles from b(), and any NaN makes the result false, even
         * against itself. r_2 compares g(), f_2 compares a(), and every other class falls back to
         * identity.
         */
        @JvmStatic
        fun areValuesEqual(value: o_2, other: o_2): Boolean {
            if (value.javaClass != other.javaClass) {
                return false
            }
            if (value !is s_2 && value !is m_2) {
                if (value is h_2) {
                    if (!value.b().isNaN() && !other.b().isNaN()) {
                        return value.b().equals(other.b())
                    }
                    return false
                }
                if (value is r_2) {
                    return value.g().equals(other.g())
                }
                if (value is f_2) {
                    return value.a().equals((other as f_2).a())
                }
                return value === other
            }
            return true
        }

        /**
         * Truncates toward zero, reduces modulo 2^32, then keeps the low 32 bits, so large values
         * wrap. For example, 3.7 gives 3, -3.7 gives -3, 4294967297.0 gives 1, and 2147483648.0
         * gives -2147483648. NaN, infinities and zero give 0.
         */
        @JvmStatic
        fun toInt32(number: Double): Int {
            if (!number.isNaN() && !number.isInfinite() && number != 0.0) {
                return ((if (number > 0.0) 1 else -1) * Math.floor(Math.abs(number)) % 4.294967296E9).toLong().toInt()
            }
            return 0
        }

        /**
         * Truncates toward zero but stays a Double, so it does not wrap. NaN becomes 0.0,
         * infinities and signed zeros return as they are, 2.9 gives 2.0 and -2.9 gives -2.0.
         */
        @JvmStatic
        fun toInteger(number: Double): Double {
            if (number.isNaN()) {
                return 0.0
            }
            if (!number.isInfinite() && number != 0.0) {
                return (if (number > 0.0) 1 else -1) * Math.floor(Math.abs(number))
            }
            return number
        }

        /**
         * The two constant checks run before any type check, so o_2.G always becomes null and
         * o_2.F an empty string. l_2 becomes a HashMap and e_2 an ArrayList. Anything else yields
         * the Double from b(), or g() when that Double is NaN.
         */
        @JvmStatic
        fun unwrapValue(value: o_2): Any? {
            if (o_2.G.equals(value)) {
                return null
            }
            if (o_2.F.equals(value)) {
                return ""
            }
            if (value is l_2) {
                return unwrapMap(value)
            }
            if (value is e_2) {
                val list = ArrayList<Any>()
                var index = 0
                while (index < value.s()) {
                    if (index >= value.s()) {
                        throw NoSuchElementException("Out of bounds index: " + index)
                    }
                    // Elements that unwrap to null are skipped, so the list can hold fewer entries
                    // than the loop visits. For example, three elements where one is o_2.G give a
                    // two-element list.
                    val element = unwrapValue(value.t(index))
                    index++
                    if (element != null) {
                        list.add(element)
                    }
                }
                return list
            }
            if (!value.b().isNaN()) {
                return value.b()
            }
            return value.g()
        }

        @JvmStatic
        fun unwrapMap(measurementMap: l_2): HashMap<String, Any> {
            val result = HashMap<String, Any>()
            // The keys are copied into a new list before the loop. Keys whose value unwraps to
            // null are left out of the result map entirely.
            for (key in ArrayList(measurementMap.Q.keys)) {
                val unwrapped = unwrapValue(measurementMap.f(key))
                if (unwrapped != null) {
                    result[key] = unwrapped
                }
            }
            return result
        }

        @JvmStatic
        fun incrementInstructionCounter(context: ExecutionContext) {
            // Reads runtime.counter, adds one and truncates through toInt32. It throws before
            // storing, so the stored count never exceeds 1,000,000. For example, a stored 999999.0
            // becomes 1000000 and is saved, and the next call computes 1000001 and throws.
            val counter = toInt32(context.get("runtime.counter").b() + 1.0)
            if (counter > 1000000) {
                throw IllegalStateException("Instructions allowed exceeded")
            }
            context.set("runtime.counter", h_2(counter.toDouble()))
        }

        /**
         * android.window.BackEvent exists only from API level 34, so this must run on that level
         * or higher. The four fields are copied one to one.
         */
        @JvmStatic
        fun toBackEventData(event: BackEvent): BackEventCompat {
            val touchX = event.touchX
            val touchY = event.touchY
            val progress = event.progress
            val swipeEdge = event.swipeEdge
            return BackEventCompat(touchX, touchY, progress, swipeEdge)
        }

        /**
         * Compares array[offset] through array[offset+length-1] with the list using ==. A size
         * mismatch returns false without reading the array; for example, length 2 against a
         * 3-element list. The caller must keep offset+length within the array.
         */
        @JvmStatic
        fun rangeEquals(array: Array<Any?>, offset: Int, length: Int, list: List<*>): Boolean {
            if (length == list.size) {
                for (i in 0 until length) {
                    if (array[offset + i] != list[i]) {
                        return false
                    }
                }
                return true
            }
            return false
        }

        /**
         * Formats the slice like a collection's toString, for example [1, 2]. An element that is
         * the collection itself prints as (this Collection) instead of recursing. The capacity
         * length*3+2 is only an initial guess.
         */
        @JvmStatic
        fun rangeToString(array: Array<Any?>, offset: Int, length: Int, thisCollection: AbstractMutableList<*>): String {
            val builder = StringBuilder(length * 3 + 2)
            builder.append("[")
            for (i in 0 until length) {
                if (i > 0) {
                    builder.append(", ")
                }
                val element = array[offset + i]
                if (element === thisCollection) {
                    builder.append("(this Collection)")
                } else {
                    builder.append(element)
                }
            }
            return builder.append("]").toString()
        }

        /**
         * Produces Result's failure object. throwOnFailure below rethrows the wrapped exception.
         */
        @JvmStatic
        fun failure(exception: Throwable): Any {
            return kotlin.createFailure(exception)
        }

        /**
         * Encodes a millisecond count with one left shift and the low bit set, so 5 becomes 11.
         * The nanosecond branches of durationOfInt and durationOfLong shift with the low bit left
         * clear.
         */
        @JvmStatic
        fun toRawDuration(millis: Long): Long {
            return (millis shl 1) + 1L
        }

        @JvmStatic
        fun runWithContext(runner: ContextRunner, block: Function2<Any?, Any?, Any?>, continuation: Continuation<Any?>): Any? {
            return runner.execute(ContextBlock(block, null), continuation)
        }

        /**
         * Matches an element's own get behavior: it returns the element only for its own key,
         * otherwise null.
         */
        @JvmStatic
        fun getContextElement(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext.Element? {
            if (element.key == key) {
                return element
            }
            return null
        }

        /**
         * Removing an element's own key leaves EmptyCoroutineContext. Any other key leaves the
         * element unchanged.
         */
        @JvmStatic
        fun minusContextKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext {
            return if (element.key == key) EmptyCoroutineContext else element
        }

        /**
         * Adding an empty context returns the element itself without building a combined context.
         * Otherwise plus merges them, and entries of context replace any with the same key.
         */
        @JvmStatic
        fun plusContext(element: CoroutineContext.Element, context: CoroutineContext): CoroutineContext {
            if (context === EmptyCoroutineContext) {
                return element
            }
            return element.plus(context)
        }

        /**
         * Stores the owner as a view tag under this id; a null owner overwrites the tag with null.
         */
        @JvmStatic
        fun setViewTreeLifecycleOwner(view: View, owner: LifecycleOwner?) {
            view.setTag(R.id.view_tree_lifecycle_owner, owner)
        }

        /**
         * Runs the block directly on the calling thread, and a throw becomes
         * CompletedExceptionally. If the block suspended, COROUTINE_SUSPENDED is returned.
         * Otherwise the coroutine is completed once with the result. If it is still waiting for
         * children, COROUTINE_SUSPENDED is returned. An exceptional final state rethrows its
         * cause, and any other state is unboxed and returned.
         */
        @JvmStatic
        fun startUndispatchedOrReturn(
            coroutine: AbstractCoroutine<*>,
            receiver: AbstractCoroutine<*>,
            block: Function2<Any?, Any?, Any?>
        ): Any? {
            val result: Any? = try {
                block.invoke(receiver, coroutine)
            } catch (e: Throwable) {
                CompletedExceptionally(e, false)
            }
            var outcome: Any? = COROUTINE_SUSPENDED
            if (result !== outcome) {
                val state = coroutine.makeCompletingOnce(result)
                if (state !== COMPLETING_WAITING_CHILDREN) {
                    if (state is CompletedExceptionally) {
                        throw state.cause
                    }
                    outcome = state.unboxState()
                }
            }
            return outcome
        }

        /**
         * Rethrows the exception held by a Result.Failure. Any other value, including a success
         * value, returns normally.
         */
        @JvmStatic
        fun throwOnFailure(value: Any?) {
            if (value is Result.Failure) {
                throw value.exception
            }
        }

        /**
         * Units from NANOSECONDS through SECONDS convert straight to nanoseconds, shifted left
         * with the low bit clear. An Int of seconds is at most about 2.1e18 ns, which is inside
         * the range durationOfLong accepts. Longer units go through durationOfLong's range check.
         */
        @JvmStatic
        fun durationOfInt(value: Int, unit: DurationUnit): Long {
            if (unit.compareTo(DurationUnit.SECONDS) <= 0) {
                return TimeConverter.convert(value.toLong(), unit, DurationUnit.NANOSECONDS) shl 1
            }
            return durationOfLong(value.toLong(), unit)
        }

        @JvmStatic
        fun durationOfLong(value: Long, unit: DurationUnit): Long {
            // The bound is 4611686018426999999 nanoseconds expressed in unit. Values inside it are
            // stored as nanoseconds. Values outside convert to milliseconds through TimeUnit,
            // which saturates at Long.MAX_VALUE, are clamped to ±4611686018427387903, and are
            // encoded by toRawDuration. For example, a huge DAYS value clamps to
            // 4611686018427387903, giving raw Long.MAX_VALUE.
            val maxInUnit = TimeConverter.convert(4611686018426999999L, DurationUnit.NANOSECONDS, unit)
            if (-maxInUnit <= value && value <= maxInUnit) {
                return TimeConverter.convert(value, unit, DurationUnit.NANOSECONDS) shl 1
            }
            return toRawDuration(DurationUnit.MILLISECONDS.toTimeUnit().convert(value, unit.toTimeUnit()).coerceIn(-4611686018427387903L, 4611686018427387903L))
        }

        /**
         * Returns value + 1 when that falls in 1..3, so 0, 1 and 2 map to 1, 2 and 3. Any other
         * input, such as 5 or -1, falls back to 1.
         */
        @JvmStatic
        fun findMatchingValue(value: Int): Int {
            val values = intArrayOf(1, 2, 3)
            for (i in 0 until 3) {
                val candidate = values[i]
                if (candidate - 1 == value) {
                    return candidate
                }
            }
            return 1
        }

        /**
         * The whole lookup runs under the class lock. Without a cached thread, it searches the
         * main looper thread's group for a dynamiteLoader group, creating one if absent. It then
         * looks there for a GmsDynamite thread, creating and starting a DynamiteThread if none
         * exists. Finally it reads that thread's contextClassLoader under the thread's own
         * monitor.
         */
        @JvmStatic
        fun getDynamiteClassLoader(): ClassLoader? {
            synchronized(DynamiteValueUtils::class.java) {
                if (dynamiteClassLoader == null) {
                    var thread = dynamiteLoaderThread
                    var loader: ClassLoader? = null
                    if (thread == null) {
                        val mainGroup = Looper.getMainLooper().thread.threadGroup
                        if (mainGroup != null) {
                            // Locks Void's class object, a monitor any code in the process can
                            // take, around the search-and-create step.
                            synchronized(Void::class.java) {
                                try {
                                    val activeGroupCount = mainGroup.activeGroupCount()
                                    val groups = arrayOfNulls<ThreadGroup>(activeGroupCount)
                                    // ThreadGroup.enumerate with an array recurses into subgroups,
                                    // so an existing dynamiteLoader group is found at any depth. A
                                    // new one is created directly under the main group.
                                    mainGroup.enumerate(groups)
                                    var loaderGroup: ThreadGroup? = null
                                    for (i in 0 until activeGroupCount) {
                                        val candidate = groups[i]!!
                                        if ("dynamiteLoader" == candidate.name) {
                                            loaderGroup = candidate
                                            break
                                        }
                                    }
                                    if (loaderGroup == null) {
                                        loaderGroup = ThreadGroup(mainGroup, "dynamiteLoader")
                                    }
                                    val activeCount = loaderGroup.activeCount()
                                    val threads = arrayOfNulls<Thread>(activeCount)
                                    loaderGroup.enumerate(threads)
                                    for (i in 0 until activeCount) {
                                        val candidate = threads[i]!!
                                        if ("GmsDynamite" == candidate.name) {
                                            thread = candidate
                                            break
                                        }
                                    }
                                    if (thread == null) {
                                        // The created thread is kept even if starting it fails
                                        val created = DynamiteThread(loaderGroup, "GmsDynamite")
                                        thread = created
                                        // The new thread starts with a null context class loader.
                                        // getDynamiteClassLoader returns whatever that thread's
                                        // contextClassLoader is when it is read.
                                        created.contextClassLoader = null
                                        created.start()
                                    }
                                } catch (e: SecurityException) {
                                    Log.w("DynamiteLoaderV2CL", "Failed to enumerate thread/threadgroup " + e.message)
                                }
                            }
                        }
                        // Stored even if it is still null after a SecurityException, in which case
                        // the next call searches again.
                        dynamiteLoaderThread = thread
                    }
                    if (thread != null) {
                        synchronized(thread) {
                            try {
                                loader = dynamiteLoaderThread!!.contextClassLoader
                            } catch (e: SecurityException) {
                                Log.w("DynamiteLoaderV2CL", "Failed to get thread context classloader " + e.message)
                            }
                        }
                    }
                    dynamiteClassLoader = loader
                }
                return dynamiteClassLoader
            }
        }

        /**
         * Accepts only 100, 102, 104 and 105, the same set that priorityName names. Anything else
         * fails checkArgument, which throws IllegalArgumentException with the formatted message.
         */
        @JvmStatic
        fun checkPriority(priority: Int) {
            val valid = priority == 100 || priority == 102 || priority == 104 || priority == 105
            Preconditions.checkArgument(valid, "priority %d must be a Priority.PRIORITY_* constant", priority)
        }

        /**
         * Requires exactly count elements. For example, count 2 with a 3-element list throws "X
         * operation requires 2 parameters found 3".
         */
        @JvmStatic
        fun checkArgCount(count: Int, list: List<*>, operation: String) {
            if (list.size != count) {
                throw IllegalArgumentException(operation + " operation requires " + count + " parameters found " + list.size)
            }
        }

        /**
         * Reverses zigzag encoding: even inputs give value/2 and odd ones give -(value+1)/2. For
         * example, 4 gives 2, 5 gives -3 and 1 gives -1.
         */
        @JvmStatic
        fun decodeZigZag(value: Int): Int {
            return (value ushr 1) xor -(value and 1)
        }

        /**
         * For example, 102 gives BALANCED_POWER_ACCURACY. Any other value throws
         * IllegalArgumentException with no message.
         */
        @JvmStatic
        fun priorityName(priority: Int): String {
            return when (priority) {
                100 -> "HIGH_ACCURACY"
                102 -> "BALANCED_POWER_ACCURACY"
                104 -> "LOW_POWER"
                105 -> "PASSIVE"
                else -> throw IllegalArgumentException()
            }
        }

        /**
         * Fewer than count elements throws, while any larger size passes; for example, count 1
         * accepts every non-empty list.
         */
        @JvmStatic
        fun checkMinArgCount(count: Int, list: List<*>, operation: String) {
            if (list.size < count) {
                throw IllegalArgumentException(
                    operation + " operation requires at least " + count + " parameters found " + list.size
                )
            }
        }

        /**
         * Long form of decodeZigZag: 6 gives 3 and 7 gives -4.
         */
        @JvmStatic
        fun decodeZigZagLong(value: Long): Long {
            return (value ushr 1) xor -(1L and value)
        }

        /**
         * More than count elements throws, while fewer, including an empty list, pass. Unlike the
         * two other count checks, operation comes before the list.
         */
        @JvmStatic
        fun checkMaxArgCount(count: Int, operation: String, list: ArrayList<*>) {
            if (list.size > count) {
                throw IllegalArgumentException(
                    operation + " operation requires at most " + count + " parameters found " + list.size
                )
            }
        }
    }
}
