/*
 * Lists the numbered results a connector can report, each a code from 1 to 10 with a user-facing
 * message.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn;

/**
 * 打印机连接错误码
 */

public enum ConnErrorCode {
     /**
      * Carries an empty message; the connectors that use it pass the driver's message in its
      * place.
      */
     CODE_DEFAULT(1,""),              //默认错误
     CODE_NO_USB_DEVICE(2,"没有发现USB打印设备"),       // 没有发现USB打印设备
     CODE_USB_DEVICE_CONN_SUC(3,"USB设备连接成功"),      // USB设备连接成功
     CODE_NO_DEFAULT_USB_DEV_CONN(4,"没有默认连接的USB设备信息"),  // 没有默认连接的USB设备信息
     CODE_MATCH_FAIL_DEFAULT_USB_DEV_CONN(5,"打印机匹配失败"),  // 默认连接的USB设备匹配失败

     CODE_NO_SERIAL_DEVICE(6,"没有发现串口打印设备"),     // 没有发现串口打印设备
     CODE_NO_CONN_FEATURE(7,"请设置连接设备信息"),     // 设备连接特征值 为空 无法连接

     CODE_MATCH_FAIL(8,"打印机匹配失败"),           // 打印机匹配失败

     CODE_NET_PINTER_CONN_FAIL(9,"网络打印机连接失败"),
     CODE_BLUETOOTH_PINTER_CONN_FAIL(10,"蓝牙打印机连接失败");


     private int code;
     private String message;


     ConnErrorCode(int code,String message){
          this.code = code;
          this.message = message;
     }

     public int getCode() {
          return code;
     }

     /**
      * Setters change the shared constant, so the new value is seen by every later caller.
      */
     public void setCode(int code) {
          this.code = code;
     }

     public String getMessage() {
          return message;
     }

     public void setMessage(String message) {
          this.message = message;
     }

}
