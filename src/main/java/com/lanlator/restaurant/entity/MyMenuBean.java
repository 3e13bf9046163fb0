package com.lanlator.restaurant.entity;

/**
 * One cell of the My tab's menu grid: an action id, an icon drawable and a title.
 */
public class MyMenuBean {
    public int id;
    public int iv;
    public String title;

    public int getId() {
        return id;
    }

    public int getIv() {
        return iv;
    }

    public String getTitle() {
        return title;
    }
}
