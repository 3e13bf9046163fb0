/*
 * Contract for a printer driver: set the connection and the paper spec, print a parameter object,
 * open the cash drawer, cut paper, disconnect, and search for devices, with results reported
 * through OnFindDeviceResult.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.BasePrintParam;

public interface IPrinter {

    /**
     * 设置打印机设备配置
     */
    void setDeviceConfig(DeviceConfigModel configModel);

    /**
     * 设置打印机小票规格
     * @param ticketSpec
     */
    void setTicketSpec(TicketSpec ticketSpec);

    /**
     * 打开钱箱
     */
    void openBox();

    /**
     * 切纸
     */
    void cutPaper();

    /**
     * 打印
     */
    void print(BasePrintParam printParam);

    void onDisConnect();

    /**
     * 查找外连接打印机设备列表
     *
     * @param callback 回调
     */
    void findDevices(OnFindDeviceResult callback);

}
