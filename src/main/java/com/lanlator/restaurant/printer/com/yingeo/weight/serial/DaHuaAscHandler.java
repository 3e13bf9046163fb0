/*
 * Turns raw serial chunks from a weighing scale into weight strings and relays them, with connect,
 * disconnect and error events, to an OnResultCallback on the Android main thread. The handler owns
 * a SerialDriver and registers itself as that driver's listener. Each received chunk is searched
 * for a 22-byte frame. The first frame found triggers onConnected once, and every frame found is
 * decoded by getWeight. Five minutes after the first chunk arrives, the handler closes the driver.
 */
package com.lanlator.restaurant.printer.com.yingeo.weight.serial;

import android.os.Handler;
import android.os.Looper;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.util.HexDump;

/**
 *  大华ASC码电子秤串口处理类
 **/
public class DaHuaAscHandler implements SerialDriver.OnDataReceiveListener {
    private static final String TAG = "";

    /**
     * Time of the first received chunk in milliseconds; zero means nothing has arrived yet, and
     * the five-minute cutoff is measured from it.
     */
    private long mStartTime=0l;
    /**
     * Set true at the first chunk holding a full frame and never reset in this class, so
     * onConnected is posted only once per handler.
     */
    private boolean isConnectSuccess=false;

    /**
     * Builds a handler on a background thread that only logs each event, then points it at a
     * device path at 9600 baud.
     */
    public static void test() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DaHuaAscHandler mAscHandler = new DaHuaAscHandler();
                mAscHandler.setCallback(new OnResultCallback() {
                    @Override
                    public void onConnected() {
                        Log.d(TAG, "");
                    }

                    @Override
                    public void onDisConnect() {
                        Log.d(TAG, "");
                    }

                    @Override
                    public void onSuccess(String weight) {
                        Log.d(TAG, "" + weight);
                    }

                    @Override
                    public void onError(String error) {
                        Log.d(TAG, "" + error);
                    }
                });
                mAscHandler.setSerialDevice("");
                mAscHandler.setBaudrate(9600);
                mAscHandler.open();
            }
        }).start();
    }

    private SerialDriver mSerialDriver;

    public void setSerialDevice(String serialDevice) {
        if (mSerialDriver != null) {
            mSerialDriver.setDevicePath(serialDevice);
        }
    }

    public void setBaudrate(int baudrate) {
        if (mSerialDriver != null) {
            mSerialDriver.setBaudrate(baudrate);
        }
    }

    public boolean isConnectSuccess() {
        return isConnectSuccess;
    }

    public DaHuaAscHandler() {
        mSerialDriver = new SerialDriver();
    }

    /**
     * Only registers this object as the driver's listener; it does not read from or open the port
     * itself.
     */
    public void open() {
        if (mSerialDriver == null) {
            mSerialDriver = new SerialDriver();
        }
        mSerialDriver.setOnDataReceiveListener(this);
    }

    public void close() {
        if (mSerialDriver != null) {
            mSerialDriver.closeSerialPort();
        }
    }

    /**
     * Bound to the main looper, so every callback runs on the UI thread rather than on the thread
     * delivering serial data.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    @Override
    public void onDataReceive(byte[] buffer, int size) {

        if(mStartTime==0l){
            mStartTime=System.currentTimeMillis();
        }

        // 300000 ms is five minutes after the first chunk; any later chunk closes the driver and
        // is discarded.
        if(System.currentTimeMillis()-mStartTime>300000l){
            close();
            Log.d(TAG,"");
            return;
        }

        // A frame is 22 bytes whose bytes at offsets 20 and 21 are 0x0a and 0x0d; both markers are
        // matched at the frame's end, not its start.
        final int mStartBit = 0x0a;
        final int mEndBit = 0x0d;
        final int mLength = 22;

        byte[] realBuffer = new byte[mLength];
        int bufferLength = buffer.length;
        // 若缓冲区域未包含必要字节直接返回
        if (buffer == null || bufferLength < mLength) {
            return;
        }
        // Example: if buffer[25] is 0x0a and buffer[26] is 0x0d, the frame starts at index 5. The
        // bounds checks keep index+21 inside the array, so the copy below cannot overrun.
        int index = -1;
        for (int i = 0; i < bufferLength; i++) {
            if (i + (mLength - 2) < bufferLength
                    && i + (mLength - 1) < bufferLength
                    && buffer[i + (mLength - 2)] == mStartBit
                    && buffer[i + (mLength - 1)] == mEndBit) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            for (int i = 0; i < realBuffer.length; i++) {
                realBuffer[i] = buffer[index + i];
            }
            // Checked before isConnectSuccess is set, so only the first frame posts onConnected.
            if (mCallback != null
                    && !isConnectSuccess) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onConnected();
                    }
                });
            }
            isConnectSuccess = true;
        }
        // When no frame was found, realBuffer is still all zeros and is logged as such.
        Log.d(TAG, "" + size + "" + HexDump.toHexString(realBuffer));
        if (mCallback != null) {
            // Only a chunk holding a whole frame gives a weight.
            if(isConnectSuccess && index >= 0) {
                final String weight = getWeight(realBuffer);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onSuccess(weight);
                    }
                });
            }
        }
    }

    @Override
    public void onDataError(String msg) {
        Log.d(TAG, "" + msg);
        if (mCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onError(msg);
                }
            });
        }
    }

    @Override
    public void onDisConnect() {
        if (mCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onDisConnect();
                }
            });
        }
    }

    /**
     * Takes the low four bits of bytes 0 to 4 as digits, most significant first. A wrong-length
     * array, or a parse failure, yields an empty string.
     */
    private String getWeight(byte[] weightData) {
        String weight = "";
        if (weightData == null || weightData.length != 22) {
            return weight;
        }
        try {
            int unitTen = Integer.parseInt(HexDump.toHexString(weightData[0] & 0xF));
            int unit = Integer.parseInt(HexDump.toHexString(weightData[1] & 0xF));
            int tenth = Integer.parseInt(HexDump.toHexString(weightData[2] & 0xF));
            int hundredth = Integer.parseInt(HexDump.toHexString(weightData[3] & 0xF));
            int thousandth = Integer.parseInt(HexDump.toHexString(weightData[4] & 0xF));
            // A leading zero tens digit is dropped. Nibbles 0,1,2,3,4 give "1234", while 1,2,3,4,5
            // give "12345".
            if (unitTen > 0) {
                weight = String.valueOf(unitTen) + String.valueOf(unit) + ""
                        + String.valueOf(tenth) + String.valueOf(hundredth) + String.valueOf(thousandth);
            } else {
                weight = String.valueOf(unit) + "" + String.valueOf(tenth) + String.valueOf(hundredth) + String.valueOf(thousandth);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return weight;
    }

    /**
     * May stay null; every relay checks it before posting.
     */
    public OnResultCallback mCallback;

    public void setCallback(OnResultCallback callback) {
        this.mCallback = callback;
    }

    public interface OnResultCallback {
        void onConnected();

        void onDisConnect();

        void onSuccess(String weight);

        void onError(String temp);
    }
}
