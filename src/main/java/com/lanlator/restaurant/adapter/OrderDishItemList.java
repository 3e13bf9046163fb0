package com.lanlator.restaurant.adapter;

/**
 * The order item bean under the name the adapters, printers and OrderDishList use. All fields and
 * getters are those of entity.OrderDishItemList, so a list of these also fills the refund item list.
 */
public class OrderDishItemList extends com.lanlator.restaurant.entity.OrderDishItemList {
}
