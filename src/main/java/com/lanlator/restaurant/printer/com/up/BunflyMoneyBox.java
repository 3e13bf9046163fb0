/*
 * Wraps native boxopen and boxclose calls from the weitoobox library, which is loaded once when
 * the class initialises.
 */
package com.lanlator.restaurant.printer.com.up;

/**
 * 钱箱
 */
public class BunflyMoneyBox {
    static {
        System.loadLibrary("weitoobox");
    }
    public native int boxclose();
    public native  int boxopen();
}
