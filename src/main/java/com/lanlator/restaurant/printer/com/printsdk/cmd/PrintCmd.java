package com.lanlator.restaurant.printer.com.printsdk.cmd;

/**
 * ESC/POS 指令（图片打印用）.
 */
public class PrintCmd {

    /** 清除缓冲区并初始化 ESC @ */
    public static byte[] SetClean() {
        return new byte[]{0x1B, 0x40};
    }

    /** 对齐方式 ESC a n：0 左，1 中，2 右 */
    public static byte[] SetAlignment(int align) {
        return new byte[]{0x1B, 0x61, (byte) align};
    }

    /** 打印并走纸 dots 点 ESC J n */
    public static byte[] PrintFeedDot(int dots) {
        return new byte[]{0x1B, 0x4A, (byte) dots};
    }
}
