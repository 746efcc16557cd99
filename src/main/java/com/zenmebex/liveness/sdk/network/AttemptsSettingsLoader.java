/*
 * Loads attempt settings through the repository as a one-argument suspend lambda and returns the
 * access token from them, or null when the repository yields no settings. invoke hands its
 * continuation to loadSettings, which makes a fresh instance via create and runs invokeSuspend on
 * it, so each run gets its own state field. invokeSuspend is a two-state machine: state 0 starts
 * the repository call and state 1 picks up its resumed result. The static counters stateCursor and
 * stateCursorAlt are shared by all instances and rewritten on each call; buildText and keyBytes
 * serve the error path taken for an unknown state.
 */
package com.zenmebex.liveness.sdk.network;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zenmebex.internal.AttemptsSettingsRepository;
import com.zenmebex.internal.DecodeState;
import com.zenmebex.internal.MethodCache;
import com.zenmebex.internal.OzAttemptsSettings;

import java.lang.reflect.Method;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

public final class AttemptsSettingsLoader extends SuspendLambda implements Function1<Object, Object> {

    /**
     * Resume point of the state machine: 0 before the repository call, 1 once it has been started.
     */
    public int state;
    /**
     * Source of the settings; called once per run with the credentials and this lambda as its
     * continuation.
     */
    public final AttemptsSettingsRepository repository;
    public final ServiceCredentials credentials;

    public static final int baseFlag;
    /**
     * Shared counters, each kept in 0 to 127 by the % 128 after every update; their parity picks
     * between branches in several methods.
     */
    public static int stateCursor;
    /**
     * Key table read by buildText; filled by initKeyBytes in the static initializer.
     */
    public static byte[] keyBytes;
    public static int stateCursorAlt;
    /**
     * Combined with a second fixed constant and XORed into each decoded value on the error path.
     */
    public static final long xorKey;

    public AttemptsSettingsLoader(
            AttemptsSettingsRepository repository,
            ServiceCredentials credentials,
            Continuation continuation) {
        // Arity 1 matches Function1; the continuation is the completion this lambda resumes when
        // it finishes.
        super(1, continuation);
        this.repository = repository;
        this.credentials = credentials;
    }

    @Override
    public final Continuation create(
            Continuation<?> continuation) {
        int next = stateCursorAlt + 103;
        stateCursor = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        // The copy carries over repository and credentials but starts again with state 0.
        return new AttemptsSettingsLoader(this.repository, this.credentials, continuation);
    }

    /**
     * Builds a fresh instance bound to the given continuation and starts it with Unit; the result
     * is the access token, null, or the suspension marker when the repository call suspends.
     */
    public final Object loadSettings(
            Continuation<? super String> continuation) {
        stateCursor = (stateCursorAlt + 31) % 128;
        Object result = ((AttemptsSettingsLoader) this
                .create(continuation)).invokeSuspend(Unit.INSTANCE);
        stateCursorAlt = (stateCursor + 27) % 128;
        return result;
    }

    @Override
    public Object invoke(
            Object continuation) {
        stateCursorAlt = (stateCursor + 23) % 128;
        Object result = loadSettings((Continuation) continuation);
        stateCursor = (stateCursorAlt + 69) % 128;
        return result;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            // Marker returned when the repository call suspends; it is compared by identity with
            // the call's result below.
            CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
            int cursor = stateCursorAlt + 115;
            stateCursor = cursor % 128;
            Object outcome;
            // Label resumed collects the outcome of a resumed call and label start begins a fresh
            // one: state 0 breaks to start, state 1 breaks to resumed with obj as the outcome, and
            // any other value falls through to the error path.
            resumed:
            {
                start:
                {
                    if (cursor % 2 != 0) {
                        int value = this.state;
                        int threshold = 19 / 0;
                        if (value == 0) {
                            break start;
                        }
                        if (value == 1) {
                            ResultKt.throwOnFailure(obj);
                            outcome = obj;
                            break resumed;
                        }
                    } else {
                        int value = this.state;
                        if (value == 0) {
                            break start;
                        }
                        if (value == 1) {
                            // throwOnFailure rethrows if the repository call resumed with a
                            // failure instead of a value.
                            ResultKt.throwOnFailure(obj);
                            outcome = obj;
                            break resumed;
                        }
                    }
                    // Unknown state: decode the error message through reflective helpers and throw it.
                    int seed = ((ViewConfiguration.getTouchSlop() >> 8) + 46199);
                    int mode = baseFlag;
                    char[] cipherChars;
                    if ((mode + 7) % 2 != 0) {
                        cipherChars = "".toCharArray();
                        int parity = 0 / 0;
                    } else {
                        cipherChars = "".toCharArray();
                    }
                    // DecodeState carries the seed and the current position, shared with both
                    // reflective helpers.
                    DecodeState ref = new DecodeState();
                    ref.seed = seed;
                    int length = cipherChars.length;
                    // Holds one decoded long per input character until it is narrowed to a char.
                    long[] work = new long[length];
                    ref.position = 0;
                    Throwable failure;
                    while (true) {
                        // Nothing in this method increments ref.position; progress through the
                        // characters depends on the second reflective helper, which is passed ref.
                        int index = ref.position;
                        int limit = cipherChars.length;
                        byte[] key = keyBytes;
                        // Once every character has been decoded, a second pass narrows each work
                        // value to a char and builds the message.
                        if (index >= limit) {
                            char[] chars = new char[length];
                            ref.position = 0;
                            while (true) {
                                int offset = ref.position;
                                if (offset >= cipherChars.length) {
                                    String plain = new String(chars);
                                    mode += 63;
                                    if (mode % 2 == 0) {
                                        // The message is interned and thrown as
                                        // IllegalStateException, ending the run.
                                        throw new IllegalStateException(plain.intern());
                                    }
                                    throw null;
                                }
                                // The cast keeps only the low 16 bits of each decoded long.
                                chars[offset] = (char) (int) work[offset];
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = ref;
                                    args[0] = ref;
                                    // lookup gives the Method for this id or null; on null the
                                    // Method is obtained from MethodCache.resolve with the
                                    // arguments computed below.
                                    Object method = MethodCache.lookup(-314945608);
                                    if (method == null) {
                                        int id = Color.red(0) + 2511;
                                        char marker = (char) (ViewConfiguration.getScrollDefaultDelay() >> 16);
                                        float minVolume = AudioTrack.getMinVolume();
                                        // size is 41 plus the sign of the minimum track volume, so
                                        // a minimum volume of 0.0 gives 41.
                                        int size = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 41;
                                        byte first = key[0];
                                        method = MethodCache.resolve(id, marker, size, -181559825, false,
                                                buildText(first, first, first),
                                                new Class[]{Object.class, Object.class});
                                    }
                                    ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    // A failure in any reflective call stops both loops and is
                                    // rethrown after them.
                                    failure = thrown;
                                    break;
                                }
                            }
                            break;
                        }
                        char current = cipherChars[index];
                        long decoded;
                        try {
                            Object[] args = new Object[3];
                            args[2] = ref;
                            args[1] = ref;
                            // The character goes in as an int, with the decode state as the other
                            // two arguments.
                            args[0] = (int) current;
                            Object method = MethodCache.lookup(-494588736);
                            if (method == null) {
                                method = MethodCache.resolve(58 - ImageFormat.getBitsPerPixel(0),
                                        (char) ((KeyEvent.getMaxKeyCode() >> 16) + 56300),
                                        KeyEvent.getDeadChar(0, 0) + 44, -91029865, false, "",
                                        new Class[]{int.class, Object.class, Object.class});
                            }
                            decoded = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break;
                        }
                        // Each decoded long is XORed with xorKey combined with a second fixed
                        // constant before it is stored.
                        work[index] = decoded ^ (xorKey ^ 0xed6b163c1ba8eb6L);
                        try {
                            Object[] args = new Object[2];
                            args[1] = ref;
                            args[0] = ref;
                            Object method = MethodCache.lookup(-314945608);
                            if (method == null) {
                                int id = 2511 - TextUtils.getOffsetAfter("", 0);
                                char marker = (char) TextUtils.getTrimmedLength("");
                                int size = 41 - View.getDefaultSize(0, 0);
                                byte first = key[0];
                                method = MethodCache.resolve(id, marker, size, -181559825, false,
                                        buildText(first, first, first),
                                        new Class[]{Object.class, Object.class});
                            }
                            ((Method) method).invoke(null, args);
                            // Success moves on to the next character; any failure reaches the
                            // break below with failure set.
                            continue;
                        } catch (Throwable thrown) {
                            failure = thrown;
                        }
                        break;
                    }
                    // Method.invoke wraps exceptions thrown by the helper in
                    // InvocationTargetException, so the cause is thrown when present and the
                    // failure itself otherwise.
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                // Fresh start: fail fast if the lambda was started with a failure, then record
                // state 1 before the call so a later resumption takes the resumed branch.
                ResultKt.throwOnFailure(obj);
                this.state = 1;
                outcome = this.repository.loadAttemptsSettings(this.credentials, this);
                if (outcome == state) {
                    int next = stateCursor + 91;
                    stateCursorAlt = next % 128;
                    if (next % 2 == 0) {
                        throw null;
                    }
                    // The suspension marker goes back to the caller; the settings arrive later
                    // through invokeSuspend with state 1.
                    return state;
                }
            }
            // The outcome is the repository result from either a direct return or a resumption,
            // and must be an OzAttemptsSettings or null.
            OzAttemptsSettings settings = (OzAttemptsSettings) outcome;
            int base = stateCursor;
            if (settings != null) {
                stateCursorAlt = (base + 11) % 128;
                // Only the access token leaves this lambda; the other settings are dropped.
                return settings.getAccessToken();
            } else {
                stateCursorAlt = (base + 25) % 128;
                return null;
            }
        } catch (Throwable thrown) {
            // Every throwable, including checked ones from the reflective path, propagates
            // unchanged through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds a string of halfLength*2+1 characters: the first byte is 118 - base*4 and each
     * following one adds keyBytes[cursor] to the previous, starting at cursor keyOffset*3+4. For
     * example keyOffset 1, halfLength 2, base 3 give five bytes starting at 106 and read key
     * indices 7 to 10. Bytes wrap on the cast, and new String(out, 0) turns each into a char with
     * a zero high byte, so every char lies in 0 to 255.
     */
    public static String buildText(int keyOffset, byte halfLength, byte base) {
        int last = halfLength * 2;
        int value = 118 - base * 4;
        int cursor = keyOffset * 3 + 4;
        byte[] out = new byte[last + 1];
        byte[] key = keyBytes;
        int position = -1;
        if (key == null) {
            value += last;
            cursor++;
        }
        while (true) {
            position++;
            out[position] = (byte) value;
            if (position == last) {
                return new String(out, 0);
            }
            value += key[cursor];
            cursor++;
        }
    }

    public static void initKeyBytes() {
        // Runs from the static initializer before anything reads keyBytes.
        keyBytes = new byte[]{};
    }

    // Rethrows any throwable without declaring it.
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

    static {
        // Runs once at class load: the key table first, then the flag, the counters and the XOR
        // key.
        initKeyBytes();
        baseFlag = 1;
        stateCursor = 0;
        stateCursorAlt = 1;
        xorKey = -6303027442644421302L;
    }
}
