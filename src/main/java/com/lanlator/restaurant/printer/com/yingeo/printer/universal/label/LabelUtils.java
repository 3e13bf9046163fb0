/*
 * Label helpers: a single-value ON switch whose getValue() returns the text "ON", and a copy of a
 * Byte vector into a plain byte array of the same length.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.label;

import java.util.Vector;

public class LabelUtils {

    public enum ENABLE {
        ON("ON");

        private final String value;

        ENABLE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Vector&lt;Byte&gt; 转 byte[]
     */
    public static byte[] ByteTo_byte(Vector<Byte> vector) {
        byte[] bytes = new byte[vector.size()];
        for (int i = 0; i < bytes.length; i++) {
            // Each element is unboxed, so a null element throws NullPointerException; an empty
            // vector gives an empty array.
            bytes[i] = vector.get(i);
        }
        return bytes;
    }
}
