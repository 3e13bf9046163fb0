/*
 * Drives a USB printer through Android's USB host API as a process-wide singleton. initialise
 * registers a broadcast receiver, and enumeration collects attached devices whose first interface
 * has the printer class. setUsbDevice then picks interface 0, sorts its endpoints, and opens and
 * claims a connection. Printing, raw sends and font downloads all write to the bulk OUT endpoint
 * of that connection, while replies are read back from an IN endpoint. The receiver passes
 * permission answers to the connecting thread through a shared volatile status and re-runs
 * enumeration whenever a device is plugged in or removed. Calls go in the order initialise, then
 * connect on a worker thread, then send, and onDestory undoes initialisation.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.IConnectCallBack;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.IPrintTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Toast;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UsbPrinter implements IPrintTicket {
    private static final String TAG = "UsbPrinter";
    private static final String ACTION_USB_PERMISSION = "com.usb.printer.USB_PERMISSION";

    /**
     * Application context stored by initialise; the receiver is registered and unregistered
     * through this same object.
     */
    private Context mContext;
    /**
     * Printer-class devices from the latest enumeration; the list is cleared and refilled in
     * place, so the reference given to the find callback and returned by getUsbDevice shows later
     * re-scans too.
     */
    private List<UsbDevice> mUsbDevices = new ArrayList<>();

    private UsbDevice myUsbDevice;
    private UsbInterface usbInterface;
    private UsbDeviceConnection myDeviceConnection;
    private UsbEndpoint epBulkOut;// bulk transfer的输出端点
    private UsbEndpoint epBulkIn;
    /**
     * After assignEndpoint this holds the last IN endpoint of any transfer type on interface 0,
     * and it is the endpoint that cleanReadBuffer and the reply reader poll.
     */
    private UsbEndpoint epIntEndpointIn;// 中断数据获取端
    private UsbEndpoint epIntEndpointOut;// 中断数据获取端
    private UsbEndpoint epControl;// 控制端点
    private UsbManager usbManager;// USB管理器，负责枚举设备，建立通信等
    private PendingIntent mPermissionIntent;

    /**
     * Set by initialise and cleared by onDestory; every public operation checks it first through
     * checkIsInitialise and otherwise returns without doing anything.
     */
    private boolean isInitialise = false;
    private OnFindDeviceCallback mOnFindDeviceCallback;

    /**
     * Volatile because the receiver writes it on the main thread while openDevice polls it from a
     * worker thread; openDevice resets it to 0 before and after each request so every request
     * starts from the unknown state.
     */
    private volatile int mObtainUsbDevPromissionStatus = 0;//获取USB设备权限状态，0：未知，1：获取成功，-1：获取失败

    /**
     * Created with the instance and registered for permission, attach and detach broadcasts in
     * initialise.
     */
    private UsbDeviceReceiver mUsbDeviceReceiver = new UsbDeviceReceiver();

    /**
     * 安全获取USB设备厂商名称，获取异常时返回null
     * @param device usb设备
     * @return mManufacturerName属性
     */
    private String getManufacturerNameWithSafety(UsbDevice device) {
        if (device == null) {
            return null;
        }
        try {
            return device.getManufacturerName();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.d(TAG, "获取usb设备厂商名称异常 ： " + throwable.getMessage());
            return null;
        }
    }

    public enum ResultCode {
        RESULT_SUCCESS,
        RESULT_ERROR,
    }

    public interface IReceiveCallback {
        void onSuccess(byte[] msg);

        void onError(String error);
    }

    public interface IDownloadFontCallback {
        /**
         * 下载字体进度
         *
         * @param progress
         */
        void onProgress(int progress);
    }


    /**
     * Volatile so the double-checked locking in get publishes a fully constructed instance to
     * other threads.
     */
    private static volatile UsbPrinter mUsbPrinter;

    private UsbPrinter() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static UsbPrinter get() {
        if (mUsbPrinter == null) {
            synchronized (UsbPrinter.class) {
                if (mUsbPrinter == null) {
                    mUsbPrinter = new UsbPrinter();
                }
            }
        }
        return mUsbPrinter;
    }


    /**
     * Must be called before any other public method. Repeat calls still refresh usbManager from
     * the new context but return before creating a second PendingIntent or registering the
     * receiver again.
     */
    public void initialise(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Argument context can not be null");
        }
        // The application context outlives any activity, so the singleton can keep it along with
        // the registered receiver.
        mContext = context.getApplicationContext();

        // 获得USB管理器的一个实例
        usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

        if (isInitialise) {
            Log.d(TAG, "UsbPrinter ### 已经初始化，不用多次初始化");
            return;
        }
        isInitialise = true;

        // The PendingIntent makes the system broadcast ACTION_USB_PERMISSION back to this app; the
        // same filter also takes attach and detach events, all handled by UsbDeviceReceiver.
        mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        IntentFilter intentFilter = new IntentFilter(ACTION_USB_PERMISSION);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        ContextCompat.registerReceiver(mContext, mUsbDeviceReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // 释放广播接收器及USB连接
    public void onDestory() {
        // Unregisters the receiver, closes any open connection and clears the flag so initialise
        // can register again; the device list and endpoint fields are left as they are.
        if (!checkIsInitialise()) return;

        if (mUsbDeviceReceiver != null) {
            mContext.unregisterReceiver(mUsbDeviceReceiver);//取消注册
        }

        if (myDeviceConnection != null) {
            myDeviceConnection.close();
            myDeviceConnection = null;
        }

        myUsbDevice = null;
        isInitialise = false;
    }

    /**
     * 查找USB打印机设备
     */
    public void findUsbDevice() {
        // Results arrive through the OnFindDeviceCallback set beforehand, not as a return value.
        if (!checkIsInitialise()) return;

        enumeraterDevices();
    }

    /**
     * 设置USB打印机
     * @param usbDevice
     */
    public void setUsbDevice(UsbDevice usbDevice, IConnectCallBack callBack) {
        // Connects in three steps: take interface 0, sort its endpoints, then open and claim it,
        // with callBack told the outcome by openDevice. It must run off the main thread, which
        // openDevice rejects. Exceptions thrown on the way are only printed, and callBack does not
        // hear of them.
        if (!checkIsInitialise()) return;

        if (usbDevice == null) {
            Toast.show("USB设备不能为空");
            return;
        }

        // Stored before the setup steps, because getDeviceInterface and openDevice read the device
        // from this field.
        myUsbDevice = usbDevice;
        try {
            getDeviceInterface();
            assignEndpoint();
            openDevice(callBack);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // 枚举USB设备
    private void enumeraterDevices() {
        Log.d(TAG, "USB设备 ### 查找打印机设备列表");
        // 判断设备是在线的
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> iterator = deviceList.values().iterator();// 声明一个Iterator游标

        StringBuilder infos = new StringBuilder();
        // Cleared in place rather than replaced, so existing holders of the list see the new
        // contents.
        mUsbDevices.clear();
        while (iterator.hasNext()) {
            UsbDevice usbDevice = iterator.next();
            // Only interface 0 is inspected, and getDeviceInterface later uses the same index for
            // the connection.
            int interfaceClass = usbDevice.getInterface(0).getInterfaceClass();

            if (interfaceClass == UsbConstants.USB_CLASS_PRINTER) {//属于打印机
                mUsbDevices.add(usbDevice);
                infos.append(getUsbDevInfo(usbDevice)).append("\n");
            }
        }
        Log.d(TAG, infos.toString());

        // On API 23 and below permission is requested here, up front, for every printer found;
        // openDevice on those versions makes no request and fails if permission is still missing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {//申请USB设备权限
            for (UsbDevice device : mUsbDevices) {
                Log.d(TAG, "申请USB权限：device = " + device.getProductName());
                usbManager.requestPermission(device, mPermissionIntent);
            }
        }

        // The callback receives the internal list itself; when enumeration is triggered by an
        // attach or detach broadcast it runs on the main thread.
        if (mOnFindDeviceCallback != null) {
            mOnFindDeviceCallback.onCallback(mUsbDevices);
        }
    }

    /**
     * 获取USB设备信息描述
     * @param usbDevice
     * @return
     */
    private String getUsbDevInfo(UsbDevice usbDevice) {
        // Builds a one-line log description; the manufacturer comes from the safe getter and may
        // print as null.
        StringBuilder builder = new StringBuilder();
        builder.append("UsbDevice 【");
        String mName = usbDevice.getDeviceName();
        int mVendorId = usbDevice.getVendorId();  //厂商ID
        int mProductId = usbDevice.getProductId();  //产品ID
        String mManufacturerName = getManufacturerNameWithSafety(usbDevice);
        String mProductName = usbDevice.getProductName();


        builder.append("mName=" + mName).append(",");
        builder.append("mVendorId=" + mVendorId).append(",");
        builder.append("mProductId=" + mProductId).append(",");
        builder.append("mManufacturerName=" + mManufacturerName).append(",");
        builder.append("mProductName=" + mProductName).append("】");

        return builder.toString();
    }

    // 获取设备接口
    private void getDeviceInterface() {
        // Always takes interface 0, the one enumeration checked for the printer class; with no
        // device set nothing changes and usbInterface keeps its old value.
        if (myUsbDevice != null) {
            Log.d(TAG, "interfaceCounts : " + myUsbDevice.getInterfaceCount());
            usbInterface = myUsbDevice.getInterface(0);
            Log.d(TAG, "成功获得设备接口:" + usbInterface.getId());
        }
    }

    /**
     * 分配端点，IN | OUT，即输入输出；
     * 此处应该再分配Interrupt断点，中断传输读取
     */
    private void assignEndpoint() {
        // Each endpoint is sorted into a field by transfer type and direction, and when several
        // match, the one at the later index wins; isochronous endpoints are ignored.
        if (usbInterface != null) {
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint ep = usbInterface.getEndpoint(i);
                switch (ep.getType()) {
                    case UsbConstants.USB_ENDPOINT_XFER_CONTROL:// 控制传输
                        epControl = ep;
                        Log.d(TAG, "find the ControlEndPoint:" + "index:" + i + "," + epControl.getEndpointNumber());
                        break;
                    case UsbConstants.USB_ENDPOINT_XFER_INT:
                        if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                            epIntEndpointOut = ep;
                            Log.d(TAG, "find the InterruptEndpointOut:" + "index:" + i + "," + epIntEndpointOut.getEndpointNumber());
                        }

                        if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                            epIntEndpointIn = ep;
                            Log.d(TAG, "find the InterruptEndpointIn:" + "index:" + i + "," + epIntEndpointIn.getEndpointNumber());
                        }
                        break;
                    case UsbConstants.USB_ENDPOINT_XFER_BULK:
                        if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {//(打印机为 UsbConstants.USB_DIR_OUT) 输出
                            epBulkOut = ep;
                            Log.d(TAG, "Find the BulkEndpointOut,index:" + i + ",使用端点号：" + epBulkOut.getEndpointNumber());
                        } else {// 输入
                            epBulkIn = ep;
                            Log.d(TAG, "Find the BulkEndpointIn:" + "index:" + i + ",使用端点号：" + epBulkIn.getEndpointNumber());
                        }
                        break;
                    case UsbConstants.USB_ENDPOINT_XFER_ISOC:
                        break;
                }

                // Runs for every endpoint whatever its type, so after the loop epIntEndpointIn
                // holds the last IN endpoint found, whether bulk or interrupt.
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    epIntEndpointIn = ep;
                    Log.d(TAG, "find the InterruptEndpointIn:" + "index:" + i + "," + epIntEndpointIn.getEndpointNumber());
                }
            }
        }
    }

    // 打开设备,与之前设置的各项参数有关。
    private void openDevice(IConnectCallBack callBack) throws Exception {
        Log.d(TAG, "准备打开USB设备连接...");

        // Compares thread ids to detect the main thread. The permission wait below sleeps in a
        // loop for up to 10 seconds, and the broadcast that ends the wait is delivered on the main
        // thread, so waiting there could never see the answer.
        boolean isUIThread = Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
        if (isUIThread) {//主线程中连接USB设备容易ANR，需使用子线程执行
            Log.d(TAG, "USB设备连接 ### USB设备连接失败，请使用子线程执行USB设备连接任务...");
            if (callBack != null) {
                callBack.onConnError(0, "USB设备连接失败");
            }
            return;
        }

        UsbDeviceConnection connection = null;
        if (usbInterface != null) {
            //检查该usb打印机设备是否已有权限，有权限时可以直接连接
            UsbDevice device = myUsbDevice;
            // If permission is already granted the device opens directly and the request-and-wait
            // path is skipped.
            boolean hasPermission = usbManager.hasPermission(device);
            if (hasPermission) {
                Log.d(TAG, "该USB打印机设备已拥有权限");

                connection = usbManager.openDevice(device);
            } else {
                //7以前自动授权，7以后手动授权
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    Log.d(TAG, "没有权限，无法连接打印机，需要申请USB设备用户授权");
                    mObtainUsbDevPromissionStatus = 0; //获取USB设备权限状态：0，重置状态为未知
                    usbManager.requestPermission(device, mPermissionIntent);//用户确认是否授权
                    Log.d(TAG, "已重新申请授权，等待用户授权结果...");

                    //等待用户确认授权
                    long startTime = System.currentTimeMillis();
                    // Polls the status every 100 ms until the receiver sets it to 1 or -1. For
                    // example, if the user answers after 3.2 s the loop sees 1 on about its 33rd
                    // pass; with no answer it exits after more than 10000 ms with the status still
                    // 0. An interrupt only prints the trace, and the loop keeps waiting.
                    while (mObtainUsbDevPromissionStatus == 0) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (System.currentTimeMillis() - startTime > 10 * 1000) {//授权超时10秒
                            Log.d(TAG, "已重新申请授权，等待用户授权结果 ### 授权10秒超时，授权失败");
                            break;
                        }
                    }

                    switch (mObtainUsbDevPromissionStatus) {
                        case 0: //超时未授权，无法连接USB打印机
                            break;
                        case 1://权限已授权
                            Log.d(TAG, "USB设备用户授权结果...授权成功");
                            connection = usbManager.openDevice(device);
                            break;
                        case -1: //权限被拒绝
                            Log.d(TAG, "USB设备用户授权结果...授权被拒绝");
                            break;
                    }

                    // A timeout (0) and a refusal (-1) both end here with the same error message,
                    // and the status is reset for the next attempt.
                    if (mObtainUsbDevPromissionStatus != 1) {
                        Log.d(TAG, "USB设备获取权限广播通知...获取授权失败，当前打印机本次打印失败");
                        if (callBack != null) {
                            callBack.onConnError(0, "USB设备连接失败，请开启USB权限");
                        }
                        mObtainUsbDevPromissionStatus = 0; //获取USB设备权限状态：0，重置状态为未知
                        return;
                    }
                    mObtainUsbDevPromissionStatus = 0; //获取USB设备权限状态：0，重置状态为未知
                } else {
                    // Below API 24 no request is made here; permission is expected from the
                    // request sent during enumeration.
                    if (callBack != null) {
                        callBack.onConnError(0, "USB设备连接失败，请开启USB权限");
                    }
                    Log.d(TAG, "没有权限，连接USB打印机设备失败");
                    return;
                }
            }

            // UsbManager.openDevice returns null when the device cannot be opened, even with
            // permission.
            if (connection == null) {
                if (callBack != null) {
                    callBack.onConnError(0, "USB设备连接失败");
                }
                Log.d(TAG, "连接USB打印机设备失败");
                return;
            }
            // An earlier connection is closed before claiming, so only one connection is held at a
            // time.
            if (myDeviceConnection != null && myDeviceConnection != connection) {
                myDeviceConnection.close();
                myDeviceConnection = null;
            }
            // force=true lets the claim detach a kernel driver bound to the interface; if the
            // claim fails, the new connection is closed and not stored.
            if (connection.claimInterface(usbInterface, true)) {
                myDeviceConnection = connection;// 到此已连上USB设备
                if (myDeviceConnection != null) {
                    Log.d(TAG, "open设备成功！");
                    String str = getManufacturerNameWithSafety(device);
                    Log.d(TAG, str + "USB设备连接成功");
                    if (callBack != null) {
                        callBack.onConnSuccess();
                    }
                } else if (callBack != null) {
                    callBack.onConnError(0, "USB设备连接失败");
                }
            } else {
                Log.d(TAG, "无法打开连接通道");
                connection.close();
                if (callBack != null) {
                    callBack.onConnError(0, "无法打开连接通道");
                }
            }
        } else {
            if (callBack != null) {
                callBack.onConnError(0, "usbInterface is null");
            }
        }
    }

    /**
     * 发送数据并处理USB返回结果
     * @param msg
     */
    public void sendMsg(byte[] msg) {
        // Sends the payload, then a fixed three-byte trailer as a separate transfer; the logged
        // result covers only the payload, and the trailer's result is discarded. Call only after a
        // connection is made, since myDeviceConnection and epBulkOut are used without checks.
        if (!checkIsInitialise()) return;

        ResultCode result = sendByte(msg);
        byte[] text = new byte[3];
        text[0] = 0x0D;
        text[1] = 0x0A;
        text[2] = 0x00;
        sendByte(text);

        if (result == ResultCode.RESULT_SUCCESS) {
            Log.d(TAG, "打印成功，result = " + result);
        } else {
            Log.d(TAG, "打印失败，result = " + result);
        }
    }

    /**
     * 发送数据并处理USB返回结果
     * @param msg
     */
    @Override
    public void print(byte[] msg) {
        // The IPrintTicket entry point, the same as sendMsg but without the trailer; a failure is
        // only logged, and the caller gets nothing back.
        if (!checkIsInitialise()) return;

        ResultCode result = sendByte(msg);
        if (result == ResultCode.RESULT_SUCCESS) {
            Log.d(TAG, "打印成功，result = " + result);
        } else {
            Log.d(TAG, "打印失败，result = " + result);
        }
    }

    //清空USB返回
    private boolean cleanReadBuffer() {
        // Reads at most one packet with a 100 ms timeout and discards it; returns true once a read
        // yields nothing (0 or a negative error), so callers loop until the device has no pending
        // data.
        byte[] readBuffer = new byte[epIntEndpointIn.getMaxPacketSize()];
        int ret = myDeviceConnection.bulkTransfer(epIntEndpointIn, readBuffer, readBuffer.length, 100);
        System.out.println("cleanReadBuffer ### ret = " + ret);
        return ret <= 0;
    }

    /**
     * 发送数据，且获取返回数据
     * @param data
     * @param receiveCallback
     */
    public void sendDataWithReceiveCallback(final byte[] data, final IReceiveCallback receiveCallback) {
        // Without initialisation the callback gets onError at once; otherwise the whole exchange
        // runs on a new thread, and the callbacks fire on that thread, not the caller's.
        if (!checkIsInitialise()) {
            if (receiveCallback != null) {
                receiveCallback.onError("Usb device connect fail...");
            }
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                //先读取缓存里的数据，防止老数据混乱
                while (!cleanReadBuffer()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                //发送请求
                sendByteBuffer(data);

                // The three-second limit counts from after the request is sent; the drain loop
                // above has no limit of its own.
                long startTime = System.currentTimeMillis();
                boolean isWaitReadDataSuccess = true;
                // This list shadows the byte-array parameter of the same name; the request above
                // was sent before the list was declared, so it used the parameter.
                List<Byte> data = new ArrayList<>();
                while (isWaitReadDataSuccess) {
                    byte[] readBuffer = new byte[epIntEndpointIn.getMaxPacketSize()];
                    int ret = myDeviceConnection.bulkTransfer(epIntEndpointIn, readBuffer, readBuffer.length, 100);
                    // Packets are appended until a read returns nothing within 100 ms, and that
                    // quiet read marks the end of the reply. For example, two 64-byte packets and
                    // then a timed-out read give a 128-byte array to onSuccess; an immediate empty
                    // read gives an empty array.
                    if (ret > 0) {
                        for (int i = 0; i < ret && i < readBuffer.length; i++) {
                            data.add(readBuffer[i]);
                        }
                    } else {
                        byte[] result = new byte[data.size()];
                        for (int i = 0; i < data.size(); i++) {
                            result[i] = data.get(i);
                        }
                        if (receiveCallback != null) {
                            receiveCallback.onSuccess(result);
                        }
                        isWaitReadDataSuccess = false;
                    }

                    // Checked only while still reading, so a reply that ends normally never also
                    // triggers onError; a device still sending after 3000 ms gets onError, and the
                    // bytes collected so far are dropped.
                    if (isWaitReadDataSuccess && System.currentTimeMillis() - startTime > 3 * 1000) {//3秒超时
                        if (receiveCallback != null) {
                            receiveCallback.onError("Usb read time out...");
                        }
                        isWaitReadDataSuccess = false;
                    }
                }
            }
        }).start();
    }

    /**
     * 获取全部USB打印机列表
     * @return
     */
    public List<UsbDevice> getUsbDevice() {
        // Returns the live list, not a copy; its contents change on the next enumeration.
        return mUsbDevices;
    }

    /**
     * 发送数据
     * @param data 发送数据
     * @return
     */
    private ResultCode sendByte(byte[] data) {
        // A timeout of 0 makes the transfer wait without limit. bulkTransfer returns the byte
        // count or a negative value on failure, so an empty array, which transfers 0 bytes, counts
        // as success.
        int b = myDeviceConnection.bulkTransfer(epBulkOut, data, data.length, 0);
        return b >= 0 ? ResultCode.RESULT_SUCCESS : ResultCode.RESULT_ERROR;
    }

    /**
     * 发送数据并返回结果
     * @param data 发送数据
     * @return
     */
    private int sendByteBuffer(byte[] data) {
        // The same transfer as sendByte, but it returns the raw byte count or the negative error.
        return myDeviceConnection.bulkTransfer(epBulkOut, data, data.length, 0);
    }

    public void setOnFindDeviceCallback(OnFindDeviceCallback findDeviceCallback) {
        mOnFindDeviceCallback = findDeviceCallback;
    }

    /**
     * 检测是否初始化，初始化过了可以执行后续流程
     * @return
     */
    private boolean checkIsInitialise() {
        if (!isInitialise) {
            Log.e(TAG, "USB打印机初始化异常");
        }
        return isInitialise;
    }

    /**
     * Handles three broadcasts: the permission answer, which sets the status openDevice waits on,
     * and device detach and attach, which both trigger a fresh enumeration.
     */
    public class UsbDeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {//接收到自定义广播
                Log.d(TAG, "接收到USB设备权限申请广播");

                // Locks the receiver object; openDevice takes no lock, so the status reaches it
                // only because the field is volatile.
                synchronized (this) {
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    StringBuilder builder = new StringBuilder();
                    if (usbDevice != null) {
                        builder.append("品牌：" + getManufacturerNameWithSafety(usbDevice) + "  ");
                        builder.append("产品名称：" + usbDevice.getProductName() + "  ");
                    } else {
                        builder.append("无USB设备连接");
                    }

                    // The extra defaults to false, so a broadcast without it counts as a refusal.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {//用户同意授权
                        mObtainUsbDevPromissionStatus = 1;//获取USB设备权限状态：1，授权成功

                        Log.d(TAG, "USB设备权限申请成功 【" + builder.toString() + "】");
                    } else {//用户拒绝授权
                        mObtainUsbDevPromissionStatus = -1;//获取USB设备权限状态：-1，授权失败

                        Toast.show("USB设备权限被拒绝 " + builder.toString());
                        Log.d(TAG, "USB设备权限被拒绝 【" + builder.toString() + "】");
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) { // 设备拔出
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                StringBuilder builder = new StringBuilder();
                if (usbDevice != null) {
                    builder.append("品牌：" + getManufacturerNameWithSafety(usbDevice) + "  ");
                    builder.append("产品名称：" + usbDevice.getProductName() + "  ");
                } else {
                    builder.append("无USB设备连接");
                }
                Log.d(TAG, "USB设备拔出 【" + builder.toString() + "】");

                // The removed device is matched to the current one by device id and vendor id, and
                // only then is the open connection closed; enumeration runs after any detach so
                // the list loses the removed device.
                if (usbDevice != null && myUsbDevice != null &&
                        usbDevice.getDeviceId() == myUsbDevice.getDeviceId() &&
                        usbDevice.getVendorId() == myUsbDevice.getVendorId() && myDeviceConnection != null) {
                    myDeviceConnection.close();
                    Log.d(TAG, "当前连接的USB设备拔出 【" + builder.toString() + "】，关闭连接");
                }

                enumeraterDevices();
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) { // 设备插入
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                StringBuilder builder = new StringBuilder();
                if (usbDevice != null) {
                    builder.append("品牌：" + getManufacturerNameWithSafety(usbDevice) + "  ");
                    builder.append("产品名称：" + usbDevice.getProductName() + "  ");
                } else {
                    builder.append("无USB设备连接");
                }
                Log.d(TAG, "USB设备插入 【" + builder.toString() + "】");

                // A newly attached printer joins the list through a fresh enumeration; on API 23
                // and below this also requests its permission.
                enumeraterDevices();
            }
        }
    }

    public interface OnFindDeviceCallback {
        void onCallback(List<UsbDevice> usbDevice);
    }

    /**
     * 下载指定的字体到打印机
     *
     * param fontName     字体名
     * param fileFullName 字体文件全路径名称
     */
    public void downloadttf(String fontName, String fileFullName, IReceiveCallback receiveCallback, IDownloadFontCallback callback) {
        // Runs synchronously on the calling thread and sleeps between transfers, so a large font
        // keeps the caller waiting; onSuccess receives null rather than device data.
        if (!checkIsInitialise()) {
            if (receiveCallback != null) {
                receiveCallback.onError("Usb device connect fail...");
            }
            return;
        }

        FileInputStream in = null;
        try {
            in = new FileInputStream(fileFullName);
            byte[] buf = new byte[1024 * 2];

            // The count from available() is taken as the total to announce in the header; 0 or
            // less is treated as an unreadable file.
            long count = in.available();
            if (count <= 0L) {//判断文件是否可读
                if (receiveCallback != null) {
                    receiveCallback.onError("Read font file fail...");
                }
                return;
            }
            // xz is the number of full 2048-byte chunks and serves as the progress denominator.
            // For a 4096-byte file xz is 2 and the two reads report 50 then 100; for a file under
            // 2048 bytes xz is 0 and no progress is reported.
            int xz = (int) (count / buf.length);


            // Header text carrying the font name and byte count, encoded as GB2312, followed by a
            // 50 ms pause before the raw data.
            sendByteBuffer(("DOWNLOAD F,\"" + fontName + "\"," + count + ",").getBytes("GB2312"));
            Thread.sleep(50L);

            int i = 0;
            int len;
            while ((len = in.read(buf)) != -1) {
                // A shorter final read is trimmed with Arrays.copyOf so only len bytes are sent,
                // and every chunk is followed by a 20 ms pause.
                sendByteBuffer(len == buf.length ? buf : Arrays.copyOf(buf, len));
                Thread.sleep(20L);
                i++;
                if (xz > 0) {
                    int per = i * 100 / xz;
                    if (callback != null) {
                        callback.onProgress(per);
                    }
                }
            }
            in.close();

            if (receiveCallback != null) {
                receiveCallback.onSuccess(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (receiveCallback != null) {
                receiveCallback.onError(e.getMessage());
            }
        } finally {
            // Closes the stream after an early return or an exception; after the normal close
            // above, closing again has no effect.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
