/*
 * Holds shared driver constants: a log tag, a user message, the GBK text encoding, the newline
 * used by the wrapping code and the cash-drawer command bytes.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base;

public class CommonCmd {

    public static final String TAG = "Printer";

    public static final String MSG_01 = "请先设置打印机";

    public static final String ENCODING = "GBK";
    public static final String NEXT_LINE = "\n";

    /**
     * 打开钱箱指令
     */
    public static byte[] CMD_OPEN_BOX = new byte[]{0X1B,'p',0X00,'P','P'};
}
