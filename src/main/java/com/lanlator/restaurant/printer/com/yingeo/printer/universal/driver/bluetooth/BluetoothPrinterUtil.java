/*
 * Binds the base printer utility to the shared BluetoothPrinter singleton and exposes one lazily
 * created instance through get(), which uses double-checked locking on a volatile field.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.bluetooth;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.BasePrinterUtil;

public class BluetoothPrinterUtil extends BasePrinterUtil {

    private static volatile BluetoothPrinterUtil instance = null;

    public BluetoothPrinterUtil() {
        super();
        setPrinter(BluetoothPrinter.get());
    }

    public static BluetoothPrinterUtil get() {
        if (null == instance) {
            synchronized (BluetoothPrinterUtil.class) {
                if (null == instance) {
                    instance = new BluetoothPrinterUtil();
                }
            }
        }
        return instance;
    }
}
