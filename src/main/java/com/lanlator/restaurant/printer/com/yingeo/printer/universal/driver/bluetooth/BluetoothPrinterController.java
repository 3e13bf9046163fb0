/*
 * Adapts the general printer interface to the shared BluetoothPrinter. setDeviceConfig stores the
 * configuration and connects. print turns a BaseTicketParam into a series of byte chunks in a
 * fixed order: open the drawer, print the ticket from makeBusinessTicket, cut the paper, then send
 * "BTEND". That last chunk flushes the buffered data on low energy printers and is dropped on
 * classic ones. setDeviceConfig has to come before openBox, which reads the stored address.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.bluetooth;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.BasePrinterController;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.DeviceConfigModel;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.IPrinter;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.OnFindDeviceResult;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.TicketSpec;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.bluetooth.utils.BluetoothUtil;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.usb.EscPosCmd;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.BaseTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.PrinterType;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.BasePrintParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.BaseTicketParam;

import java.io.UnsupportedEncodingException;

/**
 * 蓝牙打印机工头
 */
public class BluetoothPrinterController extends BasePrinterController implements IPrinter {

    /**
     * Null until setDeviceConfig; openBox passes its address to BluetoothUtil.isSunMiInnerPrinter
     * to choose the drawer command.
     */
    private DeviceConfigModel mDeviceConfigModel = null;

    /**
     * This is the same instance that BluetoothPrinterUtil is given as its printer, so both share
     * the stored device type and the low energy buffer.
     */
    private BluetoothPrinter mBluetoothPrinter = BluetoothPrinter.get();

    private BluetoothPrinterUtil mBluetoothPrinterUtil = BluetoothPrinterUtil.get();

    @Override
    public void findDevices(OnFindDeviceResult onFindDeviceResult) {

    }

    /**
     * The public form passes true so its commands end with the terminator; print passes false and
     * sends a single marker after all steps.
     */
    @Override
    public void cutPaper() {
        cutPaper(true);
    }

    @Override
    public void openBox() {
        openBox(true);
    }

    /**
     * 设置小票信息
     *
     * @param ticketSpec 小票信息
     */
    @Override
    public void setTicketSpec(TicketSpec ticketSpec) {
        mBluetoothPrinterUtil.setTicketSpec(ticketSpec);
    }

    @Override
    public void onDisConnect() {
        mBluetoothPrinter.close();
    }

    @Override
    public void print(BasePrintParam printParam) {

        if (printParam == null) {
            Log.d("Printer", "蓝牙打印机打印参数 BasePrintParam = null");
            return;
        }
        Log.d("Printer", "蓝牙打印机打印参数 " + printParam.toString());
        // A parameter of any other type is only logged and nothing is sent.
        if (printParam instanceof BaseTicketParam) {
            // The ticket is built before the flags are read, even when printing is off; a null
            // ticket skips only the ticket step.
            BaseTicket baseTicket = makeBusinessTicket(PrinterType.TYPE_BLUETOOTH, printParam);
            boolean isOpenBox = ((BaseTicketParam) printParam).isOpenBox();
            boolean isPrintTicket = ((BaseTicketParam) printParam).isPrintTicket();
            boolean isCutPaper = ((BaseTicketParam) printParam).isCutPaper();
            Log.d("Printer", "蓝牙打印机打印参数   isOpenBox : " + isOpenBox);
            Log.d("Printer", "蓝牙打印机打印参数   isPrintTicket : " + isPrintTicket);
            Log.d("Printer", "蓝牙打印机打印参数   isCutPaper : " + isCutPaper);
            if (isOpenBox) {
                openBox(false);
            }
            if (isPrintTicket && baseTicket != null) {
                baseTicket.print();
            }
            if (isCutPaper) {
                cutPaper(false);
            }

            // Sent last, so on a low energy printer the chunks sent by the steps above are flushed
            // in one write.
            try {
                mBluetoothPrinter.print("BTEND".getBytes("gbk"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setDeviceConfig(DeviceConfigModel deviceConfigModel) {
        // A null config is ignored, leaving any earlier config and connection in place.
        if (deviceConfigModel == null) {
            return;
        }

        mDeviceConfigModel = deviceConfigModel;

        Log.d("Printer", "蓝牙打印机 配置 ### DeviceConfigModel = " + deviceConfigModel.toString());
        mBluetoothPrinter.connect(deviceConfigModel.getBluetoothMacAddress(),
                deviceConfigModel.getBluetoothDeviceType(),
                deviceConfigModel.getCallBack());
    }

    private void cutPaper(boolean isTerminator) {
        Log.d("Printer", "蓝牙打印机 ### 切纸");
        // Each command is a separate print call; in low energy mode they are only appended to the
        // buffer until a marker chunk arrives.
        mBluetoothPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        mBluetoothPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        mBluetoothPrinter.print(EscPosCmd.CMD_CUT_PAPER);
        if (isTerminator) {
            mBluetoothPrinter.print(EscPosCmd.CMD_BLUETOOTH_TERMINATOR());
        }
    }

    private void openBox(boolean isTerminator) {
        try {
            Log.d("Printer", "蓝牙打印机 ### 打开钱箱");
            mBluetoothPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
            mBluetoothPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
            // Throws if no config has been stored yet. The catch below then ends the method after
            // the two buffer commands but before any drawer command.
            if (BluetoothUtil.isSunMiInnerPrinter(mDeviceConfigModel.getBluetoothMacAddress())) {
                Log.d("Printer", "蓝牙打印机 ### 当前为商米内置打印机 ### 打开钱箱");
                mBluetoothPrinter.print(EscPosCmd.CMD_OPEN_BOX_SUNMI);
            } else {
                Log.d("Printer", "蓝牙打印机 ### 当前为通用设备打印机 ### 打开钱箱");
                mBluetoothPrinter.print(EscPosCmd.CMD_OPEN_BOX);
            }
            if (isTerminator) {
                mBluetoothPrinter.print(EscPosCmd.CMD_BLUETOOTH_TERMINATOR());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
