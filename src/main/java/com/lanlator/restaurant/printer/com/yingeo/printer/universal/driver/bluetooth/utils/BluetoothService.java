/*
 * Adapts the base link's state hooks to an optional IBlueToothConnListener: each override runs the
 * superclass behaviour first, then tells the listener, if one is set.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.bluetooth.utils;

import android.content.Context;

/**
 * The classic Bluetooth link of the SDK. It is the app's zijiang BluetoothService (same
 * connect / getState / write, 3 = connected) reporting through an IBlueToothConnListener instead
 * of a Handler.
 */
public class BluetoothService extends com.lanlator.restaurant.printer.zijiang.BluetoothService {

    /**
     * Null until set; the hooks then do only the base work.
     */
    private IBlueToothConnListener mListener;

    public BluetoothService(Context context) {
        super(context, null);
    }

    public void setIBlueToothConnListener(IBlueToothConnListener listener) {
        mListener = listener;
    }

    @Override
    protected void onStateChanged(int state) {
        super.onStateChanged(state);
        // Read once into a local so that setting the listener to null from another thread between
        // the check and the call cannot cause a NullPointerException.
        IBlueToothConnListener l = mListener;
        if (l == null) {
            return;
        }
        switch (state) {
            case STATE_LISTEN:
                l.onConnectWait();
                break;
            case STATE_CONNECTING:
                l.onConnecting();
                break;
            case STATE_CONNECTED:
                l.onConnected();
                break;
            // Every state other than listen, connecting and connected is reported as not
            // connected.
            default:
                l.onNotConnect();
                break;
        }
    }

    @Override
    protected void onConnectFailed(String message) {
        super.onConnectFailed(message);
        if (mListener != null) {
            mListener.onConnectError(message);
        }
    }

    @Override
    protected void onConnectionLost() {
        super.onConnectionLost();
        if (mListener != null) {
            mListener.onDisConnect();
        }
    }
}
