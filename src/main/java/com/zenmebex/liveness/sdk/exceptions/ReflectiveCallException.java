/*
 * Provides a string decoder and an exception that carries a plain message. decryptInto adds offset
 * to each of the first length chars of encoded and passes the sum with seedValue to a static
 * two-int method fetched from MethodCache. It then optionally rotates the output left by shift and
 * reverses it, storing the string in result[0]. A DecodeState tracks the index and is moved only
 * by a second reflected call, so both loops depend on it. On a cache miss the two-int method's
 * name is built from lookupTable, which the static initializer fills first.
 */
package com.zenmebex.liveness.sdk.exceptions;

import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.zenmebex.internal.DecodeState;
import com.zenmebex.internal.MethodCache;

import java.lang.reflect.Method;

public final class ReflectiveCallException extends RuntimeException {
    /**
     * A cache miss reads index 2 and later entries to rebuild a method name, so it needs at least
     * three entries.
     */
    public static byte[] lookupTable = null;
    /**
     * Fixed at class load; seedValue is the second argument of every per-char call.
     */
    public static final int marker;
    public static final int seedValue;

    static {
        initTables();
        marker = 1;
        seedValue = 1345649866;
    }

    // Decodes each char through a reflected step, then rotates and optionally reverses the result
    public static void decryptInto(String encoded, int offset, int length, boolean reverse, int shift, Object[] result) {
        // result must have at least one slot, because the decoded string is handed back through
        // result[0].
        try {
            char[] source = encoded.toCharArray();
            DecodeState state = new DecodeState();
            char[] decoded = new char[length];
            state.index = 0;
            try {
                while (state.index < length) {
                    int index = state.index;
                    // encoded needs at least length chars; the char cast wraps offset plus the
                    // source char to 16 bits, and the raw char is kept in state.current.
                    char shiftedChar = decoded[index] = (char) (offset + (state.current = source[index]));
                    int key = seedValue;
                    Object[] args = new Object[2];
                    args[1] = key;
                    args[0] = (int) shiftedChar;
                    Object method = MethodCache.lookup(-601151407);
                    if (method == null) {
                        long uptimeMillis = SystemClock.uptimeMillis();
                        // Uptime is positive once the device is running, so id is 1947, and
                        // getMinVolume returns 0.0, so kind is 0.
                        int id = 1948 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
                        float minVolume = AudioTrack.getMinVolume();
                        char kind = (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
                        int size = KeyEvent.getDeadChar(0, 0) + 51;
                        byte[] table = lookupTable;
                        // start is -table[2] and step is start + 1; the first byte is step*2 + 122
                        // and the name has step*4 + 1 bytes, each later byte being the previous
                        // one minus lookupTable[start + 5], [start + 6] and so on.
                        byte start = (byte) -table[2];
                        byte step = (byte) (start + 1);
                        int value = step * 2 + 122;
                        int position = start + 4;
                        int nameLength = (byte) step * 4 + 1;
                        byte[] name = new byte[nameLength];
                        int written = 0;
                        while (true) {
                            position++;
                            int next = written + 1;
                            name[written] = (byte) value;
                            if (next == nameLength) {
                                break;
                            }
                            value += -table[position];
                            written = next;
                        }
                        Class[] types = new Class[2];
                        types[1] = types[0] = int.class;
                        method = MethodCache.resolve(id, kind, size, -1002636794, false,
                                new String(name, 0), types);
                    }
                    // The reflected result overwrites the offset char, so after the loop decoded
                    // holds only transformed chars.
                    decoded[index] = (Character) ((Method) method).invoke(null, args);
                    Object[] stateArgs = new Object[2];
                    stateArgs[1] = state;
                    stateArgs[0] = state;
                    // Key -1579004574 takes the DecodeState as both arguments; it is the only code
                    // here that changes state.index, so the loop ends only if it advances it.
                    Object advance = MethodCache.lookup(-1579004574);
                    if (advance == null) {
                        // getBitsPerPixel(0) returns -1 for the unknown format, making the third
                        // argument 82.
                        advance = MethodCache.resolve((ViewConfiguration.getWindowTouchSlop() >> 8) + 6845,
                                (char) (View.resolveSize(0, 0) + 28121), 81 - ImageFormat.getBitsPerPixel(0),
                                -1175085259, false, "", new Class[]{Object.class, Object.class});
                    }
                    ((Method) advance).invoke(null, stateArgs);
                }
                // Left rotation by shift, which must not exceed length: with length 5 and shift 2,
                // abcde becomes cdeab as the first two chars move to the end.
                if (shift > 0) {
                    state.shift = shift;
                    char[] copy = new char[length];
                    System.arraycopy(decoded, 0, copy, 0, length);
                    System.arraycopy(copy, 0, decoded, length - state.shift, state.shift);
                    System.arraycopy(copy, state.shift, decoded, 0, length - state.shift);
                }
                if (reverse) {
                    char[] reversed = new char[length];
                    // The first loop left state.index at or past length, so it is reset before the
                    // reverse pass.
                    state.index = 0;
                    while (state.index < length) {
                        int index = state.index;
                        // Reads from the far end: with length 4, reversed[0] takes decoded[3] and
                        // reversed[3] takes decoded[0].
                        reversed[index] = decoded[length - index - 1];
                        Object[] stateArgs = new Object[2];
                        stateArgs[1] = state;
                        stateArgs[0] = state;
                        Object advance = MethodCache.lookup(-1579004574);
                        if (advance == null) {
                            advance = MethodCache.resolve(
                                    6845 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                                    (char) (ExpandableListView.getPackedPositionType(0L) + 28121),
                                    82 - KeyEvent.getDeadChar(0, 0), -1175085259, false, "",
                                    new Class[]{Object.class, Object.class});
                        }
                        ((Method) advance).invoke(null, stateArgs);
                    }
                    decoded = reversed;
                }
            } catch (Throwable e) {
                // One cause level is unwrapped, so a failure inside a reflected method surfaces as
                // its own exception instead of InvocationTargetException.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            String str = new String(decoded);
            // marker is 1, so (1 + 21) % 2 is 0 and the throw is skipped before result[0] is set.
            if ((marker + 21) % 2 != 0) {
                throw null;
            }
            result[0] = str;
        } catch (Throwable undeclared) {
            // Lets checked throwables leave a method that declares none.
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Called from the static initializer, before any decryptInto call can read the table.
     */
    public static void initTables() {
        lookupTable = new byte[]{};
    }

    /**
     * The given string becomes the exception message unchanged.
     */
    public ReflectiveCallException(String schemeClassName) {
        super(schemeClassName);
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The return type lets callers write throw rethrowUnchecked(x); the erased cast throws the
        // original throwable as it is.
        throw (T) thrown;
    }
}
