// Stand-in for the Sunmi built-in printer SDK (a device; not served): the binding error.
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
    public InnerPrinterException(String message) {
        super(message);
    }
}
