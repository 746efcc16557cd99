/*
 * Builds an exception whose message is computed when it is constructed: decodeMessage walks a char
 * array two chars at a time and runs sixteen rounds per pair, mixing each half with the other
 * using a running sum, shifts and a fixed key. Each half is updated by a helper method fetched
 * from MethodCache, or resolved on a cache miss, and the shared DecodeState position is advanced
 * by another such helper. decodeString builds the string argument passed to MethodCache.resolve
 * from three small numbers and decodeTable. The static block must run initDecodeTable before any
 * decodeString call, and it also sets the key and mask chars that the rounds read. Failures in the
 * reflected calls are unwrapped and rethrown unchecked through sneakyThrow.
 */
package com.zenmebex.liveness.sdk.exceptions;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.zenmebex.internal.MethodCache;
import com.zenmebex.internal.DecodeState;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class StringDecryptException extends Exception {
    /**
     * Per-step deltas read by decodeString; initDecodeTable sets this during class initialisation.
     */
    public static byte[] decodeTable = null;
    /**
     * Its low three bits pick the first argument of the decodeString call for the position-advance
     * helper; initDecodeTable overwrites the zero set here.
     */
    public static int decodeSeed;
    /**
     * XORed with a 64-bit constant and narrowed to char to form the key added in the second-half
     * mix; secondHalfMask is passed as the fourth helper argument.
     */
    public static final char secondHalfKey;
    public static final char secondHalfMask;
    /**
     * Same roles as the second-half pair, but used when updating chunk[1].
     */
    public static final char firstHalfKey;
    public static final char firstHalfMask;

    static {
        decodeSeed = 0;
        initDecodeTable();
        secondHalfKey = (char) 58478;
        secondHalfMask = (char) 41013;
        firstHalfKey = (char) 9036;
        firstHalfMask = (char) 61115;
    }

    /**
     * The declared checked exceptions are not the only ones that can escape, because decodeMessage
     * rethrows any Throwable through sneakyThrow.
     */
    public StringDecryptException() throws IllegalAccessException, InvocationTargetException {
        super(decodeMessage());
    }

    private static String decodeMessage() {
        try {
            // i sets how many chars of result become the message in the final String constructor.
            int i = 22 - KeyEvent.getDeadChar(0, 0);
            char[] chars = "".toCharArray();
            DecodeState state = new DecodeState();
            char[] result = new char[chars.length];
            state.position = 0;
            char[] chunk = new char[2];
            // Each step consumes two chars, so an odd-length array would make chars[position + 1]
            // go out of bounds.
            while (state.position < chars.length) {
                chunk[0] = chars[state.position];
                chunk[1] = chars[state.position + 1];
                // Running sum: it starts at this value and drops by a fixed step after each full
                // round.
                int sum = 58224;
                int round = 0;
                // Sixteen rounds, each updating both halves of the pair through a reflected helper.
                while (true) {
                    if (round >= 16) {
                        break;
                    }
                    char b = chunk[1];
                    char first = chunk[0];
                    // By Java precedence this is (first + sum) ^ ((first << 4) + key), where key
                    // is the low 16 bits of firstHalfKey XOR the long constant.
                    int mixed = first + sum ^ (first << 4) + (char) (int) (firstHalfKey ^ 0x76b1e987dd1e8951L);
                    int shifted = first >>> 5;
                    char updated;
                    try {
                        Object[] objArr = new Object[4];
                        objArr[3] = (int) firstHalfMask;
                        objArr[2] = shifted;
                        objArr[1] = mixed;
                        objArr[0] = (int) b;
                        Object method = MethodCache.lookup(-1476571571);
                        if (method == null) {
                            long uptimeMillis = SystemClock.uptimeMillis();
                            // Subtracts the sign of the uptime (-1, 0 or 1) from the base value.
                            int i6 = 812 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
                            char c = (char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 13865);
                            int i7 = 41 - ExpandableListView.getPackedPositionGroup(0L);
                            byte b2 = (byte) 0;
                            byte b3 = b2;
                            // The helper must take four int parameters, matching the boxed ints
                            // placed in objArr.
                            method = MethodCache.resolve(i6, c, i7, -1075143654, false, decodeString(b2, b3, b3), new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE});
                        }
                        // The helper's result is cast to Character, so it must return a char.
                        updated = (Character) ((Method) method).invoke(null, objArr);
                    } catch (Throwable th) {
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    }
                    // chunk[1] is stored before the second half is mixed, because that mix reads
                    // the new value.
                    chunk[1] = updated;
                    char ch = chunk[0];
                    int mixed2 = updated + sum ^ (updated << 4) + (char) (int) (secondHalfKey ^ 0x76b1e987dd1e8951L);
                    int shifted2 = updated >>> 5;
                    char updated2;
                    try {
                        Object[] objArr1 = new Object[4];
                        objArr1[3] = (int) secondHalfMask;
                        objArr1[2] = shifted2;
                        objArr1[1] = mixed2;
                        objArr1[0] = (int) ch;
                        Object method2 = MethodCache.lookup(-1476571571);
                        if (method2 == null) {
                            int i6 = 810 - android.os.Process.getGidForName("");
                            char c = (char) (13864 - ExpandableListView.getPackedPositionChild(0L));
                            int i7 = TextUtils.getOffsetBefore("", 0) + 41;
                            byte b4 = (byte) 0;
                            byte b5 = b4;
                            method2 = MethodCache.resolve(i6, c, i7, -1075143654, false, decodeString(b4, b5, b5), new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE});
                        }
                        updated2 = (Character) ((Method) method2).invoke(null, objArr1);
                    } catch (Throwable th) {
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    }
                    chunk[0] = updated2;
                    // Both halves are updated before the sum steps down, so each round uses one
                    // sum value for the pair.
                    sum -= 40503;
                    round++;
                }
                // The finished pair is copied out at the current position before the helper moves
                // that position.
                result[state.position] = chunk[0];
                result[state.position + 1] = chunk[1];
                try {
                    Object[] objArr2 = new Object[2];
                    objArr2[1] = state;
                    objArr2[0] = state;
                    // state.position is not otherwise incremented inside this loop, so the loop
                    // depends on this helper to advance it.
                    Object method3 = MethodCache.lookup(425828588);
                    if (method3 == null) {
                        int i8 = View.MeasureSpec.makeMeasureSpec(0, 0) + 3880;
                        char c = (char) TextUtils.getOffsetAfter("", 0);
                        int i9 = 42 - (android.os.Process.myTid() >> 22);
                        // b7 is one less than b6, so both values follow decodeSeed's low three
                        // bits.
                        byte b6 = (byte) (decodeSeed & 7);
                        byte b7 = (byte) (b6 - 1);
                        method3 = MethodCache.resolve(i8, c, i9, 24539835, false, decodeString(b6, b7, b7), new Class[]{Object.class, Object.class});
                    }
                    ((Method) method3).invoke(null, objArr2);
                } catch (Throwable th3) {
                    Throwable cause3 = th3.getCause();
                    if (cause3 != null) {
                        throw cause3;
                    }
                    throw th3;
                }
            }
            // The result is interned, so equal messages share one String instance.
            return ((String) (new Object[]{new String(result, 0, i)})[0]).intern();
        } catch (Throwable th4) {
            throw sneakyThrow(th4);
        }
    }

    /**
     * Emits a running sum as bytes: the first byte is s * 8 + 108, and each later byte adds the
     * next decodeTable entry, starting after index 3 - i * 3. The output length is 1 - b * 3, so b
     * = 0 yields one byte and never reads the table.
     */
    public static String decodeString(short s, int i, byte b) {
        int length = 1 - b * 3;
        int value = s * 8 + 108;
        int i2 = 3 - i * 3;
        byte[] bArr = new byte[length];
        byte[] bArr2 = decodeTable;
        int i3;
        // With no table, the start value is shifted by the start index before the loop.
        if (bArr2 == null) {
            value += i2;
            i3 = 0;
        } else {
            i3 = 0;
        }
        while (true) {
            i2++;
            int i4 = i3 + 1;
            bArr[i3] = (byte) value;
            if (i4 == length) {
                // The deprecated String(byte[], int) constructor turns each byte into a char whose
                // high byte is the second argument, here 0.
                return new String(bArr, 0);
            }
            value += bArr2[i2];
            i3 = i4;
        }
    }

    /**
     * Runs from the static initializer, so the table and seed are set before decodeMessage can
     * run.
     */
    public static void initDecodeTable() {
        decodeTable = new byte[]{};
        decodeSeed = 73;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
