// Stand-in for the iMin printer SDK v2 (a device; not served): the service connection callback.
package com.imin.printer;

public interface InitPrinterCallback {
    void onConnected();

    void onDisconnected();
}
