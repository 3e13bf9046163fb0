// Stand-in for the Sunmi built-in printer SDK (a device; not served): the printer itself. Everything it
// prints lands in JOURNAL, one readable entry per command, for a run or test to read.
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SunmiPrinterStandIn implements SunmiPrinterService {
    /** What was printed, in order: "text(24.0): ...", "columns: [a, b]", "bitmap 40x40", "raw: 1b 45 01", ... */
    public static final List<String> JOURNAL = Collections.synchronizedList(new ArrayList<>());

    private final List<String> buffer = new ArrayList<>();
    private boolean buffering;

    /**
     * Each command only records an entry and reports onRunResult(true) to any callback; unlike the
     * SDK's service, nothing is printed and no failure, such as running out of paper, is ever
     * reported.
     */
    private synchronized void log(String entry, InnerResultCallback callback) {
        if (buffering) buffer.add(entry);
        else JOURNAL.add(entry);
        if (callback != null) {
            try {
                callback.onRunResult(true);
            } catch (RemoteException ignored) {
            }
        }
    }

    @Override public void printerInit(InnerResultCallback cb) { log("init", cb); }
    @Override public void printText(String text, InnerResultCallback cb) { log("text: " + text, cb); }
    @Override public void printTextWithFont(String text, String typeface, float size, InnerResultCallback cb) {
        log("text(" + size + "): " + text, cb);
    }
    @Override public void printColumnsString(String[] texts, int[] widths, int[] aligns, InnerResultCallback cb) {
        log("columns: " + Arrays.toString(texts), cb);
    }
    @Override public void printBitmap(Bitmap b, InnerResultCallback cb) {
        log(b == null ? "bitmap null" : "bitmap " + b.getWidth() + "x" + b.getHeight(), cb);
    }
    @Override public void printQRCode(String data, int moduleSize, int errorLevel, InnerResultCallback cb) {
        log("qr(" + moduleSize + "," + errorLevel + "): " + data, cb);
    }
    @Override public void printBarCode(String data, int symbology, int height, int width, int textPosition, InnerResultCallback cb) {
        log("barcode(" + symbology + "," + height + "," + width + "," + textPosition + "): " + data, cb);
    }
    @Override public void sendRAWData(byte[] data, InnerResultCallback cb) {
        StringBuilder sb = new StringBuilder("raw:");
        if (data != null) for (byte x : data) sb.append(String.format(" %02x", x & 0xff));
        log(sb.toString(), cb);
    }
    @Override public void lineWrap(int lines, InnerResultCallback cb) { log("lineWrap " + lines, cb); }
    @Override public void setAlignment(int alignment, InnerResultCallback cb) { log("align " + alignment, cb); }
    @Override public void setFontSize(float size, InnerResultCallback cb) { log("fontSize " + size, cb); }
    @Override public void setPrinterStyle(int key, int value) { log("style " + key + "=" + value, null); }
    @Override public void autoOutPaper(InnerResultCallback cb) { log("autoOutPaper", cb); }
    @Override public void cutPaper(InnerResultCallback cb) { log("cut", cb); }
    @Override public void openDrawer(InnerResultCallback cb) { log("drawer", cb); }

    @Override public synchronized void enterPrinterBuffer(boolean clean) {
        if (clean) buffer.clear();
        buffering = true;
    }

    @Override public void exitPrinterBufferWithCallback(boolean commit, InnerResultCallback cb) throws RemoteException {
        synchronized (this) {
            if (commit) JOURNAL.addAll(buffer);
            buffer.clear();
            buffering = false;
        }
        if (cb != null) cb.onPrintResult(0, commit ? "Transaction print successful" : "Transaction discarded");
    }

    /**
     * Fixed at 80 mm paper and normal mode; the SDK's service reads both from the printer.
     */
    @Override public int getPrinterPaper() { return 2; }
    @Override public int getPrinterMode() { return 0; }
    /**
     * Fixed strings; the SDK's service returns the device's own serial, model and firmware
     * version.
     */
    @Override public String getPrinterSerialNo() { return "STANDIN-0001"; }
    @Override public String getPrinterModal() { return "Stand-in T2"; }
    @Override public String getPrinterVersion() { return "1.0-standin"; }
    @Override public void getPrinterFactory(InnerResultCallback cb) throws RemoteException {
        if (cb != null) cb.onReturnString("stand-in");
    }
}
