package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base;

/**
 * 打印的实现
 */
public interface IPrintTicket {

    /**
     * 底层数据打印接口
      * @param bytes 打印的数据
     */
    void print(byte[] bytes);

}
