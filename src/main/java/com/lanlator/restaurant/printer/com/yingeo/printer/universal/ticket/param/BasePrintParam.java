package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param;

/**
 *
 * 打印参数基类
 *
 */
public class BasePrintParam {
}
