package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.WtPrinterSdk;

/**
 * The printer SDK's logger. Like {@link Toast}, a logger adapter set on WtPrinterSdk takes
 * precedence; otherwise the platform log is written.
 */
public class Log {

    public static void d(String tag, String msg) {
        WtPrinterSdk.ILoggerAdapter adapter = WtPrinterSdk.getDefault().getILoggerAdapter();
        if (adapter != null) {
            adapter.logd(tag, msg);
        } else {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        WtPrinterSdk.ILoggerAdapter adapter = WtPrinterSdk.getDefault().getILoggerAdapter();
        if (adapter != null) {
            adapter.loge(tag, msg);
        } else {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }
}
