// Stand-in for the iMin printer SDK v2 (a device; not served): the built-in printer. Printed work lands in
// JOURNAL, one readable entry per command; inside a printer buffer it waits there until commitPrinterBuffer.
package com.imin.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PrinterHelper {
    /** What was printed, in order: "text(0): ...", "textBitmap(28,1): ...", "columns: [a, b]", "bitmap 40x40", "feed 20", "cut", ... */
    public static final List<String> JOURNAL = Collections.synchronizedList(new ArrayList<>());

    private static final PrinterHelper INSTANCE = new PrinterHelper();
    private final List<String> buffer = new ArrayList<>();
    private boolean buffering;
    private volatile boolean connected;
    private int textBitmapSize = 28;

    public static PrinterHelper getInstance() {
        return INSTANCE;
    }

    /** The service connects at once; onConnected follows on the main thread. */
    public void initPrinterService(Context context, InitPrinterCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = true;
            if (callback != null) callback.onConnected();
        });
    }

    public void deInitPrinterService(Context context) {
        connected = false;
    }

    /** 0 = normal once the service is connected, -1 before. */
    public int getPrinterStatus() {
        return connected ? 0 : -1;
    }

    public String getServiceVersion() { return "2.0-standin"; }

    /** 80 mm paper. */
    public int getPrinterPaperType() { return 80; }

    public void getPrinterSerialNumber(INeoPrinterCallback cb) { answer(cb, "STANDIN-0001"); }
    public void getPrinterModelName(INeoPrinterCallback cb) { answer(cb, "Stand-in D4"); }
    public void getPrinterThermalHead(INeoPrinterCallback cb) { answer(cb, "stand-in head"); }
    public void getPrinterFirmwareVersion(INeoPrinterCallback cb) { answer(cb, "1.0-standin"); }
    public void getPrinterPaperDistance(INeoPrinterCallback cb) { answer(cb, "0"); }

    public void printTextWithAli(String text, int align, INeoPrinterCallback cb) { log("text(" + align + "): " + text, cb); }
    public void setTextBitmapSize(int size) { textBitmapSize = size; }
    public void printTextBitmapWithAli(String text, int align, INeoPrinterCallback cb) {
        log("textBitmap(" + textBitmapSize + "," + align + "): " + text, cb);
    }
    public void setTextBitmapStyle(int style) { log("textBitmapStyle " + style, null); }
    public void setFontBold(boolean bold) { log("bold " + bold, null); }
    public void setPageFormat(int format) { log("pageFormat " + format, null); }
    public void printColumnsString(String[] texts, int[] widths, int[] aligns, int[] sizes, INeoPrinterCallback cb) {
        log("columns: " + Arrays.toString(texts), cb);
    }
    public void printBitmapWithAlign(Bitmap b, int align, INeoPrinterCallback cb) {
        log(b == null ? "bitmap null" : "bitmap " + b.getWidth() + "x" + b.getHeight(), cb);
    }
    public void printAndLineFeed() { log("lineFeed", null); }
    public void printAndFeedPaper(int dots) { log("feed " + dots, null); }
    public void partialCut() { log("cut", null); }

    public synchronized void enterPrinterBuffer(boolean clean) {
        if (clean) buffer.clear();
        buffering = true;
    }

    /** Leaves buffer mode; with commit the held entries are printed, else dropped. */
    public synchronized void exitPrinterBuffer(boolean commit) {
        if (commit) JOURNAL.addAll(buffer);
        buffer.clear();
        buffering = false;
    }

    /** Prints what the buffer holds; the buffer stays open for the next job. */
    public void commitPrinterBuffer(INeoPrinterCallback cb) {
        synchronized (this) {
            JOURNAL.addAll(buffer);
            buffer.clear();
        }
        if (cb == null) return;
        try {
            cb.onPrintResult(0, "commit ok");
        } catch (RemoteException ignored) {
        }
    }

    private synchronized void log(String entry, INeoPrinterCallback cb) {
        if (buffering) buffer.add(entry);
        else JOURNAL.add(entry);
        if (cb == null) return;
        try {
            cb.onRunResult(true);
        } catch (RemoteException ignored) {
        }
    }

    private static void answer(INeoPrinterCallback cb, String value) {
        if (cb == null) return;
        try {
            cb.onReturnString(value);
        } catch (RemoteException ignored) {
        }
    }
}
