/*
 * Adapts a network printer to IConnector: binds the shared PrinterController to network mode when
 * built, then configures it with an IP taken from the feature and a result callback.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn;

import android.text.TextUtils;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.PrinterController;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.DeviceConfigModel;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.IConnectCallBack;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;

public class NetConn implements IConnector {

     private PrinterController mPrinterController;

     public NetConn(PrinterController printerController){
          this.mPrinterController = printerController;
          mPrinterController.bindNetPrinter();
     }
     @Override
     public void connect(ConnectCallback callback) {
          // Without a feature this always fails with CODE_NO_CONN_FEATURE.
          connect(null,callback);
     }

     @Override
     public void connect(DevConnFeature devConnFeature, ConnectCallback callback) {
          // A null feature or empty feature string reports code 7 at once and leaves the
          // controller unconfigured.
          if (devConnFeature == null  || TextUtils.isEmpty(devConnFeature.getFeatrue())){
               callback.onConnError(ConnErrorCode.CODE_NO_CONN_FEATURE.getCode(),ConnErrorCode.CODE_NO_CONN_FEATURE.getMessage());
               return;
          }
          DeviceConfigModel deviceConfigModel = new DeviceConfigModel();
          deviceConfigModel.setIpAddress(devConnFeature.getFeatrue());
          // The port is fixed at 9100 for every network printer.
          deviceConfigModel.setPort(9100);
          deviceConfigModel.setCallBack(new IConnectCallBack() {
               @Override
               public void onConnSuccess() {
                    Log.d(TAG,"网络打印机连接成功");
                    callback.onConnSuccess();
               }

               @Override
               public void onConnError(int code, String msg) {
                    Log.d(TAG,"网络打印机连接失败 code = " + code +" msg = "+msg);
                    // Only the driver's message is kept; the code is replaced by CODE_DEFAULT,
                    // which is 1.
                    callback.onConnError(ConnErrorCode.CODE_DEFAULT.getCode(),msg);
               }
          });
          // The model is handed over only once IP, port and callback are all set.
          mPrinterController.setDeviceConfig(deviceConfigModel);
     }
}
