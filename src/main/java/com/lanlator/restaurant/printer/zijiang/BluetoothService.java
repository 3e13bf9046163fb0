/*
 * Manages a single printer link through a state machine guarded by the instance lock. start(),
 * connect() and stop() each cancel both worker threads before setting the new state, and each
 * state change runs onStateChanged. A connect thread hands its socket to connected() only while it
 * is still the current connect thread; otherwise it closes the socket. Failure and loss callbacks
 * compare the calling thread with the current one, so a thread cancelled by a newer call reports
 * nothing. Hooks run while the lock is held.
 */
package com.lanlator.restaurant.printer.zijiang;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * One classic Bluetooth (RFCOMM, Serial Port Profile) link to a printer. connect() opens the
 * socket on a background thread; once connected, a second thread reads what the printer sends
 * back (MESSAGE_READ) and write() sends bytes. State changes go to the Handler as MESSAGE_STATE_CHANGE with the
 * state in arg1 (3 = connected), which ZiJiangPrintHelper and PrinterService read; subclasses can
 * override the on… hooks instead (the yingeo driver does).
 */
@SuppressLint("MissingPermission")
public class BluetoothService {
    private static final String TAG = "BluetoothService";

    /** 串口服务 SPP */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;       // 未连接
    public static final int STATE_LISTEN = 1;     // 等待连接
    public static final int STATE_CONNECTING = 2; // 连接中
    public static final int STATE_CONNECTED = 3;  // 已连接

    /** Handler message codes, the same as ZiJiangPrintHelper's. */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;
    public static final String DEVICE_NAME = "device_name";

    /**
     * Null when the device has no Bluetooth adapter; then discovery is not cancelled before a
     * connection.
     */
    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    /**
     * The current attempt. Worker threads compare themselves against these fields to tell whether
     * a newer call has replaced them.
     */
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    /**
     * Read and written only under the instance lock.
     */
    private int mState = STATE_NONE;

    /**
     * handler may be null; the hooks are still called.
     */
    public BluetoothService(Context context, Handler handler) {
        BluetoothManager manager = context == null ? null : context.getSystemService(BluetoothManager.class);
        // With no context or no manager, the default adapter is used instead.
        mAdapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        Log.d(TAG, "setState " + mState + " -> " + state);
        mState = state;
        // Runs with the lock held, so a hook that blocks delays every other synchronized call on
        // this service.
        onStateChanged(state);
    }

    /**
     * Drops any link and waits for the next connect().
     */
    public synchronized void start() {
        cancelThreads();
        setState(STATE_LISTEN);
    }

    public synchronized void connect(BluetoothDevice device) {
        Log.d(TAG, "connect to: " + device);
        // Closing the old sockets makes their blocked connect() or read() fail. Those threads then
        // find they are no longer current and report nothing.
        cancelThreads();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        // The thread is started before the state is set, but its success and failure paths take
        // the same lock. STATE_CONNECTING is therefore set before either can run.
        setState(STATE_CONNECTING);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * Sends the bytes when connected; otherwise they are dropped.
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED || mConnectedThread == null) {
                return;
            }
            // The thread is taken under the lock, but the write happens outside it, so a slow
            // write does not block state changes. If the link is cancelled meanwhile, the write
            // fails and the failure is only logged.
            r = mConnectedThread;
        }
        r.write(out);
    }

    /**
     * Callers hold the lock. cancel() only closes sockets; the threads are not interrupted or
     * joined.
     */
    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        // Cleared without cancel(), because its socket now belongs to the reading thread.
        mConnectThread = null;
        if (mConnectedThread != null) {
            // Closing its socket makes the old reader's connectionLost() wait for this lock. By
            // then it is no longer current, so it returns quietly.
            mConnectedThread.cancel();
        }
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        String name;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            name = null;
        }
        // getName() may throw without permission or return null; either way the MAC address is
        // reported. It is sent before STATE_CONNECTED, so a Handler sees MESSAGE_DEVICE_NAME
        // first.
        onDeviceConnected(name != null ? name : device.getAddress());
        setState(STATE_CONNECTED);
    }

    private synchronized void connectionFailed(ConnectThread thread, String message) {
        if (mConnectThread != thread) {
            return; // cancelled by a newer connect() or stop()
        }
        mConnectThread = null;
        setState(STATE_NONE);
        onConnectFailed(message);
    }

    private synchronized void connectionLost(ConnectedThread thread) {
        // Closed before the check, so even a replaced thread releases its socket.
        thread.cancel();
        if (mConnectedThread != thread) {
            return;
        }
        mConnectedThread = null;
        setState(STATE_NONE);
        onConnectionLost();
    }

    // ---- hooks: each sends its Handler message; subclasses may add to them ----

    protected void onStateChanged(int state) {
        if (mHandler != null) {
            // arg1 carries the new state; arg2 is unused (-1).
            mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
        }
    }

    protected void onDeviceConnected(String deviceName) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
            Bundle bundle = new Bundle();
            bundle.putString(DEVICE_NAME, deviceName);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    protected void onConnectFailed(String message) {
        if (mHandler != null) {
            // obj is the exception's message text, or "null" when it had none, because of
            // String.valueOf.
            mHandler.obtainMessage(MESSAGE_UNABLE_CONNECT, message).sendToTarget();
        }
    }

    protected void onConnectionLost() {
        if (mHandler != null) {
            mHandler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
        }
    }

    /**
     * Opens the RFCOMM socket; connect() blocks, hence the thread.
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private BluetoothSocket mSocket;

        ConnectThread(BluetoothDevice device) {
            super("BluetoothService-connect");
            setDaemon(true);
            mDevice = device;
        }

        @Override
        public void run() {
            try {
                if (mAdapter != null) {
                    // Discovery slows a connection down.
                    mAdapter.cancelDiscovery();
                }
            } catch (SecurityException e) {
                Log.d(TAG, "cancelDiscovery: " + e);
            }
            try {
                // The socket is kept in a field so that cancel() on another thread can close it
                // and abort the blocking connect().
                mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mSocket.connect();
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "connect failed", e);
                // mSocket is still null if socket creation threw; close() ignores null.
                close(mSocket);
                connectionFailed(this, String.valueOf(e.getMessage()));
                return;
            }
            // Checking and handing over under one lock leaves no gap for stop() or connect(): the
            // socket is either adopted as the connected one or closed here.
            synchronized (BluetoothService.this) {
                if (mConnectThread != this) {
                    close(mSocket);
                    return;
                }
                connected(mSocket, mDevice);
            }
        }

        void cancel() {
            close(mSocket);
        }
    }

    /**
     * Reads from the printer until the link drops; write() goes out on the caller's thread.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;
        private final InputStream mIn;
        private final OutputStream mOut;

        ConnectedThread(BluetoothSocket socket) {
            super("BluetoothService-connected");
            setDaemon(true);
            mSocket = socket;
            InputStream in = null;
            OutputStream out = null;
            // A stream that cannot be obtained stays null. run() then ends at once through
            // NullPointerException and reports the link lost, and write() logs and drops the data.
            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "socket streams", e);
            }
            mIn = in;
            mOut = out;
        }

        @Override
        public void run() {
            // Each read is copied into a fresh array so the Handler owns its data while the buffer
            // is reused. For example, 5 bytes read give MESSAGE_READ with arg1 5 and a 5-byte
            // array.
            byte[] buffer = new byte[1024];
            try {
                while (true) {
                    int n = mIn.read(buffer);
                    // -1 means end of stream: the remote side closed the link.
                    if (n < 0) {
                        break;
                    }
                    // Zero-length reads and reads with no Handler are skipped.
                    if (mHandler != null && n > 0) {
                        byte[] data = new byte[n];
                        System.arraycopy(buffer, 0, data, 0, n);
                        mHandler.obtainMessage(MESSAGE_READ, n, -1, data).sendToTarget();
                    }
                }
            } catch (IOException | NullPointerException e) {
                Log.d(TAG, "read ended: " + e);
            }
            // Reached on end of stream, on a read error, or after cancel(), because closing the
            // socket makes read() throw.
            connectionLost(this);
        }

        void write(byte[] data) {
            try {
                mOut.write(data);
                // Flushes before returning. A failure is only logged, and the caller is not told.
                mOut.flush();
            } catch (IOException | NullPointerException e) {
                Log.e(TAG, "write failed", e);
            }
        }

        void cancel() {
            close(mSocket);
        }
    }

    /**
     * Ignores null and logs close errors instead of throwing, so no cancel or failure path can
     * throw from here.
     */
    private static void close(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            Log.d(TAG, "close: " + e);
        }
    }
}
