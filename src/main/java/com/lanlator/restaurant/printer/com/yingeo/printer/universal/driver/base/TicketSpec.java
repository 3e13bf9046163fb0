/*
 * The two paper widths; setTicketSpec maps each one to a line width.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base;

public enum TicketSpec {

    // 58mm和80mm的打印机小票规格
    SPEC_58_MM, SPEC_80_MM

}
