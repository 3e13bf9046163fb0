package com.lanlator.restaurant.event;

import com.lanlator.restaurant.entity.DishItem;

import java.util.List;

/**
 * Carries an edited attribute-group list back to the dish screen; hasPrice tells which of the two
 * groups (priced or unpriced) it is.
 */
public class AddShuXingEvent {
    public List<DishItem> arrayList;
    public boolean hasPrice;

    public AddShuXingEvent(List<DishItem> arrayList, boolean hasPrice) {
        this.arrayList = arrayList;
        this.hasPrice = hasPrice;
    }
}
