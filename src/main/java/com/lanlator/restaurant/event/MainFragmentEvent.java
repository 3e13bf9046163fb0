package com.lanlator.restaurant.event;

/**
 * Asks the main fragment to show the tab at index.
 */
public class MainFragmentEvent {
    private int index;

    public MainFragmentEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
