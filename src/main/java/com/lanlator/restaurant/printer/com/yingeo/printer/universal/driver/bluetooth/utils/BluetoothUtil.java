/*
 * Two static Bluetooth checks: whether the adapter is on, and whether an address is the built-in
 * printer's fixed one.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.bluetooth.utils;

import android.bluetooth.BluetoothAdapter;

public class BluetoothUtil {

    /** 商米内置打印机对外的虚拟蓝牙地址 */
    private static final String SUNMI_INNER_PRINTER_MAC = "00:11:22:33:44:55";

    /**
     * 蓝牙是否已开启
     */
    public static boolean isOpen(BluetoothAdapter adapter) {
        // A null adapter, or one still turning on, counts as off.
        return adapter != null && adapter.getState() == BluetoothAdapter.STATE_ON;
    }

    /**
     * 是否为商米内置打印机
     */
    public static boolean isSunMiInnerPrinter(String mac) {
        return SUNMI_INNER_PRINTER_MAC.equalsIgnoreCase(mac);
    }
}
