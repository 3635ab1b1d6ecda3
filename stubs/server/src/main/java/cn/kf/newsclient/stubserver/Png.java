// Stand-in for the news server's images: tiny PNGs written by hand (no java.awt), placeholders and captchas.
package cn.kf.newsclient.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {
    /** 3x5 bitmaps of the digits 0-9, one bit a pixel, row by row. */
    private static final int[] DIGITS = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF};

    private Png() {}

    /** A w x h block of one colour chosen from the name. */
    static byte[] placeholder(String name, int w, int h) {
        int c = 0x404040 | (name.hashCode() & 0xBFBFBF);
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, c);
        return encode(w, h, px);
    }

    /** The digits of code drawn 4x large on a light background with some noise. */
    static byte[] captcha(String code) {
        int s = 4, w = code.length() * 16 + 8, h = 28;
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, 0xF0F0E0);
        Random r = new Random();
        for (int i = 0; i < 60; i++) px[r.nextInt(px.length)] = 0x909090;
        for (int d = 0; d < code.length(); d++) {
            int bits = DIGITS[code.charAt(d) - '0'];
            for (int y = 0; y < 5; y++)
                for (int x = 0; x < 3; x++)
                    if ((bits >> (14 - y * 3 - x) & 1) == 1)
                        for (int dy = 0; dy < s; dy++)
                            for (int dx = 0; dx < s; dx++)
                                px[(4 + y * s + dy) * w + 8 + d * 16 + x * s + dx] = 0x203080;
        }
        return encode(w, h, px);
    }

    private static byte[] encode(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + w * 3];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int c = rgb[y * w + x];
                        row[1 + x * 3] = (byte) (c >> 16); row[2 + x * 3] = (byte) (c >> 8); row[3 + x * 3] = (byte) c;
                    }
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            ByteArrayOutputStream hdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(hdr);
            hd.writeInt(w); hd.writeInt(h); hd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(o, "IHDR", hdr.toByteArray());
            chunk(o, "IDAT", raw.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t); crc.update(data);
        o.writeInt(data.length); o.write(t); o.write(data); o.writeInt((int) crc.getValue());
    }
}
