/*
 * An interface with no members; implementing it adds no behavior.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base;

public interface IPrinterUitl {
}
