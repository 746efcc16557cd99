/*
 * Builds an IllegalStateException whose message is computed in two passes over a char array that
 * share one DecodeState. The first pass hands each char and the state to a helper fetched through
 * MethodCache, which returns a long; that long is XORed with a derived key, and a second helper
 * advances the position. The second pass resets the position, narrows each stored long to a char
 * and advances again with the same helper. decodeString builds the string argument for
 * MethodCache.resolve from decodeTable, and errors are unwrapped and rethrown unchecked.
 */
package com.zenmebex.liveness.sdk.exceptions;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zenmebex.internal.DecodeState;
import com.zenmebex.internal.MethodCache;

import java.lang.reflect.Method;

public final class StringLookupStateException extends IllegalStateException {
    public static byte[] decodeTable = null;
    /**
     * Combined with another long constant at the XOR step to form the mask applied to each helper
     * result.
     */
    public static final long decodeKey;

    static {
        initDecodeTable();
        decodeKey = -959147781583113386L;
    }

    public StringLookupStateException() {
        super(decodeMessage());
    }

    private static String decodeMessage() {
        try {
            // Stored in state.seed before any helper call, so the helpers that receive state can
            // see it.
            int seed = Color.red(0) + 16823;
            char[] chars = "".toCharArray();
            DecodeState state = new DecodeState();
            state.seed = seed;
            long[] longs = new long[chars.length];
            state.position = 0;
            // First pass maps each char to a long through a reflected helper.
            while (state.position < chars.length) {
                int index = state.position;
                char ch = chars[index];
                long longValue;
                try {
                    Object[] objArr = new Object[3];
                    objArr[2] = state;
                    objArr[1] = state;
                    objArr[0] = (int) ch;
                    Object method = MethodCache.lookup(-494588736);
                    if (method == null) {
                        // Unlike the other lookups, this resolve call passes an empty string
                        // rather than a decodeString result.
                        method = MethodCache.resolve((byte) KeyEvent.getModifierMetaStateMask() + 60, (char) (MotionEvent.axisFromString("") + 56301), 44 - View.resolveSizeAndState(0, 0, 0), -91029865, false, "", new Class[]{Integer.TYPE, Object.class, Object.class});
                    }
                    // The helper must return a boxed Long, which unboxes here.
                    longValue = (Long) ((Method) method).invoke(null, objArr);
                } catch (Throwable th2) {
                    Throwable cause2 = th2.getCause();
                    if (cause2 != null) {
                        throw cause2;
                    }
                    throw th2;
                }
                // The key is the XOR of two constants and is the same for every index; only the
                // helper's result varies.
                longs[index] = longValue ^ (decodeKey ^ 0xed6b163c1ba8eb6L);
                try {
                    Object[] objArr2 = new Object[2];
                    objArr2[1] = state;
                    objArr2[0] = state;
                    // Both passes use the same id, so after the first resolve, later lookups can
                    // return the cached method.
                    Object method2 = MethodCache.lookup(-314945608);
                    if (method2 == null) {
                        int i2 = 2510 - MotionEvent.axisFromString("");
                        char c1 = (char) KeyEvent.getDeadChar(0, 0);
                        int i3 = 41 - TextUtils.indexOf("", "");
                        byte b = (byte) 0;
                        byte b1 = b;
                        method2 = MethodCache.resolve(i2, c1, i3, -181559825, false, decodeString(b, b1, b1), new Class[]{Object.class, Object.class});
                    }
                    ((Method) method2).invoke(null, objArr2);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
            }
            char[] chars2 = new char[chars.length];
            // The position is reset because the same advancing helper walks the array again.
            state.position = 0;
            while (state.position < chars.length) {
                // The narrowing cast keeps the low 16 bits of each masked long.
                chars2[state.position] = (char) longs[state.position];
                try {
                    Object[] objArr3 = new Object[2];
                    objArr3[1] = state;
                    objArr3[0] = state;
                    Object method3 = MethodCache.lookup(-314945608);
                    if (method3 == null) {
                        // Thread priorities run from -20 to 19, so priority + 20 is below 64 and
                        // the shift gives 0, making the first argument 2511.
                        int i3 = 2511 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        char c = (char) (1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
                        int i4 = 41 - Color.red(0);
                        byte b = (byte) 0;
                        byte b1 = b;
                        method3 = MethodCache.resolve(i3, c, i4, -181559825, false, decodeString(b, b1, b1), new Class[]{Object.class, Object.class});
                    }
                    ((Method) method3).invoke(null, objArr3);
                } catch (Throwable th3) {
                    Throwable cause3 = th3.getCause();
                    if (cause3 != null) {
                        throw cause3;
                    }
                    throw th3;
                }
            }
            // Interned like the other decoded messages.
            return ((String) (new Object[]{new String(chars2)})[0]).intern();
        } catch (Throwable th4) {
            throw sneakyThrow(th4);
        }
    }

    /**
     * Emits 2 * s + 1 bytes: the first is s2 * 4 + 118, and each later one adds decodeTable[i],
     * with i starting at 4 - 2 * b. When s is 0, one byte is written and the table is not read.
     */
    public static String decodeString(byte b, short s, short s2) {
        int value = s2 * 4 + 118;
        int i = 4 - b * 2;
        int last = s * 2;
        byte[] bArr = new byte[last + 1];
        int i2 = -1;
        byte[] bArr2 = decodeTable;
        // With no table, the start value is offset by the start index and the index moves up by
        // one.
        if (bArr2 == null) {
            int next = i;
            next++;
            value = i + value;
            i = next;
            i2 = -1;
        }
        while (true) {
            i2++;
            bArr[i2] = (byte) value;
            if (i2 == last) {
                return new String(bArr, 0);
            }
            byte step = bArr2[i];
            i++;
            value = step + value;
        }
    }

    /**
     * Called from the static initializer before decodeKey is assigned.
     */
    public static void initDecodeTable() {
        decodeTable = new byte[]{};
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
