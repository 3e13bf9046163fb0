/*
 * Prints a takeout order receipt by sending ESC/POS commands, text and images to the printer in a
 * fixed top-to-bottom order. The order is: shop name, header ad, top image, a text body, bottom
 * image, footer ad, then blank feeds. Most sections are switched on or off by flags in the
 * ticket's configure parameter, while the images depend only on whether a bitmap is set. The body,
 * from order number through remark, is built as one string and sent in a single print after left
 * alignment. The printer, layout helpers and line-feed bytes used here are inherited from
 * BaseTicket.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.takeout;

import android.text.TextUtils;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.usb.EscPosCmd;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.BaseTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.PrinterType;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.OrderTicketParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.TicketConfigureParm;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.TypeSaleTicketConfigure;

/**
 * 外卖订单小票
 */

public class TakeOutOrderTicket extends BaseTicket<OrderTicketParam> {

    public TakeOutOrderTicket(PrinterType printerType, OrderTicketParam mTicketParam) {
        super(printerType, mTicketParam);
    }

    @Override
    protected void printData() {
        // The configure parameter is read once and then queried per section, so every isPrint
        // check below uses the same settings for this ticket.
        TicketConfigureParm configureParm = mTicketParam.getConfigureParam();
        mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        //店铺名称
        if (configureParm.isPrint(TypeSaleTicketConfigure.TYPE_SHOP_NAME)) {
            // Center alignment is set before the shop name, and two line feeds follow it to
            // separate it from the next section.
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

        /**单号、时间、支付方式、消费内容*/
        StringBuilder orderBody = new StringBuilder();
        // The body starts with a newline so that it begins on a fresh line below the header
        // sections and image.
        orderBody.append("\n");
        // 订单号
        if (configureParm.isPrint(TypeSaleTicketConfigure.TYPE_ORDER_NO)) {
            orderBody.append(getLineForLeftAndRight("订单号：", mTicketParam.getOrderNo()));
        }
        // 创建时间
        if (configureParm.isPrint(TypeSaleTicketConfigure.TYPE_SETTLE_TIME)) {
            orderBody.append(getLineForLeftAndRight("创建时间：", mTicketParam.getSettleDate()));
        }
        // 支付方式
        if (configureParm.isPrint(TypeSaleTicketConfigure.TYPE_SETTLE_TYPE)) {
            orderBody.append(getLineForLeftAndRight("支付方式：", mTicketParam.getSettleType()));
        }
        // 打印商品
        if (configureParm.isPrint(TypeSaleTicketConfigure.TYPE_GOODS_INFO)) {
            // The goods block is a blank line, a four-column header row (name, unit price,
            // quantity, subtotal), and the rows returned by getCommodityData. That method also
            // receives configureParm, so it can apply the same settings to each row.
            orderBody.append(getNextLine());
            orderBody.append(getGoodsLine("商品名", "单价", "数量", "小计"));
            orderBody.append(getCommodityData(mTicketParam.getCommodities(), configureParm));
            orderBody.append("\n");
        }
        // 应收金额
        if (configureParm.isPrint(TypeSaleTicketConfigure.TYPE_YINGSHOU_AMOUNT)) {
            orderBody.append(getLineForLeftAndRight("应收金额：", mTicketParam.getShouldReceiveAmount()));
        }
        // 配送费--外卖订单始终打印，不判断是否选择打印
        orderBody.append(getLineForLeftAndRight("配送费：", mTicketParam.getSendAmount()));
        // 优惠总计
        if (configureParm.isPrint(TypeSaleTicketConfigure.TYPE_YOUHUI_AMOUNT)) {
            orderBody.append(getLineForLeftAndRight("优惠总计：", mTicketParam.getPreferentialAmount()));
        }
        // 实收金额
        if (configureParm.isPrint(TypeSaleTicketConfigure.TYPE_SHISHOU_AMOUNT)) {
            orderBody.append(getLineForLeftAndRight("实收金额：", mTicketParam.getActualReceiveAmount()));
        }

        /**会员资料*/
        if (!TextUtils.isEmpty(mTicketParam.getMemberPhone())) {
            orderBody.append("\n");
            // 会员手机
            if (configureParm.isPrint(TypeSaleTicketConfigure.TYPE_MEMBER_PHONE)) {
                // The phone goes through formatPhoneNumber before it is laid out, so the printed
                // value can differ from the raw stored number.
                orderBody.append(getLineForLeftAndRight("会员手机：", formatPhoneNumber(mTicketParam.getMemberPhone())));
            }
            // 获取积分
            if (configureParm.isPrint(TypeSaleTicketConfigure.TYPE_GET_POINT)) {
                orderBody.append(getLineForLeftAndRight("获取积分：", mTicketParam.getMemberGetPoint()));
            }
            // 抵扣积分
            if (configureParm.isPrint(TypeSaleTicketConfigure.TYPE_DEDUCITON_POINT)) {
                orderBody.append(getLineForLeftAndRight("抵扣积分：", mTicketParam.getMemberDeductionPoint()));
            }
            // 积分余额
            if (configureParm.isPrint(TypeSaleTicketConfigure.TYPE_POINT_BALANCE)) {
                orderBody.append(getLineForLeftAndRight("积分余额：", mTicketParam.getMemberPointBalance()));
            }
            // 储值余额
            if (configureParm.isPrint(TypeSaleTicketConfigure.TYPE_STROE_VALUE_BALANCE)) {
                orderBody.append(getLineForLeftAndRight("储值余额：", mTicketParam.getMemberStoreValueBalance()));
            }
        }

        /**配送资料*/
        orderBody.append("\n");
        // Only sendType 0 prints merchant delivery with receiver name, phone and address. Any
        // other value, for example 1, prints the store pickup time and pickup phone instead.
        // Neither branch checks configure flags.
        if (mTicketParam.getSendType() == 0) {
            orderBody.append(getLineForLeftAndRight("配送方式：", "商家自配送"));
            orderBody.append(getLineForLeftAndRight("收货人：", mTicketParam.getReceiverName()));
            orderBody.append(getLineForLeftAndRight("手机号：", mTicketParam.getReceiverPhone()));
            // The address is joined with its label into one string for
            // getAutoChangeLineForSmallSize, rather than going through the label/value pair layout
            // used for the other lines.
            orderBody.append(getAutoChangeLineForSmallSize("收货地址：" + mTicketParam.getReceiverAddress()));
        } else {
            orderBody.append(getLineForLeftAndRight("配送方式：", "门店自取"));
            orderBody.append(getLineForLeftAndRight("预约取货时间：", mTicketParam.getPickUpDate()));
            orderBody.append(getLineForLeftAndRight("取货人手机号：", mTicketParam.getReserveMobile()));
        }

        // 备注
        if (!TextUtils.isEmpty(mTicketParam.getOrderRemark())) {
            // The remark section, with its blank separator, is added only when a remark is
            // present.
            orderBody.append("\n");
            orderBody.append(getAutoChangeLineForSmallSize("备注：" + mTicketParam.getOrderRemark()));
        }

        // 订单留白
        orderBody.append("\n");

        // 打印订单资料
        if (!TextUtils.isEmpty(orderBody)) {
            // Left alignment is set explicitly because the earlier header sections may have left
            // the printer in center alignment.
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_LEFT);
            mPrinter.print(getBytes(orderBody.toString()));
            mPrinter.print(mNextLine);
            mPrinter.print(mNextLine);
        }

        // 底部图片
        if (mTicketParam.getBottomBitmap() != null) {
            // The bottom image prints after the text body and before the footer ad, again based
            // only on whether the bitmap is present.
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_CENTER);
            mPrinterUtil.printBitmap(mTicketParam.getBottomBitmap());
            mPrinter.print(mNextLine);
        }

        // 打印底部广告
        if (configureParm.isPrint(TypeSaleTicketConfigure.TYPE_FOOTER_AD)) {
            printAdText(mTicketParam.getFooterAdContent());
        }

        // Five trailing line feeds advance the paper past the footer so the last lines clear the
        // printer before tearing.
        mPrinter.print(mNextLine);
        mPrinter.print(mNextLine);
        mPrinter.print(mNextLine);
        mPrinter.print(mNextLine);
        mPrinter.print(mNextLine);
    }
}
