/*
 * Binds the activity_viewer layout to typed fields. create inflates it without a parent. bind
 * looks up the btnClear button, the tvDetails text view and the tvScroll scroll view under a
 * LinearLayout root, and getRoot returns that root. When a child is missing, bind throws a
 * NullPointerException whose message joins text built by decode with the missing id's resource
 * name. decode and decodeString build text from the static encodedChars and nameBytes tables
 * through members that MethodCache supplies. Static counters are advanced modulo 128 on each call,
 * and their parity picks branches.
 */
package com.zenmebex.internal;

import androidx.viewbinding.ViewBindings;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Method;

public final class ActivityViewerBinding {
    /**
     * decodeCursor and decodeCounter are written only in the static block and in decode. Each is
     * set from the other plus a constant, modulo 128.
     */
    private static int decodeCursor;
    public final Button button;
    private final LinearLayout container;
    private static int decodeCounter;
    /**
     * bindCounter and viewCounter are advanced by getContainer, getRoot, create, inflate and bind,
     * each from the other plus a constant modulo 128. Both therefore stay in 0..127.
     */
    private static int bindCounter;
    /**
     * The char table that decode maps and then slices by offset and length.
     */
    private static char[] encodedChars;
    /**
     * The byte table that decodeString sums over. This initializer runs before the static block,
     * so the value that init assigns there is the one that stays.
     */
    private static byte[] nameBytes = null;
    public final TextView textView;
    public final ScrollView scrollView;
    private static int viewCounter;
    /**
     * decode masks nameKey with 5 and 6 to get decodeString's base. With the 107 that init sets,
     * 107 & 5 = 1 and 107 & 6 = 2.
     */
    private static int nameKey;

    static {
        // nameKey is zeroed here and then overwritten by init on the next line. Reversing these
        // two lines would leave nameKey at 0.
        nameKey = 0;
        init();
        decodeCounter = 0;
        decodeCursor = 1;
        viewCounter = 0;
        bindCounter = 1;
        encodedChars = new char[]{};
    }

    /**
     * Returns the root LinearLayout. Each call sets viewCounter to (bindCounter + 9) % 128, and
     * the parity of that sum chooses the branch.
     */
    public final LinearLayout getContainer() {
        int counter = bindCounter;
        int step = counter + 9;
        viewCounter = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return this.container;
    }

    /**
     * Example starting from viewCounter 0: bindCounter becomes 73, getContainer computes 82 and
     * stores it in viewCounter, and bindCounter ends at (82 + 43) % 128 = 125.
     */
    public final View getRoot() {
        bindCounter = (viewCounter + 73) % 128;
        LinearLayout container = getContainer();
        bindCounter = (viewCounter + 43) % 128;
        return container;
    }

    /**
     * Only bind calls this constructor, and only after all three children have been found.
     */
    private ActivityViewerBinding(LinearLayout linearLayout, Button button, TextView textView, ScrollView scrollView) {
        this.container = linearLayout;
        this.button = button;
        this.textView = textView;
        this.scrollView = scrollView;
    }

    /**
     * Passes a null parent and false, so inflate never calls addView and the layout's root gets no
     * layout params from a parent.
     */
    public static ActivityViewerBinding create(LayoutInflater layoutInflater) {
        bindCounter = (viewCounter + 3) % 128;
        ActivityViewerBinding inflate = inflate(layoutInflater, null, false);
        viewCounter = (bindCounter + 19) % 128;
        return inflate;
    }

    /**
     * The view is always inflated unattached; when z is true it is then added to viewGroup, which
     * in that case must not be null.
     */
    private static ActivityViewerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        viewCounter = (bindCounter + 113) % 128;
        View inflate = layoutInflater.inflate(R.layout.activity_viewer, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        ActivityViewerBinding bind = bind(inflate);
        bindCounter = (viewCounter + 19) % 128;
        return bind;
    }

    /**
     * Looks up the three children in order. missingId is updated before each lookup, so when a
     * lookup fails it holds that child's id.
     */
    private static ActivityViewerBinding bind(View view) {
        int step = viewCounter + 115;
        bindCounter = step % 128;
        if (step % 2 == 0) {
            Button button = (Button) ViewBindings.findChildViewById(view, R.id.btnClear);
            throw null;
        }
        int missingId = R.id.btnClear;
        Button foundButton = (Button) ViewBindings.findChildViewById(view, R.id.btnClear);
        if (foundButton != null) {
            missingId = R.id.tvDetails;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.tvDetails);
            if (textView != null) {
                missingId = R.id.tvScroll;
                ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(view, R.id.tvScroll);
                if (scrollView != null) {
                    // The cast requires the layout's root to be a LinearLayout; otherwise it
                    // throws ClassCastException.
                    return new ActivityViewerBinding((LinearLayout) view, foundButton, textView, scrollView);
                }
            } else {
                bindCounter = (viewCounter + 49) % 128;
            }
        }
        // getResourceName gives the full package:type/entry name of the missing id. decode's text
        // goes in front of it in the thrown message.
        String resourceName = view.getResources().getResourceName(missingId);
        Object[] result = new Object[1];
        decode(new int[]{}, true, "", result);
        String prefix = ((String) result[0]).intern();
        throw new NullPointerException(prefix.concat(resourceName));
    }

    // Builds the name of a reflectively loaded member from nameBytes.
    private static String decodeString(int base, int count, int start) {
        // The value starts at 111 - base, and the method writes 1 - 2 * count bytes. After the
        // first byte, each byte adds the next nameBytes entry to the running value, with reading
        // starting at index 4 - 3 * start. count therefore must not be positive.
        int value = 111 - base;
        int span = count * 2;
        int index = 3 - start * 3;
        byte[] source = nameBytes;
        byte[] bytes = new byte[1 - span];
        int end = 0 - span;
        int position = 0;
        // When nameBytes is null, the start value is raised by index. With count 0 the loop
        // returns after the first byte, before it reads the table.
        if (source == null) {
            value += index;
        }
        while (true) {
            bytes[position] = (byte) value;
            index++;
            if (position == end) {
                // String(byte[], int hibyte) builds each char from one byte with a zero high byte,
                // giving one char in 0..255 per written byte.
                return new String(bytes, 0);
            }
            position++;
            value = source[index] + value;
        }
    }

    // Decodes a slice of encodedChars (offset, length, shift, rotation in params) and stores the text in result[0].
    private static void decode(int[] params, boolean reverse, String mask, Object[] result) {
        try {
            // ISO-8859-1 turns each char below 256 into exactly one byte, so mask bytes line up
            // with slice positions. The mask must hold at least length bytes.
            byte[] maskBytes = mask != null ? mask.getBytes("ISO-8859-1") : null;
            // The length field of state serves as the position counter for the mask, reverse and
            // shift loops.
            DecodeState state = new DecodeState();
            // params holds offset, length, shift and rotation at indices 0 to 3.
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] source = encodedChars;
            Class<Integer> intType = int.class;
            // When a table is set, each char is first mapped through the one-int member stored
            // under -566781101 into a fresh array. encodedChars itself is left unchanged.
            if (source != null) {
                int sourceLength = source.length;
                char[] converted = new char[sourceLength];
                for (int index = 0; index < sourceLength; index++) {
                    decodeCounter = (decodeCursor + 107) % 128;
                    char value = source[index];
                    char decoded;
                    try {
                        Object[] args = {(int) value};
                        // MethodCache.lookup returns whatever is held under the id.
                        // MethodCache.resolve is called only when that is null, with a name from
                        // decodeString and the parameter types.
                        Object method = MethodCache.lookup(-566781101);
                        if (method == null) {
                            int first = TextUtils.lastIndexOf("", '0') + 640;
                            char seed = (char) (Color.rgb(0, 0, 0) + 16814214);
                            int size = TextUtils.indexOf("", "") + 42;
                            // Since nameKey & 5 is 1 after init, decodeString is called with base
                            // 1 and count 0 and writes a single byte.
                            byte key = (byte) (nameKey & 5);
                            byte keyEnd = (byte) (key - 1);
                            method = MethodCache.resolve(first, seed, size, -970962684, false,
                                    decodeString(key, keyEnd, (byte) keyEnd), new Class[]{intType});
                        }
                        decoded = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    converted[index] = decoded;
                }
                source = converted;
            }
            char[] chars = new char[length];
            // Copies length chars starting at offset. offset + length must not exceed the table,
            // or arraycopy throws IndexOutOfBoundsException.
            System.arraycopy(source, offset, chars, 0, length);
            // With a mask, each output char is computed from the current slice char and the
            // previous output char, starting from '\0'. Every position therefore depends on all
            // the positions before it.
            if (maskBytes != null) {
                char[] mixed = new char[length];
                state.length = 0;
                char previous = '\0';
                while (true) {
                    int position = state.length;
                    if (position >= length) {
                        chars = mixed;
                        break;
                    }
                    int step = (decodeCounter + 121) % 128;
                    decodeCursor = step;
                    // Positions whose mask byte is 1 go through the member stored under
                    // 2057678190; all other positions use the one under 1501810157. Both members
                    // take the current char and the previous char.
                    if (maskBytes[position] == 1) {
                        step += 109;
                        decodeCounter = step % 128;
                        if (step % 2 != 0) {
                            char current = chars[position];
                            char decoded;
                            try {
                                Object[] args = {(int) current, (int) previous};
                                Object method = MethodCache.lookup(2057678190);
                                if (method == null) {
                                    int first = 811 - KeyEvent.normalizeMetaState(0);
                                    char seed = (char) (ImageFormat.getBitsPerPixel(0) + 13866);
                                    int size = 41 - (ViewConfiguration.getEdgeSlop() >> 16);
                                    // Since nameKey & 6 is 2 after init, keyEnd is 0 and
                                    // decodeString again writes a single byte.
                                    byte key = (byte) (nameKey & 6);
                                    byte keyEnd = (byte) (key - 2);
                                    method = MethodCache.resolve(first, seed, size, 1655865145, false,
                                            decodeString(key, keyEnd, (byte) keyEnd), new Class[]{intType, intType});
                                }
                                decoded = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            mixed[position] = decoded;
                            throw null;
                        }
                        char current = chars[position];
                        char decoded;
                        try {
                            Object[] args = {(int) current, (int) previous};
                            Object method = MethodCache.lookup(2057678190);
                            if (method == null) {
                                int first = 811 - (ViewConfiguration.getFadingEdgeLength() >> 16);
                                char seed = (char) (13865 - TextUtils.getOffsetAfter("", 0));
                                int size = 41 - (ViewConfiguration.getScrollBarSize() >> 8);
                                byte key = (byte) (nameKey & 6);
                                byte keyEnd = (byte) (key - 2);
                                method = MethodCache.resolve(first, seed, size, 1655865145, false,
                                        decodeString(key, keyEnd, (byte) keyEnd), new Class[]{intType, intType});
                            }
                            decoded = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        mixed[position] = decoded;
                    } else {
                        char current = chars[position];
                        char decoded;
                        try {
                            Object[] args = {(int) current, (int) previous};
                            Object method = MethodCache.lookup(1501810157);
                            if (method == null) {
                                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                method = MethodCache.resolve((elapsedRealtimeNanos < 0L ? -1
                                                : elapsedRealtimeNanos == 0L ? 0 : 1) + 268,
                                        (char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
                                        33 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), 1100226490, false,
                                        "", new Class[]{intType, intType});
                            }
                            decoded = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        mixed[position] = decoded;
                    }
                    // previous takes the char just written, which is what chains each position to
                    // the one before it.
                    previous = mixed[state.length];
                    // Advances state.length to the next position.
                    try {
                        Object[] args = {state, state};
                        Object method = MethodCache.lookup(-1387387101);
                        if (method == null) {
                            long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                            int first = (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 1896;
                            char seed = (char) (12158 - TextUtils.getCapsMode("", 0, 0));
                            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                            int size = 52 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1);
                            byte key = (byte) 0;
                            byte keyEnd = (byte) key;
                            method = MethodCache.resolve(first, seed, size, -1252395660, false,
                                    decodeString(key, keyEnd, (byte) keyEnd), new Class[]{Object.class, Object.class});
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
            }
            // Rotates left by rotation: with length 5 and rotation 2, 'abcde' becomes 'cdeab'
            // because the first two chars move to the end. rotation must not exceed length.
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                int split = length - rotation;
                System.arraycopy(copy, 0, chars, split, rotation);
                System.arraycopy(copy, rotation, chars, 0, split);
            }
            // Reversal runs after rotation, so the 'cdeab' from the example above becomes 'baedc'.
            // Swapping these two steps would change the result.
            if (reverse) {
                char[] reversed = new char[length];
                state.length = 0;
                while (state.length < length) {
                    reversed[state.length] = chars[(length - state.length) - 1];
                    state.length++;
                }
                chars = reversed;
            }
            // Subtracts params[2] from every char, wrapping around as char arithmetic does. With
            // shift 3, 'd' (100) becomes 'a' (97). A zero or negative shift leaves the chars as
            // they are.
            if (shift > 0) {
                decodeCounter = (decodeCursor + 89) % 128;
                for (state.length = 0; state.length < length; state.length++) {
                    decodeCounter = (decodeCursor + 1) % 128;
                    chars[state.length] = (char) (chars[state.length] - params[2]);
                }
            }
            result[0] = new String(chars);
        } catch (Throwable thrown) {
            // Through rethrow, decode can pass on a checked throwable from the unwrapping above,
            // unchanged in type, without declaring it.
            throw rethrow(thrown);
        }
    }

    /**
     * This method is public and is called from the static block. Calling it again resets nameBytes
     * and nameKey to these same values.
     */
    public static void init() {
        nameBytes = new byte[]{};
        nameKey = 107;
    }

    // Throws any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
