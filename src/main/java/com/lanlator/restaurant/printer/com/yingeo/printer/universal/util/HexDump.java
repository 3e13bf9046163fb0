package com.lanlator.restaurant.printer.com.yingeo.printer.universal.util;

public class HexDump {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Two upper-case hex digits per byte, no separator: {0x0A, 0x1B} gives "0A1B". null gives "".
     */
    public static String toHexString(byte[] array) {
        if (array == null) {
            return "";
        }
        char[] buf = new char[array.length * 2];
        for (int i = 0; i < array.length; i++) {
            buf[i * 2] = HEX_DIGITS[(array[i] >>> 4) & 0x0F];
            buf[i * 2 + 1] = HEX_DIGITS[array[i] & 0x0F];
        }
        return new String(buf);
    }

    /**
     * Eight upper-case hex digits: 10 gives "0000000A", 7 gives "00000007".
     */
    public static String toHexString(int i) {
        char[] buf = new char[8];
        for (int j = 7; j >= 0; j--) {
            buf[j] = HEX_DIGITS[i & 0x0F];
            i >>>= 4;
        }
        return new String(buf);
    }
}
