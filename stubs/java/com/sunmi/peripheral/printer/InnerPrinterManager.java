// Stand-in for the Sunmi built-in printer SDK (a device; not served): binds to the printer stand-in.
package com.sunmi.peripheral.printer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InnerPrinterManager {
    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();
    private final SunmiPrinterStandIn printer = new SunmiPrinterStandIn();

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    /** Always succeeds; onConnected follows on the main thread. */
    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null) throw new InnerPrinterException("context and callback are required");
        new Handler(Looper.getMainLooper()).post(() -> callback.onConnected(printer));
        return true;
    }

    public void unBindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        // Like an Android unbind: no onDisconnected follows.
        if (callback == null) throw new InnerPrinterException("callback is required");
    }

    public boolean hasPrinter(SunmiPrinterService service) throws InnerPrinterException {
        return service != null;
    }
}
