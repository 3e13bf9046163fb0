/*
 * Prints a return order ticket header after writing the buffer command twice. It has three
 * optional parts: the shop name centered with two line feeds, and the header ad, each enabled
 * through TypeSaleTicketConfigure keys on the ticket's TicketConfigureParm, then the top bitmap
 * centered when the param holds one.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.usb.EscPosCmd;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.BaseTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.PrinterType;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.ReturnOrderTicketParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.TicketConfigureParm;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.TypeSaleTicketConfigure;

public class ReturnOrderTicket extends BaseTicket<ReturnOrderTicketParam> {

    public ReturnOrderTicket(PrinterType printerType, ReturnOrderTicketParam param) {
        super(printerType, param);
    }

    @Override
    protected void printData() {
        TicketConfigureParm configureParam = mTicketParam.getConfigureParam();
        mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        // When the shop name option is off, nothing is centered until the bitmap section sets
        // alignment itself.
        if (configureParam.isPrint(TypeSaleTicketConfigure.TYPE_SHOP_NAME)) {
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_CENTER);
            mPrinter.print(getBytes(mTicketParam.getShopName()));
            mPrinter.print(mNextLine);
            mPrinter.print(mNextLine);
        }

        if (configureParam.isPrint(TypeSaleTicketConfigure.TYPE_HEADER_AD)) {
            printAdText(mTicketParam.getHeaderAdContent());
        }


        // This check is on the param itself, not on the configure options, so supplying a bitmap
        // is enough to print it.
        if (mTicketParam.getTopBitmap() != null) {
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_CENTER);
            mPrinterUtil.printBitmap(mTicketParam.getTopBitmap());
            mPrinter.print(mNextLine);
        }


    }

}
