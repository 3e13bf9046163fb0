/*
 * Wraps a serial port behind public input and output streams and two flags that coordinate a
 * reader thread with closing. ReadThread polls every 100 ms and forwards each non-empty read to
 * the registered listener. closeSerialPort clears the port flag and sets the exit flag, then
 * closes both streams. sendSerialPort writes the data followed by a newline. The streams must be
 * assigned before any reading or sending. Failures in reading, closing or sending are logged and
 * reported through onDataError.
 */
package com.lanlator.restaurant.printer.com.yingeo.weight.serial;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.util.HexDump;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 安卓串口通信类
 */
public class SerialDriver {
	private static final String TAG = "SerialDriver";
	/** 设备路径 **/
	private String mDevicePath;
	/** 波特率默认设置9600 **/
	public static final int DEFAULT_BAUDRATE = 9600;
	private int mBaudrate = DEFAULT_BAUDRATE;
	//串口状态(打开 or 关闭)
	public boolean serialPortStatus = false;
	//线程状态(true 时读取线程退出)
	public boolean threadStatus;
	//串口数据输入流
	public InputStream inputStream = null;
	//串口数据输出流
	public OutputStream outputStream = null;
	//最近一次发送到串口的数据
	public String data_;
	//串口数据接收监听器
	public OnDataReceiveListener onDataReceiveListener = null;

	public String getDevicePath() {
		return mDevicePath;
	}

	public void setDevicePath(String devicePath) {
		this.mDevicePath = devicePath;
	}

	public int getBaudrate() {
		return mBaudrate;
	}

	public void setBaudrate(int baudrate) {
		this.mBaudrate = baudrate;
	}

	/**
	 * 查找可用的串行设备(当前返回空列表)
	 */
	public List<String> findSerialDevices() {
		return new ArrayList<String>();
	}

	/**
	 * 串口数据接收线程
	 */
	private class ReadThread extends Thread {
		/**
		 * Runs until threadStatus turns true, or returns at once on any pass where
		 * serialPortStatus is false.
		 */
		@Override
		public void run() {
			super.run();
			Log.d(TAG, "");
			while (!threadStatus) {
				// A fresh array on each pass lets the listener keep the previous buffer. Bytes
				// past size stay zero, and one read gives at most 64 bytes.
				byte[] buffer = new byte[64];
				int size;
				try {
					Thread.sleep(100);
					if (serialPortStatus) {
						size = inputStream.read(buffer);
						if (size > 0) {
							Log.d(TAG, "" + size + " --->>> buffer = " + HexDump.toHexString(buffer));
							//回调串口数据data
							if (null != onDataReceiveListener && serialPortStatus) {
								// Runs on this reader thread, so any listener work blocks the next
								// poll.
								onDataReceiveListener.onDataReceive(buffer, size);
							}
						}
					} else {
						return;
					}
				} catch (Exception e) {
					Log.e(TAG, "" + e.toString());
					//回调串口数据错误
					if (null != onDataReceiveListener && serialPortStatus) {
						onDataReceiveListener.onDataError("");
					}
				}
			}
		}
	}

	/**
	 * 关闭串口
	 */
	public void closeSerialPort() {
		try {
			// Flags are cleared before the streams close so the reader exits on its next pass
			// instead of reading a closed stream.
			serialPortStatus = false;
			threadStatus = true;
			inputStream.close();
			outputStream.close();
		} catch (Exception e) {
			Log.e(TAG, "" + e.toString());
			if (null != onDataReceiveListener) {
				onDataReceiveListener.onDataError("");
			}
			// If a close throws, the listener gets onDataError instead of onDisConnect.
			return;
		}
		Log.d(TAG, "closeSerialPort: 关闭串口成功");
		if (null != onDataReceiveListener) {
			onDataReceiveListener.onDisConnect();
		}
	}

	/**
	 * 发送数据到串口
	 */
	public void sendSerialPort(byte[] data) {
		Log.d(TAG, "sendSerialPort: 发送数据 = " + HexDump.toHexString(data));
		try {
			// Recorded even for an empty array, using the platform default charset.
			data_ = new String(data);
			// An empty array writes nothing, not even the newline.
			if (data.length > 0) {
				outputStream.write(data);
				outputStream.write('\n');
				outputStream.flush();
				Log.d(TAG, "sendSerialPort: 串口数据发送成功");
			}
		} catch (Exception e) {
			Log.e(TAG, "" + e.toString());
			if (null != onDataReceiveListener) {
				onDataReceiveListener.onDataError("串口数据发送失败");
			}
		}
	}

	/**
	 * 发送数据到串口
	 */
	public void sendSerialPort(String data) {
		Log.d(TAG, "sendSerialPort: 发送数据 = " + data);
		// Encoded with the platform default charset.
		sendSerialPort(data.getBytes());
	}

	/**
	 * 数据接收监听器
	 */
	public interface OnDataReceiveListener {
		void onDataReceive(byte[] buffer, int size);
		void onDataError(String msg);
		void onDisConnect();
	}

	/**
	 * 设置数据接收监听器
	 */
	public void setOnDataReceiveListener(OnDataReceiveListener onDataReceiveListener) {
		this.onDataReceiveListener = onDataReceiveListener;
	}
}
