package com.zenmebex.internal;

public final class ByteXorUtil {
    // XORs with key every byte whose index bit is set in mask.
    public static void xorMasked(byte[] bytes, byte key, long mask) {
        for (int i = 0; i < bytes.length && i < 64; i++) {
            if (((1L << i) & mask) != 0L) {
                bytes[i] = (byte) (bytes[i] ^ key);
            }
        }
    }
}
