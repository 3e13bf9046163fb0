package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base;

/**
 * Selects which driver singletons BaseTicket binds; only TYPE_BLUETOOTH sets the terminator flag.
 */
public enum PrinterType {
    TYPE_USB,//USB模式
    TYPE_SERIAL,//串口模式
    TYPE_NETWORK,//网络模式
    TYPE_BLUETOOTH//蓝牙模式
}
