package com.lanlator.restaurant.event;

/**
 * Marker event without data: its receivers reload their lists.
 */
public class RefreshCaiDanEvent {
}
