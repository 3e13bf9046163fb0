/*
 * Pairs one BLE service UUID with one characteristic UUID as a plain mutable holder; both fields
 * start null and are only set through the setters.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.bluetooth.v2;

import java.util.UUID;

public class BleUuidItem {
     private UUID seviceUuid;
     private UUID characteristicUuid;

     public UUID getSeviceUuid() {
          return seviceUuid;
     }

     public void setSeviceUuid(UUID seviceUuid) {
          this.seviceUuid = seviceUuid;
     }

     public UUID getCharacteristicUuid() {
          return characteristicUuid;
     }

     public void setCharacteristicUuid(UUID characteristicUuid) {
          this.characteristicUuid = characteristicUuid;
     }

     @Override
     public String toString() {
          // Prints both UUIDs under the label BleItem; an unset field shows as null.
          return "BleItem{" +
                  "seviceUuid=" + seviceUuid +
                  ", characteristicUuid=" + characteristicUuid +
                  '}';
     }


}
