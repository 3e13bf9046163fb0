// Stand-in for the vendor util library com.vbes.util (not served): a byte count as B/KB/MB/GB text.
package com.vbes.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FileSizeUtil {
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int i = 0;
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        if (i == 0) {
            return (long) size + units[0];
        }
        return new BigDecimal(size).setScale(2, RoundingMode.HALF_UP).toPlainString() + units[i];
    }
}
