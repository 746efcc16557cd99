/*
 * Builds the exception message at construction by decrypting a char array in two-char blocks. Each
 * block runs through 16 rounds whose half-steps are static methods fetched from MethodCache by
 * numeric key and invoked reflectively. On a cache miss a method is resolved from constant
 * arguments plus a name produced by decodeName, which takes a different path when lookupTable is
 * null, so the static initializer fills the table first. cursorA and cursorB are static and change
 * on every decode, so all instances share them. Reflection failures are unwrapped one cause level
 * and rethrown without being declared.
 */
package com.zenmebex.liveness.sdk.exceptions;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.zenmebex.internal.DecodeState;
import com.zenmebex.internal.MethodCache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class NameDecodeException extends RuntimeException {

    /**
     * Set by initTables during static initialization; decodeName indexes into it only when asked
     * for more than one byte.
     */
    public static byte[] lookupTable = null;
    /**
     * Process-wide counters advanced on each decode and each round; cursorB starts odd and every
     * update in this class keeps it odd.
     */
    public static int cursorA;
    public static int cursorB;
    /**
     * Round keys: third and first are masked into the mixing terms, while fourth and second go
     * straight to the reflected step.
     */
    public static final char firstKeyChar;
    public static final char secondKeyChar;
    public static final char thirdKeyChar;
    public static final char fourthKeyChar;

    static {
        // Runs before the counters and keys are assigned, filling lookupTable for later decodeName
        // calls.
        initTables();
        cursorA = 0;
        cursorB = 1;
        firstKeyChar = '\uadfe';
        secondKeyChar = '\u0dfd';
        thirdKeyChar = '\u53e0';
        fourthKeyChar = '\u7a34';
    }

    /**
     * The message is computed before the RuntimeException constructor runs, and each construction
     * advances the shared counters.
     */
    public NameDecodeException() throws IllegalAccessException, InvocationTargetException {
        super(decodeMessage());
    }

    // Decrypts the message two chars at a time, each block in 16 rounds of reflected cipher steps
    private static String decodeMessage() {
        // getPackedPositionGroup(0L) is 0, so the result is the first 37 decoded chars; decoded
        // must hold at least that many or new String throws.
        int length = 37 - ExpandableListView.getPackedPositionGroup(0L);
        // With cursorB odd, cursorA comes out even and counter odd; on first use cursorA becomes
        // 110, counter 135 and cursorB 7, so the else branch is taken.
        int counter = (cursorA = (cursorB + 109) % 128) + 25;
        cursorB = counter % 128;
        char[] encoded;
        if (counter % 2 == 0) {
            encoded = "".toCharArray();
            int trap = 35 / 0;
        } else {
            encoded = "".toCharArray();
        }
        DecodeState cursor = new DecodeState();
        char[] decoded = new char[encoded.length];
        cursor.index = 0;
        char[] block = new char[2];
        try {
            // Each pass reads encoded[index] and encoded[index + 1], so encoded needs an even
            // length.
            while (cursor.index < encoded.length) {
                int index = cursor.index;
                block[0] = encoded[index];
                block[1] = encoded[index + 1];
                // sum starts at 58224 and drops by 40503 per round, ending at -589824 after 16
                // rounds.
                int sum = 58224;
                for (int round = 0; round < 16; round++) {
                    cursorA = (cursorB + 81) % 128;
                    char right = block[1];
                    char left = block[0];
                    // Java precedence makes this (left + sum) XOR ((left << 4) + k), where k is
                    // the low 16 bits of thirdKeyChar XORed with the long constant.
                    int mixed = left + sum ^ (left << 4) + (char) (int) (thirdKeyChar ^ 0x76b1e987dd1e8951L);
                    int shifted = left >>> 5;
                    Object[] args = new Object[4];
                    args[3] = (int) fourthKeyChar;
                    args[2] = shifted;
                    args[1] = mixed;
                    args[0] = (int) right;
                    // Both half-steps use cache key -1476571571; a miss resolves it with four int
                    // parameters and a one-byte name from decodeName.
                    Object method = MethodCache.lookup(-1476571571);
                    Class<Integer> intType = int.class;
                    if (method == null) {
                        method = MethodCache.resolve(
                                (ViewConfiguration.getPressedStateDuration() >> 16) + 811,
                                (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 13865),
                                TextUtils.indexOf("", "", 0, 0) + 41, -1075143654, false,
                                decodeName((byte) 0, (byte) 0, (byte) 0),
                                new Class[]{intType, intType, intType, intType});
                    }
                    // A null receiver requires a static method; its boxed Character result becomes
                    // the new right half.
                    char value = (Character) ((Method) method).invoke(null, args);
                    block[1] = value;
                    char first = block[0];
                    // The second mix uses the freshly computed right half with firstKeyChar, so
                    // the right half must be updated before the left.
                    int mixedSecond = value + sum ^ (value << 4) + (char) (int) (firstKeyChar ^ 0x76b1e987dd1e8951L);
                    int shiftedSecond = value >>> 5;
                    Object[] secondArgs = new Object[4];
                    secondArgs[3] = (int) secondKeyChar;
                    secondArgs[2] = shiftedSecond;
                    secondArgs[1] = mixedSecond;
                    secondArgs[0] = (int) first;
                    Object secondMethod = MethodCache.lookup(-1476571571);
                    if (secondMethod == null) {
                        // axisFromString("") gives -1, while resolveSize(0, 0) and
                        // resolveOpacity(0, 0) give 0, so these arguments are 811, 13865 and 41.
                        secondMethod = MethodCache.resolve(MotionEvent.axisFromString("") + 812,
                                (char) (13865 - View.resolveSize(0, 0)), 41 - Drawable.resolveOpacity(0, 0),
                                -1075143654, false, decodeName((byte) 0, (byte) 0, (byte) 0),
                                new Class[]{intType, intType, intType, intType});
                    }
                    block[0] = (Character) ((Method) secondMethod).invoke(null, secondArgs);
                    sum -= 40503;
                }
                int position = cursor.index;
                decoded[position] = block[0];
                decoded[position + 1] = block[1];
                // The advance method gets the DecodeState as both arguments and is the only code
                // in this loop that can change cursor.index.
                Object[] cursorArgs = new Object[2];
                cursorArgs[1] = cursor;
                cursorArgs[0] = cursor;
                Object advance = MethodCache.lookup(425828588);
                if (advance == null) {
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    advance = MethodCache.resolve(3880 - View.MeasureSpec.getMode(0),
                            (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                            43 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1), 24539835,
                            false, decodeName((byte) 0, (byte) 0, (byte) 1),
                            new Class[]{Object.class, Object.class});
                }
                ((Method) advance).invoke(null, cursorArgs);
                // Derived from cursorA after the rounds, which keeps cursorB odd for the next
                // counter.
                cursorB = (cursorA + 87) % 128;
            }
        } catch (Throwable e) {
            // Method.invoke wraps a callee failure in InvocationTargetException, so one cause
            // level is unwrapped to surface the original; any other throwable with a cause is
            // unwrapped too.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw rethrow(cause);
            }
            throw rethrow(e);
        }
        // intern returns the pooled instance, so equal messages share one String.
        return new String(decoded, 0, length).intern();
    }

    /**
     * Produces 3*count+1 bytes starting from position 3*offset+4, each later byte being the
     * previous one minus the next lookupTable entry. Every call in this class passes count 0,
     * giving one byte, base*8+108 when the table is set, with no entry read.
     */
    public static String decodeName(byte offset, int count, byte base) {
        int length = count * 3 + 1;
        int value = offset * 3 + 4;
        byte[] result = new byte[length];
        byte[] table = lookupTable;
        int delta = base * 8 + 108;
        done:
        {
            int written;
            int position;
            // Without a table the first byte is the start position minus the base delta, for
            // example 4 - 108 for zero arguments.
            if (table == null) {
                written = 0;
                position = value;
            } else {
                position = value;
                value = delta;
                result[0] = (byte) value;
                written = 1;
                if (written == length) {
                    break done;
                }
                delta = table[position];
            }
            while (true) {
                value -= delta;
                position++;
                result[written++] = (byte) value;
                if (written == length) {
                    break;
                }
                delta = table[position];
            }
        }
        // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte to a char from 0
        // to 255.
        return new String(result, 0);
    }

    public static void initTables() {
        lookupTable = new byte[]{};
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
