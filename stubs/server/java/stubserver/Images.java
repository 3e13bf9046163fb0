// Backend stand-in helper: writes PNG images (plain colour tiles, QR codes) without any imaging library.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Images {
    private Images() {
    }

    /** A width x height PNG of one RGB colour. */
    static byte[] tile(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + w * 3)];
        int p = 0;
        for (int y = 0; y < h; y++) {
            raw[p++] = 0;
            for (int x = 0; x < w; x++) {
                // a darker diagonal band, so tiles are not just flat squares
                int c = Math.abs(x - y) < w / 8 ? darker(rgb) : rgb;
                raw[p++] = (byte) (c >> 16);
                raw[p++] = (byte) (c >> 8);
                raw[p++] = (byte) c;
            }
        }
        return png(w, h, 2, raw);
    }

    private static int darker(int rgb) {
        return (((rgb >> 16) & 0xff) * 3 / 4) << 16 | (((rgb >> 8) & 0xff) * 3 / 4) << 8 | ((rgb & 0xff) * 3 / 4);
    }

    /** A scannable QR code (byte mode, error correction level L, versions 1-6) as a grey PNG. */
    static byte[] qrPng(String text, int scale) {
        boolean[][] m = qr(text.getBytes(StandardCharsets.UTF_8));
        int quiet = 4, n = m.length, size = (n + 2 * quiet) * scale;
        byte[] raw = new byte[size * (1 + size)];
        int p = 0;
        for (int y = 0; y < size; y++) {
            raw[p++] = 0;
            for (int x = 0; x < size; x++) {
                int mx = x / scale - quiet, my = y / scale - quiet;
                boolean dark = mx >= 0 && my >= 0 && mx < n && my < n && m[my][mx];
                raw[p++] = (byte) (dark ? 0 : 255);
            }
        }
        return png(size, size, 0, raw);
    }

    private static byte[] png(int w, int h, int colourType, byte[] raw) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream hdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(hdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, (byte) colourType, 0, 0, 0});
            chunk(out, "IHDR", hdr.toByteArray());
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream dz = new DeflaterOutputStream(z)) {
                dz.write(raw);
            }
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    // ---- QR encoder ----
    private static final int[] TOTAL = {0, 26, 44, 70, 100, 134, 172};
    /**
     * Error-correction codeword counts are held only for level L in versions 1–6, so every code
     * uses level L. The QR standard also defines levels M, Q and H.
     */
    private static final int[] EC = {0, 7, 10, 15, 20, 26, 18};
    private static final int[] BLOCKS = {0, 1, 1, 1, 1, 1, 2};

    static boolean[][] qr(byte[] text) {
        int ver = 1;
        while (ver <= 6 && TOTAL[ver] - BLOCKS[ver] * EC[ver] < text.length + 2) ver++;
        if (ver > 6) throw new IllegalArgumentException("text too long for QR code: " + text.length + " bytes");
        int dataLen = TOTAL[ver] - BLOCKS[ver] * EC[ver];
        // bit stream: byte mode, 8-bit count, data, terminator, padding
        byte[] data = new byte[dataLen];
        int bit = 0;
        bit = put(data, bit, 4, 4);
        bit = put(data, bit, text.length, 8);
        for (byte b : text) bit = put(data, bit, b & 0xff, 8);
        bit = Math.min(bit + 4, dataLen * 8);
        int pos = (bit + 7) / 8;
        for (int pad = 0xEC; pos < dataLen; pad ^= 0xEC ^ 0x11) data[pos++] = (byte) pad;
        // error correction per block, then interleave
        int blocks = BLOCKS[ver], ec = EC[ver], per = dataLen / blocks;
        byte[] div = rsDivisor(ec);
        byte[][] dBlocks = new byte[blocks][], eBlocks = new byte[blocks][];
        for (int b = 0; b < blocks; b++) {
            dBlocks[b] = java.util.Arrays.copyOfRange(data, b * per, (b + 1) * per);
            eBlocks[b] = rsRemainder(dBlocks[b], div);
        }
        byte[] all = new byte[TOTAL[ver]];
        int k = 0;
        for (int i = 0; i < per; i++) for (int b = 0; b < blocks; b++) all[k++] = dBlocks[b][i];
        for (int i = 0; i < ec; i++) for (int b = 0; b < blocks; b++) all[k++] = eBlocks[b][i];

        int n = 17 + 4 * ver;
        boolean[][] m = new boolean[n][n], fn = new boolean[n][n];
        for (int i = 0; i < n; i++) {
            set(m, fn, 6, i, i % 2 == 0);
            set(m, fn, i, 6, i % 2 == 0);
        }
        finder(m, fn, 3, 3);
        finder(m, fn, n - 4, 3);
        finder(m, fn, 3, n - 4);
        if (ver > 1) {
            int c = n - 7;
            for (int dy = -2; dy <= 2; dy++)
                for (int dx = -2; dx <= 2; dx++)
                    set(m, fn, c + dx, c + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
        }
        format(m, fn, 0);
        // codewords in the zigzag order, then mask 0
        int i = 0;
        for (int right = n - 1; right >= 1; right -= 2) {
            if (right == 6) right = 5;
            for (int v = 0; v < n; v++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    boolean up = ((right + 1) & 2) == 0;
                    int y = up ? n - 1 - v : v;
                    if (!fn[y][x] && i < all.length * 8) {
                        m[y][x] = ((all[i >>> 3] >> (7 - (i & 7))) & 1) != 0;
                        i++;
                    }
                }
            }
        }
        for (int y = 0; y < n; y++)
            for (int x = 0; x < n; x++)
                if (!fn[y][x] && (x + y) % 2 == 0) m[y][x] = !m[y][x];
        format(m, fn, 0);
        return m;
    }

    private static int put(byte[] buf, int bit, int val, int len) {
        for (int i = len - 1; i >= 0; i--, bit++)
            if (((val >> i) & 1) != 0) buf[bit >> 3] |= (byte) (0x80 >> (bit & 7));
        return bit;
    }

    private static void set(boolean[][] m, boolean[][] fn, int x, int y, boolean dark) {
        m[y][x] = dark;
        fn[y][x] = true;
    }

    private static void finder(boolean[][] m, boolean[][] fn, int cx, int cy) {
        int n = m.length;
        for (int dy = -4; dy <= 4; dy++)
            for (int dx = -4; dx <= 4; dx++) {
                int d = Math.max(Math.abs(dx), Math.abs(dy)), x = cx + dx, y = cy + dy;
                if (x >= 0 && x < n && y >= 0 && y < n) set(m, fn, x, y, d != 2 && d != 4);
            }
    }

    private static void format(boolean[][] m, boolean[][] fn, int mask) {
        int data = 1 << 3 | mask; // level L = 01
        int rem = data;
        for (int i = 0; i < 10; i++) rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
        int bits = (data << 10 | rem) ^ 0x5412;
        int n = m.length;
        for (int i = 0; i <= 5; i++) set(m, fn, 8, i, bit(bits, i));
        set(m, fn, 8, 7, bit(bits, 6));
        set(m, fn, 8, 8, bit(bits, 7));
        set(m, fn, 7, 8, bit(bits, 8));
        for (int i = 9; i < 15; i++) set(m, fn, 14 - i, 8, bit(bits, i));
        for (int i = 0; i < 8; i++) set(m, fn, n - 1 - i, 8, bit(bits, i));
        for (int i = 8; i < 15; i++) set(m, fn, 8, n - 15 + i, bit(bits, i));
        set(m, fn, 8, n - 8, true);
    }

    private static boolean bit(int v, int i) {
        return ((v >>> i) & 1) != 0;
    }

    private static byte[] rsDivisor(int degree) {
        byte[] r = new byte[degree];
        r[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < degree; j++) {
                r[j] = (byte) gfMul(r[j] & 0xff, root);
                if (j + 1 < degree) r[j] ^= r[j + 1];
            }
            root = gfMul(root, 2);
        }
        return r;
    }

    private static byte[] rsRemainder(byte[] data, byte[] div) {
        byte[] r = new byte[div.length];
        for (byte b : data) {
            int f = (b ^ r[0]) & 0xff;
            System.arraycopy(r, 1, r, 0, r.length - 1);
            r[r.length - 1] = 0;
            for (int i = 0; i < r.length; i++) r[i] ^= (byte) gfMul(div[i] & 0xff, f);
        }
        return r;
    }

    private static int gfMul(int x, int y) {
        int z = 0;
        for (int i = 7; i >= 0; i--) {
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= ((y >>> i) & 1) * x;
        }
        return z;
    }
}
