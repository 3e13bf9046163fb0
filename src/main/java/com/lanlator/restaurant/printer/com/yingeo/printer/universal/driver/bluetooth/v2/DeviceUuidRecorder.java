/*
 * Keeps one process-wide map from device address to the service and characteristic UUIDs recorded
 * for it. Every map access goes through a synchronized method, so adds, removals and lookups from
 * different threads do not overlap. At most one Recorder is kept per address; a later add for the
 * same address replaces the earlier one.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.bluetooth.v2;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DeviceUuidRecorder  {
     /**
      * volatile so a thread that sees a non-null instance also sees it fully built.
      */
     private static volatile DeviceUuidRecorder instance;
     private Map<String, Recorder> mRecorders = new HashMap<>();

     private DeviceUuidRecorder() {
     }

     public static DeviceUuidRecorder get() {
          // Checked again inside the lock so two racing first calls still create only one
          // instance.
          if (instance == null) {
               synchronized (DeviceUuidRecorder.class) {
                    if (instance == null) {
                         instance = new DeviceUuidRecorder();
                    }
               }
          }
          return instance;

     }

     public synchronized void addRecorder(Recorder recorder) {
          if (recorder == null) {
               return;
          }
          // Removing first and then putting leaves exactly one entry for the address, holding the
          // newest recorder.
          if (mRecorders.containsKey(recorder.getDeviceAddress())) {
               mRecorders.remove(recorder.getDeviceAddress());
          }
          mRecorders.put(recorder.getDeviceAddress(), recorder);
     }

     public synchronized void removeRecorder(String deviceAddress) {
          if (TextUtils.isEmpty(deviceAddress)) {
               return;
          }
          if (mRecorders.containsKey(deviceAddress)) {
               mRecorders.remove(deviceAddress);
          }
     }


     /**
      * Returns null for a null or empty address and for an address never added or already removed.
      */
     public synchronized Recorder getDeviceRecorder(String deviceAddress) {
          if (TextUtils.isEmpty(deviceAddress)) {
               return null;
          }
          if (!mRecorders.containsKey(deviceAddress)) {
               return null;
          }
          Recorder recorder = mRecorders.get(deviceAddress);
          return recorder;
     }


     public static class Recorder {
          private String deviceAddress;
          private UUID seviceUuid;
          private UUID characteristicUuid;

          public String getDeviceAddress() {
               return deviceAddress;
          }

          public void setDeviceAddress(String deviceAddress) {
               this.deviceAddress = deviceAddress;
          }

          public UUID getSeviceUuid() {
               return seviceUuid;
          }

          public void setSeviceUuid(UUID seviceUuid) {
               this.seviceUuid = seviceUuid;
          }

          public UUID getCharacteristicUuid() {
               return characteristicUuid;
          }

          public void setCharacteristicUuid(UUID characteristicUuid) {
               this.characteristicUuid = characteristicUuid;
          }
     }


}
