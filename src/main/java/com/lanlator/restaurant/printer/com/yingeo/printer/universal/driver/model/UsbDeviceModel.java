/*
 * Pairs a UsbDevice with a selection flag for list display. make wraps a device list with every
 * entry unselected and returns an empty list for null; find locates the wrapper for a device;
 * cleanSelected clears every flag.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.model;

import android.hardware.usb.UsbDevice;

import java.util.ArrayList;
import java.util.List;

public class UsbDeviceModel {

    private UsbDevice usbDevice;

    private boolean isSelect;

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    public void setUsbDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }


    public static List<UsbDeviceModel> make(List<UsbDevice> devices) {

        List<UsbDeviceModel> models = new ArrayList<>();
        if (devices == null) {
            return models;
        }

        for (UsbDevice device : devices) {
            UsbDeviceModel model = new UsbDeviceModel();
            model.setUsbDevice(device);
            model.setSelect(false);
            models.add(model);
        }

        return models;
    }

    public static UsbDeviceModel find(UsbDevice currentUsbDevice, List<UsbDeviceModel> usbDeviceModels) {
        for (UsbDeviceModel model : usbDeviceModels) {
            // Compares by reference, so only the exact UsbDevice instance that was wrapped is
            // found; otherwise the result is null.
            if (currentUsbDevice == model.getUsbDevice()) {
                return model;
            }
        }
        return null;
    }

    public static void cleanSelected(List<UsbDeviceModel> usbDeviceModels) {
        for (UsbDeviceModel model : usbDeviceModels) {
            model.setSelect(false);
        }
    }
}
