/*
 * Prints a handover ticket header: after writing the buffer command twice, it prints the shop name
 * centered and adds two line feeds, but only when the TicketConfigureParm enables that option.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.usb.EscPosCmd;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.BaseTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.PrinterType;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.HandOverTicketParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.TicketConfigureParm;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.TypeHandOverTicketConfigure;

public class HandOverTicket extends BaseTicket<HandOverTicketParam> {

    public HandOverTicket(PrinterType printerType, HandOverTicketParam param) {
        super(printerType, param);
    }

    @Override
    protected void printData() {
        TicketConfigureParm configureParam = mTicketParam.getConfigureParam();
        mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        // The option is keyed by TypeHandOverTicketConfigure rather than the
        // TypeSaleTicketConfigure constants that the order and recharge tickets pass to isPrint.
        if (configureParam.isPrint(TypeHandOverTicketConfigure.TYPE_SHOP_NAME)) {
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_CENTER);
            mPrinter.print(getBytes(mTicketParam.getShopName()));
            mPrinter.print(mNextLine);
            mPrinter.print(mNextLine);
        }
    }

}
