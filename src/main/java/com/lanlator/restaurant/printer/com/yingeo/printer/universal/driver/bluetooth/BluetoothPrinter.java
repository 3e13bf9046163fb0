/*
 * Drives one Bluetooth ticket printer as a process-wide singleton. connect checks the adapter and
 * records the address and device type. For types 0 and 1 it opens a classic link through
 * BluetoothService; for types 2 and 3 (low energy) it only records the address. print then
 * branches on the stored type: classic writes each chunk at once, while low energy appends chunks
 * to a shared buffer and sends it whole through BluetoothServiceV2 when the "BTEND" chunk arrives.
 * connect must run before print, since deviceType starts at 0 and the classic service is created
 * only by connect.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.WtPrinterSdk;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.IConnectCallBack;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.IPrintTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Toast;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.bluetooth.utils.BluetoothService;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.bluetooth.utils.BluetoothUtil;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.bluetooth.utils.IBlueToothConnListener;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.bluetooth.v2.BluetoothServiceV2;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.ConnErrorCode;

public class BluetoothPrinter implements IPrintTicket {

    private static final String TAG = "BluetoothPrinter";

    /**
     * Created lazily in get(); volatile so the double-checked locking there publishes a fully
     * built object to other threads.
     */
    private static volatile BluetoothPrinter instance = null;

    private BluetoothAdapter bluetoothAdapter;

    /**
     * Classic link, replaced by a new instance on every classic connect; print writes through it
     * for types 0 and 1.
     */
    private BluetoothService mBluetoothService;

    /**
     * Low energy sender, created on the first flush and reused afterwards.
     */
    private BluetoothServiceV2 mBluetoothServiceV2;

    private String deviceAddress;

    /**
     * Low energy buffer holding the chunks collected since the last "BTEND" chunk, null when
     * empty; it is not the print parameter of the same name.
     */
    private byte[] printData;

    /**
     * Set by connect and read by every print call to pick the classic (0, 1) or low energy (2, 3)
     * path; any other value makes print do nothing.
     */
    private int deviceType;

    private BluetoothPrinter() {
    }

    /**
     * The unsynchronized test keeps later calls lock-free, and the second test inside the lock
     * stops two threads that both saw null from creating two instances.
     */
    public static BluetoothPrinter get() {
        if (null == instance) {
            synchronized (BluetoothPrinter.class) {
                if (null == instance) {
                    instance = new BluetoothPrinter();
                }
            }
        }
        return instance;
    }

    /**
     * Address and type are stored before the type is checked, so an unsupported type still
     * replaces them, and print then ignores data until a valid connect.
     */
    public void connect(String address, int deviceType, IConnectCallBack callBack) {

        // Returns early with the error already delivered to the callback when there is no adapter
        // or it is closed but not fully off.
        if (!initCheck(callBack)) {
            return;
        }

        this.deviceAddress = address;
        this.deviceType = deviceType;

        Log.d(TAG, "蓝牙打印机连接方案 ### deviceAddress = " + deviceAddress + "  deviceType = " + deviceType);

        switch (deviceType) {
            case 0:
            case 1:
                Log.d(TAG, "蓝牙打印机连接方案 ### 经典蓝牙方案...");
                /* 经典蓝牙 */
                connectClassicDeviceAdapter(address, callBack);
                break;
            case 2:
            case 3:
                Log.d(TAG, "蓝牙打印机连接方案 ### 低功耗蓝牙方案...");
                // No link is opened here; success is reported at once on the caller's thread, and
                // the stored address is used only when the buffer is flushed.
                if (callBack != null) {
                    callBack.onConnSuccess();
                }
                break;
            default:
                if (callBack != null) {
                    /* 不支持该蓝牙方案 */
                    callBack.onConnError(ConnErrorCode.CODE_BLUETOOTH_PINTER_CONN_FAIL.getCode(),
                            ConnErrorCode.CODE_BLUETOOTH_PINTER_CONN_FAIL.getMessage());
                }
                break;
        }
    }

    /**
     * 蓝牙打印机直接发送指令接口
     *
     * @param printData 字节指令数据
     */
    @Override
    public void print(byte[] printData) {
        switch (deviceType) {
            case 0:
            case 1:
                /* 经典蓝牙 */
                try {

                    // Each chunk is decoded as GBK only to compare it with the marker; the bytes
                    // written are the original array.
                    final String data = new String(printData, "gbk");
                    System.out.println("bluetooth print data = " + data);

                    // The marker is swallowed in classic mode, because every earlier chunk has
                    // already been written.
                    if (!TextUtils.isEmpty(data) && data.equals("BTEND")) {
                        return;
                    } else {
                        mBluetoothService.write(printData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
            case 3:
                /* 低功耗蓝牙 */
                if (printData == null) {
                    return;
                }
                try {


                    final String data = new String(printData, "gbk");
                    System.out.println("bluetooth print data = " + data);

                    // On the marker the whole buffer goes out in one call and is then cleared.
                    // Example: chunks of 4 and 6 bytes followed by "BTEND" send one 10-byte array.
                    if (!TextUtils.isEmpty(data) && data.equals("BTEND")) {
                        if (mBluetoothServiceV2 == null) {
                            mBluetoothServiceV2 = new BluetoothServiceV2();
                        }
                        mBluetoothServiceV2.print(deviceAddress, this.printData);
                        this.printData = null;
                    } else {
                        /* 对打印数据进行合并处理 */
                        if (this.printData == null) {
                            this.printData = printData;
                        } else {
                            // Each merge allocates a new array and copies the whole buffer
                            // collected so far.
                            this.printData = byteMerger(this.printData, printData);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    public void close() {

    }

    /**
     * 初始化检测
     */
    private boolean initCheck(IConnectCallBack callBack) {

        // The adapter is looked up again on every connect and kept for
        // connectClassicDeviceAdapter, which needs it for getRemoteDevice.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            Toast.show("该设备不支持蓝牙");
            Log.d(TAG, "initCheck ### 该设备不支持蓝牙");
            if (callBack != null) {
                callBack.onConnError(ConnErrorCode.CODE_BLUETOOTH_PINTER_CONN_FAIL.getCode(), "该设备不支持蓝牙");
            }
            return false;
        }

        if (!BluetoothUtil.isOpen(bluetoothAdapter)) {

            // A closed adapter that is not fully off, such as one in the middle of turning on or
            // off, is reported as an error instead of being enabled.
            if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_OFF) {
                Toast.show("蓝牙未开启");
                Log.d(TAG, "initCheck ### 蓝牙未开启");
                if (callBack != null) {
                    callBack.onConnError(ConnErrorCode.CODE_BLUETOOTH_PINTER_CONN_FAIL.getCode(), "蓝牙未开启");
                }
                return false;
            }

            // enable() returns before the adapter is on, so the calling thread sleeps 1000 ms. The
            // result of enable() is not checked, and true is returned either way.
            bluetoothAdapter.enable();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Returns a new array of bt1 followed by bt2. For lengths 3 and 2 the result has 5 bytes, with
     * bt2 starting at index 3. Neither argument may be null.
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /**
     * 连接经典蓝牙设备
     */
    private void connectClassicDeviceAdapter(String address, IConnectCallBack callBack) {

        // The field now refers to this new service, so later print calls write only through it.
        mBluetoothService = new BluetoothService(WtPrinterSdk.mContext);

        // Only onConnected and onConnectError reach the caller's callback; the other states are
        // just logged.
        mBluetoothService.setIBlueToothConnListener(new IBlueToothConnListener() {
            @Override
            public void onConnectWait() {
                Log.e(TAG, "onConnectWait...");
            }

            @Override
            public void onConnecting() {
                Log.e(TAG, "onConnecting...");
            }

            @Override
            public void onConnected() {
                Log.e(TAG, "onConnected...");
                if (callBack != null) {
                    callBack.onConnSuccess();
                }
            }

            @Override
            public void onNotConnect() {
                Log.e(TAG, "onNotConnect...");
            }

            @Override
            public void onConnectError(String message) {
                Log.e(TAG, "onConnectError... message = " + message);
                if (callBack != null) {
                    callBack.onConnError(ConnErrorCode.CODE_BLUETOOTH_PINTER_CONN_FAIL.getCode(), message);
                }
            }

            @Override
            public void onDisConnect() {
                Log.e(TAG, "onDisConnect...");
            }
        });

        Log.e(TAG, " mBtService.getState() = " + mBluetoothService.getState());

        /* 3 = 已连接 */
        if (mBluetoothService.getState() != 3) {

            BluetoothDevice device = null;
            try {
                // getRemoteDevice throws IllegalArgumentException for a malformed address, which
                // leaves device null and takes the failure path below.
                device = bluetoothAdapter.getRemoteDevice(address);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            if (device == null) {
                // The failure is reported on a new thread, so the callback does not run inside
                // connect.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onConnError(ConnErrorCode.CODE_BLUETOOTH_PINTER_CONN_FAIL.getCode(), "蓝牙打印机连接失败");
                        }
                    }
                }).start();
                return;
            }
            // The outcome arrives later through the listener set above.
            mBluetoothService.connect(device);
        } else {
            // Already connected: success is reported on a new thread without calling connect
            // again.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.onConnSuccess();
                    }
                }
            }).start();
        }
    }
}
