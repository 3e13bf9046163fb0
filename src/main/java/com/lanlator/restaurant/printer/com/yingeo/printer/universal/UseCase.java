/*
 * Walks through the SDK calls in the order it expects: initialise with a Context, search USB
 * devices, connect with a feature and print once the connection succeeds, then open the cash box
 * and cut paper. The search and error callbacks are left empty. openBox and cutPaper run right
 * after connectDevice returns, not inside the success callback, and both pass type code 2.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.OnFindDeviceResult;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.AutoConnController;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.ConnectCallback;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.DevConnFeature;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.DevConnType;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.OrderTicketParam;

import java.util.List;

public class UseCase {

    public static void main(Context context) {
        //1. 初始化
        WtPrinterSdk.getDefault().initialise(context);

        //2. 根据设备类型搜索打印机
        WtPrinterSdk.getDefault().findDevice(DevConnType.TYPE_USB, new OnFindDeviceResult<UsbDevice>() {
            @Override
            public void onResult(List<UsbDevice> usbDevices) {

            }
        });

        //3. 连接打印
        final DevConnFeature feature = new DevConnFeature();
        // feature is final so the anonymous callback can hand the same object to print, which
        // takes both the controller and the ticket width from it.
        WtPrinterSdk.getDefault().connectDevice(AutoConnController.ConnType.TYPE_USB_TICKET, feature, new ConnectCallback() {
            @Override
            public void onConnSuccess() {
                //连接成功后，打印
                WtPrinterSdk.getDefault().print(feature, OrderTicketParam.make(null, null));
            }

            @Override
            public void onConnError(int errCode, String errMsg) {

            }
        });

        //4. 打开钱箱
        WtPrinterSdk.getDefault().openBox(2);

        //5. 打开切刀
        WtPrinterSdk.getDefault().cutPaper(2);
    }
}
