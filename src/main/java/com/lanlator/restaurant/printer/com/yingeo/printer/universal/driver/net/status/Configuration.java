package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.net.status;

/**
 * One network printer to watch (ip and port) and the result of the last check: status 0 is
 * reachable, 1 is an error described by errorCode and errorMessage. hasNext tells the receiver
 * whether more results of the same round follow.
 */
public class Configuration {
    private String ip;
    private int port;
    private int status;
    private int errorCode;
    private String errorMessage;
    private boolean hasNext;

    public Configuration() {
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

}
