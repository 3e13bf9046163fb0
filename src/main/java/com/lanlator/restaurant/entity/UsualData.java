package com.lanlator.restaurant.entity;

/**
 * A plain server reply: code "1" is success, message explains a failure.
 */
public class UsualData {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
