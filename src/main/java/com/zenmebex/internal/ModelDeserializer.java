/*
 * Turns a JSON object into one of three model types, chosen by the string in a discriminator
 * field. Gson calls deserialize, which hands off to deserializeBase; that reads the discriminator,
 * matches it first by hash code and then by equals, and passes the context and object to
 * parseAnalysis, parseSession or parseLiveness. Each parser reads its fields through the context
 * under key names built at run time by decodeChars or decodeBytes. Each throws JsonParseException
 * with a decoded message as soon as a required field is null, and uses an empty map when the map
 * field is absent. Both decoders call helper methods that MethodCache supplies as reflective
 * Method objects, and the methods update shared static counters, so the static initializer must
 * run before any decoding.
 */
package com.zenmebex.internal;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenmebex.liveness.sdk.core.model.ActionType;
import com.zenmebex.liveness.sdk.core.model.AnalysisRequest;
import com.zenmebex.liveness.sdk.core.model.BaseModel;
import com.zenmebex.liveness.sdk.core.model.LivenessSession;
import com.zenmebex.liveness.sdk.core.model.SessionConfig;

import kotlin.collections.MapsKt;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Stateless toward Gson: all state lives in static fields, so every instance of this deserializer
 * shares the same counters and decoder settings, and concurrent use touches the same fields.
 */
public final class ModelDeserializer implements JsonDeserializer {
    /**
     * Byte table read by decodeKey; it stays null until initKeys runs from the static initializer.
     */
    private static byte[] keyBytes = null;
    private static int keyOffset = 0;
    /**
     * Step counters that the decoders advance with additions modulo 128, so while they start
     * non-negative they stay in 0..127.
     */
    private static int stateNext = 0;
    private static int stateCurrent = 1;
    /**
     * Pair of counters updated around the parsing calls, each as a sum taken modulo 128; several
     * branches in deserialize and the parsers are chosen by the parity of these sums.
     */
    private static int counter = 0;
    private static int nextCounter = 1;
    /**
     * Passed as the second argument of the per-character helper call in decodeChars.
     */
    private static int seedOne = 1345649774;
    /**
     * Source table for decodeBytes; each entry is run through a reflective helper to build the
     * lookup array that decoded characters are read from.
     */
    private static char[] charTable = {};
    /**
     * Passed to a reflective helper in decodeBytes, whose result is subtracted from every
     * character that method produces.
     */
    private static int seedTwo = 1512724283;
    /**
     * Together with decodeFromBytes, selects which of the three input sources decodeBytes reads;
     * decodeFromBytes is tested first, so while it is true useKeyBytes has no effect.
     */
    private static boolean useKeyBytes = true;
    private static boolean decodeFromBytes = true;

    static {
        // Must run before any decodeKey call, since decodeKey indexes keyBytes when that array is
        // needed.
        initKeys();
    }

    // Picks the model parser by the value of the type field of the JSON object.
    private static BaseModel deserializeBase(JsonElement element, Type type, JsonDeserializationContext context) {
        // Updates counter before the type check; the result of the whole method is always one of
        // the three parser results, because every other path ends in a JsonParseException.
        int i = (nextCounter + 49) % 128;
        counter = i;
        // Only a JSON object carries the discriminator field; arrays, primitives and JsonNull go
        // to the error at the end of the method.
        if (element instanceof JsonObject) {
            i += 17;
            nextCounter = i % 128;
            JsonObject jsonObject = (JsonObject) element;
            // The decoder arguments are built from Android framework calls with fixed inputs, so
            // each call site passes the same offset, length and rotation every time and gets the
            // same key name back.
            int i1 = 329 - AndroidCharacter.getMirror('0');
            double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            int i2 = (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1) + 4;
            int i3 = TextUtils.indexOf("", "", 0) + 2;
            Object[] out = new Object[1];
            decodeChars("", i1, i2, false, i3, out);
            // The discriminator must be present and be a JSON primitive; if the key is missing,
            // get returns null and the call chain fails before any dispatch takes place.
            String kind = jsonObject.get(((String) out[0]).intern()).getAsString();
            if (kind != null) {
                // Matching on the hash code first narrows the candidates to one branch cheaply;
                // each branch still confirms with equals, since two different strings can share a
                // hash code.
                int hashCode = kind.hashCode();
                if (hashCode != 3529466) {
                    if (hashCode != 106642994) {
                        if (hashCode == 112202875) {
                            int i4 = Color.green(0) + 127;
                            Object[] out1 = new Object[1];
                            decodeBytes(null, null, i4, "", out1);
                            // The decoded name is interned and compared with equals, so the
                            // comparison is by content, not by reference.
                            if (kind.equals(((String) out1[0]).intern())) {
                                return parseAnalysis(context, jsonObject);
                            }
                        }
                    } else {
                        int i4 = ExpandableListView.getPackedPositionType(0L) + 279;
                        int i5 = View.resolveSizeAndState(0, 0, 0) + 5;
                        int i6 = TextUtils.indexOf("", '0', 0, 0) + 5;
                        Object[] out1 = new Object[1];
                        decodeChars("", i4, i5, true, i6, out1);
                        if (kind.equals(((String) out1[0]).intern())) {
                            return parseSession(context, jsonObject);
                        }
                    }
                } else {
                    int i4 = View.MeasureSpec.getSize(0) + 280;
                    int i5 = 4 - (ViewConfiguration.getWindowTouchSlop() >> 8);
                    int i6 = 2 - View.resolveSizeAndState(0, 0, 0);
                    Object[] out1 = new Object[1];
                    decodeChars("", i4, i5, false, i6, out1);
                    if (kind.equals(((String) out1[0]).intern())) {
                        return parseLiveness(context, jsonObject);
                    }
                    // Reached only when the hash matched but equals failed; execution then falls
                    // through to the unknown-type error below.
                    nextCounter = (counter + 9) % 128;
                }
            }
            // Any discriminator value that does not match one of the three types, including a hash
            // match whose equals check failed, ends here with a decoded error message.
            int i4 = 265 - KeyEvent.keyCodeFromString("");
            int i5 = View.MeasureSpec.getSize(0) + 28;
            int i6 = 17 - Gravity.getAbsoluteGravity(0, 0);
            Object[] out1 = new Object[1];
            decodeChars("", i4, i5, false, i6, out1);
            String message = ((String) out1[0]).intern();
            throw new JsonParseException(message);
        }
        // Error for input that is not a JSON object; the message comes from a separate decode
        // call, so it differs from the unknown-type message above.
        int i1 = 264 - MotionEvent.axisFromString("");
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        int i2 = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 27;
        int i3 = View.resolveSizeAndState(0, 0, 0) + 17;
        Object[] out = new Object[1];
        decodeChars("", i1, i2, false, i3, out);
        String message = ((String) out[0]).intern();
        throw new JsonParseException(message);
    }

    // Decodes an obfuscated string by shifting, rotating and optionally reversing its characters.
    private static void decodeChars(String input, int offset, int length, boolean reverse, int rotation, Object[] out) {
        // Writes its result into out[0] instead of returning it, so every caller passes a
        // one-element array and reads element 0 afterwards. Any throwable from the helper calls is
        // unwrapped and rethrown unchecked.
        try {
            Object source;
            // A null input gives a null chars array, so the first character read would fail unless
            // length is zero.
            if (input != null) {
                source = input.toCharArray();
                stateCurrent = (stateNext + 85) % 128;
            } else {
                source = input;
            }
            char[] chars = (char[]) source;
            CharDecodeState state = new CharDecodeState();
            // The output has the requested length, independent of the input length; index i of the
            // output is built from index i of the input.
            char[] result = new char[length];
            state.index = 0;
            Throwable error;
            decoding:
            while (true) {
                int index = state.index;
                // When all characters are transformed, the post-processing runs in a fixed order:
                // rotate first, then reverse.
                if (index >= length) {
                    // Left rotation by the given amount: with length 5, rotation 2 and result
                    // "abcde", copy[0..1] goes to result[3..4] and copy[2..4] to result[0..2],
                    // giving "cdeab". A rotation of zero or less skips this step, and a rotation
                    // above length would make arraycopy throw.
                    if (rotation > 0) {
                        state.shift = rotation;
                        char[] copy = new char[length];
                        System.arraycopy(result, 0, copy, 0, length);
                        int shift1 = state.shift;
                        System.arraycopy(copy, 0, result, length - shift1, shift1);
                        int shift2 = state.shift;
                        System.arraycopy(copy, shift2, result, 0, length - shift2);
                    }
                    // Reversal runs after rotation, so with the example above "cdeab" becomes
                    // "baedc".
                    if (reverse) {
                        char[] reversed = new char[length];
                        state.index = 0;
                        while (true) {
                            int index1 = state.index;
                            if (index1 >= length) {
                                stateNext = (stateCurrent + 1) % 128;
                                result = reversed;
                                break;
                            }
                            // Output position i takes input position length - i - 1; with length
                            // 5, index 0 reads index 4 and index 4 reads index 0.
                            reversed[index1] = result[length - index1 - 1];
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                // This helper receives the state object in both argument slots.
                                // The inner loop only ends when state.index reaches length, and
                                // nothing else here changes state.index, so this call is what
                                // moves the loop forward.
                                Object method = MethodCache.lookup(-1579004574);
                                if (method == null) {
                                    int i2 = 6845 - Gravity.getAbsoluteGravity(0, 0);
                                    float maxVolume = AudioTrack.getMaxVolume();
                                    method = MethodCache.resolve(i2,
                                            (char) (28122 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)),
                                            View.resolveSizeAndState(0, 0, 0) + 82, -1175085259, false, "",
                                            new Class[]{Object.class, Object.class});
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                error = t;
                                break decoding;
                            }
                        }
                    }
                    out[0] = new String(result);
                    return;
                }
                // Each character starts as offset plus the input character and is truncated to a
                // char; the raw input character is also kept in state.current for the helper
                // calls.
                char c = result[index] = (char) (offset + (state.current = chars[index]));
                int seed = seedOne;
                char charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = seed;
                    args[0] = (int) c;
                    // The partly built character and seedOne are passed to a helper found in
                    // MethodCache by a numeric key; on a miss, MethodCache.resolve is given a
                    // parameter set and the two int parameter types. The Method is invoked with a
                    // null receiver, so the resolved method must be static.
                    Object method = MethodCache.lookup(-601151407);
                    if (method == null) {
                        int i2 = 1947 - KeyEvent.normalizeMetaState(0);
                        char c1 = (char) (ViewConfiguration.getEdgeSlop() >> 16);
                        int i3 = (ViewConfiguration.getLongPressTimeout() >> 16) + 51;
                        byte b = (byte) 0;
                        byte b1 = (byte) b;
                        // All three byte arguments are zero, so decodeKey returns a one-character
                        // name and does not index keyBytes.
                        String name = decodeKey(b, b1, (byte) b1);
                        Class[] types = new Class[2];
                        types[1] = types[0] = int.class;
                        method = MethodCache.resolve(i2, c1, i3, -1002636794, false, name, types);
                    }
                    charValue = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    error = t;
                    break;
                }
                // The helper's return value replaces the first-stage character, so the final
                // character depends on both the offset step and the seedOne step.
                result[index] = charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    // Same state-advancing helper as in the reversal loop; it must move
                    // state.index forward or the main loop would repeat the same position.
                    Object method = MethodCache.lookup(-1579004574);
                    if (method == null) {
                        int i2 = 6845 - (ViewConfiguration.getTapTimeout() >> 16);
                        char c1 = (char) (28121 - TextUtils.indexOf("", ""));
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        method = MethodCache.resolve(i2, c1,
                                83 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1), -1175085259,
                                false, "", new Class[]{Object.class, Object.class});
                    }
                    ((Method) method).invoke(null, args);
                    // Reached only when the advance call succeeded; a failure falls to the break
                    // below with error set.
                    continue;
                } catch (Throwable t) {
                    error = t;
                }
                break;
            }
            // Method.invoke wraps exceptions thrown by the invoked method in
            // InvocationTargetException, so the cause is thrown when present; errors without a
            // cause, such as access failures, are thrown as they are.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            // Every failure, including the rethrown cause above, passes through rethrow, so
            // checked exceptions leave this method without being declared.
            throw rethrow(thrown);
        }
    }

    // Decodes an obfuscated string through the character table.
    private static void decodeBytes(int[] input, String value, int i2, String charsetName, Object[] out) {
        // Produces a string in out[0] by table lookup: each output character is an entry of the
        // transformed character table minus a value derived from seedTwo, with the source read
        // back to front. Which of three sources is read depends on the two static flags.
        try {
            // The charset name is used both as the byte source and as a null marker; passing null
            // leaves bytes null, which only matters if the bytes branch is chosen.
            byte[] bytes = (byte[]) (charsetName != null ? charsetName.getBytes("") : charsetName);
            char[] chars = (char[]) (value != null ? value.toCharArray() : value);
            DecodeState state = new DecodeState();
            char[] seedArray = charTable;
            Class<Integer> intType = int.class;
            Throwable error;
            decoding:
            {
                // Builds the lookup table as a new array, so charTable itself is not changed; each
                // entry is passed through a reflective helper that takes one int and returns a
                // Character.
                if (seedArray != null) {
                    int length = seedArray.length;
                    char[] copy = new char[length];
                    for (int k = 0; k < length; k++) {
                        stateNext = (stateCurrent + 21) % 128;
                        char base = seedArray[k];
                        char charValue;
                        try {
                            Object[] args = {(int) base};
                            Object method = MethodCache.lookup(-846999388);
                            if (method == null) {
                                int i3 = 2770 - ExpandableListView.getPackedPositionChild(0L);
                                float complexToFloat = TypedValue.complexToFloat(0);
                                char c2 = (char) (3611 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1));
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                int i4 = 59 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                                byte b = (byte) 3;
                                byte b1 = (byte) (b - 3);
                                method = MethodCache.resolve(i3, c2, i4, -711720205, false, decodeKey(b, b1, (byte) b1),
                                        new Class[]{intType});
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            error = t;
                            break decoding;
                        }
                        copy[k] = charValue;
                    }
                    seedArray = copy;
                }
                // Maps seedTwo through another single-int helper; the resulting currentValue is
                // subtracted from every decoded character in all three branches.
                int seed = seedTwo;
                int currentValue;
                try {
                    Object[] args = {seed};
                    Object method = MethodCache.lookup(-27569825);
                    if (method == null) {
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        int i3 = 3582 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
                        char c1 = (char) (35167 - KeyEvent.keyCodeFromString(""));
                        int i4 = (android.os.Process.myTid() >> 22) + 36;
                        byte b = (byte) 5;
                        byte b1 = (byte) (b - 5);
                        method = MethodCache.resolve(i3, c1, i4, -431193336, false, decodeKey(b, b1, (byte) b1),
                                new Class[]{intType});
                    }
                    currentValue = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    error = t;
                    break decoding;
                }
                // With decodeFromBytes true, the bytes branch at the end runs; otherwise
                // useKeyBytes chooses between the value characters and the int array.
                if (!decodeFromBytes) {
                    if (useKeyBytes) {
                        // Output length equals the value length, so a null value here would fail
                        // at chars.length.
                        char[] decoded = new char[state.length = chars.length];
                        state.index = 0;
                        while (true) {
                            int idx = state.index;
                            int last = state.length;
                            if (idx >= last) {
                                break;
                            }
                            last--;
                            // Reads the source back to front: with length 3, idx 0 reads chars[2]
                            // and idx 2 reads chars[0]. The source character minus i2 is the table
                            // index, so every source character must be at least i2 and less than
                            // i2 plus the table length.
                            decoded[idx] = (char) (seedArray[chars[last - idx] - i2] - currentValue);
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                // This loop does not increment state.index itself; it relies on
                                // this helper to advance it, just as decodeChars does.
                                Object method = MethodCache.lookup(-679834271);
                                if (method == null) {
                                    int i3 = 2383 - Color.blue(0);
                                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                    char c1 = (char) ((packedPositionForChild < 0L ? -1
                                            : packedPositionForChild == 0L ? 0 : 1) + 49446);
                                    int i4 = android.os.Process.getGidForName("") + 42;
                                    byte b = (byte) 0;
                                    method = MethodCache.resolve(i3, c1, i4, -814915786, false,
                                            decodeKey((byte) 57, b, (byte) b), new Class[]{Object.class, Object.class});
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                error = t;
                                break decoding;
                            }
                            stateNext = (stateCurrent + 41) % 128;
                        }
                        out[0] = new String(decoded);
                        return;
                    }
                    // Int-array branch: the same back-to-front lookup, but this loop advances
                    // state.index itself instead of through a helper call.
                    char[] decoded = new char[state.length = input.length];
                    state.index = 0;
                    while (true) {
                        int idx = state.index;
                        int last = state.length;
                        if (idx >= last) {
                            break;
                        }
                        stateNext = (stateCurrent + 81) % 128;
                        last--;
                        decoded[idx] = (char) (seedArray[input[last - idx] - i2] - currentValue);
                        // Local increment replaces the helper call used by the other two branches;
                        // both lead to the same exit condition on state.length.
                        idx++;
                        state.index = idx;
                    }
                    out[0] = new String(decoded);
                    return;
                }
                // Bytes branch: output length equals the byte count of the charset name.
                char[] decoded = new char[state.length = bytes.length];
                state.index = 0;
                while (true) {
                    int idx = state.index;
                    int last = state.length;
                    if (idx >= last) {
                        out[0] = new String(decoded);
                        return;
                    }
                    last--;
                    // Unlike the other two branches, i2 is added to the source value here, not
                    // subtracted. Bytes are signed, so a byte of -5 with i2 of 10 reads table
                    // index 5.
                    decoded[idx] = (char) (seedArray[bytes[last - idx] + i2] - currentValue);
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Object method = MethodCache.lookup(-679834271);
                        if (method == null) {
                            int i3 = (ViewConfiguration.getLongPressTimeout() >> 16) + 2383;
                            char c1 = (char) (TextUtils.getTrimmedLength("") + 49445);
                            int i4 = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 41;
                            byte b = (byte) 0;
                            method = MethodCache.resolve(i3, c1, i4, -814915786, false, decodeKey((byte) 57, b, (byte) b),
                                    new Class[]{Object.class, Object.class});
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        error = t;
                        break;
                    }
                }
            }
            // Same unwrapping as in decodeChars: the invoked method's own exception is thrown when
            // present, otherwise the reflection error itself.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Builds an AnalysisRequest. actionType, the first string and the string list are required,
     * and each missing one raises its own JsonParseException. The map defaults to empty, and the
     * remaining strings and the Long may be null. With a null context every field is null, so the
     * method always ends in the actionType error.
     */
    private static AnalysisRequest parseAnalysis(JsonDeserializationContext context, JsonObject jsonObject) {
        String s = null;
        ActionType actionType;
        // The field key is decoded on each call; with identical arguments, decodeChars returns the
        // same name for the same input.
        if (context != null) {
            int i = 274 - TextUtils.indexOf("", "", 0, 0);
            int i1 = 3 - Color.argb(0, 0, 0, 0);
            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
            int i2 = elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1;
            Object[] out = new Object[1];
            decodeChars("", i, i1, false, i2, out);
            JsonElement field = jsonObject.get(((String) out[0]).intern());
            // An absent field gives a null element, which Gson's context deserializes to null, so
            // a missing action type is caught by the null check below rather than failing here.
            actionType = (ActionType) context.deserialize(field, ActionType.class);
        } else {
            actionType = null;
        }
        // Required fields are checked in order, actionType first, then s1, then list; only the
        // first missing one is reported, because each failure throws immediately.
        if (actionType != null) {
            String s1;
            if (context != null) {
                nextCounter = (counter + 91) % 128;
                int i = ExpandableListView.getPackedPositionType(0L) + 127;
                Object[] out = new Object[1];
                decodeBytes(null, null, i, "", out);
                JsonElement field = jsonObject.get(((String) out[0]).intern());
                s1 = (String) context.deserialize(field, String.class);
            } else {
                s1 = null;
            }
            if (s1 != null) {
                String s2;
                if (context != null) {
                    int i = TextUtils.indexOf("", "") + 127;
                    Object[] out = new Object[1];
                    decodeBytes(null, null, i, "", out);
                    JsonElement field = jsonObject.get(((String) out[0]).intern());
                    s2 = (String) context.deserialize(field, String.class);
                } else {
                    s2 = null;
                }
                String s3;
                if (context != null) {
                    int i = TextUtils.getTrimmedLength("") + 271;
                    int i1 = 18 - (KeyEvent.getMaxKeyCode() >> 16);
                    int i2 = TextUtils.getCapsMode("", 0, 0) + 7;
                    Object[] out = new Object[1];
                    decodeChars("", i, i1, true, i2, out);
                    JsonElement field = jsonObject.get(((String) out[0]).intern());
                    s3 = (String) context.deserialize(field, String.class);
                } else {
                    counter = (nextCounter + 41) % 128;
                    s3 = null;
                }
                String s4;
                if (context != null) {
                    int i = 274 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                    int i1 = 4 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                    long uptimeMillis = SystemClock.uptimeMillis();
                    int i2 = 3 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
                    Object[] out = new Object[1];
                    decodeChars("", i, i1, false, i2, out);
                    JsonElement field = jsonObject.get(((String) out[0]).intern());
                    s4 = (String) context.deserialize(field, String.class);
                } else {
                    s4 = null;
                }
                List list;
                if (context != null) {
                    int i = 126 - TextUtils.lastIndexOf("", '0');
                    Object[] out = new Object[1];
                    decodeBytes(null, null, i, "", out);
                    JsonElement field = jsonObject.get(((String) out[0]).intern());
                    Type listType = TypeToken.getParameterized(List.class, String.class).getType();
                    // The element type comes from TypeToken.getParameterized, so Gson knows the
                    // list holds strings despite erasure.
                    list = (List) context.deserialize(field, listType);
                } else {
                    list = null;
                }
                if (list != null) {
                    Map map;
                    if (context != null) {
                        int i = 272 - TextUtils.indexOf("", "");
                        int i1 = (ViewConfiguration.getFadingEdgeLength() >> 16) + 9;
                        int i2 = 6 - KeyEvent.keyCodeFromString("");
                        Object[] out = new Object[1];
                        decodeChars("", i, i1, true, i2, out);
                        JsonElement field = jsonObject.get(((String) out[0]).intern());
                        Type mapType = TypeToken.getParameterized(Map.class, String.class, String.class).getType();
                        map = (Map) context.deserialize(field, mapType);
                    } else {
                        map = null;
                    }
                    // A missing or null map becomes an empty map before construction, so a
                    // non-null map is passed on this path.
                    if (map == null) {
                        int i = counter + 73;
                        nextCounter = i % 128;
                        if (i % 2 == 0) {
                            MapsKt.emptyMap();
                            throw null;
                        }
                        map = MapsKt.emptyMap();
                    }
                    String s5;
                    if (context != null) {
                        float length = PointF.length(0.0F, 0.0F);
                        int i = (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 127;
                        Object[] out = new Object[1];
                        decodeBytes(null, null, i, "", out);
                        JsonElement field = jsonObject.get(((String) out[0]).intern());
                        s5 = (String) context.deserialize(field, String.class);
                    } else {
                        s5 = null;
                    }
                    Long l;
                    if (context != null) {
                        int i = ExpandableListView.getPackedPositionType(0L) + 127;
                        Object[] out = new Object[1];
                        decodeBytes(null, null, i, "", out);
                        JsonElement field = jsonObject.get(((String) out[0]).intern());
                        Class<Long> c = long.class;
                        // Requesting long.class still yields a boxed Long from the context; an
                        // absent field yields null, which is passed on as is.
                        l = (Long) context.deserialize(field, c);
                    } else {
                        l = null;
                    }
                    // The parity of nextCounter + 97 decides which offset decodeBytes receives for
                    // the last key; counter is updated either way. If context is null, s keeps its
                    // initial null.
                    if (context != null) {
                        int i = nextCounter + 97;
                        counter = i % 128;
                        if (i % 2 != 0) {
                            int i1 = TextUtils.lastIndexOf("", '&') * 22992;
                            Object[] out = new Object[1];
                            decodeBytes(null, null, i1, "", out);
                            JsonElement field = jsonObject.get(((String) out[0]).intern());
                            s = (String) context.deserialize(field, String.class);
                        } else {
                            int i1 = TextUtils.lastIndexOf("", '0') + 128;
                            Object[] out = new Object[1];
                            decodeBytes(null, null, i1, "", out);
                            JsonElement field = jsonObject.get(((String) out[0]).intern());
                            s = (String) context.deserialize(field, String.class);
                        }
                    }
                    // The constructor's argument order differs from the read order: the last
                    // string read goes fifth, the list sixth and the fourth string seventh, and a
                    // new ModelConfig is always attached while the trailing four arguments are
                    // null.
                    return new AnalysisRequest(actionType, s1, s2, s3, s, list, s4, s5, l, map, new ModelConfig(), null, null, null, null);
                }
                // Thrown when the string list is missing or null, after actionType and s1 have
                // passed.
                int i = Color.red(0) + 265;
                int i1 = 46 - TextUtils.lastIndexOf("", '0', 0, 0);
                int i2 = 20 - View.combineMeasuredStates(0, 0);
                Object[] out = new Object[1];
                decodeChars("", i, i1, false, i2, out);
                String message = ((String) out[0]).intern();
                throw new JsonParseException(message);
            }
            // Thrown when s1 is missing or null, after actionType has passed.
            int i = 175 - AndroidCharacter.getMirror('0');
            Object[] out = new Object[1];
            decodeBytes(null, null, i, "", out);
            String message = ((String) out[0]).intern();
            throw new JsonParseException(message);
        }
        // Thrown when actionType is missing or context is null.
        int i = 126 - TextUtils.indexOf("", '0');
        Object[] out = new Object[1];
        decodeBytes(null, null, i, "", out);
        String message = ((String) out[0]).intern();
        throw new JsonParseException(message);
    }

    /**
     * Builds a SessionConfig. actionType, one string and the string list are required, checked in
     * that order, and each missing one raises its own JsonParseException. The map is optional and
     * defaults to empty. With a null context, actionType is null and the method throws at the end.
     */
    private static SessionConfig parseSession(JsonDeserializationContext context, JsonObject jsonObject) {
        Map map = null;
        ActionType actionType;
        if (context != null) {
            int i = View.MeasureSpec.getSize(0) + 274;
            float minVolume = AudioTrack.getMinVolume();
            int i1 = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 3;
            int i2 = -TextUtils.indexOf("", '0', 0, 0);
            Object[] out = new Object[1];
            decodeChars("", i, i1, false, i2, out);
            JsonElement field = jsonObject.get(((String) out[0]).intern());
            actionType = (ActionType) context.deserialize(field, ActionType.class);
        } else {
            actionType = null;
        }
        // The nesting follows the check order, so the error for the first missing field is thrown
        // and later fields are not read.
        if (actionType != null) {
            String s;
            if (context != null) {
                int i = 127 - View.getDefaultSize(0, 0);
                Object[] out = new Object[1];
                decodeBytes(null, null, i, "", out);
                JsonElement field = jsonObject.get(((String) out[0]).intern());
                s = (String) context.deserialize(field, String.class);
            } else {
                s = null;
            }
            if (s != null) {
                List list;
                if (context != null) {
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    int i = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 127;
                    Object[] out = new Object[1];
                    decodeBytes(null, null, i, "", out);
                    JsonElement field = jsonObject.get(((String) out[0]).intern());
                    Type listType = TypeToken.getParameterized(List.class, String.class).getType();
                    list = (List) context.deserialize(field, listType);
                } else {
                    list = null;
                }
                // The map is read only after the list check passes; with a null context it stays
                // null and becomes an empty map.
                if (list != null) {
                    if (context != null) {
                        int i = 272 - (ViewConfiguration.getScrollBarSize() >> 8);
                        int i1 = ImageFormat.getBitsPerPixel(0) + 10;
                        int i2 = 5 - TextUtils.indexOf("", '0');
                        Object[] out = new Object[1];
                        decodeChars("", i, i1, true, i2, out);
                        JsonElement field = jsonObject.get(((String) out[0]).intern());
                        Type mapType = TypeToken.getParameterized(Map.class, String.class, String.class).getType();
                        map = (Map) context.deserialize(field, mapType);
                    }
                    // An absent map field becomes an empty map, so SessionConfig receives a
                    // non-null map on this path.
                    Map map1 = map == null ? MapsKt.emptyMap() : map;
                    // The last two constructor arguments are always null here.
                    return new SessionConfig(actionType, s, list, map1, null, null);
                }
                // Thrown when the string list is missing or null.
                int i = Color.red(0) + 267;
                float complexToFloat = TypedValue.complexToFloat(0);
                int i1 = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 55;
                int i2 = 26 - TextUtils.getOffsetAfter("", 0);
                Object[] out = new Object[1];
                decodeChars("", i, i1, true, i2, out);
                String message = ((String) out[0]).intern();
                throw new JsonParseException(message);
            }
            // Thrown when the required string is missing or null.
            int i = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 267;
            int i1 = 50 - TextUtils.getCapsMode("", 0, 0);
            int i2 = TextUtils.getCapsMode("", 0, 0) + 25;
            Object[] out = new Object[1];
            decodeChars("", i, i1, true, i2, out);
            String message = ((String) out[0]).intern();
            throw new JsonParseException(message);
        }
        // Thrown when actionType is missing or context is null.
        int i = View.resolveSizeAndState(0, 0, 0) + 127;
        Object[] out = new Object[1];
        decodeBytes(null, null, i, "", out);
        String message = ((String) out[0]).intern();
        throw new JsonParseException(message);
    }

    /**
     * Builds a LivenessSession. actionType, the first string and the string list are required,
     * checked in that order. The second and third strings, the Long and the last string may be
     * null, and the map defaults to empty. Each required field has its own error message.
     */
    private static LivenessSession parseLiveness(JsonDeserializationContext context, JsonObject jsonObject) {
        String s = null;
        ActionType actionType;
        if (context != null) {
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            int i = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 274;
            int i1 = 3 - Color.green(0);
            int i2 = 1 - (KeyEvent.getMaxKeyCode() >> 16);
            Object[] out = new Object[1];
            decodeChars("", i, i1, false, i2, out);
            JsonElement field = jsonObject.get(((String) out[0]).intern());
            actionType = (ActionType) context.deserialize(field, ActionType.class);
        } else {
            actionType = null;
        }
        if (actionType != null) {
            String s1;
            if (context != null) {
                // nextCounter is set before and again after reading s1, each time from counter, so
                // the second write replaces the first.
                nextCounter = (counter + 99) % 128;
                int i = 272 - Color.green(0);
                int i1 = (ViewConfiguration.getTouchSlop() >> 8) + 11;
                int i2 = TextUtils.getOffsetAfter("", 0) + 9;
                Object[] out = new Object[1];
                decodeChars("", i, i1, false, i2, out);
                JsonElement field = jsonObject.get(((String) out[0]).intern());
                s1 = (String) context.deserialize(field, String.class);
                nextCounter = (counter + 101) % 128;
            } else {
                s1 = null;
            }
            // Fields are read only after both actionType and s1 are non-null, so an early failure
            // leaves the rest of the object unread.
            if (s1 != null) {
                List list;
                if (context != null) {
                    int i = 127 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                    Object[] out = new Object[1];
                    decodeBytes(null, null, i, "", out);
                    JsonElement field = jsonObject.get(((String) out[0]).intern());
                    Type listType = TypeToken.getParameterized(List.class, String.class).getType();
                    list = (List) context.deserialize(field, listType);
                } else {
                    counter = (nextCounter + 13) % 128;
                    list = null;
                }
                if (list != null) {
                    String s2;
                    if (context != null) {
                        counter = (nextCounter + 35) % 128;
                        int i = (ViewConfiguration.getScrollBarSize() >> 8) + 274;
                        int i1 = KeyEvent.getDeadChar(0, 0) + 4;
                        int i2 = Gravity.getAbsoluteGravity(0, 0) + 2;
                        Object[] out = new Object[1];
                        decodeChars("", i, i1, false, i2, out);
                        JsonElement field = jsonObject.get(((String) out[0]).intern());
                        s2 = (String) context.deserialize(field, String.class);
                    } else {
                        s2 = null;
                    }
                    Map map;
                    if (context != null) {
                        int i = 272 - View.MeasureSpec.makeMeasureSpec(0, 0);
                        int i1 = 9 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
                        int i2 = TextUtils.lastIndexOf("", '0') + 7;
                        Object[] out = new Object[1];
                        decodeChars("", i, i1, true, i2, out);
                        JsonElement field = jsonObject.get(((String) out[0]).intern());
                        Type mapType = TypeToken.getParameterized(Map.class, String.class, String.class).getType();
                        map = (Map) context.deserialize(field, mapType);
                    } else {
                        map = null;
                    }
                    // As in parseSession, an absent map becomes an empty map before construction.
                    Map map1 = map == null ? MapsKt.emptyMap() : map;
                    String s3;
                    if (context != null) {
                        int i = 127 - Color.argb(0, 0, 0, 0);
                        Object[] out = new Object[1];
                        decodeBytes(null, null, i, "", out);
                        JsonElement field = jsonObject.get(((String) out[0]).intern());
                        s3 = (String) context.deserialize(field, String.class);
                    } else {
                        s3 = null;
                    }
                    Long l;
                    if (context != null) {
                        int i = 127 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                        Object[] out = new Object[1];
                        decodeBytes(null, null, i, "", out);
                        JsonElement field = jsonObject.get(((String) out[0]).intern());
                        Class<Long> c = long.class;
                        l = (Long) context.deserialize(field, c);
                    } else {
                        l = null;
                    }
                    // With a null context, s keeps its initial null; that path cannot be reached
                    // here, since a null context already failed the actionType check.
                    if (context != null) {
                        int i = Color.alpha(0) + 127;
                        Object[] out = new Object[1];
                        decodeBytes(null, null, i, "", out);
                        JsonElement field = jsonObject.get(((String) out[0]).intern());
                        s = (String) context.deserialize(field, String.class);
                    }
                    // Constructor order: action type, s1, list, s2, s3, the Long, the map, s, two
                    // nulls, then a new ModelConfig.
                    return new LivenessSession(actionType, s1, list, s2, s3, l, map1, s, null, null, new ModelConfig());
                }
                // Thrown when the string list is missing or null.
                int i = 266 - Gravity.getAbsoluteGravity(0, 0);
                int i1 = TextUtils.indexOf("", '0') + 50;
                float maxVolume = AudioTrack.getMaxVolume();
                int i2 = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 3;
                Object[] out = new Object[1];
                decodeChars("", i, i1, false, i2, out);
                String message = ((String) out[0]).intern();
                throw new JsonParseException(message);
            }
            // Thrown when s1 is missing or null.
            int i = TextUtils.indexOf("", '0') + 128;
            Object[] out = new Object[1];
            decodeBytes(null, null, i, "", out);
            String message = ((String) out[0]).intern();
            throw new JsonParseException(message);
        }
        // Thrown when actionType is missing or context is null.
        int i = (ViewConfiguration.getTouchSlop() >> 8) + 127;
        Object[] out = new Object[1];
        decodeBytes(null, null, i, "", out);
        String message = ((String) out[0]).intern();
        throw new JsonParseException(message);
    }

    /**
     * Entry point Gson calls for the registered type; it returns whatever deserializeBase builds
     * and updates counter and nextCounter around the call. With the initial nextCounter of 1, i is
     * 60, so counter becomes 60 and the even branch runs. Then i1 is 61, nextCounter becomes 61,
     * and the model is returned.
     */
    @Override
    public final Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
        int i = nextCounter + 59;
        counter = i % 128;
        if (i % 2 != 0) {
            deserializeBase(element, type, context);
            throw null;
        }
        // The type argument is passed on but not read by deserializeBase; the choice of model
        // comes only from the discriminator field.
        BaseModel model = deserializeBase(element, type, context);
        int i1 = counter + 1;
        nextCounter = i1 % 128;
        if (i1 % 2 == 0) {
            throw null;
        }
        return model;
    }

    // Builds a member name from the key bytes.
    private static String decodeKey(int i, byte b, short s) {
        // Builds a string of i2 bytes: the first byte is 122 - i, and each further byte adds the
        // next keyBytes entry starting at index i3. With s of 0, i2 is 1, so the loop returns
        // after the first byte without reading the key array.
        int i1 = 122 - i;
        // The length shrinks by two for each unit of s; s must be 0 or negative for a length of at
        // least 1.
        int i2 = 1 - s * 2;
        int i3 = 4 - b * 3;
        byte[] key = keyBytes;
        byte[] result = new byte[i2];
        int i4;
        // With a null table, i1 is shifted by the starting index before the first byte is written;
        // after initKeys, the table is non-null and this path is skipped.
        if (key == null) {
            int i5 = i3;
            i3++;
            i1 += i5;
            i4 = 0;
        } else {
            i4 = 0;
        }
        while (true) {
            int i5 = i4 + 1;
            result[i4] = (byte) i1;
            if (i5 == i2) {
                // The String(byte[], int) constructor uses its int argument as the high byte of
                // each char, so with 0 each byte becomes one char from 0 to 255, taking the byte
                // as unsigned.
                return new String(result, 0);
            }
            // Only reached for lengths above 1; with the empty table set by initKeys, any such
            // call would index past the end.
            byte b1 = key[i3];
            i3++;
            i1 += b1;
            i4 = i5;
        }
    }

    /**
     * Public and also called from the static initializer; calling it again resets keyBytes to a
     * new empty array and keyOffset to the same value.
     */
    public static void initKeys() {
        keyBytes = new byte[]{};
        keyOffset = 154;
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The type parameter is erased, so the cast is unchecked and the original throwable is
        // thrown unchanged. The RuntimeException return type lets callers write throw
        // rethrow(...), which keeps the compiler's flow analysis satisfied even though the method
        // does not return normally.
        throw (T) thrown;
    }
}
