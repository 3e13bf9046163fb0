package com.lanlator.restaurant.event;

/**
 * Result of a third-party (WeChat) login: the authorization code, empty when cancelled.
 */
public class WxLoginEvent {
    public String code;

    public WxLoginEvent(String code) {
        this.code = code;
    }
}
