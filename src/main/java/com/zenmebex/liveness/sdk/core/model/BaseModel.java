package com.zenmebex.liveness.sdk.core.model;

import android.graphics.PointF;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import com.zenmebex.internal.DecodeState;
import com.zenmebex.internal.MethodCache;
import com.zenmebex.internal.ModelConfig;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public abstract class BaseModel implements Parcelable {
    private final transient ModelConfig defaultConfig = new ModelConfig(null, null, null, null, null, null, null, 127, null);
    public final Lazy lazyName = LazyKt.lazy(new IdGenerator(this));
    public transient Float cachedFloat;
    public final List items = CollectionsKt.emptyList();
    public final Map attributes = MapsKt.emptyMap();
    public static boolean debugFlag;
    public static boolean decodeEnabled;
    public static final int BASE_FLAG;
    // Opaque counters updated by the accessors.
    public static int internalIndex;
    public static int internalCounter;
    public static char[] keyChars;
    public static int keyInt;
    public static byte[] keyTable = null;
    // Counters that only steer the analysis pipeline's parity checks.
    public static int predicateCounter;
    public static int predicateSeed;
    public static int flowSeed;
    public static int flowIndex;

    static {
        initByteKeys();
        BASE_FLAG = 1;
        internalCounter = 0;
        internalIndex = 1;
        initKeys();
        new Companion(0);
    }

    private BaseModel() {}

    public BaseModel(int marker) {
        this();
    }

    // Builds a string from a running difference over the key table.
    public static String decodeString(byte valueSeed, short indexSeed, short lengthSeed) {
        int limit = lengthSeed * 2;
        int carry = 119 - valueSeed * 2;
        int index = indexSeed * 3 + 4;
        byte[] buffer = new byte[limit + 1];
        byte[] table = keyTable;
        int offset = -1;
        if (table == null) {
            carry += -index;
            index++;
        }
        while (true) {
            offset++;
            buffer[offset] = (byte) carry;
            if (offset == limit) {
                return new String(buffer, 0);
            }
            carry += -table[index];
            index++;
        }
    }

    public static void decryptToArray(int shift, Object[] result) {
        try {
            if ((BASE_FLAG + 51) % 2 != 0) {
                throw null;
            }
            byte[] bytes = "".getBytes("ISO-8859-1");
            DecodeState cursor = new DecodeState();
            char[] chars = keyChars;
            try {
                if (chars != null) {
                    int length = chars.length;
                    char[] decoded = new char[length];
                    for (int position = 0; position < length; position++) {
                        char c = chars[position];
                        Object[] charArgs = {(int) c};
                        Object charMethod = MethodCache.lookup(-846999388);
                        if (charMethod == null) {
                            float pointLength = PointF.length(0.0F, 0.0F);
                            charMethod = MethodCache.resolve(2771 - View.MeasureSpec.makeMeasureSpec(0, 0), (char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 3611), (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 58, -711720205, false, decodeString((byte) 0, (short) 0, (short) 0), new Class[]{Integer.TYPE});
                        }
                        decoded[position] = (Character) ((Method) charMethod).invoke(null, charArgs);
                    }
                    chars = decoded;
                }
                Object[] keyArgs = {keyInt};
                Object keyMethod = MethodCache.lookup(-27569825);
                if (keyMethod == null) {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    keyMethod = MethodCache.resolve((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 3580, (char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 35167), TextUtils.indexOf("", "") + 36, -431193336, false, decodeString((byte) 1, (short) 0, (short) 0), new Class[]{Integer.TYPE});
                }
                int intValue = (Integer) ((Method) keyMethod).invoke(null, keyArgs);
                if (decodeEnabled) {
                    char[] output = new char[cursor.length = bytes.length];
                    cursor.position = 0;
                    while (true) {
                        int position = cursor.position;
                        int last = cursor.length;
                        if (position >= last) {
                            result[0] = new String(output);
                            return;
                        }
                        last--;
                        output[position] = (char) (chars[bytes[last - position] + shift] - intValue);
                        Object[] stepArgs = {cursor, cursor};
                        Object stepMethod = MethodCache.lookup(-679834271);
                        if (stepMethod == null) {
                            stepMethod = MethodCache.resolve(2383 - View.MeasureSpec.makeMeasureSpec(0, 0), (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 49446), TextUtils.indexOf("", "", 0, 0) + 41, -814915786, false, decodeString((byte) 27, (short) 0, (short) 0), new Class[]{Object.class, Object.class});
                        }
                        ((Method) stepMethod).invoke(null, stepArgs);
                    }
                }
                if (debugFlag) {
                    throw null;
                }
                throw null;
            } catch (Throwable throwable) {
                Throwable cause = throwable.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw throwable;
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static void initByteKeys() {
        keyTable = new byte[]{};
    }

    public static void initKeys() {
        keyChars = new char[]{};
        keyInt = 1512724338;
        debugFlag = true;
        decodeEnabled = true;
    }

    public ActionType getResult() {
        int next = internalCounter + 41;
        int value = next % 128;
        internalIndex = value;
        if (next % 2 == 0) {
            int unused = 21 / 0;
        }
        value += 31;
        internalCounter = value % 128;
        return null;
    }

    public Long getTimestamp() {
        internalCounter = (internalIndex + 33) % 128;
        return null;
    }

    public final String getPath() {
        internalCounter = (internalIndex + 61) % 128;
        String str = (String) this.lazyName.getValue();
        int next = internalCounter + 41;
        internalIndex = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return str;
    }

    public final File getFile() {
        if (this instanceof AnalysisRequest) {
            AnalysisRequest request = (AnalysisRequest) this;
            String uploadId = request.getUploadId();
            return new File(uploadId == null ? request.getSessionId() : uploadId);
        }
        if (this instanceof SessionConfig) {
            return new File(((SessionConfig) this).getSessionId());
        }
        if (!(this instanceof LivenessSession)) {
            throw new NoWhenBranchMatchedException();
        }
        return new File(((LivenessSession) this).getSessionId());
    }

    public ModelConfig getConfig() {
        int next = internalCounter + 41;
        internalIndex = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return this.defaultConfig;
    }

    public Map getAttributes() {
        int next = internalIndex + 23;
        internalCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return this.attributes;
    }

    public String getTag() {
        int next = internalIndex + 103;
        internalCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return null;
    }

    public List getItems() {
        int next = internalCounter + 113;
        internalIndex = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return this.items;
    }

    public String getLabel() {
        int next = internalCounter + 7;
        int value = next % 128;
        internalIndex = value;
        if (next % 2 == 0) {
            int unused = 34 / 0;
        }
        value += 55;
        internalCounter = value % 128;
        return null;
    }

    public String getDescription() {
        internalCounter = (internalIndex + 37) % 128;
        return null;
    }

    public String getSubtitle() {
        internalIndex = (internalCounter + 43) % 128;
        return null;
    }

    public String getUrl() {
        internalIndex = (internalCounter + 45) % 128;
        return null;
    }

    public String getToken() {
        int next = internalCounter + 123;
        internalIndex = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return null;
    }

    public String getHint() {
        internalIndex = (internalCounter + 37) % 128;
        return null;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(int marker) {
            this();
        }
    }
}
