/*
 * Builds its message at construction by decrypting a char array two chars at a time. Each block
 * runs through 16 rounds of half-steps, and each half-step is a static four-int method taken from
 * MethodCache, or resolved on a miss, and invoked reflectively. decodeString supplies method names
 * from seed-based arguments and lookupTable, which initEncodedBytes sets in the static
 * initializer. offsetA and offsetB are static counters shared by every instance and changed on
 * each block and round. Reflection failures are unwrapped one cause level and rethrown unchecked,
 * and the message goes to the OzException constructor with two null arguments.
 */
package com.zenmebex.liveness.sdk.exceptions;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.zenmebex.internal.DecodeState;
import com.zenmebex.internal.MethodCache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class StringDecodeException extends OzException {

    /**
     * decodeString adds its entries from index 3 - 3*offset + 1 onward, but only when more than
     * one byte is requested.
     */
    public static byte[] lookupTable = null;
    /**
     * Starts at 0, but initEncodedBytes, called right after, sets it to 195; the order of these
     * two static statements decides which value stays.
     */
    public static int seed;
    /**
     * offsetA starts even and each update in this class keeps it even, so counter is always odd
     * and the two-char branch is taken.
     */
    public static int offsetA;
    public static int offsetB;
    /**
     * Round keys: third and first are masked into the mixing terms, while fourth and second are
     * passed straight to the reflected step.
     */
    public static final char firstKeyChar;
    public static final char secondKeyChar;
    public static final char thirdKeyChar;
    public static final char fourthKeyChar;

    static {
        seed = 0;
        initEncodedBytes();
        offsetA = 0;
        offsetB = 1;
        firstKeyChar = '\u4e3e';
        secondKeyChar = '\u11a2';
        thirdKeyChar = '\u9bbf';
        fourthKeyChar = '\uab5a';
    }

    public StringDecodeException() throws IllegalAccessException, InvocationTargetException {
        super(decodeMessage(), null, null);
    }

    // Decrypts the message two chars at a time, each block in 16 rounds of reflected cipher steps
    private static String decodeMessage() {
        // getMinVolume returns 0.0, so length is 65; decoded must hold at least 65 chars for the
        // final new String.
        float minVolume = AudioTrack.getMinVolume();
        int length = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 65;
        char[] encoded = "".toCharArray();
        DecodeState cursor = new DecodeState();
        char[] decoded = new char[encoded.length];
        cursor.index = 0;
        char[] block = new char[2];
        try {
            while (cursor.index < encoded.length) {
                int index = cursor.index;
                // First block: offsetA 0 gives counter 41 and offsetB 41, the rounds then set
                // offsetA to 62, and the next block's counter is 103.
                int counter = offsetA + 41;
                offsetB = counter % 128;
                if (counter % 2 == 0) {
                    block[1] = encoded[index];
                    block[0] = encoded[index];
                } else {
                    block[0] = encoded[index];
                    block[1] = encoded[index + 1];
                }
                // sum falls from 58224 by 40503 each round, ending at -589824.
                int sum = 58224;
                for (int round = 0; round < 16; round++) {
                    offsetA = (offsetB + 21) % 128;
                    char right = block[1];
                    char left = block[0];
                    // Parsed as (left + sum) XOR ((left << 4) + k), k being the low 16 bits of
                    // thirdKeyChar XORed with the long constant.
                    int mixed = left + sum ^ (left << 4) + (char) (int) (thirdKeyChar ^ 0x76b1e987dd1e8951L);
                    int shifted = left >>> 5;
                    Object[] args = new Object[4];
                    args[3] = (int) fourthKeyChar;
                    args[2] = shifted;
                    args[1] = mixed;
                    args[0] = (int) right;
                    // Key -1476571571 serves both half-steps; a miss resolves it with four int
                    // parameters and a name from decodeString(0, 0, 0), which has span 0 and so is
                    // a single byte, 108.
                    Object method = MethodCache.lookup(-1476571571);
                    Class<Integer> intType = int.class;
                    if (method == null) {
                        method = MethodCache.resolve((ViewConfiguration.getTapTimeout() >> 16) + 811,
                                (char) (Color.red(0) + 13865),
                                41 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), -1075143654, false,
                                decodeString((byte) 0, (byte) 0, (byte) 0),
                                new Class[]{intType, intType, intType, intType});
                    }
                    char value = (Character) ((Method) method).invoke(null, args);
                    block[1] = value;
                    char first = block[0];
                    // Feeds the new right half into the second mix with firstKeyChar, so the right
                    // half must be updated before the left.
                    int mixedSecond = value + sum ^ (value << 4) + (char) (int) (firstKeyChar ^ 0x76b1e987dd1e8951L);
                    int shiftedSecond = value >>> 5;
                    Object[] secondArgs = new Object[4];
                    secondArgs[3] = (int) secondKeyChar;
                    secondArgs[2] = shiftedSecond;
                    secondArgs[1] = mixedSecond;
                    secondArgs[0] = (int) first;
                    Object secondMethod = MethodCache.lookup(-1476571571);
                    if (secondMethod == null) {
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        secondMethod = MethodCache.resolve(
                                811 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                                (char) (TextUtils.indexOf("", '0', 0) + 13866),
                                (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 40, -1075143654,
                                false, decodeString((byte) 0, (byte) 0, (byte) 0),
                                new Class[]{intType, intType, intType, intType});
                    }
                    block[0] = (Character) ((Method) secondMethod).invoke(null, secondArgs);
                    sum -= 40503;
                }
                // The block is written back at the position it was read from.
                int position = cursor.index;
                decoded[position] = block[0];
                decoded[position + 1] = block[1];
                Object[] cursorArgs = new Object[2];
                cursorArgs[1] = cursor;
                cursorArgs[0] = cursor;
                // Key 425828588 gets the DecodeState twice and is the only code in this loop that
                // changes cursor.index.
                Object advance = MethodCache.lookup(425828588);
                if (advance == null) {
                    // 195 & 5 is 1, so start is 1 and count 0; decodeString(1, 0, 0) returns one
                    // byte, 1*8+108 = 116.
                    byte start = (byte) (seed & 5);
                    byte count = (byte) (start - 1);
                    advance = MethodCache.resolve(TextUtils.lastIndexOf("", '0') + 3881,
                            (char) ExpandableListView.getPackedPositionGroup(0L), KeyEvent.getDeadChar(0, 0) + 42,
                            24539835, false, decodeString(start, count, count),
                            new Class[]{Object.class, Object.class});
                }
                ((Method) advance).invoke(null, cursorArgs);
            }
        } catch (Throwable e) {
            // Strips the InvocationTargetException wrapper from Method.invoke; any other throwable
            // with a cause is unwrapped one level too.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw rethrow(cause);
            }
            throw rethrow(e);
        }
        // The result is the first 65 decoded chars, interned so equal messages share one instance.
        return new String(decoded, 0, length).intern();
    }

    /**
     * Runs from the static initializer after seed is zeroed, so the 195 written here is the value
     * decodeMessage sees.
     */
    public static void initEncodedBytes() {
        lookupTable = new byte[]{};
        seed = 195;
    }

    /**
     * Returns 1 - 4*count bytes, so count must be 0 or negative; count -1 gives 5 bytes. When the
     * table is set, the first byte is base*8+108, and each next byte adds lookupTable[position]
     * after position moves on from 3 - 3*offset.
     */
    public static String decodeString(byte base, int offset, byte count) {
        int value = base * 8 + 108;
        int position = 3 - offset * 3;
        int span = count * 4;
        byte[] result = new byte[1 - span];
        int lastIndex = 0 - span;
        byte[] table = lookupTable;
        // Without a table the start position is added to the first byte, for example 108 + 3 = 111
        // for zero arguments.
        if (table == null) {
            value += position;
        }
        int written = 0;
        while (true) {
            result[written] = (byte) value;
            if (written == lastIndex) {
                return new String(result, 0);
            }
            position++;
            value = table[position] + value;
            written++;
        }
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast lets the caller's throw rethrow(x) propagate checked throwables
        // unchanged; the method never returns.
        throw (T) thrown;
    }
}
