/*
 * Holds a target device MAC and a list of UUID pairs, and reports connection results through the
 * nested IConnCallback; connecting first requires setDeviceMac with a non-empty address.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.bluetooth.v2;

import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

public class BluetoothConnectHandler {
     private final static String TAG = BluetoothConnectHandler.class.getSimpleName();
     private String deviceMac;
     private List<BleUuidItem> bleItems;

     private int index = 0;


     public void setDeviceMac(String deviceMac) {
          this.deviceMac = deviceMac;
     }

     public void connect(IConnCallback mCallback) {
          // A null or empty MAC ends the call at once with an error message; a null callback only
          // means nobody is told.
          if (TextUtils.isEmpty(deviceMac)) {
               if (null != mCallback) {
                    mCallback.onError("蓝牙服务连接失败,设备地址异常");
               }
               return;
          }


     }


     /**
      * 向某个uuid发送数据
      *
      * @param servUuid
      * @param charcUuid
      * @param call
      */
     private synchronized void sendData(UUID servUuid, UUID charcUuid, IConnCallback call) {


     }

     /**
      * onSuccess hands back the connected device as an Object plus the service and characteristic
      * UUIDs that were used.
      */
     public interface IConnCallback {
          /**
           * 连接成功
           *
           * @param op       智能硬件
           * @param servUuid 服务uuid
           * @param charUuid 输出流uuid
           */
          void onSuccess(Object op, UUID servUuid, UUID charUuid);

          /**
           * 错误
           *
           * @param error 错误信息
           */
          void onError(String error);
     }
}
