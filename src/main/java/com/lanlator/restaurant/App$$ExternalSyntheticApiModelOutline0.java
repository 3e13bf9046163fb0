/*
 * Static helpers that make framework calls for other classes. One builds a NotificationChannel
 * from an id, a display name and an importance level. The other three pass a receiver, a filter
 * and flags to registerReceiver on a DeviceListActivity, BaseActivity or IminActivity, and return
 * the framework's Intent result unchanged.
 */
package com.lanlator.restaurant;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.printer.DeviceListActivity;
import com.lanlator.restaurant.printer.IminActivity;

public final /* synthetic */ class App$$ExternalSyntheticApiModelOutline0 {
    /**
     * NotificationChannel and the flags overload of registerReceiver exist only from API level 26,
     * so callers must check Build.VERSION.SDK_INT before calling any of these helpers.
     */
    public static /* synthetic */ NotificationChannel createNotificationChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    public static /* synthetic */ Intent registerReceiver(DeviceListActivity activity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return activity.registerReceiver(receiver, filter, flags);
    }

    public static /* synthetic */ Intent registerReceiver(BaseActivity activity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return activity.registerReceiver(receiver, filter, flags);
    }

    public static /* synthetic */ Intent registerReceiver(IminActivity activity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return activity.registerReceiver(receiver, filter, flags);
    }
}
