/*
 * Prints a member recharge ticket using the same section sequence as the desk order ticket: shop
 * name and header ad when TypeSaleTicketConfigure options allow them, a top bitmap when present, a
 * text block, a bottom bitmap when present, the footer ad, then five line feeds. Unlike the desk
 * order ticket, the text block is centered rather than left-aligned.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket;

import android.text.TextUtils;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.usb.EscPosCmd;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.BaseTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.PrinterType;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.MemberRechargeTicketParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.TicketConfigureParm;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.TypeSaleTicketConfigure;

public class MemberRechargeTicket extends BaseTicket<MemberRechargeTicketParam> {

    public MemberRechargeTicket(PrinterType printerType, MemberRechargeTicketParam param) {
        super(printerType, param);
    }

    @Override
    protected void printData() {
        TicketConfigureParm configureParam = mTicketParam.getConfigureParam();
        mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        // Each isPrint check reads the ticket's TicketConfigureParm, so a disabled option drops
        // its whole section, including that section's line feeds.
        if (configureParam.isPrint(TypeSaleTicketConfigure.TYPE_SHOP_NAME)) {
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

        // The builder holds only a newline, so the centered block prints as a blank spacer between
        // the two bitmap slots.
        StringBuilder builder = new StringBuilder();
        builder.append("\n");

        if (!TextUtils.isEmpty(builder)) {
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_CENTER);
            mPrinter.print(getBytes(builder.toString()));
            mPrinter.print(mNextLine);
        }

        // The bottom bitmap is printed only when the param supplies one; a null bitmap skips the
        // section and adds no spacing.
        if (mTicketParam.getBottomBitmap() != null) {
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_CENTER);
            mPrinterUtil.printBitmap(mTicketParam.getBottomBitmap());
            mPrinter.print(mNextLine);
        }

        if (configureParam.isPrint(TypeSaleTicketConfigure.TYPE_FOOTER_AD)) {
            printAdText(mTicketParam.getFooterAdContent());
        }

        // Five closing line feeds advance the paper beyond the footer ad.
        mPrinter.print(mNextLine);
        mPrinter.print(mNextLine);
        mPrinter.print(mNextLine);
        mPrinter.print(mNextLine);
        mPrinter.print(mNextLine);
    }

}
