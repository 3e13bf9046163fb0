package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param;

/**
 *
 * 标签参数基类
 *
 */
public class BaseLabelParam extends BasePrintParam{
}
