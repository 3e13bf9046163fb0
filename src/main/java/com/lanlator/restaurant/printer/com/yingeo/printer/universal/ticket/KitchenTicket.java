/*
 * Prints a kitchen ticket heading: it writes the buffer command twice, switches to the big font
 * with center alignment for one line, then returns to the normal font and feeds one more line. No
 * part of it is gated by a configure parameter.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.usb.EscPosCmd;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.BaseTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.PrinterType;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.KitchenTicketParam;

public class KitchenTicket extends BaseTicket<KitchenTicketParam> {


    public KitchenTicket(PrinterType printerType, KitchenTicketParam param) {
        super(printerType, param);
    }

    @Override
    protected void printData() {
        mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        mPrinter.print(EscPosCmd.CMD_FONT_SIZE_BIG);
        mPrinter.print(EscPosCmd.CMD_ALIGNMENT_CENTER);
        mTicketParam.getType();
        mPrinter.print(getBytes(""));
        mPrinter.print(mNextLine);
        // Restoring the normal font size keeps the large size from applying to whatever is printed
        // next.
        mPrinter.print(EscPosCmd.CMD_FONT_SIZE_NORMAL);

        mPrinter.print(mNextLine);
    }

}
