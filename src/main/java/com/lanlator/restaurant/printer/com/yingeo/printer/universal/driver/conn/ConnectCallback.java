/*
 * Receives the single success or coded error from a connection attempt.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn;

public interface ConnectCallback {
     public void onConnSuccess();
     public void onConnError(int code,String msg);
}
