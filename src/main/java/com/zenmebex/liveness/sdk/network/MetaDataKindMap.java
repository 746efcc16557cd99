package com.zenmebex.liveness.sdk.network;

import com.zenmebex.internal.MetaDataKind;

// Maps MetaDataKind ordinals to switch case numbers.
public abstract class MetaDataKindMap {
    public static final int[] $SwitchMap$com$zenmebex$internal$MetaDataKind;

    static {
        int[] cases = new int[MetaDataKind.values().length];
        try {
            cases[MetaDataKind.PRIMARY.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            cases[MetaDataKind.SECONDARY.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$zenmebex$internal$MetaDataKind = cases;
    }
}
