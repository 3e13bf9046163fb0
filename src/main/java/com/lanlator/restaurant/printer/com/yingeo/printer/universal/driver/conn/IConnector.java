package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn;

/**
 * 连接接口
 */

public interface IConnector {
          /**
           * Implementations log under this tag, which they inherit through the interface.
           */
          String TAG = "IConnector";
          /**
          * 自动连接 可适用于蓝牙打印机 usb打印机 串口 网络打印机
     * @param callback
          */
          public void connect(ConnectCallback callback);

          /**
           * 按设备特征值连接 可适用于蓝牙打印机 usb打印机 串口 网络打印机
            * @param devConnFeature
            * @param callback
                */
          public void connect(DevConnFeature devConnFeature,ConnectCallback callback);


}
