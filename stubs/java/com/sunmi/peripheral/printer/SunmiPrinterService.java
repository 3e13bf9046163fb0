// Stand-in for the Sunmi built-in printer SDK (a device; not served): the print service interface.
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

/**
 * Declares only part of the Sunmi print-service interface; the SDK's own interface has further
 * methods, such as printOriginalText, that callers cannot reach through this stub.
 */
public interface SunmiPrinterService {
    void printerInit(InnerResultCallback callback) throws RemoteException;

    void printText(String text, InnerResultCallback callback) throws RemoteException;

    void printTextWithFont(String text, String typeface, float fontSize, InnerResultCallback callback) throws RemoteException;

    void printColumnsString(String[] texts, int[] widths, int[] aligns, InnerResultCallback callback) throws RemoteException;

    void printBitmap(Bitmap bitmap, InnerResultCallback callback) throws RemoteException;

    void printQRCode(String data, int moduleSize, int errorLevel, InnerResultCallback callback) throws RemoteException;

    void printBarCode(String data, int symbology, int height, int width, int textPosition, InnerResultCallback callback) throws RemoteException;

    void sendRAWData(byte[] data, InnerResultCallback callback) throws RemoteException;

    void lineWrap(int lines, InnerResultCallback callback) throws RemoteException;

    void setAlignment(int alignment, InnerResultCallback callback) throws RemoteException;

    void setFontSize(float fontSize, InnerResultCallback callback) throws RemoteException;

    void setPrinterStyle(int key, int value) throws RemoteException;

    void autoOutPaper(InnerResultCallback callback) throws RemoteException;

    void cutPaper(InnerResultCallback callback) throws RemoteException;

    void openDrawer(InnerResultCallback callback) throws RemoteException;

    void enterPrinterBuffer(boolean clean) throws RemoteException;

    void exitPrinterBufferWithCallback(boolean commit, InnerResultCallback callback) throws RemoteException;

    /** 1 = 58 mm, 2 = 80 mm. */
    int getPrinterPaper() throws RemoteException;

    /** 0 = normal, 1 = black label. */
    int getPrinterMode() throws RemoteException;

    String getPrinterSerialNo() throws RemoteException;

    String getPrinterModal() throws RemoteException;

    String getPrinterVersion() throws RemoteException;

    void getPrinterFactory(InnerResultCallback callback) throws RemoteException;
}
