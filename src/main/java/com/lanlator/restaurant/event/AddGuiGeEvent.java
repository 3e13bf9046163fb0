package com.lanlator.restaurant.event;

import com.lanlator.restaurant.entity.DishDetail;

import java.util.List;

/**
 * Carries the edited spec (size) list back to the dish screen.
 */
public class AddGuiGeEvent {
    public List<DishDetail> arrayList;

    public AddGuiGeEvent(List<DishDetail> arrayList) {
        this.arrayList = arrayList;
    }
}
