/*
 * Builds the ticket object for one print job by picking a ticket class from the runtime type of
 * the print parameter, passing the printer type and parameter to its constructor. Order and return
 * parameters are split once more on their take-out flag, so each of those parameter types can
 * yield one of two ticket classes. Each branch logs the parameter under the "Printer" tag before
 * returning. A parameter that matches no branch, including null, produces a null ticket, so
 * callers must check the result.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.DeskOrderTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.HandOverTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.KitchenTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.MemberRechargeTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.OnLineOrderTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.OrderTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.ReturnOrderTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.TestTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.BaseTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.PrinterType;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.BasePrintParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.DeskMakeOrderTicketParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.HandOverTicketParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.KitchenTicketParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.MemberRechargeTicketParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.OnLineOrderTicketParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.OrderTicketParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.ReturnOrderTicketParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.TestTicketParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.takeout.TakeOutOrderTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.takeout.TakeOutRefundOrderTicket;

/**
 * <p>
 * 存放小票业务逻辑，根据不同参数创建打印票
 *
 */
public class BasePrinterController {

    /**
     * 具体业务小票逻辑
     */
    protected BaseTicket makeBusinessTicket(PrinterType printerType, BasePrintParam printParam) {
        // Stays null unless one branch below matches; a null printParam fails every instanceof
        // test and falls through to the null return.
        BaseTicket ticket = null;
        // The tests run top to bottom and the first match wins, so if one listed parameter type
        // were a subtype of a later one, the later branch would never run; reordering changes
        // which ticket gets built.
        if (printParam instanceof OrderTicketParam) {
            OrderTicketParam ticketParam = (OrderTicketParam) printParam;
            // The take-out flag picks the ticket class for the same parameter type; for example,
            // true builds a TakeOutOrderTicket and false builds an OrderTicket.
            if (ticketParam.isTakeOutOrder()) {
                ticket = new TakeOutOrderTicket(printerType, ticketParam);
                // The parameter is appended through string concatenation, so the log shows its
                // toString output, or "null" for a null reference.
                Log.d("Printer", "打印参数 TakeOutOrderTicket ### " + ticketParam);
            } else {
                ticket = new OrderTicket(printerType, ticketParam);
                Log.d("Printer", "打印参数 OrderTicket ### " + ticketParam);
            }
        } else if (printParam instanceof DeskMakeOrderTicketParam) {
            DeskMakeOrderTicketParam ticketParam = (DeskMakeOrderTicketParam) printParam;
            ticket = new DeskOrderTicket(printerType, ticketParam);
            Log.d("Printer", "打印参数 DeskOrderTicket ### " + ticketParam);
        } else if (printParam instanceof ReturnOrderTicketParam) {
            ReturnOrderTicketParam ticketParam = (ReturnOrderTicketParam) printParam;
            // Refunds follow the same split as orders: a take-out return builds a
            // TakeOutRefundOrderTicket, anything else builds a ReturnOrderTicket.
            if (ticketParam.isTakeOutOrder()) {
                ticket = new TakeOutRefundOrderTicket(printerType, ticketParam);
                Log.d("Printer", "打印参数 TakeOutRefundOrderTicket ### " + ticketParam);
            } else {
                ticket = new ReturnOrderTicket(printerType, ticketParam);
                Log.d("Printer", "打印参数 ReturnOrderTicket ### " + ticketParam);
            }

        } else if (printParam instanceof TestTicketParam) {
            TestTicketParam ticketParam = (TestTicketParam) printParam;
            ticket = new TestTicket(printerType, ticketParam);
            Log.d("Printer", "打印参数 TestTicket ### " + ticketParam);
        } else if (printParam instanceof HandOverTicketParam) {
            HandOverTicketParam ticketParam = (HandOverTicketParam) printParam;
            ticket = new HandOverTicket(printerType, ticketParam);
            Log.d("Printer", "打印参数 HandOverTicket ### " + ticketParam);
        } else if (printParam instanceof MemberRechargeTicketParam) {
            MemberRechargeTicketParam ticketParam = (MemberRechargeTicketParam) printParam;
            ticket = new MemberRechargeTicket(printerType, ticketParam);
            Log.d("Printer", "打印参数 MemberRechargeTicket ### " + ticketParam);
        } else if (printParam instanceof OnLineOrderTicketParam) {
            OnLineOrderTicketParam ticketParam = (OnLineOrderTicketParam) printParam;
            ticket = new OnLineOrderTicket(printerType, ticketParam);
            Log.d("Printer", "打印参数 OnLineOrderTicket ### " + ticketParam);
        }else if(printParam instanceof KitchenTicketParam){
            // The kitchen check is last in the chain, so it is reached only after every other
            // parameter type has been ruled out.
            KitchenTicketParam ticketParam = (KitchenTicketParam) printParam;
            ticket = new KitchenTicket(printerType, ticketParam);
            Log.d("Printer", "打印参数 KitchenTicket ### " + ticketParam);
        }
        // Returns null when no branch matched; nothing here throws for an unrecognised parameter
        // type.
        return ticket;
    }


}
