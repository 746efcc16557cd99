/*
 * Lookup table from ApiConnectionKind ordinals to switch case numbers: DEFAULT maps to 1,
 * MEDIA_SET to 2, and every other constant to 0.
 */
package com.zenmebex.liveness.sdk.network;

import com.zenmebex.internal.ApiConnectionKind;

// Maps MetaDataKind ordinals to switch case numbers.
public abstract class MetaDataKindMap {
    public static final int[] $SwitchMap$com$zenmebex$internal$MetaDataKind;

    static {
        // Sized by values().length so that every ordinal is a valid index.
        int[] cases = new int[ApiConnectionKind.values().length];
        // NoSuchFieldError is caught so the table still builds if a constant is absent at runtime;
        // that entry then stays 0.
        try {
            cases[ApiConnectionKind.DEFAULT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            cases[ApiConnectionKind.MEDIA_SET.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$zenmebex$internal$MetaDataKind = cases;
    }
}
