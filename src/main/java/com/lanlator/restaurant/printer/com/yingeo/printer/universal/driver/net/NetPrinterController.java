/*
 * Adapts the shared NetPrinter socket to the IPrinter interface for network printers.
 * setDeviceConfig opens the connection from the config's address, port and callback. print turns a
 * ticket parameter into a network ticket through makeBusinessTicket and lets the ticket print
 * itself. cutPaper and openBox write ESC/POS commands straight to the socket, and onDisConnect
 * closes it. Because NetPrinter and NetPrinterUtil are singletons, every instance of this
 * controller drives the same connection.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.net;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.BasePrinterController;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.DeviceConfigModel;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.IPrinter;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.OnFindDeviceResult;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.TicketSpec;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.usb.EscPosCmd;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.BaseTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.PrinterType;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.BasePrintParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.BaseTicketParam;

/**
 * 网络打印机打印控制类
 */

public class NetPrinterController extends BasePrinterController implements IPrinter {
    /**
     * 网络打印设备
     */
    private NetPrinter mNetPrinter;


    /**
     * 网络打印机打印工具类
     */
    private NetPrinterUtil mNetPrinterUtil;

    public NetPrinterController() {
        super();

        mNetPrinter = NetPrinter.get();
        mNetPrinterUtil = NetPrinterUtil.get();
    }


    /**
     * Never calls the listener, so a caller waiting for a device list gets no result from a
     * network printer.
     */
    @Override
    public void findDevices(OnFindDeviceResult onFindDeviceResult) {
        // note：网络设备不需要查找
    }

    /**
     * 打印入口
     *
     * @param basePrintParam
     */
    @Override
    public void print(BasePrintParam basePrintParam) {
        if (basePrintParam == null) {
            com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log.d("Printer", "网络打印机打印参数 BasePrintParam = null");
            return;
        } else {
            com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log.d("Printer", "网络打印机打印参数 " + basePrintParam.toString());
        }
        // Only BaseTicketParam parameters print; other parameter types are ignored without a log
        // entry.
        if (basePrintParam instanceof BaseTicketParam) {
            // TYPE_NETWORK selects the network form of the ticket; a null ticket is skipped.
            BaseTicket ticket = makeBusinessTicket(PrinterType.TYPE_NETWORK, basePrintParam);
            if (ticket != null) {
                ticket.print();
            }
        }
    }


    /**
     * 发送切纸指令
     */
    @Override
    public void cutPaper() {
        com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log.d("Printer", "网络打印机 ### 切纸");
        // Each write goes through NetPrinter.print, which may reconnect first. The buffer-clear
        // command is sent twice before the cut.
        mNetPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        mNetPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        mNetPrinter.print(EscPosCmd.CMD_CUT_PAPER);
    }

    /**
     * 发送开钱柜指令
     */
    @Override
    public void openBox() {
        com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log.d("Printer", "网络打印机 ### 打开钱箱");
        // Same sequence as cutPaper, with the drawer-open command last.
        mNetPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        mNetPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        mNetPrinter.print(EscPosCmd.CMD_OPEN_BOX);
    }

    @Override
    public void setTicketSpec(TicketSpec ticketSpec) {
        // The spec is held by the shared NetPrinterUtil, so it applies to every network ticket.
        mNetPrinterUtil.setTicketSpec(ticketSpec);
    }

    @Override
    public void setDeviceConfig(DeviceConfigModel deviceConfigModel) {
        if (deviceConfigModel == null) {
            return;
        }
        com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log.d("Printer", "网络打印机 配置 ### DeviceConfigModel = " + deviceConfigModel.toString());
        // Connects synchronously and can block for up to the 5000 ms socket timeout. The config's
        // callback receives the result before this call returns.
        mNetPrinter.connect(deviceConfigModel.getIpAddress(), deviceConfigModel.getPort(), deviceConfigModel.getCallBack());
    }

    @Override
    public void onDisConnect() {
        mNetPrinter.close();
    }


}
