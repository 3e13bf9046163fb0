/*
 * Connects to a Bluetooth receipt printer and prints a test page once the link is up.
 * onStartCommand reads a MAC address from the "BlueMac" extra and asks BluetoothService to
 * connect. BluetoothService reports state changes through mHandler, and state 3 triggers
 * Print_Test, which picks text and character encoding from the strLang resource and sends each
 * piece through SendDataByte. onDestroy stops the BluetoothService.
 */
package com.lanlator.restaurant.receiver;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.printer.zijiang.BluetoothService;
import com.lanlator.restaurant.printer.zijiang.PrinterCommand;

public class PrinterService extends Service {
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothService mService;

    public static final int MESSAGE_STATE_CHANGE = 1;

    /**
     * Charset names passed to PrinterCommand.POS_Print_Text to encode each language's text: GBK
     * for the en and cn pages, BIG5 for hk, EUC-KR for kor and CP874 for thai.
     */
    private static final String CHINESE = "GBK";
    private static final String THAI = "CP874";
    private static final String KOREAN = "EUC-KR";
    private static final String BIG5 = "BIG5";

    @Override
    public void onCreate() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // mHandler is set by a field initializer, so it already exists when onCreate hands it to
        // BluetoothService.
        mService = new BluetoothService(this, mHandler);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent makes getStringExtra throw, and the catch prints that exception as it
            // does any exception from getRemoteDevice or connect. checkBluetoothAddress rejects
            // null or malformed addresses, so no connection is attempted for them.
            String address = intent.getStringExtra("BlueMac");
            if (BluetoothAdapter.checkBluetoothAddress(address)) {
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                // Attempt to connect to the device
                mService.connect(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void Print_Test() {
        // Only en, cn, hk, kor and thai print anything, and any other strLang value leaves the
        // printer idle. Each branch sends a title, then a body, then a cut command, then a printer
        // init, in that order. The thai branch passes 0xff as the third argument where the others
        // pass 0.
        String lang = getString(R.string.strLang);
        if ((lang.compareTo("en")) == 0) {
            SendDataByte(PrinterCommand.POS_Print_Text("Congratulations!\n\n", CHINESE, 0, 1, 1, 0x0));
            SendDataByte(PrinterCommand.POS_Print_Text("You have sucessfully created communications between your device and our bluetooth printer.\n" + "  the company is a high-tech enterprise which specializes in R&D,manufacturing,marketing of thermal printers and barcode scanners.\n\n", CHINESE, 0, 0, 0, 0x0));
            SendDataByte(PrinterCommand.POS_Set_Cut(1));
            SendDataByte(PrinterCommand.POS_Set_PrtInit());
        } else {
            if ((lang.compareTo("cn")) == 0) {
                SendDataByte(PrinterCommand.POS_Print_Text("恭喜您!\n\n", CHINESE, 0, 1, 1, 0x0));
                SendDataByte(PrinterCommand.POS_Print_Text("您已经成功的连接上了我们的便携式蓝牙打印机！\n" + "我们公司是一家专业从事研发，生产，销售商用票据打印机和条码扫描设备于一体的高科技企业.\n\n\n\n\n\n\n", CHINESE, 0, 0, 0, 0x0));
                SendDataByte(PrinterCommand.POS_Set_Cut(1));
                SendDataByte(PrinterCommand.POS_Set_PrtInit());

            } else {
                if ((lang.compareTo("hk")) == 0) {
                    SendDataByte(PrinterCommand.POS_Print_Text("恭喜您!\n", BIG5, 0, 1, 1, 0x0));
                    SendDataByte(PrinterCommand.POS_Print_Text("您已經成功的連接上了我們的便攜式藍牙打印機！ \n" + "我們公司是一家專業從事研發，生產，銷售商用票據打印機和條碼掃描設備於一體的高科技企業.\n\n\n\n\n\n\n", BIG5, 0, 0, 0, 0x0));
                    SendDataByte(PrinterCommand.POS_Set_Cut(1));
                    SendDataByte(PrinterCommand.POS_Set_PrtInit());
                } else if ((lang.compareTo("kor")) == 0) {
                    SendDataByte(PrinterCommand.POS_Print_Text("축하 해요!\n", KOREAN, 0, 1, 1, 0x0));
                    SendDataByte(PrinterCommand.POS_Print_Text("\uc131\uacf5\uc801\uc73c\ub85c \uc6b0\ub9ac\uc758 \ud734\ub300\uc6a9 \ube14\ub8e8\ud22c\uc2a4 \ud504\ub9b0\ud130\uc5d0 \uc5f0\uacb0 \ud55c! \n" + "\uc6b0\ub9ac\ub294 \ud558\uc774\ud14c\ud06c \uae30\uc5c5 \uc911 \ud558\ub098\uc5d0\uc11c \uac1c\ubc1c, \uc0dd\uc0b0 \ubc0f \uc0c1\uc5c5 \uc601\uc218\uc99d \ud504\ub9b0\ud130\uc640 \ubc14\ucf54\ub4dc \uc2a4\uce90\ub2dd \uc7a5\ube44 \ud310\ub9e4 \uc804\ubb38 \ud68c\uc0ac\uc785\ub2c8\ub2e4.\n\n\n\n\n\n\n", KOREAN, 0, 0, 0, 0x0));
                    SendDataByte(PrinterCommand.POS_Set_Cut(1));
                    SendDataByte(PrinterCommand.POS_Set_PrtInit());
                } else if ((lang.compareTo("thai")) == 0) {
                    SendDataByte(PrinterCommand.POS_Print_Text("ขอแสดงความยินดี!\n", THAI, 0xff, 1, 1, 0x0));
                    SendDataByte(PrinterCommand.POS_Print_Text("\u0e04\u0e38\u0e13\u0e44\u0e14\u0e49\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e01\u0e31\u0e1a\u0e1a\u0e25\u0e39\u0e17\u0e39 \u0e18 \u0e40\u0e04\u0e23\u0e37\u0e48\u0e2d\u0e07\u0e1e\u0e34\u0e21\u0e1e\u0e4c\u0e41\u0e1a\u0e1a\u0e1e\u0e01\u0e1e\u0e32\u0e02\u0e2d\u0e07\u0e40\u0e23\u0e32! \n " + "\u0e40\u0e23\u0e32\u0e40\u0e1b\u0e47\u0e19 \u0e1a\u0e23\u0e34\u0e29\u0e31\u0e17 \u0e17\u0e35\u0e48\u0e21\u0e35\u0e04\u0e27\u0e32\u0e21\u0e40\u0e0a\u0e35\u0e48\u0e22\u0e27\u0e0a\u0e32\u0e0d\u0e43\u0e19\u0e01\u0e32\u0e23\u0e1e\u0e31\u0e12\u0e19\u0e32, \u0e01\u0e32\u0e23\u0e1c\u0e25\u0e34\u0e15\u0e41\u0e25\u0e30\u0e01\u0e32\u0e23\u0e02\u0e32\u0e22\u0e02\u0e2d\u0e07\u0e40\u0e04\u0e23\u0e37\u0e48\u0e2d\u0e07\u0e1e\u0e34\u0e21\u0e1e\u0e4c\u0e43\u0e1a\u0e40\u0e2a\u0e23\u0e47\u0e08\u0e23\u0e31\u0e1a\u0e40\u0e07\u0e34\u0e19\u0e41\u0e25\u0e30\u0e01\u0e32\u0e23\u0e2a\u0e41\u0e01\u0e19\u0e1a\u0e32\u0e23\u0e4c\u0e42\u0e04\u0e49\u0e14\u0e2d\u0e38\u0e1b\u0e01\u0e23\u0e13\u0e4c\u0e40\u0e0a\u0e34\u0e07\u0e1e\u0e32\u0e13\u0e34\u0e0a\u0e22\u0e4c\u0e43\u0e19\u0e2b\u0e19\u0e36\u0e48\u0e07\u0e43\u0e19\u0e2d\u0e07\u0e04\u0e4c\u0e01\u0e23\u0e17\u0e35\u0e48\u0e21\u0e35\u0e40\u0e17\u0e04\u0e42\u0e19\u0e42\u0e25\u0e22\u0e35\u0e2a\u0e39\u0e07.\n\n\n\n\n\n\n", THAI, 0xff, 0, 0, 0x0));
                    SendDataByte(PrinterCommand.POS_Set_Cut(1));
                    SendDataByte(PrinterCommand.POS_Set_PrtInit());
                }
            }
        }
    }

    /**
     * The state is rechecked on every call, so if the link drops partway through a page, each
     * remaining piece shows its own not_connected toast and is dropped.
     */
    private void SendDataByte(byte[] data) {
        // 3: connected
        if (mService.getState() != 3) {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        mService.write(data);
    }

    /**
     * Built without a Looper argument, so the handler binds to the thread that constructs the
     * service and handles messages there. Other message types and states are ignored, and a test
     * page prints each time a state-change message with arg1 of 3 arrives.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_STATE_CHANGE) {
                switch (msg.arg1) {
                    // 3: connected
                    case 3:
                        Print_Test();
                        break;
                    default:
                        break;
                }
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the printer connection and its threads with the service.
        mService.stop();
    }
}
