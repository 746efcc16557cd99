package com.zenmebex.internal;

import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;

import com.airbnb.lottie.LottieAnimationView;
import com.zenmebex.liveness.sdk.widgets.AutoFitTextureView;
import com.zenmebex.liveness.sdk.widgets.FaceFrameView;

import java.lang.reflect.Method;

import androidx.viewbinding.ViewBindings;

public final class ActivityLivenessBinding {
    public final Button retryButton;
    private final RelativeLayout rootLayout;
    public final TextView titleView;
    public final AutoFitTextureView textureView;
    public final ImageView logoView;
    public final PreviewView previewView;
    public final LottieAnimationView progressAnimation;
    private static char xorKeyChar = '\u3fbb';
    private static int stateA = 0;
    public final FaceFrameView faceFrameView;
    private static int stringKey = 0;
    public final RelativeLayout contentLayout;
    public final TextView errorView;
    public final LinearLayout buttonContainer;
    private static long xorKeyLong = 4976889784764427797L;
    private static int stateB = 1;
    public final TextView statusView;
    public final TextView messageView;
    private static byte[] encodedStrings = null;
    private static int decodeIndexB = 1;
    public final TextView subtitleView;
    private static int decodeIndexA = 0;
    private static int xorKeyInt = -81301995;
    public final LottieAnimationView successAnimation;
    public final ImageButton actionButton;
    public final View overlayView;

    static {
        initStrings();
    }

    public final RelativeLayout getRootLayout() {
        int i = stateA + 61;
        stateB = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return this.rootLayout;
    }

    /**
     * Decodes an obfuscated string and stores it in result[0].
     */
    private static void decryptString(String encryptedHex, String keyHex, char xorKey, String salt, int base, Object[] result) {
        try {
            int counter = decodeIndexA + 27;
            int next = counter % 128;
            decodeIndexB = next;
            if (counter % 2 == 0) {
                int unused = 5 / 0;
            }
            char[] saltArray;
            if (salt == null) {
                saltArray = null;
            } else {
                next += 91;
                decodeIndexA = next % 128;
                if (next % 2 != 0) {
                    salt.toCharArray();
                    throw null;
                }
                saltArray = salt.toCharArray();
            }
            char[] keyArray = keyHex != null ? keyHex.toCharArray() : null;
            char[] dataArray;
            if (encryptedHex != null) {
                int step = decodeIndexB + 5;
                decodeIndexA = step % 128;
                if (step % 2 != 0) {
                    encryptedHex.toCharArray();
                    throw null;
                }
                dataArray = encryptedHex.toCharArray();
            } else {
                dataArray = null;
            }
            DecodeState state = new DecodeState();
            int keyLength = keyArray.length;
            char[] keyCopy = new char[keyLength];
            int saltLength = saltArray.length;
            char[] saltCopy = new char[saltLength];
            System.arraycopy(keyArray, 0, keyCopy, 0, keyLength);
            System.arraycopy(saltArray, 0, saltCopy, 0, saltLength);
            keyCopy[0] ^= xorKey;
            saltCopy[2] += (char) base;
            int dataLength = dataArray.length;
            char[] output = new char[dataLength];
            state.index = 0;
            while (state.index < dataLength) {
                decodeIndexB = (decodeIndexA + 53) % 128;
                try {
                    Object firstMethod = MethodCache.lookup(557946287);
                    if (firstMethod == null) {
                        int id = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 3773;
                        char kind = (char) View.combineMeasuredStates(0, 0);
                        int size = TextUtils.getOffsetBefore("", 0) + 57;
                        byte b = (byte) -1;
                        firstMethod = MethodCache.resolve(id, kind, size, 961955832, false,
                                decodeString((byte) 6, b, (byte) (b + 1)), new Class[]{Object.class});
                    }
                    int index1 = (Integer) ((Method) firstMethod).invoke(null, new Object[]{state});
                    Object secondMethod = MethodCache.lookup(-491044003);
                    if (secondMethod == null) {
                        int id = android.os.Process.getGidForName("") + 1155;
                        float minVolume = AudioTrack.getMinVolume();
                        char kind = (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
                        int size = 38 - (ViewConfiguration.getScrollBarSize() >> 8);
                        byte b = (byte) -1;
                        secondMethod = MethodCache.resolve(id, kind, size, -89353974, false,
                                decodeString((byte) 5, b, (byte) (b + 1)), new Class[]{Object.class});
                    }
                    int index2 = (Integer) ((Method) secondMethod).invoke(null, new Object[]{state});
                    int keyPart = keyCopy[state.index % 4] * 32718;
                    char saltPart = saltCopy[index1];
                    Object[] updateArgs = {state, keyPart, (int) saltPart};
                    Object updateMethod = MethodCache.lookup(1798227334);
                    if (updateMethod == null) {
                        int id = TextUtils.indexOf("", "", 0, 0) + 960;
                        char kind = (char) (31112 - View.MeasureSpec.getMode(0));
                        int size = 42 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                        byte b = (byte) 0;
                        byte b1 = (byte) (b - 1);
                        updateMethod = MethodCache.resolve(id, kind, size, 1933121489, false,
                                decodeString(b, b1, (byte) (b1 + 1)), new Class[]{Object.class, int.class, int.class});
                    }
                    ((Method) updateMethod).invoke(null, updateArgs);
                    int mixedKey = keyCopy[index2] * 32718;
                    char mixedSalt = saltCopy[index1];
                    Object mixMethod = MethodCache.lookup(140119719);
                    if (mixMethod == null) {
                        int id = 810 - android.os.Process.getGidForName("");
                        char kind = (char) (TextUtils.indexOf("", '0') + 13866);
                        int size = (ViewConfiguration.getWindowTouchSlop() >> 8) + 41;
                        byte b = (byte) encodedStrings.length;
                        byte b1 = (byte) (b - 5);
                        mixMethod = MethodCache.resolve(id, kind, size, 273538288, false,
                                decodeString(b, b1, (byte) (b1 + 1)), new Class[]{int.class, int.class});
                    }
                    char mixed = (Character) ((Method) mixMethod).invoke(null, new Object[]{mixedKey, (int) mixedSalt});
                    saltCopy[index2] = mixed;
                    char carry = keyCopy[index2] = state.value;
                    int position = state.index;
                    output[position] = (char) (int) (carry ^ dataArray[position]
                            ^ (xorKeyLong ^ 0x451176e3fb276e15L)
                            ^ (int) (xorKeyInt ^ 0x451176e3fb276e15L)
                            ^ (char) (int) (xorKeyChar ^ 0x451176e3fb276e15L));
                    state.index = position + 1;
                } catch (Throwable th) {
                    // Reflective calls wrap the real failure
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
            }
            result[0] = new String(output);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private ActivityLivenessBinding(RelativeLayout rootLayout, TextView titleView, FaceFrameView faceFrameView, ImageButton actionButton, LinearLayout buttonContainer, TextView subtitleView, ImageView logoView, LottieAnimationView progressAnimation, LottieAnimationView successAnimation, AutoFitTextureView textureView, PreviewView previewView, View overlayView, RelativeLayout contentLayout, TextView messageView, TextView errorView, TextView statusView, Button retryButton) {
        this.rootLayout = rootLayout;
        this.titleView = titleView;
        this.faceFrameView = faceFrameView;
        this.actionButton = actionButton;
        this.buttonContainer = buttonContainer;
        this.subtitleView = subtitleView;
        this.logoView = logoView;
        this.progressAnimation = progressAnimation;
        this.successAnimation = successAnimation;
        this.textureView = textureView;
        this.previewView = previewView;
        this.overlayView = overlayView;
        this.contentLayout = contentLayout;
        this.messageView = messageView;
        this.errorView = errorView;
        this.statusView = statusView;
        this.retryButton = retryButton;
    }

    public final View getRoot() {
        stateA = (stateB + 81) % 128;
        RelativeLayout root = getRootLayout();
        stateA = (stateB + 41) % 128;
        return root;
    }

    public static ActivityLivenessBinding inflate(LayoutInflater inflater) {
        stateB = (stateA + 51) % 128;
        ActivityLivenessBinding binding = inflate(inflater, null, false);
        int i = stateB + 69;
        stateA = i % 128;
        if (i % 2 != 0) {
            int unused = 73 / 0;
        }
        return binding;
    }

    private static ActivityLivenessBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        int i = stateB + 85;
        stateA = i % 128;
        View view;
        if (i % 2 != 0) {
            view = inflater.inflate(R.layout.activity_liveness, root, false);
            if (attachToRoot) {
                stateA = (stateB + 81) % 128;
                root.addView(view);
                stateA = (stateB + 39) % 128;
            }
        } else {
            view = inflater.inflate(R.layout.activity_liveness, root, false);
            if (attachToRoot) {
                stateA = (stateB + 81) % 128;
                root.addView(view);
                stateA = (stateB + 39) % 128;
            }
        }
        ActivityLivenessBinding binding = bind(view);
        stateB = (stateA + 115) % 128;
        return binding;
    }

    public static ActivityLivenessBinding bind(View rootView) {
        View overlayView;
        int i = R.id.titleView;
        TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, i);
        if (titleView != null) {
            i = R.id.faceFrameView;
            FaceFrameView faceFrameView = (FaceFrameView) ViewBindings.findChildViewById(rootView, i);
            if (faceFrameView != null) {
                i = R.id.actionButton;
                ImageButton actionButton = (ImageButton) ViewBindings.findChildViewById(rootView, i);
                if (actionButton != null) {
                    i = R.id.buttonContainer;
                    LinearLayout buttonContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, i);
                    if (buttonContainer != null) {
                        i = R.id.subtitleView;
                        TextView subtitleView = (TextView) ViewBindings.findChildViewById(rootView, i);
                        if (subtitleView != null) {
                            i = R.id.logoView;
                            ImageView logoView = (ImageView) ViewBindings.findChildViewById(rootView, i);
                            if (logoView != null) {
                                i = R.id.progressAnimation;
                                LottieAnimationView progressAnimation = (LottieAnimationView) ViewBindings.findChildViewById(rootView, i);
                                if (progressAnimation != null) {
                                    i = R.id.successAnimation;
                                    LottieAnimationView successAnimation = (LottieAnimationView) ViewBindings.findChildViewById(rootView, i);
                                    if (successAnimation != null) {
                                        i = R.id.textureView;
                                        AutoFitTextureView textureView = (AutoFitTextureView) ViewBindings.findChildViewById(rootView, i);
                                        if (textureView != null) {
                                            i = R.id.previewView;
                                            PreviewView previewView = (PreviewView) ViewBindings.findChildViewById(rootView, i);
                                            if (previewView != null && (overlayView = ViewBindings.findChildViewById(rootView, (i = R.id.overlayView))) != null) {
                                                i = R.id.contentLayout;
                                                RelativeLayout contentLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, i);
                                                if (contentLayout != null) {
                                                    i = R.id.messageView;
                                                    TextView messageView = (TextView) ViewBindings.findChildViewById(rootView, i);
                                                    if (messageView != null) {
                                                        i = R.id.errorView;
                                                        TextView errorView = (TextView) ViewBindings.findChildViewById(rootView, i);
                                                        if (errorView != null) {
                                                            i = R.id.statusView;
                                                            TextView statusView = (TextView) ViewBindings.findChildViewById(rootView, i);
                                                            if (statusView != null) {
                                                                i = R.id.retryButton;
                                                                Button retryButton = (Button) ViewBindings.findChildViewById(rootView, i);
                                                                if (retryButton != null) {
                                                                    return new ActivityLivenessBinding((RelativeLayout) rootView, titleView, faceFrameView, actionButton, buttonContainer, subtitleView, logoView, progressAnimation, successAnimation, textureView, previewView, overlayView, contentLayout, messageView, errorView, statusView, retryButton);
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    stateA = (stateB + 19) % 128;
                                                }
                                            }
                                        }
                                    } else {
                                        stateA = (stateB + 75) % 128;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String resourceName = rootView.getResources().getResourceName(i);
        long keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        char keyChar = (char) ((keyTimeout < 0L ? -1 : (keyTimeout == 0L ? 0 : 1)) + 39504);
        int offset = 1328469378 - (ViewConfiguration.getLongPressTimeout() >> 16);
        Object[] result = new Object[1];
        decryptString("", "", keyChar, "\u0000\u0000\u0000\u0000", offset, result);
        String intern = ((String) result[0]).intern();
        StringBuilder sb = new StringBuilder();
        sb.append(intern);
        sb.append(resourceName);
        throw new NullPointerException(sb.toString());
    }

    private static String decodeString(byte offset, int start, short count) {
        int value = 106 - offset;
        int index = start + 4;
        int last = count * 4;
        byte[] source = encodedStrings;
        byte[] decoded = new byte[last + 1];
        int position = -1;
        if (source == null) {
            value = last + index;
            position = -1;
        }
        while (true) {
            position++;
            index++;
            decoded[position] = (byte) value;
            if (position == last) {
                return new String(decoded, 0);
            }
            value += source[index];
        }
    }

    public static void initStrings() {
        encodedStrings = new byte[]{};
        stringKey = 161;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
