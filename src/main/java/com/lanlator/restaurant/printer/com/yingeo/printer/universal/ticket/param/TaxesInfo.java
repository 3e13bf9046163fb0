/*
 * Bean holding one tax line's name and amount as text; toString quotes both, so an unset field
 * prints as name='null' or rateAmount='null'.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param;

/**
 * Name and amount of one tax line on a ticket.
 */
public class TaxesInfo {
    private String name;
    private String rateAmount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRateAmount() {
        return rateAmount;
    }

    public void setRateAmount(String rateAmount) {
        this.rateAmount = rateAmount;
    }

    @Override
    public String toString() {
        return "TaxesInfo{" +
                "name='" + name + '\'' +
                ", rateAmount='" + rateAmount + '\'' +
                '}';
    }
}
