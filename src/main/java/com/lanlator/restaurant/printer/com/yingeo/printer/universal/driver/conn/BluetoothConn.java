/*
 * Adapts a Bluetooth printer to IConnector: it binds the shared PrinterController to Bluetooth
 * when built, then turns a DevConnFeature into a DeviceConfigModel whose callback relays the
 * result to the caller.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn;

import android.text.TextUtils;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.PrinterController;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.DeviceConfigModel;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.IConnectCallBack;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;

/**
 * 蓝牙打印机连接
 */

public class BluetoothConn implements IConnector {

     private PrinterController mPrinterController;

     public BluetoothConn(PrinterController printerController){
          this.mPrinterController = printerController;
          mPrinterController.bindBluetoothPrinter();
     }
     @Override
     public void connect(ConnectCallback callback) {
          // With no feature this always fails with CODE_NO_CONN_FEATURE.
          connect(null,callback);
     }

     @Override
     public void connect(DevConnFeature devConnFeature, ConnectCallback callback) {
          // A missing feature or an empty feature string fails at once with code 7 and its
          // message, without touching the controller.
          if (devConnFeature == null  || TextUtils.isEmpty(devConnFeature.getFeatrue())){
               callback.onConnError(ConnErrorCode.CODE_NO_CONN_FEATURE.getCode(),ConnErrorCode.CODE_NO_CONN_FEATURE.getMessage());
               return;
          }
          DeviceConfigModel deviceConfigModel = new DeviceConfigModel();
          deviceConfigModel.setBluetoothMacAddress(devConnFeature.getFeatrue());
          //蓝牙打印机类型
          deviceConfigModel.setBluetoothDeviceType(devConnFeature.getBaudrate());
          deviceConfigModel.setCallBack(new IConnectCallBack() {
               @Override
               public void onConnSuccess() {
                    // TAG is the IConnector constant, so these log lines are tagged IConnector.
                    Log.d(TAG,"蓝牙打印机连接成功");
                    callback.onConnSuccess();
               }

               @Override
               public void onConnError(int code, String msg) {
                    Log.d(TAG,"蓝牙打印机连接失败 code = " + code +" msg = "+msg);
                    // The driver's own code is only logged; the caller always gets CODE_DEFAULT,
                    // which is 1, with the driver's message.
                    callback.onConnError(ConnErrorCode.CODE_DEFAULT.getCode(),msg);
               }
          });
          mPrinterController.setDeviceConfig(deviceConfigModel);

     }
}
