/*
 * Encodes the bytes of a string, in the platform default charset, to Base64 using the A–Z, a–z,
 * 0–9, '+', '/' alphabet with '=' padding. The static block fills the 64-entry lookup table in
 * that order. A null input yields an empty string.
 */
package com.hm.scom;

public class Base64Encoder {

    private static char[] ENCODE_MAP = new char[64];

    static {
        int index = 0;
        for (char ch = 'A'; ch <= 'Z'; ch++) {
            ENCODE_MAP[index++] = ch;
        }

        for (char ch = 'a'; ch <= 'z'; ch++) {
            ENCODE_MAP[index++] = ch;
        }

        for (char ch = '0'; ch <= '9'; ch++) {
            ENCODE_MAP[index++] = ch;
        }
        ENCODE_MAP[index++] = '+';
        ENCODE_MAP[index++] = '/';
    }

    private Base64Encoder() {
    }

    public static String encode(String input) {
        String encoded;
        if (input == null) {
            encoded = "";
        } else {
            byte[] byteArray = input.getBytes();
            int length = input.getBytes().length;
            int dataLen = (length * 4 + 2) / 3; // output length without padding;
            // Each 3-byte group becomes 4 chars, rounded up; e.g. 5 bytes give 8 chars while
            // dataLen is 7, so only the last char becomes '='.
            char[] buffer = new char[((length + 2) / 3) * 4];
            for (int index0 = 0, index2 = 0; index0 < length; index2 += 4) {
                int v0 = byteArray[index0++] & 0xff;
                // Missing trailing bytes count as 0 so the bit arithmetic stays the same; the
                // chars they feed are turned into '=' below.
                int v1 = index0 < length ? byteArray[index0++] & 0xff : 0;
                int v2 = index0 < length ? byteArray[index0++] & 0xff : 0;
                // Splits the 24 bits of v0, v1, v2 into four 6-bit table indexes.
                int i0 = (v0 >>> 2) & 0x3f;
                int i1 = ((v0 & 0x3) << 4) | ((v1 >>> 4) & 0xf);
                int i2 = ((v1 & 0xf) << 2) | ((v2 >>> 6) & 0x3);
                int i3 = v2 & 0x3f;
                buffer[index2] = ENCODE_MAP[i0];
                buffer[index2 + 1] = ENCODE_MAP[i1];
                buffer[index2 + 2] = index2 + 2 < dataLen ? ENCODE_MAP[i2] : '=';
                buffer[index2 + 3] = index2 + 3 < dataLen ? ENCODE_MAP[i3] : '=';
            }
            encoded = new String(buffer);
        }
        return encoded;
    }
}
