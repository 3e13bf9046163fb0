/*
 * String helpers that treat null as empty: isEmpty(null) is true, and a blank " " is not empty.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.util;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null 转为空字符串
     */
    public static String toSafeString(String str) {
        return str == null ? "" : str;
    }
}
