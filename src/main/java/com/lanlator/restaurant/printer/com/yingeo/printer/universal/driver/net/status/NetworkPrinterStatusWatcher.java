/*
 * Probes one network printer by opening a TCP connection to its ip and port on a background
 * thread, then records the outcome on the configuration passed in. watch checks the configuration
 * first. connect then opens the socket, closes it again, and sets status 0 on success, or status 1
 * with an error code on failure. watch, connect and close share the mSocket field, and callbacks
 * run on the started thread.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.net.status;

import android.text.TextUtils;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetworkPrinterStatusWatcher {
    private static final String TAG = "NetPrinterStatusWatcher";
    private Socket mSocket;
    private String mIpAddress;
    private int mPort = 9100;

    private boolean connect(final Configuration configuration, IConnectCallBack callBack) {
        try {
            mIpAddress = configuration.getIp();
            mPort = configuration.getPort();
            // Drops a socket left connected by an earlier call before a new one replaces it.
            if (null != mSocket && mSocket.isConnected()) {
                mSocket.close();
                mSocket = null;
            }
            InetSocketAddress socketAddress = new InetSocketAddress(mIpAddress, mPort);
            mSocket = new Socket();
            // The connect call is bounded by the same time as the read timeout set on the next line.
            mSocket.connect(socketAddress, 1500);
            mSocket.setSoTimeout(1500);        //设置读取等待超时时间
            // A connect that is refused or takes longer than 1500 ms throws. It ends in the catch
            // block with error code 2, not in the else branch with code 1.
            if (mSocket.isConnected()) {
                Log.e(TAG, "网络打印机连接成功0");
                // The socket only serves as a probe, so it is closed at once, before the callback
                // runs.
                close();
                configuration.setStatus(0);
                if (null != callBack) {
                    callBack.onSuccess(configuration);
                }
                return true;
            } else {
                Log.e(TAG, "网络打印机连接失败");
                close();
                configuration.setStatus(1);
                configuration.setErrorCode(1);
                configuration.setErrorMessage("网络打印机连接失败");
                if (null != callBack) {
                    callBack.onError(configuration);
                }
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, "网络打印机连接异常");
            e.printStackTrace();
            try {
                if (null != mSocket) {
                    mSocket.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                mSocket = null;
                configuration.setStatus(1);
                configuration.setErrorCode(2);
                configuration.setErrorMessage("网络打印机连接异常");
                if (null != callBack) {
                    callBack.onError(configuration);
                }
            }
        }
        return false;
    }

    public void watch(final Configuration configuration, final IConnectCallBack callBack) {
        Thread thread = new Thread() {
            public void run() {
                // True only if this instance still holds a connected socket, and connect closes
                // its socket after each probe.
                if (null != mSocket && mSocket.isConnected()) {
                    configuration.setStatus(0);
                    callBack.onSuccess(configuration);
                } else {
                    String ip = configuration.getIp();
                    int port = configuration.getPort();
                    // A null or empty ip, or a port of 0, counts as a broken configuration. It is
                    // reported with code 999 and no network attempt is made.
                    if (TextUtils.isEmpty(ip) || port == 0) {
                        //配置信息有异常
                        Log.e(TAG, "网络打印机配置异常 --> ip = " + ip + " port = " + port);
                        NetworkPrinterStatusTask.createConfigurationExceptionMessage(configuration, callBack);
                        return;
                    }
                    connect(configuration, callBack);
                }
                // Thread's own run does nothing here, because the thread was created without a
                // Runnable.
                super.run();
            }
        };
        thread.start();
    }

    public void close() {
        if (null != mSocket) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mSocket = null;
            }
        }
    }

    public interface IConnectCallBack {
        void onSuccess(Configuration configuration);

        void onError(Configuration configuration);
    }
}
