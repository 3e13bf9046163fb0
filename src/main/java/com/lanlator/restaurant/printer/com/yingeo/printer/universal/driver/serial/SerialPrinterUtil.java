/*
 * Lazily created singleton BasePrinterUtil for serial printing, built with a null printer.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.serial;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.BasePrinterUtil;

public class SerialPrinterUtil extends BasePrinterUtil {
    private static volatile SerialPrinterUtil instance;

    private SerialPrinterUtil() {
        super();
        setPrinter(null);
    }

    //双重检查，单例模式
    public static SerialPrinterUtil get() {
        // Double-checked locking. Because the field is volatile, the unlocked first check sees a
        // fully built instance, and the second check inside the lock stops two threads from each
        // creating one.
        if (instance == null) {
            synchronized (SerialPrinterUtil.class) {
                if (instance == null) {
                    instance = new SerialPrinterUtil();
                }
            }
        }
        return instance;
    }


}
