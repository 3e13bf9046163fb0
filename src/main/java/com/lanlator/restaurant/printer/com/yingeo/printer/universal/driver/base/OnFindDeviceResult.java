/*
 * Callback that receives the devices found by a search as a typed list.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base;

import java.util.List;

public interface OnFindDeviceResult<T> {


    /**
     * 查找设备结果
     * @param data 找到的设备列表
     */
    void onResult(List<T> data);
}
