/*
 * Prints an online order ticket: the shared header sections, then one left-aligned text block
 * assembled in a StringBuilder, then the bottom bitmap, footer ad and trailing line feeds. The
 * block mixes rows gated by TypeSaleTicketConfigure options (order number, settle time, settle
 * type, goods table) with rows printed unconditionally (receivable, reduction, receiver name,
 * phone, address). A remark row appears only when the remark has non-whitespace text. Rows come
 * from getLineForLeftAndRight, which is passed a label and a value.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket;

import android.text.TextUtils;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.usb.EscPosCmd;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.BaseTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.PrinterType;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.OnLineOrderTicketParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.TicketConfigureParm;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.TypeSaleTicketConfigure;

public class OnLineOrderTicket extends BaseTicket<OnLineOrderTicketParam> {

    public OnLineOrderTicket(PrinterType printerType, OnLineOrderTicketParam param) {
        super(printerType, param);
    }

    @Override
    protected void printData() {
        TicketConfigureParm configureParam = mTicketParam.getConfigureParam();
        mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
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

        // Everything appended here goes to the printer in a single write below, so the order of
        // appends is the printed order.
        StringBuilder builder = new StringBuilder();
        builder.append("\n");

        if (configureParam.isPrint(TypeSaleTicketConfigure.TYPE_ORDER_NO)) {
            builder.append(getLineForLeftAndRight("订单号：", mTicketParam.getOrderNo()));
        }

        if (configureParam.isPrint(TypeSaleTicketConfigure.TYPE_SETTLE_TIME)) {
            builder.append(getLineForLeftAndRight("结算时间：", mTicketParam.getOrderTime()));
        }

        if (configureParam.isPrint(TypeSaleTicketConfigure.TYPE_SETTLE_TYPE)) {
            // The value joins the payment type description and the amount with a space; for
            // example, a description "Cash" and an amount "12.50" give "Cash 12.50".
            String payMoney = mTicketParam.getPayTypeDesc() + " " + mTicketParam.getPayMoney();
            builder.append(getLineForLeftAndRight("结算方式：", payMoney));
        }

        if (configureParam.isPrint(TypeSaleTicketConfigure.TYPE_GOODS_INFO)) {
            // The goods section is a blank line, a column header (name, unit price, quantity,
            // subtotal), the item rows from getCommodityData, which also receives configureParam,
            // and a trailing newline.
            builder.append(getNextLine());
            builder.append(getGoodsLine("商品名", "单价", "数量", "小计"));
            builder.append(getCommodityData(((OnLineOrderTicketParam)mTicketParam).getGoodsInfo(), configureParam));
            builder.append("\n");
        }

        // These rows are not checked against the configure options, so they appear whenever the
        // text block prints.
        builder.append(getLineForLeftAndRight("应收：", mTicketParam.getShouldReceive()));
        builder.append(getLineForLeftAndRight("减免：", mTicketParam.getReduceMoney()));
        builder.append("\n");
        builder.append(getLineForLeftAndRight("姓名：", mTicketParam.getReceiveName()));
        builder.append(getLineForLeftAndRight("电话：", mTicketParam.getReceivePhone()));
        builder.append(getLineForLeftAndRight("地址：", mTicketParam.getReceiveAddress()));

        String markForReceiver = mTicketParam.getMarkForReceiver();
        // The remark is trimmed only for this check: a whitespace-only remark is skipped, a
        // non-blank one is printed as given, and a null remark throws NullPointerException from
        // trim.
        if (!TextUtils.isEmpty(markForReceiver.trim())) {
            builder.append(getLineForLeftAndRight("备注：", markForReceiver));
        }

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

        mPrinter.print(mNextLine);
        mPrinter.print(mNextLine);
        mPrinter.print(mNextLine);
        mPrinter.print(mNextLine);
        mPrinter.print(mNextLine);
    }

}
