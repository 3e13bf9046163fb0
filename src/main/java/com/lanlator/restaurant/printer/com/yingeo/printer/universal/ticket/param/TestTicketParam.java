package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.util.TicketLanguageAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 测试小票参数：TestTicket prints the shop name, order number and amount.
 */
public class TestTicketParam extends BaseTicketParam {

    private String orderNo;
    private String orderAmount;

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    /**
     * One copy, printed and cut; the title is the app's "test ticket" text and the order number
     * the current time.
     */
    public static TestTicketParam make() {
        TestTicketParam param = new TestTicketParam();
        param.setShopName(TicketLanguageAdapter.getString(R.string.sumni_ticket_test));
        param.orderNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        param.orderAmount = "0.00";
        param.setPrintCount(1);
        param.setPrintTicket(true);
        param.setCutPaper(true);
        return param;
    }
}
