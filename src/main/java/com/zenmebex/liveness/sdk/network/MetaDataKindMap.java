package com.zenmebex.liveness.sdk.network;

import com.zenmebex.internal.InternalMetaData;

// Maps MetaDataKind ordinals to switch case numbers.
public abstract class MetaDataKindMap {
    public static final int[] $SwitchMap$com$zenmebex$internal$MetaDataKind;

    static {
        int[] cases = new int[InternalMetaData.values().length];
        try {
            cases[InternalMetaData.DEFAULT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            cases[InternalMetaData.MEDIA_SET.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$zenmebex$internal$MetaDataKind = cases;
    }
}
