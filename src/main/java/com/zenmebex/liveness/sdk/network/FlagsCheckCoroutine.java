/*
 * Runs one suspend step that, when its check mode is ENABLED, calls MediaUploader.runFlagsCheck
 * with its uploader and suspends until that call resumes it. invoke hands the continuation to
 * runOnce, which builds a fresh copy through create and drives it with invokeSuspend, so every run
 * starts at label 0. invokeSuspend dispatches on label: 0 is the first entry, 1 is the resumption
 * after runFlagsCheck suspended, and any other value takes a branch that assembles a message
 * through reflective helpers and ends by throwing. The static stateIndex and stateSeed are shared
 * by every instance and are rewritten on each call.
 */
package com.zenmebex.liveness.sdk.network;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zenmebex.internal.DecodeState;
import com.zenmebex.internal.CheckMode;
import com.zenmebex.internal.MethodCache;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function1;

import java.lang.reflect.Method;

import kotlin.coroutines.Continuation;

/**
 * Kotlin's SuspendLambda supplies the continuation machinery, and label records the resume point
 * across suspensions.
 */
public final class FlagsCheckCoroutine extends SuspendLambda implements Function1<Object, Object> {
    /**
     * Shared by every instance and filled once by initDecodeTable in the static block, then read
     * by decodeString and by the lookups in invokeSuspend.
     */
    public static byte[] decodeTable = null;
    public static int stateIndex;
    public static int stateSeed;
    public static final int[] keyWords;
    public int label;
    public final CheckMode checkMode;
    public final MediaUploader uploader;

    static {
        // The table must be set before keyWords and before any decodeString call, since
        // invokeSuspend reads table[3] when a cached method is missing.
        initDecodeTable();
        stateIndex = 0;
        stateSeed = 1;
        keyWords = new int[]{};
    }

    public FlagsCheckCoroutine(CheckMode checkMode, MediaUploader mediaUploader, Continuation continuation) {
        // The arity 1 matches Function1, where the single argument is the continuation.
        super(1, continuation);
        this.checkMode = checkMode;
        uploader = mediaUploader;
    }

    /**
     * A new instance from create is run rather than this one, so the label of an instance already
     * in use is never disturbed.
     */
    public final Object runOnce(Continuation<? super Unit> continuation) {
        int state = stateSeed + 11;
        stateIndex = state % 128;
        int parity = state % 2;
        FlagsCheckCoroutine coroutine = (FlagsCheckCoroutine) create(continuation);
        Object result;
        if (parity != 0) {
            result = coroutine.invokeSuspend(Unit.INSTANCE);
            int trap = 90 / 0;
        } else {
            result = coroutine.invokeSuspend(Unit.INSTANCE);
        }
        int next = stateSeed + 115;
        stateIndex = next % 128;
        if (next % 2 != 0) {
            int trap = 23 / 0;
        }
        return result;
    }

    @Override
    public final Continuation create(Continuation<?> continuation) {
        FlagsCheckCoroutine coroutine = new FlagsCheckCoroutine(checkMode, uploader, continuation);
        stateIndex = (stateSeed + 21) % 128;
        return coroutine;
    }

    @Override
    public Object invoke(Object obj) {
        int state = stateSeed + 111;
        stateIndex = state % 128;
        int parity = state % 2;
        Object result = runOnce((Continuation) obj);
        if (parity != 0) {
            int trap = 41 / 0;
        }
        return result;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            // The marker is compared with runFlagsCheck's result below, and it is returned when
            // that call suspends.
            Object aVar = IntrinsicsKt.getCOROUTINE_SUSPENDED();
            int state = stateSeed + 21;
            stateIndex = state % 128;
            if (state % 2 != 0) {
                throw null;
            }
            // A label of 0 means the first entry, 1 means a resumption after runFlagsCheck
            // suspended, and any other value takes the branch below that can only end by throwing.
            int currentLabel = label;
            if (currentLabel != 0) {
                if (currentLabel != 1) {
                    int[] encrypted = {};
                    // Thread priorities run from -20 to 19, so adding 20 gives 0 to 39, the shift
                    // by 6 gives 0, and the length is 47.
                    int messageLength = 47 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                    DecodeState media = new DecodeState();
                    char[] cipherBuffer = new char[4];
                    char[] plainBuffer = new char[48];
                    int[] keySource = keyWords;
                    Class<Integer> intClass = int.class;
                    byte[] table = decodeTable;
                    Throwable failure;
                    decode: {
                        int[] decodedKeys;
                        // Each key word is mapped through a static int method taken from
                        // MethodCache; the first failure is kept in failure and control leaves the
                        // decode block.
                        if (keySource != null) {
                            int length = keySource.length;
                            decodedKeys = new int[length];
                            for (int k = 0; k < length; k++) {
                                int word = keySource[k];
                                int intValue;
                                try {
                                    Object[] objArr = {word};
                                    // A cached method is used when present, and otherwise it is
                                    // resolved once from these arguments together with a name
                                    // built by decodeString.
                                    Object method = MethodCache.lookup(1848292517);
                                    if (method == null) {
                                        int i5 = Color.rgb(0, 0, 0) + 16779936;
                                        char c2 = (char) (61385 - TextUtils.indexOf("", ""));
                                        int i7 = 51 - (ViewConfiguration.getEdgeSlop() >> 16);
                                        byte b = table[3];
                                        byte b1 = b;
                                        method = MethodCache.resolve(i5, c2, i7, 1983735538, false,
                                                decodeString((byte) (b + 1), b1, (byte) (b1 + 1)), new Class[]{intClass});
                                    }
                                    intValue = (Integer) ((Method) method).invoke(null, objArr);
                                } catch (Throwable th) {
                                    failure = th;
                                    break decode;
                                }
                                decodedKeys[k] = intValue;
                            }
                        } else {
                            decodedKeys = keySource;
                        }
                        // temp2 has the length of the first mapping but is filled from a second,
                        // separate mapping of keySource.
                        int length = decodedKeys.length;
                        int[] temp2 = new int[length];
                        if (keySource != null) {
                            int sourceLength = keySource.length;
                            int[] temp1 = new int[sourceLength];
                            for (int k = 0; k < sourceLength; k++) {
                                int word = keySource[k];
                                int intValue;
                                try {
                                    Object[] objArr = {word};
                                    Object method = MethodCache.lookup(1848292517);
                                    if (method == null) {
                                        float scrollFriction = ViewConfiguration.getScrollFriction();
                                        int i5 = 2721 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
                                        char c2 = (char) (61385 - KeyEvent.getDeadChar(0, 0));
                                        int i7 = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 51;
                                        byte b = table[3];
                                        byte b1 = b;
                                        method = MethodCache.resolve(i5, c2, i7, 1983735538, false,
                                                decodeString((byte) (b + 1), b1, (byte) (b1 + 1)), new Class[]{intClass});
                                    }
                                    intValue = (Integer) ((Method) method).invoke(null, objArr);
                                } catch (Throwable th) {
                                    failure = th;
                                    break decode;
                                }
                                temp1[k] = intValue;
                            }
                            keySource = temp1;
                        }
                        System.arraycopy(keySource, 0, temp2, 0, length);
                        // The position restarts at 0, so output is written from the start of
                        // plainBuffer.
                        media.position = 0;
                        // Each block of two words runs through 16 rounds before it is written out.
                        blocks: while (true) {
                            int round = media.position;
                            // Once the position reaches 24, the first messageLength characters of
                            // plainBuffer become the message of an IllegalStateException, so the
                            // loop ends only by throwing.
                            if (round >= 24) {
                                String str = ((String) (new Object[]{new String(plainBuffer, 0, messageLength)})[0]).intern();
                                throw new IllegalStateException(str);
                            }
                            // Each block takes two int words and splits each one into its high and
                            // low 16-bit chars in cipherBuffer.
                            int firstWord = encrypted[round];
                            char c2 = cipherBuffer[0] = (char) (firstWord >> 16);
                            char c3 = cipherBuffer[1] = (char) firstWord;
                            round++;
                            int secondWord = encrypted[round];
                            char c4 = cipherBuffer[2] = (char) (secondWord >> 16);
                            char c5 = cipherBuffer[3] = (char) secondWord;
                            // The chars are recombined into two 32-bit halves held in media.left
                            // and media.right.
                            media.left = (c2 << 16) + c3;
                            media.right = (c4 << 16) + c5;
                            // The key words are reordered before each block and again after it.
                            DecodeState.permuteKeys(temp2);
                            for (int i = 0; i < 16; i++) {
                                // In each round, left is XORed with key i and passed through
                                // roundFunction, and the reflective call returns the value that
                                // becomes the new right half.
                                int i2 = DecodeState.roundFunction(media.left ^= temp2[i]);
                                int intValue;
                                try {
                                    Object[] objArr = new Object[4];
                                    objArr[3] = media;
                                    objArr[2] = media;
                                    objArr[1] = i2;
                                    objArr[0] = media;
                                    Object method = MethodCache.lookup(1402604013);
                                    if (method == null) {
                                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                        int i7 = 2997
                                                - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
                                        char c6 = (char) View.MeasureSpec.getMode(0);
                                        int i8 = 40 - TextUtils.indexOf("", '0', 0);
                                        byte b = table[3];
                                        byte b1 = b;
                                        method = MethodCache.resolve(i7, c6, i8, 1267588026, false,
                                                decodeString((byte) -b, b1, (byte) (b1 + 1)),
                                                new Class[]{Object.class, intClass, Object.class, Object.class});
                                    }
                                    intValue = (Integer) ((Method) method).invoke(null, objArr);
                                } catch (Throwable th) {
                                    failure = th;
                                    break blocks;
                                }
                                // The halves swap at the end of every round.
                                media.left = media.right;
                                media.right = intValue;
                            }
                            // After 16 rounds the last swap is undone and the halves are XORed
                            // with keys 16 and 17, so temp2 needs at least 18 words.
                            int left = media.left;
                            int swapped = media.left = media.right;
                            media.right = left;
                            int newRight = left ^ temp2[16];
                            media.right = newRight;
                            int newLeft = swapped ^ temp2[17];
                            media.left = newLeft;
                            // The unsigned shift keeps the sign bit from spreading into the high
                            // char.
                            cipherBuffer[0] = (char) (newLeft >>> 16);
                            cipherBuffer[1] = (char) newLeft;
                            cipherBuffer[2] = (char) (newRight >>> 16);
                            cipherBuffer[3] = (char) newRight;
                            DecodeState.permuteKeys(temp2);
                            // The four output chars go to twice the block position, and nothing
                            // else in this loop changes media.position besides what the reflective
                            // call below does with media.
                            int offset = media.position * 2;
                            plainBuffer[offset] = cipherBuffer[0];
                            plainBuffer[offset + 1] = cipherBuffer[1];
                            plainBuffer[offset + 2] = cipherBuffer[2];
                            plainBuffer[offset + 3] = cipherBuffer[3];
                            // If this call fails, its failure leaves the loop the same way a
                            // failure in a round does.
                            try {
                                Object[] objArr5 = new Object[2];
                                objArr5[1] = media;
                                objArr5[0] = media;
                                Object method = MethodCache.lookup(990500625);
                                if (method == null) {
                                    method = MethodCache.resolve(TextUtils.getOffsetBefore("", 0) + 436,
                                            (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                                            (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 39, 589169990, false,
                                            "", new Class[]{Object.class, Object.class});
                                }
                                ((Method) method).invoke(null, objArr5);
                            } catch (Throwable th2) {
                                failure = th2;
                                break;
                            }
                        }
                    }
                    // Method.invoke wraps an exception from the target in
                    // InvocationTargetException, so the underlying cause is rethrown when there is
                    // one.
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                // On resumption, a failed result from runFlagsCheck is rethrown here, and
                // otherwise the step ends with Unit.
                ResultKt.throwOnFailure(obj);
            } else {
                ResultKt.throwOnFailure(obj);
                // Any mode other than ENABLED skips the check and returns Unit at once.
                if (checkMode == CheckMode.ENABLED) {
                    int state2 = stateSeed + 13;
                    stateIndex = state2 % 128;
                    int parity = state2 % 2;
                    if (parity != 0) {
                        // label is set before the call so that a later resumption lands in the
                        // label-1 branch; both parity branches do the same work.
                        label = 1;
                        // Any result other than the marker means runFlagsCheck finished without
                        // suspending, so Unit is returned directly.
                        if (MediaUploader.runFlagsCheck(uploader, this) != aVar) {
                            return Unit.INSTANCE;
                        }
                    } else {
                        label = 1;
                        if (MediaUploader.runFlagsCheck(uploader, this) != aVar) {
                            return Unit.INSTANCE;
                        }
                    }
                    int state3 = stateIndex + 113;
                    stateSeed = state3 % 128;
                    if (state3 % 2 == 0) {
                        int trap = 50 / 0;
                    }
                    // Returning the marker tells the caller that this step has suspended.
                    return aVar;
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable th4) {
            // A checked throwable is rethrown as it is, without being wrapped.
            throw sneakyThrow(th4);
        }
    }

    /**
     * The method builds i*2+1 bytes, where the first byte is b+113 and each later byte adds the
     * decodeTable entry that follows index b2+4; String(bytes, 0) turns each byte into a char
     * whose high byte is 0.
     */
    public static String decodeString(byte b, byte b2, int i) {
        int length = i * 2 + 1;
        int i2 = b2 + 4;
        int value = b + 113;
        byte[] bArr = new byte[length];
        byte[] bArr2 = decodeTable;
        int i3;
        if (bArr2 == null) {
            value = i2 + length;
            i3 = 0;
        } else {
            i3 = 0;
        }
        while (true) {
            i2++;
            int i4 = i3 + 1;
            bArr[i3] = (byte) value;
            if (i4 == length) {
                return new String(bArr, 0);
            }
            value += bArr2[i2];
            i3 = i4;
        }
    }

    /**
     * The table is created empty here and is indexed by decodeString and invokeSuspend.
     */
    public static void initDecodeTable() {
        decodeTable = new byte[]{};
    }

    /**
     * Erasure turns the cast to T into a no-op, so any throwable escapes without a throws clause,
     * and the RuntimeException return type lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
