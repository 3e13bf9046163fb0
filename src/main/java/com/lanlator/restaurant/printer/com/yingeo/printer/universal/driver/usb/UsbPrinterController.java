/*
 * USB printer controller that routes a print parameter by its type. Label parameters become a
 * Base64 template, which is decoded to bytes and sent straight to the UsbPrinter singleton. Ticket
 * parameters become a TYPE_USB business ticket that prints itself. Cut-paper, open-box and ticket
 * spec go through the UsbPrinterUtil singleton, which is bound to the same UsbPrinter. Device
 * discovery registers a one-shot callback before it starts the USB search, and setDeviceConfig
 * binds a chosen UsbDevice.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.usb;

import android.hardware.usb.UsbDevice;
import android.util.Base64;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.WtPrinterSdk;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.BasePrinterController;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.DeviceConfigModel;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.IPrinter;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.OnFindDeviceResult;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.TicketSpec;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.label.LabelTemplate;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.BaseTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.PrinterType;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.BaseLabelParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.BasePrintParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.BaseTicketParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.LabelParam;

import java.util.List;

public class UsbPrinterController extends BasePrinterController implements IPrinter {
    private UsbPrinter mUsbPrinter;
    private UsbPrinterUtil mUsbPrinterUtil;

    public UsbPrinterController() {
        // Both collaborators are singletons, so every controller instance drives the same USB
        // printer. That printer is initialised with the SDK's static context when the controller
        // is built.
        mUsbPrinter = UsbPrinter.get();
        mUsbPrinter.initialise(WtPrinterSdk.mContext);
        mUsbPrinterUtil = UsbPrinterUtil.get();
    }

    /**
     * USB打印标签或小票
     */
    @Override
    public void print(BasePrintParam param) {
        if (null == param) {
            Log.d("Printer", "USB打印参数 BasePrintParam = null");
            return ;
        }
        Log.d("Printer", "USB打印参数 " + param.toString());
        // A parameter that is neither a label parameter nor a ticket parameter is logged and
        // otherwise ignored.
        if (param instanceof BaseLabelParam) {
            //打印标签
            String template = LabelTemplate.makeTemplate((BaseLabelParam) param);
            Log.d("Printer", "价签数据打印 ### str = " + template);
            // Android's Base64.decode throws IllegalArgumentException if the template is not valid
            // Base64.
            byte[] data = Base64.decode(template, Base64.DEFAULT);
            int printCount = 0;
            if (null == param) {
                printCount = 0;
            } else {
                // The label's print count drives the loop. A count of 3 sends the same bytes three
                // times, and a count of 0 or less sends nothing.
                printCount = ((LabelParam) param).getPrintCount();
            }
            for (int i = 0; i < printCount; i++) {
                mUsbPrinter.print(data);
            }
        } else if (param instanceof BaseTicketParam) {
            BaseTicket ticket = makeBusinessTicket(PrinterType.TYPE_USB, param);
            if (ticket != null) {
                ticket.print();
            }
        }
    }

    @Override
    public void cutPaper() {
        Log.d("Printer", "USB打印机 ### 切纸");
        mUsbPrinterUtil.cutPaper();
    }

    @Override
    public void openBox() {
        Log.d("Printer", "USB打印机 ### 打开钱箱");
        mUsbPrinterUtil.openBox();
    }

    @Override
    public void setTicketSpec(TicketSpec spec) {
        mUsbPrinterUtil.setTicketSpec(spec);
    }

    @Override
    public void findDevices(final OnFindDeviceResult callback) {
        Log.d("Printer", "USB打印机 ### 查找设备 ");
        // The callback is registered before findUsbDevice starts the search, so the result reaches
        // it. It removes itself after the first result, so it fires once for each findDevices
        // call.
        mUsbPrinter.setOnFindDeviceCallback(new UsbPrinter.OnFindDeviceCallback() {
            @Override
            public void onCallback(List<UsbDevice> usbDevices) {
                Log.d("Printer", "USB打印机 ### 查找设备结果 " + usbDevices);
                callback.onResult(usbDevices);
                mUsbPrinter.setOnFindDeviceCallback(null);
            }
        });
        mUsbPrinter.initialise(WtPrinterSdk.mContext);
        mUsbPrinter.findUsbDevice();
    }

    @Override
    public void setDeviceConfig(DeviceConfigModel model) {
        if (null == model) return;
        // A model without a UsbDevice is ignored. Otherwise the device and the model's callback
        // are handed to UsbPrinter.
        if(null != model.getUsbDevice()){
            Log.d("Printer", "USB打印机 配置 ### DeviceConfigModel = " + model.toString());
            mUsbPrinter.setUsbDevice(model.getUsbDevice(),model.getCallBack());
        }
    }

    @Override
    public void onDisConnect() {
        // Teardown goes to the shared UsbPrinter, which every controller and UsbPrinterUtil use.
        mUsbPrinter.onDestory();
    }

    /**
     * Returns the UsbPrinterUtil singleton, not the UsbPrinter itself.
     */
    public UsbPrinterUtil getPrinter(){
        return mUsbPrinterUtil;
    }

}
