package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn;

/**
 * A saved way to reach one printer; ConnFeatureCache keeps a JSON list of them. type is the
 * connection code of WtPrinterSdk (1 USB, 2 serial, 3 network, 4 USB label, 5 Bluetooth);
 * featrue is the address for that type: the USB device feature, the serial path, the IP or the
 * Bluetooth MAC. spec is the paper width in mm (58, 76, 80), or the baud rate for serial;
 * baudrate is also read as the Bluetooth device type.
 */
public class DevConnFeature {
    private long id;
    private String name;
    private int type;
    private String featrue;
    private int spec;
    private int baudrate;

    public DevConnFeature() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFeatrue() {
        return featrue;
    }

    public void setFeatrue(String featrue) {
        this.featrue = featrue;
    }

    public int getSpec() {
        return spec;
    }

    public void setSpec(int spec) {
        this.spec = spec;
    }

    public int getBaudrate() {
        return baudrate;
    }

    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

    @Override
    public String toString() {
        return "DevConnFeature{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", featrue='" + featrue + '\'' +
                ", spec=" + spec +
                ", baudrate=" + baudrate +
                '}';
    }
}
