/*
 * Exercises SerialDriver on a background thread: it sets 115200 baud and a device path, registers
 * a listener that ignores every event, and calls sendSerialPort four times, 100 ms apart. Each
 * call passes an empty array, so the driver writes nothing to the stream. An interrupted sleep
 * ends the sequence early, and its stack trace is printed.
 */
package com.lanlator.restaurant.printer.com.yingeo.weight.serial;

public class SerialDeviceTest {

    public static void test() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SerialDriver serialDriver = new SerialDriver();
                    serialDriver.setBaudrate(115200);
                    serialDriver.setDevicePath("");

                    serialDriver.setOnDataReceiveListener(new SerialDriver.OnDataReceiveListener() {
                        @Override
                        public void onDataReceive(byte[] buffer, int size) {

                        }

                        @Override
                        public void onDataError(String msg) {

                        }

                        @Override
                        public void onDisConnect() {

                        }
                    });
                    serialDriver.sendSerialPort(new byte[]{});
                    Thread.sleep(100);
                    serialDriver.sendSerialPort(new byte[]{});
                    Thread.sleep(100);
                    serialDriver.sendSerialPort(new byte[]{});
                    Thread.sleep(100);
                    serialDriver.sendSerialPort(new byte[]{});
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
