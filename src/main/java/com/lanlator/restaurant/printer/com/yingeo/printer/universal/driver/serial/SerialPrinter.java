/*
 * Serial implementation of IPrintTicket, built with no arguments, that takes raw ticket bytes
 * through print.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.serial;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.IPrintTicket;

public class SerialPrinter implements IPrintTicket {
    public SerialPrinter() {
    }

    @Override
    public void print(byte[] data) {

    }

}
