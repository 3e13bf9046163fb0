package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.bluetooth.utils;

/**
 * 蓝牙连接状态回调. Called on the thread that changed the state, often a background thread.
 */
public interface IBlueToothConnListener {

    /** 等待连接 */
    void onConnectWait();

    /** 连接中 */
    void onConnecting();

    /** 已连接 */
    void onConnected();

    /** 未连接 */
    void onNotConnect();

    /** 连接失败 */
    void onConnectError(String message);

    /** 连接断开 */
    void onDisConnect();
}
