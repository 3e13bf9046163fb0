/*
 * Routes device search, connection, printing, paper cutting, cash box and disconnect requests
 * through a process-wide singleton to one AutoConnController per transport. initialise must run
 * first: it stores the application Context and creates only the USB and network controllers.
 * Integer type codes choose the controller through getConnController. A call whose code yields a
 * null controller returns without acting and without any callback.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal;

import android.content.Context;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.OnFindDeviceResult;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.TicketSpec;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.AutoConnController;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.ConnectCallback;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.DevConnFeature;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.DevConnType;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.BasePrintParam;

/**
 * 对外的 入口
 * 唯一生产{@link AutoConnController} 和分发下发命令的地方
 */

public class WtPrinterSdk {

    private static final String TAG = "WtPrinterSdk";
    /**
     * Set by initialise and null until then; public and static so other code can read it without
     * the instance.
     */
    public static Context mContext;
    /**
     * volatile so the double-checked locking in getDefault publishes a fully constructed instance
     * to other threads.
     */
    private static volatile WtPrinterSdk instance;
    /**
     * Returned for type codes 1 and 4.
     */
    private AutoConnController mUsbConnController;
    /**
     * Returned for type code 3.
     */
    private AutoConnController mNetConnController;
    /**
     * Returned for type code 2; initialise does not create it.
     */
    private AutoConnController mSerialConnController;
    /**
     * Returned for type code 5; initialise does not create it.
     */
    private AutoConnController mBluetoothConnController;

    /**
     * Private so getDefault is the only way to obtain the instance.
     */
    private WtPrinterSdk() {
    }

    /**
     * A null context throws before any state changes; a second call replaces both controllers with
     * new ones and drops the references to the old ones.
     */
    public void initialise(Context context) {
        if (context == null) {
            throw new NullPointerException("WtPrinterSdk param context == null");
        }
        // The application Context is kept instead of the caller's so the singleton does not keep
        // an Activity alive.
        mContext = context.getApplicationContext();

        mUsbConnController = new AutoConnController(mContext);
        mNetConnController = new AutoConnController(mContext);
    }

    /**
     * The unsynchronised first check keeps later calls lock-free, and the second check inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static WtPrinterSdk getDefault() {
        if (instance == null) {
            synchronized (WtPrinterSdk.class) {
                if (instance == null) {
                    instance = new WtPrinterSdk();
                }
            }
        }
        return instance;
    }


    /**
     * Optional logging hook, null until setILoggerAdapter is called.
     */
    private ILoggerAdapter mILoggerAdapter;

    public ILoggerAdapter getILoggerAdapter() {
        return mILoggerAdapter;
    }

    public void setILoggerAdapter(ILoggerAdapter ILoggerAdapter) {
        this.mILoggerAdapter = ILoggerAdapter;
    }

    private IToastAdapter mIToastAdapter;

    public IToastAdapter getIToastAdapter() {
        return mIToastAdapter;
    }

    public void setIToastAdapter(IToastAdapter IToastAdapter) {
        this.mIToastAdapter = IToastAdapter;
    }


    /**
     * 连接设备
     * 注意{@link AutoConnController.ConnType} 和{@link DevConnFeature}的配合使用 非法参数不执行连接 也不回调
     *
     * @param connType
     * @param feature
     * @param callback
     */
    public void connectDevice(AutoConnController.ConnType connType, DevConnFeature feature, ConnectCallback callback) {
        // feature.getType() picks the controller, so a null feature throws here. A code with no
        // controller returns without calling back, as the Javadoc warns.
        AutoConnController autoConnController = getConnController(feature.getType());
        Log.d(TAG, "start connect device..." + autoConnController + " " + feature.getType());
        if (autoConnController == null) {
            return;
        }
        autoConnController.autoConn(connType, feature, callback);
    }

    /**
     * 搜索设备
     *
     * @param devConnType
     * @param callback
     * @param <T>
     */
    public <T> void findDevice(DevConnType devConnType, OnFindDeviceResult<T> callback) {
        AutoConnController autoConnController;
        // Only USB (code 1) and serial (code 2) support searching, and each binds its printer kind
        // first. Any other type returns without calling back.
        if (devConnType == DevConnType.TYPE_USB) {
            autoConnController = getConnController(1);
            if (autoConnController == null) {
                return;
            }
            autoConnController.getPrinterController().bindUsbPrinter();
        } else if (devConnType == DevConnType.TYPE_SERIAL) {
            autoConnController = getConnController(2);
            if (autoConnController == null) {
                return;
            }
            autoConnController.getPrinterController().bindSerialPrinter();
        } else {
            // 网络及其他类型不支持搜索
            return;
        }
        // Reached only after one of the two bind calls, so findDevices runs on the controller that
        // was just prepared.
        autoConnController.getPrinterController().findDevices(callback);
    }


    /**
     * 打印
     *
     * @param param
     */
    public void print(DevConnFeature feature, BasePrintParam param) {
        Log.d(TAG, "start print..." + param);
        Log.d(TAG, "print DevConnFeature = " + feature);
        TicketSpec spec;
        // The width falls back to 80 mm both for a null feature and for an unrecognised width. For
        // example, a width of 57 makes getSpec return null, and the check below turns that into
        // SPEC_80_MM.
        if (feature == null) {
            spec = TicketSpec.SPEC_80_MM;
        } else {
            spec = getSpec(feature);
        }
        if (spec == null) {
            spec = TicketSpec.SPEC_80_MM;
        }
        // A null feature still ends here without printing, because no controller can be chosen
        // without its type.
        AutoConnController controller = feature == null ? null : getConnController(feature.getType());
        if (controller == null) {
            return;
        }
        // The spec is stored on the controller before each print, so every call overwrites the
        // width left by the previous one.
        controller.getPrinterController().setTicketSpec(spec);
        controller.getPrinterController().print(param);
    }


    /**
     * connType is the same integer code getConnController uses, e.g. 1 or 4 for USB and 3 for
     * network; an unmapped code does nothing.
     */
    public void cutPaper(int connType) {
        Log.d(TAG, "start cutPaper...");
        AutoConnController mConnController = getConnController(connType);
        if (mConnController == null) {
            return;
        }
        mConnController.getPrinterController().cutPaper();

    }



    public void openBox(int connType) {
        Log.d(TAG, "start openBox ... type = " + connType);
        final AutoConnController mConnController = getConnController(connType);
        if (mConnController == null) {
            return;
        }
        mConnController.getPrinterController().openBox();
    }

    /**
     * Forwards the disconnect to that type's printer controller; the AutoConnController stays in
     * its field.
     */
    public void onDisConnect(int connType) {
        Log.d("TAG", "onDisConnect " + connType);
        AutoConnController mConnController = getConnController(connType);
        if (mConnController == null) {
            return;
        }
        mConnController.getPrinterController().onDisConnect();
    }

    /**
     * Maps type codes as 1 and 4 to USB, 2 to serial, 3 to network, 5 to Bluetooth, and anything
     * else to null. A mapped field that was never assigned also yields null.
     */
    private AutoConnController getConnController(int type) {
        Log.e("TAG", "type " + type + " mUsbConnController " + mUsbConnController
                + " mNetConnController " + mNetConnController + " mSerialConnController " + mSerialConnController
                + " mBluetoothConnController " + mBluetoothConnController);
        switch (type) {
            case 1:
            case 4:
                return mUsbConnController;
            case 2:
                return mSerialConnController;
            case 3:
                return mNetConnController;
            case 5:
                return mBluetoothConnController;
            default:
                return null;
        }
    }

    /**
     * Turns the feature's width in millimetres into a TicketSpec: 58 gives SPEC_58_MM, 76 and 80
     * give SPEC_80_MM, and any other value gives null so print applies its default.
     */
    private TicketSpec getSpec(DevConnFeature feature) {
        TicketSpec spec;
        switch (feature.getSpec()) {
            case 58:
                spec = TicketSpec.SPEC_58_MM;
                break;
            case 76:
                // 76mm 按 80mm 处理
                spec = TicketSpec.SPEC_80_MM;
                break;
            case 80:
                spec = TicketSpec.SPEC_80_MM;
                break;
            default:
                spec = null;
        }
        return spec;
    }

    private void initBluetooth(Context context) {
    }

    /**
     * Logging hook stored by setILoggerAdapter, with separate debug and error methods that each
     * take a tag and a message.
     */
    public interface ILoggerAdapter {
        void logd(String Tag, String msg);

        void loge(String Tag, String msg);
    }

    public interface IToastAdapter {
        void toast(String msg);
    }
}
