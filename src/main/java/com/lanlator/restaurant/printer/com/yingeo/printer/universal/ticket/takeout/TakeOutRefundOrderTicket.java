/*
 * Prints a takeout refund receipt using the same section order as the takeout order receipt: shop
 * name, header ad, top image, a text body, bottom image, footer ad and trailing feeds. The body is
 * shorter. It holds the order number, settlement time, a fixed "refund" ticket type, the goods
 * block, the delivery fee and the refund amount. It has no receivable, discount, member,
 * delivery-address or remark sections. Flags in the configure parameter gate most sections, and
 * the body is sent as one left-aligned string.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.takeout;

import android.text.TextUtils;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.usb.EscPosCmd;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.BaseTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.PrinterType;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.ReturnOrderTicketParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.TicketConfigureParm;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.TypeSaleTicketConfigure;

/**
 * 外卖-退款小票
 */

public class TakeOutRefundOrderTicket extends BaseTicket<ReturnOrderTicketParam> {

    public TakeOutRefundOrderTicket(PrinterType printerType, ReturnOrderTicketParam mTicketParam) {
        super(printerType, mTicketParam);
    }

    @Override
    protected void printData() {

        TicketConfigureParm configureParm = mTicketParam.getConfigureParam();
        mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        //店铺名称
        if (configureParm.isPrint(TypeSaleTicketConfigure.TYPE_SHOP_NAME)) {
            // The shop name is centered and followed by two feeds, the same as on the order
            // receipt.
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_CENTER);
            mPrinter.print(getBytes(mTicketParam.getShopName()));
            mPrinter.print(mNextLine);
            mPrinter.print(mNextLine);
        }
        //头部广告语
        if (configureParm.isPrint(TypeSaleTicketConfigure.TYPE_HEADER_AD)) {
            printAdText(mTicketParam.getHeaderAdContent());
        }
        //头图
        if (mTicketParam.getTopBitmap() != null) {
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_CENTER);
            mPrinterUtil.printBitmap(mTicketParam.getTopBitmap());
            mPrinter.print(mNextLine);
        }

        /**单号、时间、小票类型、消费内容*/
        StringBuilder orderBody = new StringBuilder();
        orderBody.append("\n");
        // 订单号
        if (configureParm.isPrint(TypeSaleTicketConfigure.TYPE_ORDER_NO)) {
            orderBody.append(getLineForLeftAndRight("订单号：", mTicketParam.getOrderNo()));
        }
        // 结算时间
        if (configureParm.isPrint(TypeSaleTicketConfigure.TYPE_SETTLE_TIME)) {
            // The settlement time line uses getSettleDate, the same value the order receipt prints
            // under its creation-time label.
            orderBody.append(getLineForLeftAndRight("结算时间：", mTicketParam.getSettleDate()));
        }
        // 小票类型：退款
        if (configureParm.isPrint(TypeSaleTicketConfigure.TYPE_SETTLE_TYPE)) {
            // The payment-type flag is reused here, but it prints the fixed ticket type "退款"
            // (refund) instead of a payment method.
            orderBody.append(getLineForLeftAndRight("小票类型：", "退款"));
        }
        // 打印商品
        if (configureParm.isPrint(TypeSaleTicketConfigure.TYPE_GOODS_INFO)) {
            orderBody.append(getNextLine());
            orderBody.append(getGoodsLine("商品名", "单价", "数量", "小计"));
            // Goods rows come from getCommodityData with the configure parameter, placed under the
            // same four-column header as the order receipt.
            orderBody.append(getCommodityData(mTicketParam.getCommodities(),configureParm));
            orderBody.append("\n");
        }

        //配送费--外卖订单始终打印，不判断是否选择打印
        orderBody.append(getLineForLeftAndRight("配送费：", mTicketParam.getSendAmount()));
        //退款金额--外卖订单始终打印，不判断是否选择打印
        orderBody.append(getLineForLeftAndRight("退款金额：", mTicketParam.getBackAmount()));

        // 订单留白
        orderBody.append("\n");
        // 打印订单资料
        if (!TextUtils.isEmpty(orderBody)) {
            // Unlike the order receipt, only one line feed follows the body before the bottom
            // image.
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_LEFT);
            mPrinter.print(getBytes(orderBody.toString()));
            mPrinter.print(mNextLine);
        }

        // 底部图片
        if (mTicketParam.getBottomBitmap() != null) {
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_CENTER);
            mPrinterUtil.printBitmap(mTicketParam.getBottomBitmap());
            mPrinter.print(mNextLine);
        }

        // 打印底部广告
        if (configureParm.isPrint(TypeSaleTicketConfigure.TYPE_FOOTER_AD)) {
            printAdText(mTicketParam.getFooterAdContent());
        }

        // Five trailing feeds advance the paper so the footer clears the printer.
        mPrinter.print(mNextLine);
        mPrinter.print(mNextLine);
        mPrinter.print(mNextLine);
        mPrinter.print(mNextLine);
        mPrinter.print(mNextLine);
    }
}
