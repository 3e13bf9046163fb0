/*
 * Connects a serial printer by first listing available serial devices through the shared
 * PrinterController, then matching the saved feature string against that list. Only an exact match
 * is configured, with the feature's baud rate and a callback that relays the result; an empty list
 * and a miss each end with their own error code.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn;

import android.text.TextUtils;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.PrinterController;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.DeviceConfigModel;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.IConnectCallBack;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.OnFindDeviceResult;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Toast;

import java.util.List;

/**
 * 串口连接
 */

public class SerialConn implements IConnector {

     private PrinterController mPrinterController;

     public SerialConn( PrinterController printerController){
          this.mPrinterController = printerController;
          mPrinterController.bindSerialPrinter();
     }
     @Override
     public void connect(ConnectCallback callback) {
          // Passing no feature always fails with CODE_NO_CONN_FEATURE.
          connect(null,callback);
     }

     @Override
     public void connect(DevConnFeature devConnFeature, ConnectCallback callback) {
          // Checked before the device search, so a missing feature never starts one.
          if (devConnFeature == null  || TextUtils.isEmpty(devConnFeature.getFeatrue())){
               callback.onConnError(ConnErrorCode.CODE_NO_CONN_FEATURE.getCode(),ConnErrorCode.CODE_NO_CONN_FEATURE.getMessage());
               return;
          }

          mPrinterController.findDevices(new OnFindDeviceResult<String>() {
               @Override
               public void onResult(List<String> devices) {
                    // No devices at all shows a toast and reports code 6.
                    if (devices.size() == 0){
                         Toast.show("请连接串口打印设备");
                         callback.onConnError(ConnErrorCode.CODE_NO_SERIAL_DEVICE.getCode(),ConnErrorCode.CODE_NO_SERIAL_DEVICE.getMessage());
                         return;
                    }
                    //搜索设备中查找默认配置 如果配置设备存在 则可以连接
                    String addressCon = findDefaultConnDev(devConnFeature.getFeatrue(),devices);
                    // A non-empty list without the saved device reports code 8, CODE_MATCH_FAIL.
                    if (TextUtils.isEmpty(addressCon)){
                         callback.onConnError(ConnErrorCode.CODE_MATCH_FAIL.getCode(),ConnErrorCode.CODE_MATCH_FAIL.getMessage());
                    }else{
                         connDevice(addressCon,devConnFeature.getBaudrate(),callback);
                    }

               }
          });
     }

     private void connDevice(String address,int baudrate,ConnectCallback callback){
          DeviceConfigModel deviceConfigModel = new DeviceConfigModel(
                 null,address,baudrate,new IConnectCallBack() {
               @Override
               public void onConnSuccess() {
                    Log.d(TAG,"串口设备连接成功");
                    callback.onConnSuccess();
               }

               @Override
               public void onConnError(int code, String msg) {
                    Log.d(TAG,"串口设备连接失败 code = " + code +" msg = "+msg);
                    // The driver's code is only logged; the caller gets CODE_DEFAULT, 1, with the
                    // driver's message.
                    callback.onConnError(ConnErrorCode.CODE_DEFAULT.getCode(),msg);
               }
          });
          mPrinterController.setDeviceConfig(deviceConfigModel);
     }


     /**
      * Returns the first list entry equal to the feature, or null. For feature B, devices [A, B]
      * give B, while [A] gives null and the caller reports a match failure.
      */
     public static  String findDefaultConnDev(String featrue  ,List<String> devices){
          // A null or empty feature never matches and returns null without looking at the list.
          if (TextUtils.isEmpty(featrue)){
               return null;
          }
          for (String device:devices){
               if (featrue.equals(device)){
                    return device;
               }
          }
          return null;
     }
}
