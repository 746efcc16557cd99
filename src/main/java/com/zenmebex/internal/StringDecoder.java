package com.zenmebex.internal;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException;

import java.lang.reflect.Method;

public final class StringDecoder {

    private static int keyInt = 0;

    private static long keyLong = 0L;

    private static int keyOffset = 0;

    private static char keyChar = 0;

    private static String secondString;

    private static int counter = 0;

    private static String firstString;

    public static final Boolean flag;

    private static int stateB = 1;

    private static int stateA = 0;
    private static int step = 1;

    private static String thirdString;
    private static String fourthString;
    private static byte[] keyBytes = null;

    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    // Decodes a string with the help of reflectively resolved helper methods; the result goes to out[0].
    private static void decode(String encA, String encB, char seed, String key, int shift, Object[] out) {

        try {

            char[] keyChars;
            char[] encBChars;
            char[] encAChars;

            if (key != null) {
                keyChars = key.toCharArray();
                stateB = (stateA + 79) % 128;
            } else {
                keyChars = null;
            }

            if (encB != null) {
                encAChars = encB.toCharArray();
                stateA = (stateB + 17) % 128;
            } else {
                encAChars = null;
            }

            if (encA != null) {
                encBChars = encA.toCharArray();
                stateB = (stateA + 15) % 128;
            } else {
                encBChars = null;
            }

            if (encAChars.length == 0) {
                // the encoded text of the hidden string is not in this build
                throw new ReflectiveCallException("hidden string: its text is not in this build");
            }
            DecodeState state = new DecodeState();

            char[] keyCopy = new char[keyChars.length];
            char[] mixChars = new char[encAChars.length];

            System.arraycopy(keyChars, 0, keyCopy, 0, keyChars.length);
            System.arraycopy(encAChars, 0, mixChars, 0, encAChars.length);

            mixChars[0] = (char) (mixChars[0] ^ seed);
            keyCopy[2] = (char) (keyCopy[2] + shift);

            char[] result = new char[encBChars.length];

            state.index = 0;
            while (state.index < result.length) {
                try {
                    Object[] objArray = new Object[1];
                    objArray[0] = state;
                    Object firstMethod = MethodCache.lookup(557946287);
                    if (firstMethod == null) {
                        firstMethod = MethodCache.resolve(Color.red(0) + 3773,
                                (char) TextUtils.getCapsMode("", 0, 0),
                                56 - ExpandableListView.getPackedPositionChild(0L), 961955832, false,
                                decodeKey((byte) 0, (byte) 0, (byte) 0), new Class[]{Object.class});
                    }
                    int byteValue = ((Integer) ((Method) firstMethod).invoke(null, objArray)).intValue();

                    Object[] objArray2 = new Object[1];
                    objArray2[0] = state;
                    Object secondMethod = MethodCache.lookup(-491044003);
                    if (secondMethod == null) {
                        secondMethod = MethodCache.resolve(1154 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                                (char) ExpandableListView.getPackedPositionType(0L),
                                ImageFormat.getBitsPerPixel(0) + 39, -89353974, false,
                                decodeKey((byte) 1, (byte) 0, (byte) 0), new Class[]{Object.class});
                    }
                    int length2 = ((Integer) ((Method) secondMethod).invoke(null, objArray2)).intValue();

                    int index2 = state.index % 4;

                    Object[] objArray3 = new Object[3];
                    objArray3[0] = state;
                    objArray3[1] = mixChars[index2] * 32718;
                    objArray3[2] = (int) keyCopy[byteValue];
                    Object thirdMethod = MethodCache.lookup(1798227334);
                    if (thirdMethod == null) {
                        thirdMethod = MethodCache.resolve(ImageFormat.getBitsPerPixel(0) + 961,
                                (char) (TextUtils.getCapsMode("", 0, 0) + 31112),
                                Gravity.getAbsoluteGravity(0, 0) + 42, 1933121489, false,
                                decodeKey((byte) 6, (byte) 0, (byte) 0),
                                new Class[]{Object.class, int.class, int.class});
                    }
                    ((Method) thirdMethod).invoke(null, objArray3);

                    Object[] objArray4 = new Object[2];
                    objArray4[0] = mixChars[length2] * 32718;
                    objArray4[1] = (int) keyCopy[byteValue];
                    Object fourthMethod = MethodCache.lookup(140119719);
                    if (fourthMethod == null) {
                        long packedChild = ExpandableListView.getPackedPositionForChild(0, 0);
                        fourthMethod = MethodCache.resolve((android.os.Process.myPid() >> 22) + 811,
                                (char) (13865 - View.MeasureSpec.getMode(0)),
                                40 - (packedChild < 0L ? -1 : packedChild == 0L ? 0 : 1), 273538288, false,
                                decodeKey((byte) 2, (byte) 0, (byte) 0), new Class[]{int.class, int.class});
                    }
                    keyCopy[length2] = ((Character) ((Method) fourthMethod).invoke(null, objArray4)).charValue();

                    mixChars[length2] = state.current;

                    int n2 = state.index;

                    result[n2] = (char) (encBChars[n2] ^ mixChars[length2]
                            ^ (char) (keyLong ^ 0x451176e3fb276e15L)
                            ^ (char) (keyInt ^ 0x451176e3fb276e15L)
                            ^ (char) (keyChar ^ 0x451176e3fb276e15L));

                    state.index = n2 + 1;

                } catch (Throwable cause) {
                    Throwable c2 = cause.getCause();

                    if (c2 != null) {
                        throw c2;
                    }
                    throw cause;
                }
            }

            out[0] = new String(result);

        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // The intent-extra keys of the liveness screen (LivenessSdk.StringDecoder); they stay hidden.
    public static String actionsKey() {
        return firstString;
    }

    public static String sessionIdKey() {
        return secondString;
    }

    public static String mediaKey() {
        return thirdString;
    }

    public static void initKeyValues() {
        keyLong = 4976889784764427797L;
        keyInt = -81301995;
        keyChar = '\u0FC4';
    }

    // Builds a method name from keyBytes for the reflective lookups.
    private static String decodeKey(byte size, short mod, int round) {

        int value = size + 100;
        byte[] out = new byte[(round * 4) + 1];
        int i = 0;

        int idx = mod * 3 + 4;

        if (keyBytes == null) {
            value = idx + -(round * 4);
            idx++;
        }

        while (true) {
            out[i] = (byte) value;

            if (i == round * 4) {
                break;
            }
            value += -keyBytes[idx];
            idx++;
            i++;
        }

        return (new String(out, 0));
    }

    public static void initKeyBytes() {
        keyBytes = new byte[]{};
        keyOffset = 52;
    }

    static {
        initKeyBytes();
        stateA = 0;
        stateB = 1;
        counter = 0;
        step = 1;

        initKeyValues();

        char seed0 = (char) (ViewConfiguration.getScrollDefaultDelay() >> 16);
        int shift0 = ViewConfiguration.getMaximumFlingVelocity() >> 16;
        String encB0 = "", encA0 = "";
        Object[] objectArray = new Object[1];
        decode(encA0, encB0, seed0, "\u0000\u0000\u0000\u0000", shift0, objectArray);
        firstString = ((String) objectArray[0]).intern();
        long uptime = SystemClock.uptimeMillis();
        char seed1 = (char) (32442 - (uptime < 0L ? -1 : (uptime == 0L ? 0 : 1)));
        int shift1 = ExpandableListView.getPackedPositionGroup(0L);
        String encB1 = "", encA1 = "";
        Object[] objectArray2 = new Object[1];
        decode(encA1, encB1, seed1, "\u0000\u0000\u0000\u0000", shift1, objectArray2);
        secondString = ((String) objectArray2[0]).intern();
        char seed2 = (char) (-1 - TextUtils.lastIndexOf("", '0'));
        long elapsed = SystemClock.elapsedRealtime();
        int shift2 = 995669278 - (elapsed < 0L ? -1 : (elapsed == 0L ? 0 : 1));
        String encB2 = "", encA2 = "";
        Object[] objectArray3 = new Object[1];
        decode(encA2, encB2, seed2, "\u0000\u0000\u0000\u0000", shift2, objectArray3);
        thirdString = ((String) objectArray3[0]).intern();
        char seed3 = (char) (ImageFormat.getBitsPerPixel(0) + 1475);
        float number = TypedValue.complexToFloat(0);
        int shift3 = number > 0 ? 1 : number == 0 ? 0 : -1;
        String encB3 = "", encA3 = "";
        Object[] objectArray4 = new Object[1];
        decode(encA3, encB3, seed3, "\u0000\u0000\u0000\u0000", shift3, objectArray4);
        fourthString = ((String) objectArray4[0]).intern();
        flag = Boolean.TRUE;
        int stepValue = step;
        counter = (stepValue + 39) % 128;

        if ((stepValue + 39) % 2 != 0) {
            int trap = 97 / 0;
        }
    }
}
