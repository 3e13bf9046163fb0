/*
 * Holds one shared TCP socket to a network printer and writes raw command bytes to it. connect
 * records the address and port, replaces any open socket and reports the outcome to an optional
 * callback on the calling thread. print reuses the stored values to reconnect when the socket is
 * gone. A failed write or close drops the socket, so the next print reconnects. get supplies the
 * single instance, so every caller shares the same socket and address.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.net;

import android.os.Handler;
import android.text.TextUtils;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.IConnectCallBack;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.IPrintTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Toast;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.ConnErrorCode;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class NetPrinter implements IPrintTicket {

    /**
     * volatile lets the double-checked locking in get publish the instance so no thread sees a
     * partly built object.
     */
    private static volatile NetPrinter instance;
    private Socket mSocket;
    private String mIpAddress;
    private int mPort;
    private static final String TAG = "NetPrinter";
    public static final int PORT = 9100;

    private NetPrinter() {
    }

    public static NetPrinter get() {
        if (instance == null) {
            synchronized (NetPrinter.class) {
                if (instance == null) {
                    instance = new NetPrinter();
                }
            }
        }
        return instance;
    }


    Handler handler = new Handler();

    public boolean connect(String remoteIpAddress, int remotePort, final IConnectCallBack callBack) {
        // Stored before connecting so that print can retry this address even if this attempt
        // fails.
        mIpAddress = remoteIpAddress;
        mPort = remotePort;
        boolean isSuccess = false;

        try {
            Log.e(TAG, "connect 11");
            // Any previous connection is closed first, so at most one socket is held.
            if (mSocket != null && mSocket.isConnected()) {
                mSocket.close();
                mSocket = null;
            }
            Log.e(TAG, "connect 12");
            SocketAddress server = new InetSocketAddress(remoteIpAddress, remotePort);

            mSocket = new Socket();
            // Blocks the calling thread for up to 5000 ms while connecting; later reads time out
            // after 1500 ms.
            mSocket.connect(server, 5000);
            mSocket.setSoTimeout(1500);

            isSuccess = mSocket.isConnected();
            if (isSuccess) {
                Log.e(TAG, "网络打印机连接成功");
                if (callBack != null) {
                    callBack.onConnSuccess();
                }
            } else {
                Log.e(TAG, "网络打印机连接失败");
                if (callBack != null) {
                    callBack.onConnError(ConnErrorCode.CODE_NET_PINTER_CONN_FAIL.getCode(),"网络打印机连接失败");
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "网络打印机连接异常");
            if (callBack != null) {
                callBack.onConnError(ConnErrorCode.CODE_NET_PINTER_CONN_FAIL.getCode(),"网络打印机连接异常");
            }
            ex.printStackTrace();
            try {
                mSocket.close();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            } finally {
                // Nulling the field matters because a closed Socket still reports isConnected as
                // true.
                mSocket = null;
            }
        }

        // False when connect threw or the socket is not connected; the callback, if any, has
        // already received the same result.
        return isSuccess;
    }

    /**
     * 打印任务
     *
     * @param cmds 打印指令
     */
    @Override
    public void print(byte[] cmds) {

        if(mSocket == null || !mSocket.isConnected()){

            //自动重连
            if(TextUtils.isEmpty(mIpAddress) || mPort == 0){
               Toast.show("网络打印机未连接");
               return;
            }

            // A retry uses a null callback, so it reports only through the check below.
            connect(mIpAddress,mPort,null);
        }

        if (mSocket == null || !mSocket.isConnected()) {
            Toast.show("网络打印机连接失败");
        } else {
            try {
                OutputStream outputStream = mSocket.getOutputStream();
                outputStream.write(cmds);
            } catch (IOException e) {
                e.printStackTrace();
                // Dropping the socket after a failed write makes the next print reconnect; the
                // failed bytes are not resent.
                close();
            }
        }
    }

    /**
     * 关闭连接
     */
    public void close() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Set to null even when close throws, so print always sees the socket as gone.
                mSocket = null;
            }
        }
    }
}
