package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.usb;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.CommonCmd;

import java.nio.charset.Charset;

/**
 * ESC/POS 指令. CMD_OPEN_BOX, ENCODING and the other shared values come from CommonCmd.
 */
public class EscPosCmd extends CommonCmd {

    /** 初始化打印机，清除缓冲区 ESC @ */
    public static final byte[] CMD_CLEAN_BUFFER = {0x1B, 0x40};

    /** 走纸并半切 GS V 66 0 */
    public static final byte[] CMD_CUT_PAPER = {0x1D, 0x56, 0x42, 0x00};

    /** 商米内置打印机开钱箱：实时钱箱脉冲 DLE DC4 1 0 5 */
    public static final byte[] CMD_OPEN_BOX_SUNMI = {0x10, 0x14, 0x01, 0x00, 0x05};

    /** 对齐方式 ESC a n */
    public static final byte[] CMD_ALIGNMENT_LEFT = {0x1B, 0x61, 0x00};
    public static final byte[] CMD_ALIGNMENT_CENTER = {0x1B, 0x61, 0x01};
    public static final byte[] CMD_ALIGNMENT_RIGHT = {0x1B, 0x61, 0x02};

    /** 加粗 ESC E 1 */
    public static final byte[] CMD_FONT_BOLD_ON = {0x1B, 0x45, 0x01};

    /** 字体大小 GS ! n：倍宽倍高 / 正常 */
    public static final byte[] CMD_FONT_SIZE_BIG = {0x1D, 0x21, 0x11};
    public static final byte[] CMD_FONT_SIZE_NORMAL = {0x1D, 0x21, 0x00};

    /**
     * The size commands as text, to be put inside a string that is later encoded: every byte is
     * below 0x80, so GBK encoding gives the same bytes back.
     */
    public static String STR_CMD_FONT_SIZE_NORMAL() {
        return new String(CMD_FONT_SIZE_NORMAL, Charset.forName(ENCODING));
    }

    public static String STR_CMD_FONT_SIZE_BIG() {
        return new String(CMD_FONT_SIZE_BIG, Charset.forName(ENCODING));
    }

    /**
     * The end-of-job marker of the Bluetooth printer: BluetoothPrinter never writes it to the
     * printer, it flushes the buffered job (BLE types) or is dropped (classic types).
     */
    public static byte[] CMD_BLUETOOTH_TERMINATOR() {
        return "BTEND".getBytes(Charset.forName(ENCODING));
    }
}
