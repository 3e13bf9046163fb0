/*
 * Blocks and wakes threads through the single shared ThreadLock lock and condition, with each
 * helper doing nothing when its isOpen flag is false.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.bluetooth.v2;

import java.util.UUID;

public class BluetoothServiceV2 {
     private final static String TAG = "BluetoohServiceV2";

     /**
      * 通知某个线程 await的线程挂起让路
      */
     private void notifyConditionAwait(boolean isOpen) {
          if (!isOpen) {
               return;
          }
          // Any exception is printed and swallowed, so callers never see a failure from
          // signalling.
          try {
               // Condition.signal requires the owning lock to be held, so the lock is taken first.
               ThreadLock.lock.lock();
               ThreadLock.condition.signal();
               ThreadLock.lock.unlock();
          } catch (Exception e) {
               e.printStackTrace();
          }


     }

     /**
      * 线程挂起
      *
      * @param isOpen
      */
     private void conditionAwait(boolean isOpen) {
          if (!isOpen) {
               return;
          }
          try {
               ThreadLock.lock.lock();
               // await releases the lock while blocked and retakes it before returning, which lets
               // a signalling thread get in.
               ThreadLock.condition.await();
               ThreadLock.lock.unlock();
          } catch (Exception e) {
               e.printStackTrace();
          }

     }

     /**
      * 向某个uuid发送数据
      *
      * @param servUuid
      * @param charcUuid
      * @param data
      */
     private void sendData(UUID servUuid, UUID charcUuid, byte[] data) {

     }

     public void print(String deviceMac, byte[] data) {

     }

}
