/*
 * Decrypts a stream of 8-byte blocks as it is read, using a 64-bit key and a round function run
 * between 5 and 16 times. Every read goes through fillBlock, which keeps one byte of look-ahead so
 * it can tell when the current block is the last. The final byte of that last block gives the
 * number of padding bytes to drop. Mode 3 chains blocks by XORing each decrypted block with the
 * previous ciphertext block, starting from the given IV.
 */
package com.zenmebex.internal;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DecryptingInputStream extends FilterInputStream {

    /**
     * Fixed constant computed by this formula, used by setKey and to build each round's sum.
     */
    private static final short delta = (short) (int) ((Math.sqrt(5.0) - 1.0) * Math.pow(2.0, 15.0));
    private final int periodLimit;
    /**
     * Look-ahead byte from the source. Integer.MAX_VALUE means nothing has been read yet, and -1
     * means end of input.
     */
    private int nextByte;
    private final int period;
    /**
     * Position of the current block, counted from 1, within a cycle of periodLimit blocks.
     */
    private int blockIndex;
    private byte[] block;
    private byte[] iv;
    private byte[] prevBlock;
    /**
     * Number of bytes of block already handed out. At 8 the block is used up and the next one is
     * loaded.
     */
    private int bytesWritten;
    private int blockSize;
    private int keyXor;
    private int keyMul;
    private int keyHigh;
    private int keyLow;
    private int rounds;
    private int mode;

    public DecryptingInputStream(
            InputStream inputStream, int[] key, int xor,
            byte[] iv, int rounds, int mode) {
        // Sets period and limit both to 100, so every block is decrypted.
        this(inputStream, key, xor, iv, rounds, mode, 100, 100);
    }

    private DecryptingInputStream(
            InputStream inputStream, int[] key, int xor,
            byte[] iv, int rounds, int mode,
            int period, int longPeriod) {
        super(new BufferedInputStream(inputStream, 4096));

        this.nextByte = Integer.MAX_VALUE;
        this.blockIndex = 1;
        this.block = new byte[8];
        this.iv = new byte[8];
        this.prevBlock = new byte[8];
        // Both start at 8, so the first fillBlock sees a used-up block and loads one.
        this.bytesWritten = blockSize = 8;

        // Clamps rounds to the range 5..16. For example, 3 becomes 5 and 20 becomes 16.
        this.rounds = Math.min(Math.max(rounds, 5), 16);
        this.mode = mode;

        if (mode == 3) {
            System.arraycopy(iv, 0, this.iv, 0, 8);
        }

        // Puts key[0] in the high 32 bits and key[1] in the low 32 bits. The masks stop sign
        // extension, so key[1] = -1 adds 0xFFFFFFFF rather than setting all 64 bits.
        long tempKey = ((long) key[0] & 0xFFFFFFFFL) << 32 | ((long) key[1] & 0xFFFFFFFFL);
        setKey(tempKey, xor);

        this.period = period;
        periodLimit = longPeriod;
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        int count = off;
        final int targetCount = off + len;
        while (count < targetCount) {
            fillBlock();

            if (bytesWritten < blockSize) {
                buffer[count] = block[bytesWritten++];
                count++;
            } else {
                // At end of data this returns -1 if nothing was copied in this call, otherwise the
                // count copied. For example, off 0, len 10 and 3 bytes left gives 10 - (10 - 3) =
                // 3.
                if (count == off) {
                    return -1;
                } else {
                    return len - (targetCount - count);
                }
            }
        }
        return len;
    }

    @Override
    public long skip(long n) throws IOException {
        long counter = 0;
        while ((counter < n) && (read() != -1)) {
            counter++;
        }
        return counter;
    }

    @Override
    public int available() throws IOException {
        fillBlock();
        // Counts only the bytes left in the current decrypted block, after loading a block if
        // needed.
        return blockSize - bytesWritten;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() throws IOException {
        fillBlock();

        if (bytesWritten < blockSize) {
            return block[bytesWritten++] & 0xFF;
        } else {
            return -1;
        }
    }

    private void setKey(long tempKey, int xor) {
        // With xor 0 the key words come from the fixed delta derivation. Otherwise they come from
        // the low half mixed with xor, plus the high half unchanged.
        if (xor == 0) {
            setKey(tempKey);
        } else {
            keyLow = (int) tempKey;
            keyMul = keyLow * xor;
            keyXor = keyLow ^ xor;
            keyHigh = (int) (tempKey >> 32);
        }
    }

    private void setKey(long tempKey) {
        keyLow = (int) tempKey;
        keyMul = (int) ((tempKey >> 3) * (long) delta >> 32);
        keyXor = (int) (tempKey >> 32);
        keyHigh = (int) ((tempKey >> 3) + delta);
    }

    private void xorIv() {
        for (int i = 0; i < 8; i++) {
            block[i] ^= iv[i];
        }
    }

    private int fillBlock() throws IOException {
        if (nextByte == Integer.MAX_VALUE) {
            nextByte = in.read();
        }

        if (bytesWritten == 8) {
            int size = 8;

            // the look-ahead byte starts the next block
            block[0] = (byte) nextByte;
            // Throws IllegalStateException when a new block is needed but the input ends or cannot
            // supply 8 bytes.
            if (nextByte >= 0) {
                int offset = 1;
                do {
                    int read = in.read(block, offset, size - offset);
                    if (read <= 0) break;

                    offset += read;
                } while (offset < size);
                if (offset < size) {
                    throw new IllegalStateException("unexpected block size");
                }
            } else {
                throw new IllegalStateException("unexpected block size");
            }

            // When period is below periodLimit, only the first period blocks of each cycle are
            // decrypted and the rest pass through as read.
            if (period == periodLimit) {
                decryptBlock();
            } else {
                if (blockIndex <= period) {
                    decryptBlock();
                }
                advanceIndex();
            }
            // Reading one byte ahead shows whether this block is the last one.
            nextByte = in.read();

            bytesWritten = 0;
            if (nextByte < 0) {
                // In the last block the final byte is the padding count. For example, 3 leaves 5
                // bytes to return.
                blockSize = 8 - (block[7] & 0xff);
            } else {
                blockSize = 8;
            }
        }

        return blockSize;
    }

    private void advanceIndex() {
        if (blockIndex < periodLimit) {
            blockIndex++;
        } else {
            blockIndex = 1;
        }
    }

    private void decryptBlock() {
        // Saves the ciphertext before it is overwritten, because it becomes the IV for the next
        // block.
        if (mode == 3) {
            System.arraycopy(block, 0, prevBlock, 0, block.length);
        }

        // Packs the bytes big-endian into two 32-bit halves. The masks drop the sign extension of
        // each byte.
        int i0 = (block[0] << 24) & 0xff000000
                | (block[1] << 16) & 0x00ff0000
                | (block[2] << 8) & 0x0000ff00
                | block[3] & 0x000000ff;
        int i1 = (block[4] << 24) & 0xff000000
                | (block[5] << 16) & 0x00ff0000
                | (block[6] << 8) & 0x0000ff00
                | block[7] & 0x000000ff;

        for (int i = 0; i < rounds; i++) {
            // Runs the rounds in reverse, with sum counting down from rounds*delta to delta. i1 is
            // updated first from i0, then i0 from the new i1.
            int sum = (rounds - i) * delta;
            i1 -= (sum + i0) ^ ((i0 << 4) + keyXor) ^ ((i0 >>> 5) + keyHigh);
            i0 -= ((i1 << 4) + keyLow) ^ (sum + i1) ^ ((i1 >>> 5) + keyMul);
        }

        block[0] = (byte) (i0 >> 24);
        block[1] = (byte) (i0 >> 16);
        block[2] = (byte) (i0 >> 8);
        block[3] = (byte) i0;
        block[4] = (byte) (i1 >> 24);
        block[5] = (byte) (i1 >> 16);
        block[6] = (byte) (i1 >> 8);
        block[7] = (byte) i1;

        // XORs the block with the previous ciphertext (or the initial IV), then keeps this block's
        // ciphertext as the next IV.
        if (mode == 3) {
            xorIv();
            System.arraycopy(prevBlock, 0, iv, 0, prevBlock.length);
        }
    }
}
