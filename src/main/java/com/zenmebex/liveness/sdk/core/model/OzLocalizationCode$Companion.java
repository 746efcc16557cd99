/*
 * Turns small integer seeds into strings and uses those strings to reach methods and fields by
 * reflection. The static initializer fills the byte tables, the rolling counters and the three key
 * constants before any method runs. decodeBytes and decryptString build strings from running sums
 * over the tables. decryptChars assembles a string from char arrays, using helper methods fetched
 * from MethodCache and mixing in the key constants. initReflection uses these decoded names to
 * call methods on StateRegistry and Long, build a StateEntry and store it in a StateRegistry
 * field. Checked exceptions from reflection are unwrapped and escape unchecked.
 */
package com.zenmebex.liveness.sdk.core.model;

import android.graphics.Color;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.zenmebex.internal.DecodeState;
import com.zenmebex.internal.MethodCache;
import com.zenmebex.internal.StateEntry;
import com.zenmebex.internal.StateRegistry;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class OzLocalizationCode$Companion {

    /**
     * The three KEY values are final and assigned once in the static block; decryptChars XORs each
     * with the same 64-bit constant before mixing it into every output char.
     */
    public static final int KEY_INT;
    public static final char KEY_CHAR;
    public static final long KEY_LONG;

    /**
     * Table read by decodeBytes; if it is null, decodeBytes derives its starting value from the
     * index and length seeds instead.
     */
    public static byte[] dataBytes = null;
    /**
     * Only the low three bits are used: initReflection turns them into the length seed for its
     * first decodeBytes call.
     */
    public static int dataOffset;

    public static byte[] keyBytes;

    /**
     * The two counters roll modulo 128; decryptChars advances them on every call and picks a
     * branch by the parity of the sum.
     */
    public static int internalCounter;
    public static int internalIndex;

    static {
        dataOffset = 0;
        keyBytes = null;
        // The key table is filled before the data table, and both are filled before the KEY
        // constants are assigned.
        initKeyBytes();

        internalCounter = 0;
        internalIndex = 1;

        initDataBytes();

        KEY_LONG = 4976889784764427797L;
        KEY_INT = 1172489604;
        KEY_CHAR = '\u6e15';
    }

    private OzLocalizationCode$Companion() {}

    public OzLocalizationCode$Companion(int marker) {
        this();
    }

    public static void initDataBytes() {
        dataBytes = new byte[]{};

        // With 209 the low three bits are 1, so initReflection gets lengthSeed 1 and valueSeed 0.
        dataOffset = 209;
    }

    public static void initKeyBytes() {
        keyBytes = new byte[]{};
    }

    // Builds a string from a running sum over the data table.
    public static void decodeBytes(int valueSeed, byte lengthSeed, short indexSeed, Object[] result) {
        // The output length grows by four per length step; lengthSeed 1 gives 15 bytes and
        // lengthSeed 0 gives 11.
        int limit = lengthSeed * 4 + 11;
        int carry = valueSeed * 50 + 65;
        // Starting table position; indexSeed 1 gives 18 - 14 = 4 and indexSeed 0 gives 18.
        int index = 18 - indexSeed * 14;

        byte[] outputBuffer = new byte[limit];

        byte[] dataSnapshot = dataBytes;
        int offset = 0;
        if (dataSnapshot == null) {
            carry = index + limit - 3;
            index++;
        }

        while (true) {
            // Each output byte is the current running value; after writing it, the next table byte
            // minus 3 is added. The table is only read while more bytes remain, so a 15-byte
            // result reads 14 table entries.
            outputBuffer[offset] = (byte) carry;
            offset++;

            if (offset == limit) {
                break;
            }

            int delta = dataSnapshot[index];
            index++;

            carry = carry + delta - 3;
        }

        // The hibyte constructor makes each char the unsigned byte value with a zero high byte.
        String decoded = new String(outputBuffer, 0);
        result[0] = decoded;
    }

    // Builds a string from a running difference over the key table.
    public static String decryptString(int indexSeed, int valueSeed, short lengthSeed) {
        // The seeds are turned into a start position (3 - 2·indexSeed), a count (2·lengthSeed) and
        // a first value (valueSeed + 100).
        int dataIndex = 3 - indexSeed * 2;
        int total = lengthSeed * 2;
        int carry = valueSeed + 100;

        byte[] buffer = new byte[total + 1];

        byte[] keySnapshot = keyBytes;
        int offset = 0;
        if (keySnapshot == null) {
            carry = dataIndex + -carry;
        }

        while (true) {
            dataIndex++;
            // With lengthSeed 0 the count is 0, so the loop returns after writing one byte: for
            // valueSeed 6 that byte is 106, and the key table is never read.
            buffer[offset] = (byte) carry;

            if (offset == total) {
                return new String(buffer, 0);
            }

            offset++;

            // Each further byte is the previous one minus the key byte at the next position.
            carry += -keySnapshot[dataIndex];
        }
    }


    public static void decryptChars(char seedChar, int seedShift, Object[] result) {
        try {
            // Advances the shared counters; for example, internalIndex 1 gives 42, so
            // internalCounter becomes 42 and the even branch runs.
            int increment = internalIndex + 41;
            internalCounter = increment % 128;

            char[] part1;
            if (increment % 2 != 0) {
                part1 = "".toCharArray();
                int unused = 24 / 0;
            } else {
                part1 = "".toCharArray();
            }
            char[] part2 = "".toCharArray();

            internalIndex = (internalCounter + 17) % 128;
            char[] part3 = "".toCharArray();
            internalIndex = (internalCounter + 59) % 128;

            DecodeState helper = new DecodeState();

            int length2 = part2.length;
            char[] tempBuffer = new char[length2];
            int length1 = part1.length;
            char[] stage1 = new char[length1];

            // The work buffers are copies, so the source arrays stay untouched while the loop
            // rewrites tempBuffer and stage1.
            System.arraycopy(part2, 0, tempBuffer, 0, length2);
            System.arraycopy(part1, 0, stage1, 0, length1);

            // The caller's seeds change two fixed slots: the first char of tempBuffer is XORed
            // with seedChar, and seedShift is added to the third char of stage1.
            tempBuffer[0] = (char) (tempBuffer[0] ^ seedChar);

            stage1[2] = (char) (stage1[2] + seedShift);

            int finalLen = part3.length;
            char[] finalResult = new char[finalLen];

            helper.position = 0;

            // Produces one output char for each char of part3, so part3 sets the result length.
            while (helper.position < finalLen) {
                try {
                    Object[] args1 = new Object[]{helper};
                    // Each helper method is looked up in MethodCache by a fixed id; resolve is
                    // called only when the cache has no entry, with a name built by decryptString
                    // and the helper's parameter types.
                    Method method1 = (Method) MethodCache.lookup(557946287);
                    if (method1 == null) {
                        method1 = (Method) MethodCache.resolve(
                                3773 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                                (char) (KeyEvent.getMaxKeyCode() >> 16),
                                57 - (android.os.Process.myTid() >> 22),
                                961955832,
                                false,
                                decryptString(0, 0, (byte) 0),
                                new Class[]{Object.class}
                        );
                    }

                    // The first two helpers read the shared DecodeState and return the two slot
                    // indices used in this round.
                    int index1 = (int) method1.invoke(null, args1);

                    Object[] args2 = new Object[]{helper};
                    Method method2 = (Method) MethodCache.lookup(-491044003);
                    if (method2 == null) {
                        method2 = (Method) MethodCache.resolve(
                                (ViewConfiguration.getEdgeSlop() >> 16) + 1154,
                                (char) ((ViewConfiguration.getScrollFriction() > 0.0f ? 1 : (ViewConfiguration.getScrollFriction() == 0.0f ? 0 : -1)) - 1),
                                (TextUtils.indexOf("", '0', 0, 0) + 39),
                                -89353974,
                                false,
                                decryptString(0, 1, (byte) 0),
                                new Class[]{Object.class}
                        );
                    }

                    int index2 = (int) method2.invoke(null, args2);

                    Object[] args3 = new Object[]{helper, tempBuffer[helper.position % 4] * 32718, (int) stage1[index1]};
                    Method method3 = (Method) MethodCache.lookup(1798227334);
                    if (method3 == null) {
                        method3 = (Method) MethodCache.resolve(
                                1008 - AndroidCharacter.getMirror('0'),
                                (char) (31112 - (ViewConfiguration.getDoubleTapTimeout() >> 16)),
                                41 - ExpandableListView.getPackedPositionChild(0L),
                                1933121489,
                                false,
                                decryptString(0, 6, (byte) 0),
                                new Class[]{Object.class, Integer.TYPE, Integer.TYPE}
                        );
                    }

                    // The third helper updates the DecodeState from a tempBuffer char, chosen
                    // cyclically by position modulo 4 and scaled by 32718, and from the stage1
                    // char at index1.
                    method3.invoke(null, args3);

                    Object[] args4 = new Object[]{tempBuffer[index2] * 32718, (int) stage1[index1]};
                    Method method4 = (Method) MethodCache.lookup(140119719);
                    if (method4 == null) {
                        method4 = (Method) MethodCache.resolve(
                                (TextUtils.indexOf("", '0') + 812),
                                (char) (13865 + (ViewConfiguration.getScrollBarSize() >> 8)),
                                41 + View.combineMeasuredStates(0, 0),
                                273538288,
                                false,
                                decryptString(0, 2, (byte) 0),
                                new Class[]{Integer.TYPE, Integer.TYPE}
                        );
                    }

                    // The fourth helper's result overwrites stage1 at index2, and helper.value
                    // overwrites tempBuffer at index2, so later rounds see the changed slots.
                    stage1[index2] = (char) method4.invoke(null, args4);
                    tempBuffer[index2] = helper.value;

                    // The output char XORs the updated buffer char, the matching part3 char and
                    // the three unmasked keys. The result is narrowed to 16 bits, so only the low
                    // bits of each key matter.
                    finalResult[helper.position] = (char) (int) (tempBuffer[index2]
                            ^ part3[helper.position]
                            ^ (KEY_LONG ^ 0x451176e3fb276e15L)
                            ^ (int) (KEY_INT ^ 0x451176e3fb276e15L)
                            ^ (char) (int) (KEY_CHAR ^ 0x451176e3fb276e15L));

                    helper.position++;

                } catch (Throwable throwable) {
                    // Method.invoke wraps the callee's exception, so its cause is rethrown to
                    // surface the original error.
                    Throwable cause = throwable.getCause();
                    if (cause != null) throw cause;
                    throw throwable;
                }
            }

            // The string goes back through the one-slot holder array, because the method returns
            // nothing.
            result[0] = new String(finalResult);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }


    public static void initReflection(long low, long high) {
        try {
            // Shift binds tighter than XOR, so this is low ^ (high << 32); for example, low 5 and
            // high 1 give 0x100000005.
            long key = low ^ high << 32;

            Field targetField = StateRegistry.class.getField("getMediaSet");
            // The object stored in the public static field named getMediaSet is the receiver for
            // the first decoded method, which is called with 901.
            Object target = targetField.get(null);

            try {
                Object[] args1 = {901};
                byte lengthSeed = (byte) (dataOffset & 7);
                byte valueSeed = (byte) (lengthSeed - 1);
                Object[] nameHolder1 = new Object[1];
                decodeBytes(valueSeed, lengthSeed, (byte) (valueSeed + 1), nameHolder1);
                String methodName1 = (String) nameHolder1[0];
                Method method1 = StateRegistry.class.getMethod(methodName1, int.class);
                method1.setAccessible(true);
                method1.invoke(target, args1);

                targetField.get(null);

                Object[] args2 = {key};
                Object[] nameHolder2 = new Object[1];
                decryptChars(
                        (char) (ViewConfiguration.getEdgeSlop() >> 16),
                        1070857982 + Color.argb(0, 0, 0, 0),
                        nameHolder2
                );
                String fullName = ((String) nameHolder2[0]).intern();

                // The decoded name must match a static method of Long that takes a long; it is
                // called with the combined key.
                Method method2 = Long.class.getMethod(fullName, long.class);
                method2.setAccessible(true);
                Object keyObj = method2.invoke(null, args2);

                Object[] args3 = {201, keyObj};
                // Builds a StateEntry through its declared (int, Long) constructor, passing 201
                // and the result of the Long call.
                Constructor<StateEntry> engine = StateEntry.class.getDeclaredConstructor(int.class, Long.class);
                engine.setAccessible(true);
                Object engineInstance = engine.newInstance(args3);

                Field nameField = StateRegistry.class.getDeclaredField("");
                nameField.set(null, engineInstance);

                // The field is read again after the store, so the last call goes to whatever
                // object the field holds now.
                target = targetField.get(null);

                Object[] args4 = {key};
                Object[] nameHolder3 = new Object[1];
                decryptChars(
                        (char) (TextUtils.getCapsMode("", 0, 0)),
                        1070857983 + TextUtils.lastIndexOf("", '0', 0),
                        nameHolder3
                );
                String fullName2 = ((String) nameHolder3[0]).intern();

                Method method3 = Long.class.getMethod(fullName2, long.class);
                method3.setAccessible(true);
                Object keyObj2 = method3.invoke(null, args4);

                Object[] args5 = {201, keyObj2, Boolean.FALSE};
                Object[] nameHolder4 = new Object[1];
                // decodeBytes(1, 0, 0) builds an 11-byte name starting from 115 at table position
                // 18.
                decodeBytes(1, (byte) 0, (short) 0, nameHolder4);
                String methodName4 = (String) nameHolder4[0];
                // The last call passes 201, the second Long result and false to a declared method
                // that may be private; setAccessible lets it be invoked.
                Method method4 = StateRegistry.class.getDeclaredMethod(methodName4, int.class, Long.class, boolean.class);
                method4.setAccessible(true);
                method4.invoke(target, args5);

            } catch (Throwable throwable) {
                Throwable cause = throwable.getCause();
                if (cause != null) throw cause;
                throw throwable;
            }

        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so checked exceptions pass through
        // undeclared. The callers' throw keyword only tells the compiler that the path ends, since
        // this method never returns.
        throw (T) thrown;
    }
}
