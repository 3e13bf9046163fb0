/*
 * Provides one shared BasePrinterUtil bound to the NetPrinter singleton, so whatever the base
 * utility prints goes out over the shared network socket. get creates it lazily with
 * double-checked locking, and the public constructor also binds to that same NetPrinter.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.net;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.BasePrinterUtil;

/**
 * 网络打印机打印工具类
 */

public class NetPrinterUtil extends BasePrinterUtil {

    private static volatile NetPrinterUtil instance;

    public NetPrinterUtil() {
        setPrinter(NetPrinter.get());
    }

    public static NetPrinterUtil get() {

        if (instance == null) {
            synchronized (NetPrinterUtil.class) {
                if (instance == null) {
                    instance = new NetPrinterUtil();
                }
            }
        }
        return instance;
    }

}
