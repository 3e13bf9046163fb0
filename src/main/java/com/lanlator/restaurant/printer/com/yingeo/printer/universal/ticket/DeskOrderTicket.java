/*
 * Prints a desk order ticket by overriding printData and streaming output to the inherited
 * mPrinter in a fixed top-to-bottom order: shop name, header ad, top bitmap, a left-aligned text
 * block, bottom bitmap, footer ad, then trailing line feeds. Each optional section is enabled
 * either by the ticket's TicketConfigureParm, queried with TypeSaleTicketConfigure keys, or by a
 * non-null bitmap in the param.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket;

import android.text.TextUtils;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.usb.EscPosCmd;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.BaseTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.PrinterType;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.DeskMakeOrderTicketParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.TicketConfigureParm;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.TypeSaleTicketConfigure;

public class DeskOrderTicket extends BaseTicket<DeskMakeOrderTicketParam> {

    public DeskOrderTicket(PrinterType printerType, DeskMakeOrderTicketParam param) {
        super(printerType, param);
    }

    @Override
    protected void printData() {
        TicketConfigureParm configureParam = mTicketParam.getConfigureParam();
        // The buffer command is written twice before any content, as in each of the other ticket
        // classes here.
        mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        if (configureParam.isPrint(TypeSaleTicketConfigure.TYPE_SHOP_NAME)) {
            // Alignment is set per section because the printer keeps the last alignment sent; the
            // text block below switches to left and the bitmaps switch back to center.
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_CENTER);
            mPrinter.print(getBytes(mTicketParam.getShopName()));
            mPrinter.print(mNextLine);
            mPrinter.print(mNextLine);
        }
        if (configureParam.isPrint(TypeSaleTicketConfigure.TYPE_HEADER_AD)) {
            printAdText(mTicketParam.getHeaderAdContent());
        }

        if (mTicketParam.getTopBitmap() != null) {
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_CENTER);
            mPrinterUtil.printBitmap(mTicketParam.getTopBitmap());
            mPrinter.print(mNextLine);
        }

        // The text block starts with a newline, so the emptiness check below passes and a blank
        // spacer line is printed between the two bitmap slots.
        StringBuilder builder = new StringBuilder();
        builder.append("\n");

        if (!TextUtils.isEmpty(builder)) {
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_LEFT);
            mPrinter.print(getBytes(builder.toString()));
            mPrinter.print(mNextLine);
        }

        if (mTicketParam.getBottomBitmap() != null) {
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_CENTER);
            mPrinterUtil.printBitmap(mTicketParam.getBottomBitmap());
            mPrinter.print(mNextLine);
        }

        if (configureParam.isPrint(TypeSaleTicketConfigure.TYPE_FOOTER_AD)) {
            printAdText(mTicketParam.getFooterAdContent());
        }

        // Five line feeds end the ticket after the footer ad, advancing the paper past the last
        // printed line.
        mPrinter.print(mNextLine);
        mPrinter.print(mNextLine);
        mPrinter.print(mNextLine);
        mPrinter.print(mNextLine);
        mPrinter.print(mNextLine);
    }

}
