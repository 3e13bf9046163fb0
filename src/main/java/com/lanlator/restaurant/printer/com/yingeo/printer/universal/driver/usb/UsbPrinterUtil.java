/*
 * Lazily created singleton BasePrinterUtil bound to the UsbPrinter singleton, so it works on the
 * same printer the controller uses.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.usb;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.BasePrinterUtil;

public class UsbPrinterUtil extends BasePrinterUtil{
    private static volatile UsbPrinterUtil instance;

    private UsbPrinterUtil() {
        super();
        UsbPrinter printer = UsbPrinter.get();
        setPrinter(printer);
    }

    //双重检查，单例模式
    public static UsbPrinterUtil get() {
        // Double-checked locking on the volatile field. The printer is fetched inside the
        // constructor, so the first get() also calls UsbPrinter.get().
        if (instance == null) {
            synchronized (UsbPrinterUtil.class) {
                if (instance == null) {
                    instance = new UsbPrinterUtil();
                }
            }
        }
        return instance;
    }


}
