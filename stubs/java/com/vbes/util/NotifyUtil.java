// Stand-in for the vendor util library com.vbes.util (not served): posts notifications on one channel.
package com.vbes.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class NotifyUtil {
    /** Id of the notification that createNotification(title, text, intent) posts and replaces. */
    private static final int TEXT_NOTIFICATION_ID = 0x7EB;

    private final Context context;
    private final NotificationManager manager;
    private final Builder b;

    private NotifyUtil(Builder b) {
        this.b = b;
        this.context = b.context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel ch = b.channel != null ? b.channel
                    : new NotificationChannel(b.channelId, b.channelName, b.importance);
            manager.createNotificationChannel(ch);
        }
    }

    public void createNotification(int id, Notification notification) {
        manager.notify(id, notification);
    }

    public void createNotification(String title, String text, PendingIntent intent) {
        Notification.Builder nb = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, channelId()) : new Notification.Builder(context);
        nb.setContentTitle(title).setContentText(text).setWhen(System.currentTimeMillis()).setShowWhen(true);
        if (b.smallIcon != 0) {
            nb.setSmallIcon(b.smallIcon);
        } else {
            nb.setSmallIcon(context.getApplicationInfo().icon);
        }
        if (b.largeIcon != null) {
            nb.setLargeIcon(b.largeIcon);
        }
        if (intent != null) {
            nb.setContentIntent(intent);
        }
        manager.notify(TEXT_NOTIFICATION_ID, nb.build());
    }

    public void cancel(int id) {
        manager.cancel(id);
    }

    public void cancelAll() {
        manager.cancelAll();
    }

    private String channelId() {
        return Build.VERSION.SDK_INT >= 26 && b.channel != null ? b.channel.getId() : b.channelId;
    }

    public static class Builder {
        private final Context context;
        private String channelId = "default";
        private String channelName = "Default";
        private int importance = NotificationManager.IMPORTANCE_DEFAULT;
        private int smallIcon;
        private Bitmap largeIcon;
        private NotificationChannel channel;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setChannelId(String id) {
            channelId = id;
            return this;
        }

        public Builder setChannelName(String name) {
            channelName = name;
            return this;
        }

        public Builder setImportance(int importance) {
            this.importance = importance;
            return this;
        }

        public Builder setSmallIcon(int resId) {
            smallIcon = resId;
            return this;
        }

        public Builder setLargeIcon(Bitmap bitmap) {
            largeIcon = bitmap;
            return this;
        }

        /** A channel made by the caller (Android 8+), used instead of one built from id, name and importance. */
        public Builder setChannel(NotificationChannel channel) {
            this.channel = channel;
            return this;
        }

        public NotifyUtil build() {
            return new NotifyUtil(this);
        }
    }
}
