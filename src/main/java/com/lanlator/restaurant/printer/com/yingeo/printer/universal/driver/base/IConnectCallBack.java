package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base;

/**
 * 获取连接打印机结果
 */
public interface IConnectCallBack {

    /**
     * Constant code 0 shared by implementations of this callback.
     */
    int CODE_DEFAULT = 0;

    /**
     * 连接成功
     */
    void onConnSuccess();

    /**
     * 链接失败
     * @param errorCode 错误代码
     * @param msg   错误内容
     */
    void onConnError(int errorCode, String msg);
}
