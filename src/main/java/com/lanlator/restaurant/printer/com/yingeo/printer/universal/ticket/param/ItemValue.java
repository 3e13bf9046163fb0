package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param;

/**
 * One entry of the ticket ad text JSON, e.g. {"value":"Welcome"}.
 */
public class ItemValue {

    private String value;

    public String getValue() {
        return value;
    }
}
