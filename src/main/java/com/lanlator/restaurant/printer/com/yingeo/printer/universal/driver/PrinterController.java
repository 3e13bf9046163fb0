/*
 * Acts as a single IPrinter front that forwards each call to whichever concrete printer controller
 * is currently bound. initialise must run first: it stores the application context and creates the
 * USB and network controllers that the bind methods select. bindUsbPrinter and bindNetPrinter set
 * the target; the serial and Bluetooth bind methods only log, leaving the target as it was. Until
 * a target is bound, each operation returns without forwarding, with a toast or, for
 * setTicketSpec, an error log.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver;

import android.content.Context;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.DeviceConfigModel;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.IPrinter;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.OnFindDeviceResult;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.TicketSpec;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Toast;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.net.NetPrinterController;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.usb.UsbPrinterController;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.BasePrintParam;

/**
 * <p>
 * 打印机具体指向类 代理 逻辑打印代理 Usb/串口/网络/蓝牙 指向打印机 对外统一接口
 *
 */
public class PrinterController implements IPrinter {

    /**
     * Static, but only set and read by initialise and cleared by relase; bind calls and operations act on
     * the instance fields.
     */
    private static PrinterController controller;
    private Context mContext;
    private UsbPrinterController mUsbPrinterController;
    private NetPrinterController mNetPrinterController;
    /**
     * Current delegate for all IPrinter calls; null until bindUsbPrinter or bindNetPrinter runs
     * after initialise.
     */
    private IPrinter mPrinter;

    public PrinterController initialise(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("PrinterController初始化参数Context不能为空");
        }
        // Keeps the application-wide context, which lives as long as the process, rather than the
        // context the caller passed in.
        mContext = context.getApplicationContext();

        // Each initialise call creates fresh controllers, but a delegate bound earlier keeps
        // pointing at the old instance until a bind method runs again.
        mUsbPrinterController = new UsbPrinterController();
        mNetPrinterController = new NetPrinterController();

        // Stores this instance in the static field and returns it.
        controller = this;
        return controller;
    }

    @Override
    public void print(BasePrintParam printParam) {
        // Same guard as the other operations: with no bound printer the job is dropped after a
        // toast, so callers get no error back.
        if (mPrinter == null) {
            Toast.show("请先设置打印机");
            return;
        }
        mPrinter.print(printParam);
    }

    @Override
    public void cutPaper() {
        if (mPrinter == null) {
            Toast.show("请先设置打印机");
            return;
        }

        Log.d("Printer", "打印机切纸");
        mPrinter.cutPaper();
    }

    @Override
    public void openBox() {
        if (mPrinter == null) {
            Toast.show("请先设置打印机");
            return;
        }

        Log.d("Printer", "打印机打开钱箱");
        mPrinter.openBox();
    }

    @Override
    public void setTicketSpec(TicketSpec ticketSpec) {
        Log.d("Printer", "打印机设置打印规格 ### TicketSpec = " + ticketSpec);
        // Unlike the other operations, a missing printer here only logs an error and shows no
        // toast; the spec is still logged first.
        if (mPrinter == null) {
            Log.e("Printer", "请先初始化打印机");
            return;
        }
        this.mPrinter.setTicketSpec(ticketSpec);
    }

    @Override
    public void findDevices(OnFindDeviceResult onFindDeviceResult) {
        if (mPrinter == null) {
            Toast.show("请先设置打印机");
            return;
        }

        Log.d("Printer", "打印机查找设备");
        mPrinter.findDevices(onFindDeviceResult);
    }

    @Override
    public void setDeviceConfig(DeviceConfigModel deviceConfig) {
        if (mPrinter == null) {
            Toast.show("请先设置打印机");
            return;
        }
        Log.d("Printer", "打印机设置配置信息");
        mPrinter.setDeviceConfig(deviceConfig);
    }

    @Override
    public void onDisConnect() {
        if (mPrinter == null) {
            Toast.show("请先设置打印机");
            return;
        }

        Log.d("Printer", "打印机断开");
        mPrinter.onDisConnect();
    }

    /**
     * 绑定串口打印机
     */
    public void bindSerialPrinter() {
        // Only logs; the bound printer is not changed, so any earlier binding stays active.
        Log.d("Printer", "绑定串口打印机");

    }

    /**
     * 绑定 USB 打印机
     */
    public void bindUsbPrinter() {

        Log.d("Printer", "绑定USB打印机");
        // If initialise has not run, this field is still null, so setPrinter logs an error and the
        // previous binding is kept.
        setPrinter(mUsbPrinterController);
    }

    /**
     * 绑定网络打印机
     */
    public void bindNetPrinter() {
        Log.d("Printer", "绑定网络打印机");
        setPrinter(mNetPrinterController);
    }

    /**
     * 绑定蓝牙打印机
     */
    public void bindBluetoothPrinter() {

        // Only logs, like the serial binding; the current delegate is left unchanged.
        Log.d("Printer", "绑定蓝牙打印机");
    }

    private void setPrinter(IPrinter printer) {
        // A null argument leaves mPrinter untouched instead of clearing it.
        if (printer == null) {
            Log.e("Printer", "请先初始化打印机");
            return;
        }

        this.mPrinter = printer;
    }

    /**
     * 获取上下文
     */
    public Context getContext() {
        // Null until initialise has run; callers must handle a null return.
        if (mContext == null) {
            Log.e("Printer", "请先初始化打印机");
            return null;
        }
        return mContext;
    }

    public void relase() {
        // Only the static reference is cleared; mContext, the controllers and the bound printer
        // remain, so this instance still works wherever it is still referenced.
        if (controller != null) {
            controller = null;
        }
    }
}
