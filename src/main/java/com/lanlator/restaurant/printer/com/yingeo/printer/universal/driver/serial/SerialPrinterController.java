/*
 * Serial-port printer controller that turns a print parameter into a TYPE_SERIAL business ticket
 * and lets that ticket print itself. Ticket layout settings go to the shared SerialPrinterUtil
 * singleton. Cut-paper and open-box requests are only logged, and device discovery and disconnect
 * have empty bodies.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.serial;

import android.text.TextUtils;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.BasePrinterController;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.DeviceConfigModel;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.IPrinter;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.OnFindDeviceResult;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.TicketSpec;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.BaseTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.PrinterType;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.BasePrintParam;

/**
 * 串口打印控制
 */
public class SerialPrinterController extends BasePrinterController implements IPrinter {
    private SerialPrinter mSerialPrinter;

    public SerialPrinterController() {
    }

    @Override
    public void print(BasePrintParam data) {
        // A null parameter is logged and then ignored, not passed on.
        if (null == data) {
            Log.d("Printer", "串口打印参数 BasePrintParam = null");
            return ;
        }
        Log.d("Printer", "串口打印参数 " + data.toString());
        BaseTicket ticket = makeBusinessTicket(PrinterType.TYPE_SERIAL, data);
        // makeBusinessTicket may return null, and then nothing is printed.
        if (ticket != null) {
            ticket.print();
        }
    }

    @Override
    public void cutPaper() {
        Log.d("Printer", "串口打印机 ### 切纸");
    }

    @Override
    public void openBox() {
        Log.d("Printer", "串口打印机 ### 打开钱箱");
    }

    @Override
    public void setTicketSpec(TicketSpec spec) {
        // The spec is stored on the singleton, so it applies to every caller of
        // SerialPrinterUtil.get().
        SerialPrinterUtil.get().setTicketSpec(spec);
    }

    @Override
    public void setDeviceConfig(DeviceConfigModel model) {
        // Returns early on null. Otherwise the model is logged, and its serial path, baud rate and
        // callback are read, but none of them is stored.
        if (null == model) return;
        Log.d("Printer", "串口打印机 配置 ### DeviceConfigModel = " + model.toString());
        String serialDevicePath = model.getSerialDevicePath();
        TextUtils.isEmpty(serialDevicePath);
        model.getSerialDeviceBaudrate();
        model.getCallBack();
    }

    public SerialPrinter getPrinter(){
        return mSerialPrinter;
    }

    @Override
    public void findDevices(OnFindDeviceResult callback) {
    }

    @Override
    public void onDisConnect() {
    }


}
