// Stand-in for the iMin printer SDK v2 (a device; not served): the per-call result callback.
package com.imin.printer;

import android.os.RemoteException;

public abstract class INeoPrinterCallback {
    public abstract void onRunResult(boolean isSuccess) throws RemoteException;

    public abstract void onReturnString(String result) throws RemoteException;

    public abstract void onRaiseException(int code, String msg) throws RemoteException;

    public abstract void onPrintResult(int code, String msg) throws RemoteException;
}
