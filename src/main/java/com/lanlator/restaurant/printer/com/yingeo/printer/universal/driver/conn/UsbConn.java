/*
 * Connects a USB printer by asking the PrinterController for attached devices, picking the one
 * whose feature string matches a given feature or the feature cached for this connection type, and
 * handing that device to the controller's device config. A device's feature is its manufacturer,
 * product name, vendor id and product id joined by "&". savaDefaultConnDeviceCache stores a
 * feature under a per-type preference key, and getDefaultConnDevInfo reads it back. Matching tries
 * exact equality first, then a looser prefix rule that ignores the product id. Results and errors
 * reach the caller only through the ConnectCallback.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn;

import android.hardware.usb.UsbDevice;
import android.text.TextUtils;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.PrinterController;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.DeviceConfigModel;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.IConnectCallBack;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.OnFindDeviceResult;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Toast;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.util.SPGlobalUtils;

import java.util.List;

/**
 * Usb设备连接类
 * 功能：usb可以存储多种typ的usb设备
 * <p>
 * 已经存储各自的手动选中的typ的usb设备
 */
public class UsbConn implements IConnector {

    /**
     * 控制连接时候的一些逻辑
     */
    private PrinterController mPrinterController;

    /**
     * Selects which cached preference key connect reads. Only TYPE_USB_LABEL and TYPE_USB_TICKET
     * have a key; with any other type the default lookup returns null and connect fails with
     * CODE_NO_DEFAULT_USB_DEV_CONN.
     */
    private AutoConnController.ConnType mConnType;

    /**
     * 初始化ConnType必须一一对应否则无法获取usb连接缓存设备
     */
    public UsbConn(PrinterController printerController, AutoConnController.ConnType connType) {
        mPrinterController = printerController;
        mConnType = connType;
        // Called at construction, so the controller is bound before any connect call reaches
        // findDevices.
        mPrinterController.bindUsbPrinter();
    }

    @Override
    public void connect(final ConnectCallback callback) {
        // With no feature, connect falls back to the feature cached for mConnType.
        connect(null, callback);
    }

    @Override
    public void connect(final DevConnFeature feature, final ConnectCallback callback) {
        // All work happens in the device-list result. The first three outcomes (no device, no
        // feature, no match) call onConnError directly; only a matched device goes on to
        // connDevice.
        mPrinterController.findDevices(new OnFindDeviceResult<UsbDevice>() {
            @Override
            public void onResult(List<UsbDevice> list) {
                Log.e("TAG", "onResult " + callback + " " + list);
                // An empty list shows a toast and fails with CODE_NO_USB_DEVICE.
                if (list.size() == 0) {
                    Toast.show("请连接USB打印设备");
                    callback.onConnError(ConnErrorCode.CODE_NO_USB_DEVICE.getCode(), ConnErrorCode.CODE_NO_USB_DEVICE.getMessage());
                } else {
                    //获取默认连接的打印设备特征
                    String feature_tmp = feature == null ? getDefaultConnDevInfo(mConnType) : feature.getFeatrue();
                    Log.e("TAG", "connect feature " + feature_tmp);
                    // Empty covers both a type with no key, which gives null, and a key that was
                    // never saved, which gives "".
                    if (TextUtils.isEmpty(feature_tmp)) {
                        callback.onConnError(ConnErrorCode.CODE_NO_DEFAULT_USB_DEV_CONN.getCode(), ConnErrorCode.CODE_NO_DEFAULT_USB_DEV_CONN.getMessage());
                    } else {
                        //尝试查找默认链接设备
                        UsbDevice defaultConnDev = findDefaultConnDev(feature_tmp, list);
                        Log.e("TAG", "connect defaultConnDev " + defaultConnDev);
                        if (defaultConnDev == null) {
                            callback.onConnError(ConnErrorCode.CODE_MATCH_FAIL_DEFAULT_USB_DEV_CONN.getCode(), ConnErrorCode.CODE_MATCH_FAIL_DEFAULT_USB_DEV_CONN.getMessage());
                        } else {
                            //连接默认设备
                            connDevice(defaultConnDev, callback);
                        }
                    }
                }
            }
        });
    }

    /**
     * 连接默认链接设备
     *
     * @param defaultConnDev
     * @param callback
     */
    private void connDevice(UsbDevice defaultConnDev, final ConnectCallback callback) {
        // The wrapper passes success straight through but rewrites every failure to CODE_DEFAULT,
        // keeping only the controller's message.
        mPrinterController.setDeviceConfig(new DeviceConfigModel(defaultConnDev, null, 0, new IConnectCallBack() {
            @Override
            public void onConnSuccess() {
                com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log.d("IConnector", "USB设备连接成功");
                callback.onConnSuccess();
            }

            @Override
            public void onConnError(int errorCode, String errorMsg) {
                com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log.d("IConnector", "USB设备连接失败 code = " + errorCode + " msg = " + errorMsg);
                callback.onConnError(ConnErrorCode.CODE_DEFAULT.getCode(), errorMsg);
            }
        }));
    }

    /**
     * 缓存连接设备的信息，下次连接优先尝试匹配该设备；
     *
     * @param usbDevice 连接设备
     */
    public static void savaDefaultConnDeviceCache(UsbDevice usbDevice, AutoConnController.ConnType connType) {
        // A null device caches "", which later reads as no default. Types other than label and
        // ticket store nothing.
        String cache_info = getUsbDeviceFeature(usbDevice);
        if (connType == AutoConnController.ConnType.TYPE_USB_LABEL) {
            SPGlobalUtils.put("default_usb_label_conn_dev_info", cache_info);
        } else if (connType == AutoConnController.ConnType.TYPE_USB_TICKET) {
            SPGlobalUtils.put("default_usb_ticket_conn_dev_info", cache_info);
        }
    }

    /**
     * 获取默认连接设备缓存
     *
     * @return
     */
    public static String getDefaultConnDevInfo(AutoConnController.ConnType connType) {
        // A key that was never saved returns the "" default; types other than label and ticket
        // return null.
        if (connType == AutoConnController.ConnType.TYPE_USB_LABEL) {
            return (String) SPGlobalUtils.get("default_usb_label_conn_dev_info", "");
        } else if (connType == AutoConnController.ConnType.TYPE_USB_TICKET) {
            return (String) SPGlobalUtils.get("default_usb_ticket_conn_dev_info", "");
        } else {
            return null;
        }
    }

    /**
     * 查找默认连接的设备
     *
     * @param defaultConnDevInfo
     * @param deviceList
     * @return
     */
    public static UsbDevice findDefaultConnDev(String defaultConnDevInfo, List<UsbDevice> deviceList) {
        // Without a cached feature nothing can match, so the list is not scanned.
        if (TextUtils.isEmpty(defaultConnDevInfo)) {
            return null;
        }

        // An exact match on any device wins. Only when no device matches exactly is the prefix
        // rule tried, and then the first device that matches wins.
        for (UsbDevice device : deviceList) {
            String device_info = getUsbDeviceFeature(device);
            //匹配成功
            if (defaultConnDevInfo.equals(device_info)) {
                return device;
            }
        }
        for (UsbDevice device : deviceList) {
            // Here the device's feature is the text searched, and the cached value supplies the
            // prefix.
            if (handleMatchWithOldVersion(getUsbDeviceFeature(device), defaultConnDevInfo)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Applies the same two rules as findDefaultConnDev to a single pair: exact equality first,
     * then the prefix rule with the cached feature as the pattern.
     */
    public static boolean isConnFeatureMatch(String mDevConnFeature, String mUsbDevConnCacheFeature) {
        //完全匹配
        if (mUsbDevConnCacheFeature.equals(mDevConnFeature)) {
            return true;
        }

        //兼容旧版本
        if (handleMatchWithOldVersion(mDevConnFeature, mUsbDevConnCacheFeature)){
            return true;
        }
        return false;
    }

    /**
     * 获取连接特征
     *
     * @param device
     * @return
     */
    public static String getUsbDeviceFeature(UsbDevice device) {
        if (device == null) {
            return "";
        }
        // Null manufacturer or product names become the text "null" through string concatenation,
        // for example "null&Printer&1234&5678".
        return device.getManufacturerName() + "&" + device.getProductName() + "&" + device.getVendorId() + "&" + device.getProductId();
    }

    /**
     * 获取usb设备显示名称
     *
     * @param device
     * @return
     */
    public static String getDisPlayName(UsbDevice device) {
        if (device == null) {
            return "";
        }
        // Example: product "Printer" with vendor 1234 and product id 5678 gives
        // "Printer(1234:5678)".
        return device.getProductName() + "(" + device.getVendorId() + ":" + device.getProductId() + ")";
    }


    /**
     * note:客户端版本升级需要兼容旧的连接方式
     *
     * @param mDevConnFeature
     * @param mUsbDevConnCacheFeature
     */
    private static boolean handleMatchWithOldVersion(String mDevConnFeature, String mUsbDevConnCacheFeature) {
        try {
            Log.d("IConnector", "USB打印机匹配 ### 兼容旧版本处理 ### mDevConnFeature = " + mDevConnFeature);
            Log.d("IConnector", "USB打印机匹配 ### 兼容旧版本处理 ### mUsbDevConnCacheFeature = " + mUsbDevConnCacheFeature);

            if (TextUtils.isEmpty(mDevConnFeature)) {
                return false;
            }

            if (TextUtils.isEmpty(mUsbDevConnCacheFeature)) {
                return false;
            }

            // Only a cached value with exactly four "&" parts qualifies, and the part after the
            // last "&" (the product id) is dropped. Example: cache "M&P&1234&5678" yields
            // "M&P&1234", which matches a device feature "M&P&1234&9999" by containment.
            String[] split = mUsbDevConnCacheFeature.split("&");
            //做兼容性处理
            if (split != null && split.length == 4) {
                String substring = mUsbDevConnCacheFeature.substring(0, mUsbDevConnCacheFeature.lastIndexOf("&"));
                Log.d("IConnector", "USB打印机匹配 ### 兼容旧版本处理 ### subInfo = " + substring);
                if (mDevConnFeature.contains(substring)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any exception is printed and treated as no match.
            e.printStackTrace();
        }
        return false;
    }

}
