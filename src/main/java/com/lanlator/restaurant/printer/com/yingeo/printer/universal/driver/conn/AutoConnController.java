/*
 * Starts one printer connection at a time over USB, serial, network or Bluetooth. autoConn picks
 * an IConnector for the requested ConnType, gives it the shared PrinterController, and wraps the
 * caller's callback so only the first result is passed on. The isConnFinsh flag is cleared when a
 * connection starts and set again only when that first result arrives, so until a connector
 * answers, later attempts are refused. getPrinterController returns the same controller that every
 * connector configures.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn;

import android.content.Context;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.PrinterController;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 连接控制类
 * 传入连接方式 和设备特征值 连接成功后返回一个PrinterController 用来打印字符串、位图信息
 */

public class AutoConnController {
     private static final String TAG = "AutoConnController";

     private IConnector mConnector;
     private PrinterController mPrinterController;
     /**
      * True means idle; it starts true so the first autoConn call may proceed.
      */
     private AtomicBoolean isConnFinsh = new AtomicBoolean(true);
     private ConnType mConnType;

     public AutoConnController(Context context){
          mPrinterController = new PrinterController();
          mPrinterController.initialise(context);
     }

     /**
      *
      * @param connType 连接类型
      * @param devConnFeature 设备信息特征值
      * @param callback 连接回调
      */
     public void autoConn(ConnType connType, DevConnFeature devConnFeature, ConnectCallback callback){
          // A null type or callback is ignored silently and leaves the busy flag untouched.
          if (connType == null || callback == null){
               return;
          }
          // While a previous attempt is still waiting for its result, new calls only log and
          // return.
          if (!isConnFinsh.get()){
               // 正在连接 不能启动新的连接
               Log.e(TAG,"AutoConnController 正在连接... 请稍等 ConnType = " +connType.getTypeMsg());
               return;
          }
               // Marked busy before the connector is built; each of the five ConnType values maps
               // to a connector, so mConnector is always replaced here.
               isConnFinsh.set(false);
               mConnType = connType;
               if (connType == ConnType.TYPE_USB_LABEL){  //usb 自动连接
               mConnector = new UsbConn(mPrinterController,ConnType.TYPE_USB_LABEL);
          }else if (connType == ConnType.TYPE_USB_TICKET){
               mConnector = new UsbConn(mPrinterController,ConnType.TYPE_USB_TICKET);
          }else if (connType == ConnType.TYPE_SERIAL){ //串口连接
               mConnector = new SerialConn( mPrinterController);
          }else if (connType == ConnType.TYPE_NETWORK){//网络打印机（小票）
               mConnector = new NetConn(mPrinterController);
          }else if (connType == ConnType.TYPE_BLUETOOTH){//蓝牙打印机
                mConnector = new BluetoothConn(mPrinterController);
          }

          if (mConnector != null) {
               mConnector.connect(devConnFeature, new ConnectCallback() {
                    // Per-attempt flag: the first success or error is forwarded, and any later
                    // report from the same connector is logged and dropped.
                    private boolean isFirstConn = true;  //判定是否是第一次连接

                    @Override
                    public void onConnSuccess() {
                         Log.d(TAG,"AutoConnController onConnSuccess");
                         if (!isFirstConn){
                            Log.d(TAG,"该连接已经使用过，不能多次连接");

                              return;
                         }
                         if (isFirstConn){
                              isFirstConn = false;
                              // Clearing busy before calling back lets the caller start another
                              // autoConn from inside its own callback.
                              isConnFinsh.set(true);
                              callback.onConnSuccess();
                         }
                    }

                    @Override
                    public void onConnError(int code, String msg) {
                         Log.d(TAG,"AutoConnController onConnError code = "+code+"  msg = "+msg);
                         if (!isFirstConn){
                              Log.d(TAG,"该连接已经使用过，不能多次连接");
                              return;
                         }
                         if (isFirstConn){
                              isFirstConn = false;
                              isConnFinsh.set(true);
                              callback.onConnError(code,msg);
                         }
                    }
               });

          }
     }

     public PrinterController getPrinterController(){
          return mPrinterController;
     }

     /**
      * The numeric codes do not follow declaration order: TYPE_USB_LABEL is 4 but declared second,
      * so type and ordinal differ.
      */
     public enum ConnType{
          TYPE_USB_TICKET(1,"usb_ticket"),  //小票Usb打印机
          TYPE_USB_LABEL(4,"usb_label"),    //标签Usb打印机
          TYPE_SERIAL(2,"serial"),          //串口打印机
          TYPE_NETWORK(3,"network"),        //网络打印机
          TYPE_BLUETOOTH(5,"bluetooth");       //蓝牙打印机

          ConnType(int type,String typeMsg){
              this.type = type;
              this.typeMsg = typeMsg;

          }
          private int type;
          private String typeMsg;

          public String getTypeMsg() {
               return typeMsg;
          }

          /**
           * Setters change the single shared enum constant for the whole process.
           */
          public void setTypeMsg(String typeMsg) {
               this.typeMsg = typeMsg;
          }

          public int getType() {
               return type;
          }

          public void setType(int type) {
               this.type = type;
          }
     }

}
