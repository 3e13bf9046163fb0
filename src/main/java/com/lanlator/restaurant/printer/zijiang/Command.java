package com.lanlator.restaurant.printer.zijiang;

/**
 * ESC/POS 指令. The arrays are shared and some are changed in place by callers (ESC_Align[2] is the
 * alignment, GS_ExclamationMark[2] the character size), so each send uses the last value set.
 */
public class Command {

    /** 初始化打印机 ESC @ */
    public static byte[] ESC_Init = new byte[]{0x1B, 0x40};

    /** 对齐方式 ESC a n：0 左，1 中，2 右 */
    public static byte[] ESC_Align = new byte[]{0x1B, 0x61, 0x00};

    /** 行间距 ESC 3 n（点） */
    public static byte[] ESC_Three = new byte[]{0x1B, 0x33, 0x00};

    /** 字符大小 GS ! n：高 4 位倍宽，低 4 位倍高 */
    public static byte[] GS_ExclamationMark = new byte[]{0x1D, 0x21, 0x00};

    /** 走纸并半切 GS V m n */
    public static byte[] GS_V_m_n = new byte[]{0x1D, 0x56, 0x42, 0x00};

    /** 打印并换行 */
    public static byte[] LF = new byte[]{0x0A};
}
