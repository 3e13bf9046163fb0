/*
 * Names the four connection kinds with a lowercase label each; unlike ConnType it has no numeric
 * code and one USB entry.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn;

public enum DevConnType {
     TYPE_USB("usb"),
     TYPE_SERIAL("serial"),
     TYPE_NETWORK("network"),
     TYPE_BLUETOOTH("bluetooth");

     private String typeMsg;


     DevConnType(String typeMsg) {
          this.typeMsg = typeMsg;
     }

     public String getTypeMsg() {
          return typeMsg;
     }

     public void setTypeMsg(String typeMsg) {
          this.typeMsg = typeMsg;
     }
}
