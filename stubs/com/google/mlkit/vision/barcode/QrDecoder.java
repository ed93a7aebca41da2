// Stand-in for ML Kit barcode scanning (com.google.mlkit), which no reachable registry serves. The scanner decodes upright QR codes in byte mode (see QrDecoder).
package com.google.mlkit.vision.barcode;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reads a QR code from the luminance plane of a camera frame, as far as the app's ticket scanning
 * needs: one upright, unskewed symbol of version 1 to 4, byte mode. The codewords are read as they
 * stand (no error correction), so a damaged code reads as nothing or as other text.
 */
final class QrDecoder {

    /** Data codewords per block and number of blocks, by version (1-4) and level (L, M, Q, H). */
    private static final int[][][] BLOCKS = {
            {{19, 1}, {16, 1}, {13, 1}, {9, 1}},
            {{34, 1}, {28, 1}, {22, 1}, {16, 1}},
            {{55, 1}, {44, 1}, {17, 2}, {13, 2}},
            {{80, 1}, {32, 2}, {24, 2}, {9, 4}},
    };
    /** Total codewords of the symbol, by version. */
    private static final int[] CODEWORDS = {26, 44, 70, 100};

    private QrDecoder() {
    }

    static Barcode decode(ByteBuffer plane, int rowStride, int width, int height) {
        int minX = width, minY = height, maxX = -1, maxY = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (dark(plane, rowStride, x, y)) {
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (maxX < 0) {
            return null;
        }
        // The top-left finder pattern starts with a run of 7 dark modules.
        int run = 0;
        while (minX + run <= maxX && dark(plane, rowStride, minX + run, minY)) {
            run++;
        }
        double module = run / 7.0;
        int n = (int) Math.round((maxX - minX + 1) / module);
        int version = (n - 17) / 4;
        if (version < 1 || version > BLOCKS.length || n != 17 + 4 * version) {
            return null;
        }
        boolean[][] m = new boolean[n][n];
        for (int r = 0; r < n; r++) {
            for (int c = 0; c < n; c++) {
                m[r][c] = dark(plane, rowStride, (int) (minX + (c + 0.5) * module), (int) (minY + (r + 0.5) * module));
            }
        }
        int format = readFormat(m);
        if (format < 0) {
            return null;
        }
        int level = new int[]{1, 0, 3, 2}[format >> 3];
        int mask = format & 7;
        byte[] codewords = readCodewords(m, n, version, mask);
        byte[] data = deinterleave(codewords, BLOCKS[version - 1][level]);
        byte[] text = byteMode(data);
        return text == null ? null : new Barcode(new String(text, StandardCharsets.ISO_8859_1), text);
    }

    private static boolean dark(ByteBuffer plane, int rowStride, int x, int y) {
        return (plane.get(y * rowStride + x) & 0xff) < 128;
    }

    /** The 5 format bits (level and mask) of the copy beside the top-left finder, or -1. */
    private static int readFormat(boolean[][] m) {
        int bits = 0;
        int[][] cells = {{8, 0}, {8, 1}, {8, 2}, {8, 3}, {8, 4}, {8, 5}, {8, 7}, {8, 8}, {7, 8},
                {5, 8}, {4, 8}, {3, 8}, {2, 8}, {1, 8}, {0, 8}};
        for (int[] cell : cells) {
            bits = bits << 1 | (m[cell[0]][cell[1]] ? 1 : 0);
        }
        int best = -1, bestDistance = 4;
        for (int value = 0; value < 32; value++) {
            int code = value << 10;
            for (int i = 14; i >= 10; i--) {
                if ((code >> i & 1) != 0) {
                    code ^= 0x537 << (i - 10);
                }
            }
            code = (value << 10 | code) ^ 0x5412;
            int distance = Integer.bitCount(code ^ bits);
            if (distance < bestDistance) {
                best = value;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static boolean isFunction(int r, int c, int n, int version) {
        if (r < 9 && c < 9 || r < 9 && c >= n - 8 || r >= n - 8 && c < 9 || r == 6 || c == 6) {
            return true;
        }
        if (version >= 2) {
            int centre = 4 * version + 10;
            return Math.abs(r - centre) <= 2 && Math.abs(c - centre) <= 2;
        }
        return false;
    }

    private static boolean masked(int mask, int r, int c) {
        switch (mask) {
            case 0: return (r + c) % 2 == 0;
            case 1: return r % 2 == 0;
            case 2: return c % 3 == 0;
            case 3: return (r + c) % 3 == 0;
            case 4: return (r / 2 + c / 3) % 2 == 0;
            case 5: return r * c % 2 + r * c % 3 == 0;
            case 6: return (r * c % 2 + r * c % 3) % 2 == 0;
            default: return ((r + c) % 2 + r * c % 3) % 2 == 0;
        }
    }

    /** Reads the codewords in the symbol's zigzag order, two columns at a time from the right. */
    private static byte[] readCodewords(boolean[][] m, int n, int version, int mask) {
        byte[] out = new byte[CODEWORDS[version - 1]];
        int count = 0, bits = 0, current = 0;
        boolean up = true;
        for (int right = n - 1; right > 0; right -= 2) {
            if (right == 6) {
                right--;
            }
            for (int step = 0; step < n; step++) {
                int r = up ? n - 1 - step : step;
                for (int k = 0; k < 2; k++) {
                    int c = right - k;
                    if (isFunction(r, c, n, version)) {
                        continue;
                    }
                    current = current << 1 | (m[r][c] ^ masked(mask, r, c) ? 1 : 0);
                    if (++bits == 8) {
                        if (count < out.length) {
                            out[count++] = (byte) current;
                        }
                        bits = 0;
                        current = 0;
                    }
                }
            }
            up = !up;
        }
        return out;
    }

    /** The data codewords, taken back out of the interleaved blocks. */
    private static byte[] deinterleave(byte[] codewords, int[] blocks) {
        int perBlock = blocks[0], count = blocks[1];
        byte[] data = new byte[perBlock * count];
        for (int i = 0; i < perBlock; i++) {
            for (int b = 0; b < count; b++) {
                data[b * perBlock + i] = codewords[i * count + b];
            }
        }
        return data;
    }

    /** The bytes of a byte-mode segment (mode 0100, 8-bit length), or null for another mode. */
    private static byte[] byteMode(byte[] data) {
        int mode = (data[0] & 0xff) >> 4;
        if (mode != 4) {
            return null;
        }
        int length = ((data[0] & 0x0f) << 4) | ((data[1] & 0xff) >> 4);
        if (length + 2 > data.length) {
            return null;
        }
        byte[] text = new byte[length];
        for (int i = 0; i < length; i++) {
            text[i] = (byte) (((data[1 + i] & 0x0f) << 4) | ((data[2 + i] & 0xff) >> 4));
        }
        return text;
    }
}
