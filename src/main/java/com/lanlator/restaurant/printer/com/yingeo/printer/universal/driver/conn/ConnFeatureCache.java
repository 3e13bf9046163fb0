/*
 * Builds DevConnFeature records for USB and serial printers and keeps a list of them as one JSON
 * string in shared preferences under the key DevConnFeature. save reads the stored list, appends,
 * and writes it all back; obtain reads it.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn;

import android.hardware.usb.UsbDevice;
import android.text.TextUtils;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.util.SPGlobalUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ConnFeatureCache {
     public static DevConnFeature makeUsbFeature(String name, UsbDevice usbDevice){
          DevConnFeature devConnFeature = new DevConnFeature();
          // Ids come from the current time in milliseconds, so two features made in the same
          // millisecond share an id.
          devConnFeature.setId(System.currentTimeMillis());
          devConnFeature.setName(name);
          // Type is always 1, TYPE_USB_TICKET, whatever kind of USB printer is passed.
          devConnFeature.setType(AutoConnController.ConnType.TYPE_USB_TICKET.getType());
          devConnFeature.setFeatrue(getUsbDeviceFeature(usbDevice));
          return devConnFeature;
     }

     public static DevConnFeature makeSerialFeature(String name,int baudrate,String featureValue){
          DevConnFeature devConnFeature = new DevConnFeature();
          devConnFeature.setId(System.currentTimeMillis());
          devConnFeature.setName(name);
          // The baud rate is stored through setSpec.
          devConnFeature.setSpec(baudrate);
          devConnFeature.setType(AutoConnController.ConnType.TYPE_SERIAL.getType());
          devConnFeature.setFeatrue(featureValue);
          return devConnFeature;
     }

     public static String getUsbDeviceFeature(UsbDevice usbDevice){
          return UsbConn.getUsbDeviceFeature(usbDevice);
     }

     /**
      * 保存连接方式特征值
      * @param devConnFeature
      */
     public static void save(DevConnFeature devConnFeature){
          // An empty stored string means nothing has been saved yet; a new list is then started.
          String devConnFeaturesJson = (String) SPGlobalUtils.get("DevConnFeature","");
          List<DevConnFeature> devConnFeatures =null;
          if (!TextUtils.isEmpty(devConnFeaturesJson)){
                devConnFeatures = new Gson().fromJson(devConnFeaturesJson
                      , new TypeToken<List<DevConnFeature>>() {}.getType());
          }
          if (devConnFeatures == null ){
               devConnFeatures = new ArrayList<>();
          }
          // Appends without checking for an equal entry, so saving the same feature twice stores
          // it twice.
          devConnFeatures.add(devConnFeature);
          String data = new Gson().toJson(devConnFeatures);
          SPGlobalUtils.put("DevConnFeature",data);
     }

     /**
      * 获取保存连接方式特征值
      * @return
      */
     public static List<DevConnFeature> obtain(){
          // Starts empty so the caller gets an empty list, not null, when nothing has been saved.
          List<DevConnFeature> devConnFeatures = new ArrayList<>();
          String devConnFeaturesJson = (String) SPGlobalUtils.get("DevConnFeature","");
          if (!TextUtils.isEmpty(devConnFeaturesJson)){
               devConnFeatures = new Gson().fromJson(devConnFeaturesJson
                     , new TypeToken<List<DevConnFeature>>() {}.getType());
          }
          return devConnFeatures;
     }
}
