/*
 * Builds AES lookup tables once in the static initializer and derives a decryption round-key
 * schedule from a 16-byte key. The initializer fills the S-box, then in one pass inverts it and
 * fills four rotated InvMixColumns tables indexed by S-box output, then builds the round
 * constants. decryptKeySchedule expands the key forward and then reorders that schedule for the
 * inverse cipher.
 */
package com.zenmebex.internal;

public final class AesTables {
    private static int[] rcon;
    private static byte[] sBox;
    final static byte[] invSBox;
    static final int[] table0;
    static final int[] table1;
    static final int[] table2;
    static final int[] table3;
    static {
        sBox = new byte[256];
        table0 = new int[256];
        table1 = new int[256];
        table2 = new int[256];
        table3 = new int[256];
        initSBox();
        invSBox = new byte[256];
        for (int i = 0; i < 256; i++) {
          // Masking turns the signed byte into an index 0..255, so invSBox and the tables are
          // filled at the S-box output for i.
          int sb = (255 & sBox[i]);
          invSBox[sb] = (byte) i;
          int d1 = i << 1;
          // Doubling in GF(2^8): when the shift passes a byte, XOR with the AES polynomial 0x11b
          // brings the value back under 256.
          if (d1 >= 256) {
            d1 ^= 0x11b;
          }
          int d2 = d1 << 1;
          if (d2 >= 256) {
            d2 ^= 0x11b;
          }
          int d3 = d2 << 1;
          if (d3 >= 256) {
            d3 ^= 0x11b;
          }
          int d9 = d3 ^ i;
          // The word packs i times 14, 9, 13 and 11 from high byte to low; for i = 1 that is
          // 0x0E090D0B. The other three tables hold the same word rotated by 8, 16 and 24 bits.
          int word = (d1 ^ (d2 ^ d3)) << 24 | d9 << 16 | (d9 ^ d2) << 8 | d9 ^ d1;
          table0[sb] = word;
          table1[sb] = word >>> 8 | word << 24;
          table2[sb] = word >>> 16 | word << 16;
          table3[sb] = word << 8 | word >>> 24;
        }
        rcon = new int[10];
        // Round constants sit in the top byte, starting at 1 and doubling in the field, so each
        // entry can be XORed straight into a key word.
        rcon[0] = 0x1000000;
        int value = 1;
        for (int i = 1; i < 10; i++) {
          value <<= 1;
          if (value >= 256) {
            value ^= 0x11b;
          }
          rcon[i] = (value << 24);
        }
      }    
    private static final int[] createDecryptionKeys(final byte[] array, final int[] array2, final int n) {
        if (array.length != 16) {
            throw new IllegalArgumentException();
        }
        // Round keys come out in reverse order. The first and last sets are copied unchanged,
        // while rounds 1 to n-1 pass through the S-box and then the tables. That lookup undoes the
        // tables' S-box indexing and applies InvMixColumns to each key byte.
        int[] array3 = new int[4 * (n + 1)];
        int src = 4 * n;
        array3[0] = array2[src];
        array3[1] = array2[src + 1];
        array3[2] = array2[src + 2];
        array3[3] = array2[src + 3];
        int dst = 4;
        src -= 4;
        for (int i1 = 1; i1 < n; i1++) {
            int w0 = array2[src];
            array3[dst] = table0[sBox[w0 >>> 24] & 255] ^ table1[sBox[w0 >>> 16 & 255] & 255] ^ table2[sBox[w0 >>> 8 & 255] & 255] ^ table3[sBox[w0 & 255] & 255];
            int w1 = array2[src + 1];
            array3[dst + 1] = table0[sBox[w1 >>> 24] & 255] ^ table1[sBox[w1 >>> 16 & 255] & 255] ^ table2[sBox[w1 >>> 8 & 255] & 255] ^ table3[sBox[w1 & 255] & 255];
            int w2 = array2[src + 2];
            array3[dst + 2] = table0[sBox[w2 >>> 24] & 255] ^ table1[sBox[w2 >>> 16 & 255] & 255] ^ table2[sBox[w2 >>> 8 & 255] & 255] ^ table3[sBox[w2 & 255] & 255];
            int w3 = array2[src + 3];
            array3[dst + 3] = table0[sBox[w3 >>> 24] & 255] ^ table1[sBox[w3 >>> 16 & 255] & 255] ^ table2[sBox[w3 >>> 8 & 255] & 255] ^ table3[sBox[w3 & 255] & 255];
            dst += 4;
            src -= 4;
        }
        array3[dst] = array2[src];
        array3[dst + 1] = array2[src + 1];
        array3[dst + 2] = array2[src + 2];
        array3[dst + 3] = array2[src + 3];
        return array3;
    }
    
    private static final int[] expandKey(final byte[] array, final int n) {
        if (array.length != 16) {
            throw new IllegalArgumentException();
        }
        // n is the round count and must be at most 10, because every fourth word uses one rcon
        // entry and rcon holds ten. With n = 10 the schedule has 44 words.
        int[] array2 = new int[4 * (n + 1)];
        int i0 = 0;
        for (int n2 = 0; n2 < 4; n2++) {
            // Packs the key big-endian; the top byte needs no mask because the shift by 24 pushes
            // its sign bits out.
            array2[n2] = (array[i0++] << 24 | (array[i0++] & 255) << 16 | (array[i0++] & 255) << 8 | (array[i0++] & 255));
        }
        int n3 = 0;
        int rconIndex = 0;
        for (int i1 = 4; i1 < 4 * (n + 1); i1++) {
            int n4 = array2[i1 - 1];
            if (n3 == 0) {
                // Every fourth word is rotated left by one byte, run through the S-box and XORed
                // with the next round constant.
                n4 = (sBox[n4 >>> 16 & 255] << 24 | (sBox[n4 >>> 8 & 255] & 255) << 16 | (sBox[n4 & 255] & 255) << 8 | (sBox[n4 >>> 24] & 255)) ^ rcon[rconIndex];
                rconIndex++;
                n3 = 4;
            }
            array2[i1] = (n4 ^ array2[i1 - 4]);
            --n3;
        }
        return array2;
    }
    
    public static int[] decryptKeySchedule(final byte[] array, final int n) {
        final int[] expandKey = expandKey(array, n);
        return createDecryptionKeys(array, expandKey, n);
    }
    
    public static byte[][] splitWord(final int n) {
        final byte[][] array = new byte[4][];
        for (int i0 = 0; i0 < 4; i0++) {
            final int n2 = n >>> i0 * 8;
            array[i0] = new byte[] {};
        }
        return array;
    }

    /**
     * Bit Rotation to left
     */
    private static int rotateLeft8(byte bits, int amount) {
      int n = bits & 0xff;
      // For amounts 1 to 7 the result keeps bits above bit 7; the byte cast in initSBox drops
      // them.
      return (n << amount) | (n >> (8 - amount));
    }

    private static void initSBox() {
      byte p = 1, q = 1;
      // loop invariant: p * q == 1 in the Galois field
      do {
        // multiply p by 3
        byte pp = (byte) (p << 1 ^ p ^ ((p & 0x80) != 0 ? 0x1B : 0));
        // divide q by 3 (equals to multiply by 0xf6)
        byte qq = (byte) (q ^ q << 1);
        qq = (byte) (qq ^ qq << 2);
        qq = (byte) (qq ^ qq << 4);
        qq = (byte) (qq ^ ((qq & 0x80) != 0 ? 0x09 : 0));
        p = pp;
        q = qq;
        // compute the affine transformation
        byte xformed =
            (byte)
                (q ^ 0x63 ^ rotateLeft8(q, 1) ^ rotateLeft8(q, 2) ^
                    rotateLeft8(q, 3) ^ rotateLeft8(q, 4));
        // Multiplying by 3 visits each of the 255 nonzero field elements once before p returns to
        // 1, so each nonzero entry is written once. Zero has no inverse, so it is set after the
        // loop.
        sBox[p & 0xff] = xformed;
      } while ((p & 0xff) != 1);
      sBox[0] = 0x63;
    }
}
