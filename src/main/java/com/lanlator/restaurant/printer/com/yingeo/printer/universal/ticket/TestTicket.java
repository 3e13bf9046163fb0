/*
 * Prints a test ticket with three centered items, each followed by two line feeds: the shop name,
 * the order number and the order amount. No item depends on configure options, so all three always
 * print.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.usb.EscPosCmd;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.BaseTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.PrinterType;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.TestTicketParam;

/**
 * 测试打印票据
 */
public class TestTicket extends BaseTicket<TestTicketParam> {

    private static final String TAG = "TestTicket";

    public TestTicket(PrinterType printerType, TestTicketParam param) {
        super(printerType, param);
    }


    @Override
    protected void printData() {
        mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        // Center alignment is set once here and applies to all three items, since nothing later
        // changes it.
        mPrinter.print(EscPosCmd.CMD_ALIGNMENT_CENTER);
        // The order number and amount below are turned into text by concatenating them with an
        // empty string, which accepts any type and turns null into "null".
        mPrinter.print(getBytes(mTicketParam.getShopName()));
        mPrinter.print(mNextLine);
        mPrinter.print(mNextLine);

        //换行打印订单号
        mPrinter.print(getBytes("" + mTicketParam.getOrderNo()));
        mPrinter.print(mNextLine);
        mPrinter.print(mNextLine);

        //打印金额
        mPrinter.print(getBytes("" + mTicketParam.getOrderAmount()));
        mPrinter.print(mNextLine);
        mPrinter.print(mNextLine);
    }


}
