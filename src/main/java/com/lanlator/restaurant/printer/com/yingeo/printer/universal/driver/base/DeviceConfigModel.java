/*
 * Holds connection settings for IPrinter.setDeviceConfig: USB device, serial path and baud rate,
 * network address and port, Bluetooth address and type, and a callback for connection results.
 * Every field is a plain value with a getter and setter, and nothing checks that the fields agree
 * with each other. The constructors fill only the USB, serial and callback fields, so the network
 * and Bluetooth fields are set through setters.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base;

import android.hardware.usb.UsbDevice;

/**
 * 外部设置打印机相关参数
 */
public class DeviceConfigModel {

    private UsbDevice usbDevice;
    private String serialDevicePath;
    /**
     * Numeric fields are 0 until they are set.
     */
    private int serialDeviceBaudrate;
    private String ipAddress;
    private String bluetoothMacAddress;
    private int bluetoothDeviceType;    //蓝牙设备类型
    private int port;
    /**
     * Gets onConnSuccess or onConnError; it is null when the model is built with the
     * three-argument constructor.
     */
    private IConnectCallBack callBack;


    public DeviceConfigModel() {
    }

    public DeviceConfigModel(UsbDevice usbDevice, String serialDevicePath, int serialDeviceBaudrate) {
        // Passes on a null callback.
        this(usbDevice, serialDevicePath, serialDeviceBaudrate, null);
    }

    public DeviceConfigModel(UsbDevice usbDevice, String serialDevicePath, int serialDeviceBaudrate, IConnectCallBack connectCallBack) {
        this.usbDevice = usbDevice;
        this.serialDevicePath = serialDevicePath;
        this.serialDeviceBaudrate = serialDeviceBaudrate;
        this.callBack = connectCallBack;
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    public void setUsbDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    public String getSerialDevicePath() {
        return serialDevicePath;
    }

    public void setSerialDevicePath(String serialDevicePath) {
        this.serialDevicePath = serialDevicePath;
    }

    public int getSerialDeviceBaudrate() {
        return serialDeviceBaudrate;
    }

    public void setSerialDeviceBaudrate(int serialDeviceBaudrate) {
        this.serialDeviceBaudrate = serialDeviceBaudrate;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public IConnectCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(IConnectCallBack callBack) {
        this.callBack = callBack;
    }

    public String getBluetoothMacAddress() {
        return bluetoothMacAddress;
    }

    public void setBluetoothMacAddress(String bluetoothMacAddress) {
        this.bluetoothMacAddress = bluetoothMacAddress;
    }

    public int getBluetoothDeviceType(){
        return bluetoothDeviceType;
    }

    public void setBluetoothDeviceType(int bluetoothDeviceType) {
        this.bluetoothDeviceType = bluetoothDeviceType;
    }

    @Override
    public String toString() {
        // Includes every field, the IP and Bluetooth addresses among them, so logged output
        // carries those values.
        return "DeviceConfigModel{" +
                "usbDevice=" + usbDevice +
                ", serialDevicePath='" + serialDevicePath + '\'' +
                ", serialDeviceBaudrate=" + serialDeviceBaudrate +
                ", ipAddress='" + ipAddress + '\'' +
                ", bluetoothMacAddress='" + bluetoothMacAddress + '\'' +
                ", bluetoothDeviceType=" + bluetoothDeviceType +
                ", port=" + port +
                ", callBack=" + callBack +
                '}';
    }
}
