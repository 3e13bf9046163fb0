package com.lanlator.restaurant.event;

/**
 * Keyed event: key names what happened, value carries its data.
 */
public class BaseEventBus {
    private String key;
    private Object value;

    public BaseEventBus(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
